package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A bar filled in proportion to its value in its range. The value is drawn anew only when it has
 * moved by at least the extent.
 */
public class KProgressBar extends KComponent {

	public static final byte HORIZONTAL = 0;
	public static final byte VERTICAL = 1;
	public static final byte STYLE_FLAT = 0;
	public static final byte STYLE_ROUNDED = 1;

	private final byte orientation;
	private final byte style;
	private long minimum;
	private long maximum = 100;
	private long value;
	private long paintedValue;
	private int extent = 1;

	public KProgressBar(byte orientation, byte style) {
		super("KProgressBar");
		this.orientation = orientation;
		this.style = style;
	}

	public void setRange(long minimum, long maximum) {
		this.minimum = Math.min(minimum, maximum);
		this.maximum = Math.max(minimum, maximum);
		refresh(true);
	}

	public long getMinimum() {
		return minimum;
	}

	public long getMaximum() {
		return maximum;
	}

	public void setExtent(int extent) {
		this.extent = Math.max(1, extent);
	}

	public void setValue(long value) {
		this.value = value;
		refresh(false);
	}

	public long getValue() {
		return value;
	}

	private void refresh(boolean always) {
		if (always || Math.abs(value - paintedValue) >= extent) {
			paintedValue = value;
			repaint();
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		double w = getWidth();
		double h = getHeight();
		double span = maximum - minimum;
		double part = span <= 0 ? 0 : Math.max(0, Math.min(1, (paintedValue - minimum) / span));
		double radius = style == STYLE_ROUNDED ? Math.min(w, h) / 2 : 0;
		QRectF fill = orientation == VERTICAL ? new QRectF(0, h * (1 - part), w, h * part)
				: new QRectF(isRTL() ? w * (1 - part) : 0, 0, w * part, h);
		painter.save();
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		painter.setPen(Qt.PenStyle.NoPen);
		painter.setBrush(new QBrush(new QColor(0, 0, 0, 90)));
		painter.drawRoundedRect(new QRectF(0, 0, w, h), radius, radius);
		if (part > 0) {
			painter.setBrush(new QBrush(KSkinManager.getLinearGradient("VolumeControl", "Filled Slider Area", 0, 0, 0,
					(int) Math.max(1, h))));
			painter.drawRoundedRect(fill, radius, radius);
		}
		painter.restore();
	}
}
