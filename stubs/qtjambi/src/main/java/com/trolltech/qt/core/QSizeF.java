// Stand-in for Qt Jambi 4's QSizeF.
package com.trolltech.qt.core;

public class QSizeF {

	private double width;
	private double height;

	public QSizeF(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double width() {
		return width;
	}

	public double height() {
		return height;
	}

	public String toString() {
		return "QSizeF(" + width + ", " + height + ")";
	}
}
