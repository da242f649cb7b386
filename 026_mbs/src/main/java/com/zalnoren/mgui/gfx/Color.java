package com.zalnoren.mgui.gfx;

/**
 * An mgui color: a java.awt.Color.
 */
public class Color extends java.awt.Color {

	public static final Color blue = new Color(0, 0, 255);
	public static final Color black = new Color(0, 0, 0);

	public Color(int r, int g, int b) {
		super(r, g, b);
	}
}
