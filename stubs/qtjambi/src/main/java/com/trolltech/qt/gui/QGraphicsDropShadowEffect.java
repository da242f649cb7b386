// Stand-in for Qt Jambi 4's QGraphicsDropShadowEffect: a blurred shadow of the item drawn under it.
package com.trolltech.qt.gui;

import java.awt.image.BufferedImage;

import com.trolltech.qt.core.QRectF;

/**
 * The item and its children are painted into a buffer over the item's bounding rectangle; the shadow
 * is the buffer's alpha in the effect's color, box blurred, drawn at the offset under the item.
 */
public class QGraphicsDropShadowEffect extends QGraphicsEffect {

	private double dx = 8;
	private double dy = 8;
	private double blurRadius = 1;
	private QColor color = new QColor(63, 63, 63, 180);

	public QGraphicsDropShadowEffect() {
	}

	public void setOffset(double dx, double dy) {
		this.dx = dx;
		this.dy = dy;
		update();
	}

	public void setBlurRadius(double blurRadius) {
		this.blurRadius = blurRadius;
		update();
	}

	public void setColor(QColor color) {
		this.color = color;
		update();
	}

	protected void draw(QPainter painter) {
		QRectF r = source.boundingRect();
		int pad = (int) Math.ceil(blurRadius);
		int w = (int) Math.ceil(r.width());
		int h = (int) Math.ceil(r.height());
		if (w > 0 && h > 0) {
			QPixmap buffer = new QPixmap(w + 2 * pad, h + 2 * pad);
			QPainter p = new QPainter(buffer);
			p.g.setRenderingHints(painter.g.getRenderingHints());
			p.g.setFont(painter.g.getFont());
			p.translate(pad - r.x(), pad - r.y());
			drawSource(p);
			p.end();
			painter.drawPixmap((int) Math.round(r.x() - pad + dx), (int) Math.round(r.y() - pad + dy), shadow(buffer.image));
		}
		drawSource(painter);
	}

	private QPixmap shadow(BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] px = image.getRGB(0, 0, w, h, null, 0, w);
		int[] alpha = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			alpha[i] = px[i] >>> 24;
		}
		int r = (int) Math.round(blurRadius / 2);
		for (int pass = 0; pass < 2 && r > 0; pass++) {
			alpha = blur(alpha, w, h, r, true);
			alpha = blur(alpha, w, h, r, false);
		}
		int rgb = color.color.getRGB() & 0xffffff;
		for (int i = 0; i < px.length; i++) {
			px[i] = (alpha[i] * color.color.getAlpha() / 255) << 24 | rgb;
		}
		image.setRGB(0, 0, w, h, px, 0, w);
		return new QPixmap(image);
	}

	private static int[] blur(int[] in, int w, int h, int r, boolean horizontal) {
		int[] out = new int[in.length];
		int n = horizontal ? w : h;
		int lines = horizontal ? h : w;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < n; i++) {
				int sum = 0;
				for (int j = Math.max(0, i - r); j <= Math.min(n - 1, i + r); j++) {
					sum += in[horizontal ? line * w + j : j * w + line];
				}
				out[horizontal ? line * w + i : i * w + line] = sum / (2 * r + 1);
			}
		}
		return out;
	}
}
