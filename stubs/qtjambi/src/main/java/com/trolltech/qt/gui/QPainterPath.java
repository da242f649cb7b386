// Stand-in for Qt Jambi 4's QPainterPath, held as a Java2D path (odd-even fill, as Qt's default).
package com.trolltech.qt.gui;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

import com.trolltech.qt.QtJambiObject;

public class QPainterPath extends QtJambiObject {

	final Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);

	public QPainterPath() {
	}

	public void addEllipse(double x, double y, double width, double height) {
		path.append(new Ellipse2D.Double(x, y, width, height), false);
	}

	public void moveTo(double x, double y) {
		path.moveTo(x, y);
	}

	public void lineTo(double x, double y) {
		path.lineTo(x, y);
	}

	public void closeSubpath() {
		path.closePath();
	}
}
