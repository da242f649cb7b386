// Stand-in for Qt Jambi 4's QRect.
package com.trolltech.qt.core;

public class QRect {

	private int x;
	private int y;
	private int width;
	private int height;

	public QRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public String toString() {
		return "QRect(" + x + ", " + y + ", " + width + ", " + height + ")";
	}
}
