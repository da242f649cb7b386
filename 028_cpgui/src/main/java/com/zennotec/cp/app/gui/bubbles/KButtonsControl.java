package com.zennotec.cp.app.gui.bubbles;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KShadow;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A bubble (a rounded bar of the given width, centred in the component) with a row of icon
 * buttons in equal slots. A press on an enabled button fires the actions of the KActionListeners
 * with the bar as source and the button index as action type; when the bar is selectable, the
 * release also selects that button, which stays marked.
 */
public class KButtonsControl extends KActionComponent {

	private static final int HEIGHT = KUtils.is9Inch() ? 54 : 80;

	protected QPixmap[] icons;
	protected QPixmap[] disabledIcons;
	protected boolean[] enabled;
	protected int bubbleWidth;
	private boolean selectable;
	private int selectedButton = -1;
	private int pressedButton = -1;

	public KButtonsControl(int count, int bubbleWidth, boolean selectable) {
		super("KButtonsControl");
		this.bubbleWidth = bubbleWidth;
		this.selectable = selectable;
		icons = new QPixmap[count];
		disabledIcons = new QPixmap[count];
		enabled = new boolean[count];
		for (int i = 0; i < count; i++) {
			enabled[i] = true;
		}
		setShadow(new KShadow());
		setSize(bubbleWidth + (KUtils.is9Inch() ? 8 : 10), HEIGHT);
	}

	public void setButton(int index, QPixmap icon) {
		setButton(index, icon, null);
	}

	/**
	 * @param disabled the icon while the button is disabled; null dims the normal one
	 */
	public void setButton(int index, QPixmap icon, QPixmap disabled) {
		if (index >= 0 && index < icons.length) {
			icons[index] = icon;
			disabledIcons[index] = disabled;
			repaint();
		}
	}

	public void setButtonEnabled(int index, boolean enabled) {
		if (index >= 0 && index < icons.length) {
			this.enabled[index] = enabled;
			repaint();
		}
	}

	/**
	 * Marks the button; -1 marks none.
	 */
	public void setSelectedButton(int index) {
		selectedButton = index >= 0 && index < icons.length ? index : -1;
		repaint();
	}

	public int getSelectedButton() {
		return selectedButton;
	}

	/**
	 * The rounded bar: bubbleWidth wide, centred, with the margin left for the shadow.
	 */
	protected QRectF getBubbleRect() {
		double margin = Math.max(0, (getWidth() - bubbleWidth) / 2);
		return new QRectF(margin, margin, Math.max(0, getWidth() - 2 * margin), Math.max(0, getHeight() - 2 * margin));
	}

	/**
	 * The part of the bar holding the buttons.
	 */
	protected QRectF getButtonsArea() {
		return getBubbleRect();
	}

	protected QRectF getButtonRect(int index) {
		QRectF area = getButtonsArea();
		int count = Math.max(1, icons.length);
		double slot = area.width() / count;
		int position = isRTL() ? count - 1 - index : index;
		return new QRectF(area.x() + position * slot, area.y(), slot, area.height());
	}

	private int buttonAt(QPointF point) {
		for (int i = 0; i < icons.length; i++) {
			if (getButtonRect(i).contains(point)) {
				return i;
			}
		}
		return -1;
	}

	protected boolean acceptsPress(QPointF point) {
		pressedButton = buttonAt(point);
		return pressedButton >= 0 && enabled[pressedButton];
	}

	protected boolean isInside(QPointF point) {
		return pressedButton >= 0 && buttonAt(point) == pressedButton;
	}

	protected int getActionType() {
		return pressedButton;
	}

	protected void performRelease(int kType) {
		if (selectable && pressedButton >= 0) {
			setSelectedButton(pressedButton);
		}
		super.performRelease(kType);
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		QRectF bubble = getBubbleRect();
		double radius = Math.min(bubble.height() / 2, KUtils.is9Inch() ? 12 : 16);
		painter.save();
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		painter.setPen(Qt.PenStyle.NoPen);
		painter.setBrush(new QBrush(KSkinManager.getLinearGradient("ControlFrame", "Background", 0, 0, 0, (int) Math.max(1, getHeight()))));
		painter.drawRoundedRect(bubble, radius, radius);
		for (int i = 0; i < icons.length; i++) {
			QRectF slot = getButtonRect(i);
			QRectF mark = new QRectF(slot.x() + 3, slot.y() + 3, Math.max(0, slot.width() - 6), Math.max(0, slot.height() - 6));
			if (i == selectedButton) {
				painter.setBrush(new QBrush(KSkinManager.getColor("SelectionList", "Highlight Background")));
				painter.drawRoundedRect(mark, radius - 3, radius - 3);
			} else if (isPressed() && i == pressedButton) {
				painter.setBrush(new QBrush(new QColor(255, 255, 255, 50)));
				painter.drawRoundedRect(mark, radius - 3, radius - 3);
			}
			QPixmap icon = enabled[i] || disabledIcons[i] == null ? icons[i] : disabledIcons[i];
			if (icon == null || icon.isNull()) {
				continue;
			}
			double saved = painter.opacity();
			if (!enabled[i] && disabledIcons[i] == null || !isEnabled()) {
				painter.setOpacity(saved * 0.4);
			}
			painter.drawPixmap((int) (slot.x() + (slot.width() - icon.width()) / 2), (int) (slot.y() + (slot.height() - icon.height()) / 2), icon);
			painter.setOpacity(saved);
		}
		painter.restore();
	}

	protected void release() {
		icons = new QPixmap[0];
		disabledIcons = new QPixmap[0];
		enabled = new boolean[0];
		super.release();
	}
}
