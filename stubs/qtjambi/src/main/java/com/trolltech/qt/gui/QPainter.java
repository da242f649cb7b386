// Stand-in for Qt Jambi 4's QPainter, drawing with Java2D.
package com.trolltech.qt.gui;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Stack;

import com.trolltech.qt.QtJambiObject;

public class QPainter extends QtJambiObject {

	Graphics2D g;
	private double opacity = 1.0;
	private final Stack<Object[]> saved = new Stack<Object[]>();

	/**
	 * Paints on the widget's area of its window.
	 */
	public QPainter(QWidget widget) {
		g = widget.graphics();
	}

	QPainter(Graphics2D g) {
		this.g = g;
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

	public void translate(double dx, double dy) {
		g.translate(dx, dy);
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) Math.max(0, Math.min(1, opacity))));
	}

	public double opacity() {
		return opacity;
	}

	public void save() {
		saved.push(new Object[] { g.getTransform(), g.getClip(), g.getColor(), g.getFont(), Double.valueOf(opacity) });
	}

	public void restore() {
		Object[] s = saved.pop();
		g.setTransform((java.awt.geom.AffineTransform) s[0]);
		g.setClip((java.awt.Shape) s[1]);
		g.setColor((java.awt.Color) s[2]);
		g.setFont((java.awt.Font) s[3]);
		setOpacity(((Double) s[4]).doubleValue());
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
