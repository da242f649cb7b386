// Stand-in for Qt Jambi 4's QPainter, drawing with Java2D.
package com.trolltech.qt.gui;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Map;
import java.util.Stack;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;

public class QPainter extends QtJambiObject {

	public enum RenderHint {
		Antialiasing, TextAntialiasing, SmoothPixmapTransform, HighQualityAntialiasing
	}

	/**
	 * The Porter-Duff modes, which Java2D's AlphaComposite rules match one to one.
	 */
	public enum CompositionMode {
		CompositionMode_SourceOver, CompositionMode_DestinationOver, CompositionMode_Clear, CompositionMode_Source,
		CompositionMode_Destination, CompositionMode_SourceIn, CompositionMode_DestinationIn, CompositionMode_SourceOut,
		CompositionMode_DestinationOut, CompositionMode_SourceAtop, CompositionMode_DestinationAtop, CompositionMode_Xor
	}

	private static final int[] RULES = { AlphaComposite.SRC_OVER, AlphaComposite.DST_OVER, AlphaComposite.CLEAR, AlphaComposite.SRC,
			AlphaComposite.DST, AlphaComposite.SRC_IN, AlphaComposite.DST_IN, AlphaComposite.SRC_OUT, AlphaComposite.DST_OUT,
			AlphaComposite.SRC_ATOP, AlphaComposite.DST_ATOP, AlphaComposite.XOR };

	Graphics2D g;
	private double opacity = 1.0;
	private CompositionMode mode = CompositionMode.CompositionMode_SourceOver;
	private QPen pen = new QPen(Qt.PenStyle.SolidLine);
	private QBrush brush = QBrush.NoBrush;
	private final Stack<Object[]> saved = new Stack<Object[]>();

	/**
	 * Paints on the widget's area of its window.
	 */
	public QPainter(QWidget widget) {
		g = widget.graphics();
	}

	/**
	 * Paints on the pixmap's image, in the application font; inactive on a null pixmap.
	 */
	public QPainter(QPixmap pixmap) {
		if (pixmap.image != null) {
			g = pixmap.image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(QApplication.font().toAwt());
		}
	}

	public boolean isActive() {
		return g != null;
	}

	public void drawPixmap(int x, int y, QPixmap pm) {
		if (g != null && pm.image != null) {
			g.drawImage(pm.image, x, y, null);
		}
	}

	public void drawPixmap(int x, int y, int w, int h, QPixmap pm) {
		if (g != null && pm.image != null) {
			g.drawImage(pm.image, x, y, w, h, null);
		}
	}

	public void fillRect(int x, int y, int w, int h, QBrush brush) {
		fill(new Rectangle(x, y, w, h), brush.paint);
	}

	public void fillRect(int x, int y, int w, int h, QColor color) {
		fill(new Rectangle(x, y, w, h), color.color);
	}

	public void fillRect(QRectF r, QBrush brush) {
		fill(new Rectangle2D.Double(r.x(), r.y(), r.width(), r.height()), brush.paint);
	}

	public void fillRect(QRectF r, QColor color) {
		fill(new Rectangle2D.Double(r.x(), r.y(), r.width(), r.height()), color.color);
	}

	public void fillPath(QPainterPath path, QBrush brush) {
		fill(path.path, brush.paint);
	}

	/**
	 * A dot of the pen's width, round with a round cap.
	 */
	public void drawPoint(int x, int y) {
		float w = pen.stroke.getLineWidth();
		if (w <= 1) {
			fill(new Rectangle(x, y, 1, 1), pen.paint);
		} else if (pen.stroke.getEndCap() == java.awt.BasicStroke.CAP_ROUND) {
			fill(new Ellipse2D.Double(x - w / 2.0, y - w / 2.0, w, w), pen.paint);
		} else {
			fill(new Rectangle2D.Double(x - w / 2.0, y - w / 2.0, w, w), pen.paint);
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		stroke(new Line2D.Double(x1, y1, x2, y2));
	}

	public void drawLine(QLine line) {
		drawLine(line.x1(), line.y1(), line.x2(), line.y2());
	}

	/**
	 * Filled with the brush, outlined with the pen.
	 */
	public void drawEllipse(int x, int y, int w, int h) {
		draw(new Ellipse2D.Double(x, y, w, h));
	}

	/**
	 * Filled with the brush, outlined with the pen; the radii are in pixels.
	 */
	public void drawRoundedRect(QRectF r, double xRadius, double yRadius) {
		draw(new RoundRectangle2D.Double(r.x(), r.y(), r.width(), r.height(), 2 * xRadius, 2 * yRadius));
	}

	/**
	 * Text in the pen's color with its baseline at y.
	 */
	public void drawText(int x, int y, String text) {
		if (pen.paint != null) {
			g.setPaint(pen.paint);
			g.drawString(text, x, y);
		}
	}

	private void draw(Shape shape) {
		fill(shape, brush.paint);
		stroke(shape);
	}

	private void fill(Shape shape, Paint paint) {
		if (paint != null) {
			g.setPaint(paint);
			g.fill(shape);
		}
	}

	private void stroke(Shape shape) {
		if (pen.paint != null) {
			g.setPaint(pen.paint);
			g.setStroke(pen.stroke);
			g.draw(shape);
		}
	}

	public void setPen(QPen pen) {
		this.pen = pen;
	}

	public void setPen(QColor color) {
		pen = new QPen(color);
	}

	/**
	 * A black pen of width 0 in that style.
	 */
	public void setPen(Qt.PenStyle style) {
		pen = new QPen(style);
	}

	public void setBrush(QBrush brush) {
		this.brush = brush;
	}

	public void setFont(QFont font) {
		g.setFont(font.toAwt());
	}

	public void setRenderHint(RenderHint hint, boolean on) {
		if (hint == RenderHint.Antialiasing) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		} else if (hint == RenderHint.TextAntialiasing) {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, on ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		} else if (hint == RenderHint.SmoothPixmapTransform) {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, on ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		} else {
			g.setRenderingHint(RenderingHints.KEY_RENDERING, on ? RenderingHints.VALUE_RENDER_QUALITY : RenderingHints.VALUE_RENDER_DEFAULT);
		}
	}

	public CompositionMode compositionMode() {
		return mode;
	}

	public void setCompositionMode(CompositionMode mode) {
		this.mode = mode;
		applyComposite();
	}

	public void translate(double dx, double dy) {
		g.translate(dx, dy);
	}

	void clip(Rectangle2D r) {
		g.clip(r);
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
		applyComposite();
	}

	public double opacity() {
		return opacity;
	}

	private void applyComposite() {
		g.setComposite(AlphaComposite.getInstance(RULES[mode.ordinal()], (float) Math.max(0, Math.min(1, opacity))));
	}

	public void save() {
		saved.push(new Object[] { g.getTransform(), g.getClip(), g.getFont(), Double.valueOf(opacity), mode, pen, g.getRenderingHints(), brush });
	}

	public void restore() {
		Object[] s = saved.pop();
		g.setTransform((java.awt.geom.AffineTransform) s[0]);
		g.setClip((Shape) s[1]);
		g.setFont((java.awt.Font) s[2]);
		opacity = ((Double) s[3]).doubleValue();
		mode = (CompositionMode) s[4];
		pen = (QPen) s[5];
		g.setRenderingHints((Map<?, ?>) s[6]);
		brush = (QBrush) s[7];
		applyComposite();
	}

	public boolean end() {
		if (g != null) {
			g.dispose();
			g = null;
		}
		return true;
	}

	static Graphics2D prepare(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}

	public void dispose() {
		end();
		super.dispose();
	}
}
