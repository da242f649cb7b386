// Stand-in for Qt Jambi 4's QPen, stroking with a Java2D BasicStroke.
package com.trolltech.qt.gui;

import java.awt.BasicStroke;
import java.awt.Paint;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.Qt;

/**
 * A pen of style NoPen draws nothing.
 */
public class QPen extends QtJambiObject {

	/**
	 * Null for NoPen.
	 */
	final Paint paint;
	final BasicStroke stroke;

	public QPen(QBrush brush, double width, Qt.PenStyle style, Qt.PenCapStyle cap, Qt.PenJoinStyle join) {
		paint = style == Qt.PenStyle.NoPen ? null : brush.paint;
		int c = cap == Qt.PenCapStyle.FlatCap ? BasicStroke.CAP_BUTT : cap == Qt.PenCapStyle.RoundCap ? BasicStroke.CAP_ROUND : BasicStroke.CAP_SQUARE;
		int j = join == Qt.PenJoinStyle.MiterJoin ? BasicStroke.JOIN_MITER : join == Qt.PenJoinStyle.RoundJoin ? BasicStroke.JOIN_ROUND : BasicStroke.JOIN_BEVEL;
		stroke = new BasicStroke((float) width, c, j);
	}

	/**
	 * A solid pen of width 0 (one pixel), square cap, bevel join.
	 */
	public QPen(QColor color) {
		this(new QBrush(color), 0, Qt.PenStyle.SolidLine, Qt.PenCapStyle.SquareCap, Qt.PenJoinStyle.BevelJoin);
	}

	/**
	 * A black pen of width 0.
	 */
	QPen(Qt.PenStyle style) {
		this(new QBrush(new QColor(0, 0, 0)), 0, style, Qt.PenCapStyle.SquareCap, Qt.PenJoinStyle.BevelJoin);
	}
}
