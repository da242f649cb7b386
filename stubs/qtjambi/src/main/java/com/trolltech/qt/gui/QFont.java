// Stand-in for Qt Jambi 4's QFont, drawn with the Java2D font of that family.
package com.trolltech.qt.gui;

import java.awt.Font;

public class QFont implements Cloneable {

	private String family;
	private int pointSize;
	private int weight;
	private int pixelSize = -1;

	public QFont() {
		this("FreeSans");
	}

	public QFont(String family) {
		this(family, -1, -1);
	}

	/**
	 * A point size or weight below 1 means the default: 12 points, normal weight (50).
	 */
	public QFont(String family, int pointSize, int weight) {
		this.family = family;
		this.pointSize = pointSize > 0 ? pointSize : 12;
		this.weight = weight > 0 ? weight : 50;
	}

	public String family() {
		return family;
	}

	public int pointSize() {
		return pointSize;
	}

	public int weight() {
		return weight;
	}

	public void setPixelSize(int pixelSize) {
		this.pixelSize = pixelSize;
	}

	public int pixelSize() {
		return pixelSize > 0 ? pixelSize : Math.round(pointSize * 96f / 72f);
	}

	public QFont clone() {
		try {
			return (QFont) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	Font toAwt() {
		return new Font(family, weight >= 63 ? Font.BOLD : Font.PLAIN, pixelSize());
	}

	public String toString() {
		return family + "," + pointSize + "," + pixelSize + "," + weight;
	}
}
