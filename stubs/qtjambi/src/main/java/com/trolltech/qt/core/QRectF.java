// Stand-in for Qt Jambi 4's QRectF.
package com.trolltech.qt.core;

public class QRectF {

	private double x;
	private double y;
	private double width;
	private double height;

	public QRectF(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public double width() {
		return width;
	}

	public double height() {
		return height;
	}

	public String toString() {
		return "QRectF(" + x + ", " + y + ", " + width + ", " + height + ")";
	}
}
