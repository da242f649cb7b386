package com.zalnoren.mgui.gfx;

/**
 * mgui drawing calls handed on to a java.awt.Graphics.
 */
public class Graphics {

	private final java.awt.Graphics g;

	public Graphics(java.awt.Graphics g) {
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int width, int height) {
		g.drawImage(img.image, x, y, width, height, null);
	}

	public void setColor(Color c) {
		g.setColor(c);
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}
}
