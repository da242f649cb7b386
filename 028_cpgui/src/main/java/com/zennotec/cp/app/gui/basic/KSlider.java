package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGradient;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A slider for a value from MINIMUM to MAXIMUM, horizontal or (when higher than wide) vertical.
 * A press moves the value to the pointer and so does dragging: at once with a step time of 0,
 * else by one extent per step time. Every change of the value while pressed fires risingEdge; the
 * release fires releasedShort. An inactive slider is drawn dimmed and takes no press.
 */
public class KSlider extends KActionComponent {

	public static final double MINIMUM = 0;
	public static final double MAXIMUM = 100;

	private double value;
	private double extent = 1;
	private int stepTime;
	private boolean activated = true;
	private QGradient filledAreaGradient;
	private double target;
	private QTimer stepTimer;

	public KSlider() {
		super("KSlider");
		setLongPressTime(0);
	}

	public void setValue(int value) {
		setValue((double) value);
	}

	private boolean setValue(double newValue) {
		newValue = Math.max(MINIMUM, Math.min(MAXIMUM, newValue));
		if (extent > 0) {
			newValue = MINIMUM + Math.round((newValue - MINIMUM) / extent) * extent;
			newValue = Math.min(MAXIMUM, newValue);
		}
		if (newValue == value) {
			return false;
		}
		value = newValue;
		repaint();
		return true;
	}

	public double getValue() {
		return value;
	}

	/**
	 * The smallest change of the value; values are multiples of it.
	 */
	public void setExtent(double extent) {
		this.extent = Math.max(0, extent);
	}

	public double getExtent() {
		return extent;
	}

	/**
	 * The time of one step while the value follows the pointer; 0 jumps.
	 */
	public void setStepTime(int msec) {
		stepTime = Math.max(0, msec);
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
		if (!activated) {
			cancelPress();
		}
		repaint();
	}

	public boolean isActivated() {
		return activated;
	}

	public void setFilledAreaGradient(QGradient gradient) {
		filledAreaGradient = gradient;
		repaint();
	}

	private boolean isVertical() {
		return getHeight() > getWidth();
	}

	private double getKnobSize() {
		return Math.min(getWidth(), getHeight());
	}

	private double valueAt(QPointF point) {
		double margin = getKnobSize() / 2;
		double length = (isVertical() ? getHeight() : getWidth()) - 2 * margin;
		if (length <= 0) {
			return value;
		}
		double pos = isVertical() ? getHeight() - margin - point.y() : point.x() - margin;
		if (!isVertical() && isRTL()) {
			pos = length - pos;
		}
		return MINIMUM + (MAXIMUM - MINIMUM) * pos / length;
	}

	protected boolean acceptsPress(QPointF point) {
		return activated;
	}

	protected boolean isInside(QPointF point) {
		return true;
	}

	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		if (!activated) {
			event.ignore();
			return;
		}
		target = valueAt(event.pos());
		if (stepTime == 0) {
			setValue(target);
		}
		super.mousePressEvent(event);
		if (pressed && stepTime > 0) {
			startStepping();
		}
	}

	public void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		super.mouseMoveEvent(event);
		if (!pressed) {
			return;
		}
		target = valueAt(event.pos());
		if (stepTime == 0 && setValue(target)) {
			fireKActionEvent(RISING_EDGE);
		}
	}

	public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		if (stepTimer != null) {
			stepTimer.stop();
		}
		super.mouseReleaseEvent(event);
	}

	private void startStepping() {
		if (stepTimer == null) {
			stepTimer = new QTimer();
			stepTimer.timeout.connect(this, "step()");
		}
		stepTimer.start(stepTime);
	}

	void step() {
		if (!pressed || isDisposed()) {
			stepTimer.stop();
			return;
		}
		double size = extent > 0 ? extent : 1;
		double next = target > value ? Math.min(target, value + size) : Math.max(target, value - size);
		if (setValue(next)) {
			fireKActionEvent(RISING_EDGE);
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		double knob = getKnobSize();
		if (knob <= 0) {
			return;
		}
		boolean vertical = isVertical();
		double margin = knob / 2;
		double thickness = Math.max(2, knob / 3);
		double length = (vertical ? getHeight() : getWidth()) - 2 * margin;
		double filled = length * (value - MINIMUM) / (MAXIMUM - MINIMUM);
		painter.save();
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		if (!activated || !isEnabled()) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		QRectF track;
		QRectF fill;
		QPointF center;
		if (vertical) {
			double x = (getWidth() - thickness) / 2;
			track = new QRectF(x, margin, thickness, length);
			fill = new QRectF(x, margin + length - filled, thickness, filled);
			center = new QPointF(getWidth() / 2, margin + length - filled);
		} else {
			double y = (getHeight() - thickness) / 2;
			double start = isRTL() ? margin + length - filled : margin;
			track = new QRectF(margin, y, length, thickness);
			fill = new QRectF(start, y, filled, thickness);
			center = new QPointF(isRTL() ? start : margin + filled, getHeight() / 2);
		}
		painter.setPen(Qt.PenStyle.NoPen);
		painter.setBrush(new QBrush(new QColor(0, 0, 0, 90)));
		painter.drawRoundedRect(track, thickness / 2, thickness / 2);
		QGradient gradient = filledAreaGradient != null ? filledAreaGradient
				: KSkinManager.getLinearGradient("VolumeControl", "Filled Slider Area", 0, 0, 0, (int) Math.max(1, getHeight()));
		painter.setBrush(new QBrush(gradient));
		painter.drawRoundedRect(fill, thickness / 2, thickness / 2);
		double r = knob * 0.4;
		painter.setPen(KCheckBox.pen(KSkinManager.getColor("ControlFrame", "Separator 1"), 1));
		painter.setBrush(new QBrush(KSkinManager.getColor("SelectionList", "Foreground")));
		painter.drawEllipse((int) (center.x() - r), (int) (center.y() - r), (int) (2 * r), (int) (2 * r));
		painter.restore();
	}

	protected void release() {
		if (stepTimer != null) {
			stepTimer.dispose();
			stepTimer = null;
		}
		super.release();
	}
}
