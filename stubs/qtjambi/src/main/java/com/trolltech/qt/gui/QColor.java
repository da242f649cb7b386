// Stand-in for Qt Jambi 4's QColor.
package com.trolltech.qt.gui;

import java.awt.Color;

import com.trolltech.qt.QtJambiObject;

public class QColor extends QtJambiObject {

	public static final QColor transparent = new QColor(0, 0, 0, 0);

	final Color color;

	public QColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public QColor(int r, int g, int b, int a) {
		color = new Color(r, g, b, a);
	}

	public int red() {
		return color.getRed();
	}

	public int green() {
		return color.getGreen();
	}

	public int blue() {
		return color.getBlue();
	}

	public int alpha() {
		return color.getAlpha();
	}

	public String toString() {
		return "QColor(ARGB " + color.getAlpha() + ", " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ")";
	}
}
