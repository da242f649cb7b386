package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A value from a range changed in steps: a minus at the left end, a plus at the right end and
 * the value between, as its image or number. A press on the left half sends ACTION_DOWN, on the
 * right half ACTION_UP, unless the value is already at that end of the range. The listener sets
 * the new value; the step time is how long a press is held before it counts as long.
 */
public class KStepSlider extends KActionComponent {

	private int minimum;
	private int maximum;
	private int value;
	private QPixmap[] valueImages;
	private int pressedType = -1;

	public KStepSlider(int minimum, int maximum) {
		super("KStepSlider");
		setRange(minimum, maximum);
		value = this.minimum;
		setFont(KSkinManager.getFont("ControlFrame", "Information Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
	}

	public void setRange(int minimum, int maximum) {
		this.minimum = Math.min(minimum, maximum);
		this.maximum = Math.max(minimum, maximum);
		value = Math.max(this.minimum, Math.min(this.maximum, value));
		repaint();
	}

	public int getMinimum() {
		return minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	public void setValue(int value) {
		this.value = Math.max(minimum, Math.min(maximum, value));
		repaint();
	}

	public int getValue() {
		return value;
	}

	public void setStepTime(int msec) {
		setLongPressTime(msec);
	}

	/**
	 * Image i shows the value minimum + i.
	 */
	public void setValueImages(QPixmap[] images) {
		valueImages = images;
		repaint();
	}

	protected boolean acceptsPress(QPointF point) {
		boolean left = point.x() < getWidth() / 2;
		if (isRTL()) {
			left = !left;
		}
		pressedType = left ? KAction.ACTION_DOWN : KAction.ACTION_UP;
		return true;
	}

	protected int getActionType() {
		return pressedType;
	}

	protected KAction mapActionEvent(int kType, KAction action) {
		if (pressedType == KAction.ACTION_DOWN && value <= minimum) {
			return null;
		}
		if (pressedType == KAction.ACTION_UP && value >= maximum) {
			return null;
		}
		return action;
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		int w = (int) getWidth();
		int h = (int) getHeight();
		int sign = Math.max(4, h / 5);
		painter.save();
		if (!isEnabled()) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		painter.setPen(KCheckBox.pen(getForeground(), 3));
		int minusX = isRTL() ? w - h / 2 : h / 2;
		int plusX = isRTL() ? h / 2 : w - h / 2;
		painter.save();
		if (value <= minimum) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		painter.drawLine(minusX - sign, h / 2, minusX + sign, h / 2);
		painter.restore();
		painter.save();
		if (value >= maximum) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		painter.drawLine(plusX - sign, h / 2, plusX + sign, h / 2);
		painter.drawLine(plusX, h / 2 - sign, plusX, h / 2 + sign);
		painter.restore();
		int index = value - minimum;
		if (valueImages != null && index >= 0 && index < valueImages.length && valueImages[index] != null) {
			QPixmap image = valueImages[index];
			painter.drawPixmap((w - image.width()) / 2, (h - image.height()) / 2, image);
		} else {
			String text = String.valueOf(value);
			QFontMetrics fm = getFontMetrics();
			painter.setFont(getFont());
			painter.setPen(getForeground());
			painter.drawText((w - fm.width(text)) / 2, (h + fm.height()) / 2 - fm.descent(), text);
		}
		painter.restore();
	}
}
