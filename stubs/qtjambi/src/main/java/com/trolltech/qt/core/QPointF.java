// Stand-in for Qt Jambi 4's QPointF.
package com.trolltech.qt.core;

public class QPointF {

	private double x;
	private double y;

	public QPointF(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	/**
	 * Fuzzy, as Qt's operator==.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof QPointF)) {
			return false;
		}
		QPointF p = (QPointF) other;
		return Math.abs(x - p.x) <= 1e-12 && Math.abs(y - p.y) <= 1e-12;
	}

	public int hashCode() {
		return (int) x * 31 + (int) y;
	}

	public String toString() {
		return "QPointF(" + x + ", " + y + ")";
	}
}
