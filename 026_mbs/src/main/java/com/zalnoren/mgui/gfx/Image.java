package com.zalnoren.mgui.gfx;

/**
 * An mgui image over a java.awt.Image.
 */
public class Image {

	final java.awt.Image image;

	public Image(java.awt.Image image) {
		this.image = image;
	}
}
