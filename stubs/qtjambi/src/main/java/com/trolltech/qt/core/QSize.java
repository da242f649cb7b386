// Stand-in for Qt Jambi 4's QSize.
package com.trolltech.qt.core;

public class QSize {

	private int width;
	private int height;

	public QSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public String toString() {
		return "QSize(" + width + ", " + height + ")";
	}
}
