// Stand-in for Qt Jambi 4's QLinearGradient, painted as a Java2D LinearGradientPaint (pad spread).
package com.trolltech.qt.gui;

import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;

public class QLinearGradient extends QGradient {

	private final double x1;
	private final double y1;
	private final double x2;
	private final double y2;

	public QLinearGradient(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	/**
	 * One stop, or start and final stop at one point, paint the last color.
	 */
	Paint paint() {
		float[] f = fractions();
		java.awt.Color[] c = colors();
		if (f.length == 1 || (x1 == x2 && y1 == y2)) {
			return c[c.length - 1];
		}
		return new LinearGradientPaint(new Point2D.Double(x1, y1), new Point2D.Double(x2, y2), f, c,
				MultipleGradientPaint.CycleMethod.NO_CYCLE);
	}
}
