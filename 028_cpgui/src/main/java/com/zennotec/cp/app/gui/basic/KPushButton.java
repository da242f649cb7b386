package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.ui.KComponentUI;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.basic.ui.KPushButtonUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A button with text and icon. A transparent button paints no background in any state; an opaque
 * one paints the background, pressed or disabled background brush of its state. An icon from a
 * KMultipartImage takes frame 0 as normal, frame 1 as highlighted (also shown while pressed) and
 * frame 2 as disabled icon.
 */
public class KPushButton extends KActionComponent {

	public static final int ICON_GAP = KUtils.is9Inch() ? 8 : 10;

	protected String text;
	protected QPixmap icon;
	protected QPixmap highlightedIcon;
	protected QPixmap disabledIcon;
	protected QBrush pressedBackgroundBrush;
	protected QBrush disabledBackgroundBrush;
	protected int iconGap = ICON_GAP;
	private boolean skinBackground = true;
	private boolean skinPressedBackground = true;
	private boolean skinDisabledBackground = true;

	public KPushButton(String text) {
		this(text, null, true, false);
	}

	public KPushButton(String text, boolean transparent) {
		this(text, null, transparent, false);
	}

	public KPushButton(QPixmap icon, boolean transparent) {
		this(null, icon, transparent, false);
	}

	public KPushButton(String text, QPixmap icon) {
		this(text, icon, true, false);
	}

	public KPushButton(String text, QPixmap icon, boolean transparent) {
		this(text, icon, transparent, false);
	}

	/**
	 * @param control a stand-alone control button: rounded and with a shadow
	 */
	public KPushButton(String text, boolean transparent, boolean control) {
		this(text, null, transparent, control);
	}

	private KPushButton(String text, QPixmap icon, boolean transparent, boolean control) {
		super(text);
		this.text = text;
		this.icon = icon;
		setTransparent(transparent);
		setHorizontalAlignment(ALIGNMENT_HCENTER);
		setVerticalAlignment(ALIGNMENT_VCENTER);
		setFont(KSkinManager.getFont("Defaults", "Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
		updateSkinBrushes();
		if (control) {
			KControlPanelUI.setRoundedAndShadow(this);
		}
	}

	public KComponentUI getComponentUI() {
		if (ui == null) {
			ui = new KPushButtonUI();
		}
		return ui;
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		KComponentUI current = getComponentUI();
		if (current != null) {
			ui = current;
		}
		super.paint(painter, option, widget);
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public String getText() {
		return text;
	}

	public void setIcon(QPixmap icon) {
		this.icon = icon;
		highlightedIcon = null;
		disabledIcon = null;
		repaint();
	}

	public void setIcon(KMultipartImage image) {
		if (image == null) {
			setIcon((QPixmap) null);
			return;
		}
		icon = image.getFrame(0);
		highlightedIcon = image.getFrame(1);
		disabledIcon = image.getFrame(2);
		repaint();
	}

	public QPixmap getIcon() {
		return icon;
	}

	public void setHighlightedIcon(QPixmap icon) {
		highlightedIcon = icon;
		repaint();
	}

	public QPixmap getHighlightedIcon() {
		return highlightedIcon != null ? highlightedIcon : icon;
	}

	public void setDisabledIcon(QPixmap icon) {
		disabledIcon = icon;
		repaint();
	}

	public QPixmap getDisabledIcon() {
		return disabledIcon != null ? disabledIcon : icon;
	}

	/**
	 * The icon of the current state: disabled, highlighted or pressed, or normal.
	 */
	public QPixmap getCurrentIcon() {
		if (!isEnabled()) {
			return getDisabledIcon();
		}
		if (isHighlighted() || isPressed()) {
			return getHighlightedIcon();
		}
		return icon;
	}

	public void setIconGap(int gap) {
		iconGap = gap;
		repaint();
	}

	public int getIconGap() {
		return iconGap;
	}

	public void setBackgroundBrush(QBrush brush) {
		skinBackground = false;
		super.setBackgroundBrush(brush);
	}

	public void setPressedBackgroundBrush(QBrush brush) {
		skinPressedBackground = false;
		pressedBackgroundBrush = brush;
		repaint();
	}

	public void setPressedBackground(QColor color) {
		setPressedBackgroundBrush(color == null ? null : new QBrush(color));
	}

	public QBrush getPressedBackgroundBrush() {
		return pressedBackgroundBrush;
	}

	public void setDisabledBackgroundBrush(QBrush brush) {
		skinDisabledBackground = false;
		disabledBackgroundBrush = brush;
		repaint();
	}

	public QBrush getDisabledBackgroundBrush() {
		return disabledBackgroundBrush;
	}

	/**
	 * The background brush of the current state; null when transparent.
	 */
	public QBrush getCurrentBackgroundBrush() {
		if (isTransparent()) {
			return null;
		}
		if (!isEnabled()) {
			return disabledBackgroundBrush;
		}
		if (isPressed() && pressedBackgroundBrush != null) {
			return pressedBackgroundBrush;
		}
		return backgroundBrush;
	}

	/**
	 * The skin's brushes, for those not set by the user, follow the height of the button.
	 */
	private void updateSkinBrushes() {
		int h = Math.max(1, (int) getHeight());
		if (skinBackground) {
			backgroundBrush = new QBrush(KSkinManager.getLinearGradient("PushButton", "Background", 0, 0, 0, h));
		}
		if (skinPressedBackground) {
			pressedBackgroundBrush = new QBrush(KSkinManager.getLinearGradient("SelectionList", "Headline Activated", 0, 0, 0, h));
		}
		if (skinDisabledBackground) {
			disabledBackgroundBrush = new QBrush(KSkinManager.getLinearGradient("PushButton", "Disabled Background", 0, 0, 0, h));
		}
	}

	protected void sizeChanged() {
		super.sizeChanged();
		updateSkinBrushes();
	}

	/**
	 * Size as a number of cells of the application grid.
	 */
	public void setSizeInCells(int columns, int rows) {
		setSize(GUIConstants.getCellSize(rows, columns));
	}

	protected void release() {
		icon = null;
		highlightedIcon = null;
		disabledIcon = null;
		pressedBackgroundBrush = null;
		disabledBackgroundBrush = null;
		super.release();
	}
}
