// Stand-in for Qt Jambi 4's QBrush: a color, a gradient or a pixmap texture, as a Java2D Paint.
package com.trolltech.qt.gui;

import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.Qt;

public class QBrush extends QtJambiObject {

	public static final QBrush NoBrush = new QBrush();

	/**
	 * Null for NoBrush.
	 */
	final Paint paint;
	private final Qt.BrushStyle style;

	private QBrush() {
		paint = null;
		style = Qt.BrushStyle.NoBrush;
	}

	public QBrush(QColor color) {
		paint = color.color;
		style = Qt.BrushStyle.SolidPattern;
	}

	public QBrush(QGradient gradient) {
		paint = gradient.paint();
		style = Qt.BrushStyle.LinearGradientPattern;
	}

	/**
	 * Tiles the pixmap from the origin.
	 */
	public QBrush(QPixmap pixmap) {
		paint = pixmap.image == null ? null : new TexturePaint(pixmap.image, new Rectangle2D.Double(0, 0, pixmap.width(), pixmap.height()));
		style = paint == null ? Qt.BrushStyle.NoBrush : Qt.BrushStyle.TexturePattern;
	}

	public Qt.BrushStyle style() {
		return style;
	}
}
