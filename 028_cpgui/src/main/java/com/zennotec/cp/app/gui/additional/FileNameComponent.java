package com.zennotec.cp.app.gui.additional;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A list cell naming an entry of a browser: the icon (frame 1 while highlighted, when it has one),
 * the title, elided to the width, and at the far end an arrow where the entry opens a further
 * level. Subclasses may give another title or arrow rule.
 */
public class FileNameComponent extends KScrollableComponent {

	private static final int INSET = KUtils.is9Inch() ? 8 : 10;
	private static final int ARROW = KUtils.is9Inch() ? 6 : 8;

	private String title;
	private KMultipartImage icon;
	private boolean showArrow;

	public FileNameComponent(String name, KMultipartImage icon, boolean showArrow, int width) {
		this(name, false, icon, showArrow, width);
	}

	/**
	 * @param playable a file or playlist that can be played; shown like the others
	 */
	public FileNameComponent(String name, boolean playable, KMultipartImage icon, boolean showArrow, int width) {
		super(name);
		title = name;
		this.icon = icon;
		this.showArrow = showArrow;
		setFont(KSkinManager.getFont("SelectionList", "Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
		setSize(width, KListRenderer.ROW_HEIGHT);
	}

	public String getTitle() {
		return title;
	}

	public boolean shouldShowArrow() {
		return showArrow;
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		boolean arrow = shouldShowArrow();
		double arrowSpace = arrow ? 2 * ARROW + INSET : 0;
		QPixmap pixmap = null;
		if (icon != null) {
			pixmap = isHighlighted() && icon.getFrameCount() > 1 ? icon.getFrame(1) : icon.getFrame(0);
		}
		double left = INSET + (isRTL() ? arrowSpace : 0);
		double right = getWidth() - INSET - (isRTL() ? 0 : arrowSpace);
		QRectF area = new QRectF(left, 0, Math.max(0, right - left), getHeight());
		KLabel.LabelUI.paintContent(painter, this, area, getTitle(), pixmap, KPushButton.ICON_GAP, 1, ALIGNMENT_LEFT);
		if (arrow) {
			double x = isRTL() ? INSET + ARROW : getWidth() - INSET - ARROW;
			double y = getHeight() / 2;
			double dx = isRTL() ? -ARROW / 2.0 : ARROW / 2.0;
			painter.save();
			painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
			painter.setPen(new QPen(new QBrush(getForeground()), 2, Qt.PenStyle.SolidLine, Qt.PenCapStyle.RoundCap, Qt.PenJoinStyle.RoundJoin));
			painter.drawLine((int) (x - dx), (int) (y - ARROW), (int) (x + dx), (int) y);
			painter.drawLine((int) (x + dx), (int) y, (int) (x - dx), (int) (y + ARROW));
			painter.restore();
		}
	}

	protected void release() {
		icon = null;
		super.release();
	}
}
