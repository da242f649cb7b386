package com.zennotec.cp.sys.dpe;

/**
 * An RGB colour data point value (data type 18).
 */
public class DPColor {

	private final int red, green, blue;

	public DPColor(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public String toString() {
		return red + "," + green + "," + blue;
	}
}
