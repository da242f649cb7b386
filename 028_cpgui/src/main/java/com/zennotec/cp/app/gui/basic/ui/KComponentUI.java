package com.zennotec.cp.app.gui.basic.ui;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.basic.KComponent;

/**
 * Paints a component: first the background, then the content.
 */
public class KComponentUI {

	public KComponentUI() {
	}

	/**
	 * Called by the component's constructor.
	 */
	public void installUI(KComponent component) {
	}

	public void uninstallUI(KComponent component) {
	}

	public void paintBackground(QPainter painter, KComponent component) {
		if (component.isTransparent()) {
			return;
		}
		QRectF rect = component.boundingRect();
		QBrush brush = component.getBackgroundBrush();
		if (brush != null && brush.style() != Qt.BrushStyle.NoBrush) {
			fill(painter, rect, brush, component.getRounded());
		}
		QPixmap pixmap = component.getBackgroundPixmap();
		if (pixmap != null && !pixmap.isNull()) {
			painter.drawPixmap(0, 0, (int) rect.width(), (int) rect.height(), pixmap);
		}
	}

	/**
	 * Fills the rectangle, with round corners of the given radius.
	 */
	protected void fill(QPainter painter, QRectF rect, QBrush brush, int radius) {
		if (radius > 0) {
			painter.save();
			painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
			painter.setPen(Qt.PenStyle.NoPen);
			painter.setBrush(brush);
			painter.drawRoundedRect(rect, radius, radius);
			painter.restore();
		} else {
			painter.fillRect(rect, brush);
		}
	}

	public void paint(QPainter painter, KComponent component) {
	}

	/**
	 * X of a box of the given width aligned in the component.
	 */
	protected static double alignX(KComponent component, double left, double right, double width) {
		int alignment = component.getHorizontalAlignment();
		if (alignment == KComponent.ALIGNMENT_HCENTER) {
			return left + (right - left - width) / 2;
		}
		boolean toRight = alignment == KComponent.ALIGNMENT_RIGHT;
		if (component.isRTL()) {
			toRight = !toRight;
		}
		return toRight ? right - width : left;
	}

	/**
	 * Y of a box of the given height aligned in the component.
	 */
	protected static double alignY(KComponent component, double top, double bottom, double height) {
		int alignment = component.getVerticalAlignment();
		if (alignment == KComponent.ALIGNMENT_TOP) {
			return top;
		}
		if (alignment == KComponent.ALIGNMENT_BOTTOM) {
			return bottom - height;
		}
		return top + (bottom - top - height) / 2;
	}
}
