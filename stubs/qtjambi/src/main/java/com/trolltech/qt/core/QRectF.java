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

	public QRectF(QPointF topLeft, QPointF bottomRight) {
		this(topLeft.x(), topLeft.y(), bottomRight.x() - topLeft.x(), bottomRight.y() - topLeft.y());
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

	public double right() {
		return x + width;
	}

	public double bottom() {
		return y + height;
	}

	public QPointF topLeft() {
		return new QPointF(x, y);
	}

	public QSizeF size() {
		return new QSizeF(width, height);
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	/**
	 * Edges included, as in Qt.
	 */
	public boolean contains(QPointF p) {
		QRectF r = normalized();
		return p.x() >= r.x && p.x() <= r.x + r.width && p.y() >= r.y && p.y() <= r.y + r.height;
	}

	/**
	 * The same rectangle with a positive width and height.
	 */
	public QRectF normalized() {
		return new QRectF(width < 0 ? x + width : x, height < 0 ? y + height : y, Math.abs(width), Math.abs(height));
	}

	public void adjust(double dx1, double dy1, double dx2, double dy2) {
		x += dx1;
		y += dy1;
		width += dx2 - dx1;
		height += dy2 - dy1;
	}

	public QRectF adjusted(double dx1, double dy1, double dx2, double dy2) {
		QRectF r = new QRectF(x, y, width, height);
		r.adjust(dx1, dy1, dx2, dy2);
		return r;
	}

	/**
	 * The bounding rectangle of both; a null rectangle (no width and no height) adds nothing.
	 */
	public QRectF united(QRectF other) {
		if (width == 0 && height == 0) {
			return new QRectF(other.x, other.y, other.width, other.height);
		}
		if (other.width == 0 && other.height == 0) {
			return new QRectF(x, y, width, height);
		}
		QRectF a = normalized();
		QRectF b = other.normalized();
		double left = Math.min(a.x, b.x);
		double top = Math.min(a.y, b.y);
		return new QRectF(left, top, Math.max(a.right(), b.right()) - left, Math.max(a.bottom(), b.bottom()) - top);
	}

	public QRect toRect() {
		return new QRect((int) Math.round(x), (int) Math.round(y), (int) Math.round(width), (int) Math.round(height));
	}

	public String toString() {
		return "QRectF(" + x + ", " + y + ", " + width + ", " + height + ")";
	}
}
