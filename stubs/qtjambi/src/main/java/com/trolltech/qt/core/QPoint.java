// Stand-in for Qt Jambi 4's QPoint.
package com.trolltech.qt.core;

public class QPoint {

	private int x;
	private int y;

	public QPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public String toString() {
		return "QPoint(" + x + ", " + y + ")";
	}
}
