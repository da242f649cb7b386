package com.zennotec.cp.app.imagemsg;

/**
 * A pen colour of the canvas, by its index in the colour bar.
 */
public class PenColor {

	/**
	 * The colours the skin's colour buttons show.
	 */
	public static final PenColor[] DEFAULT_COLORS = {
		new PenColor(0, new int[] {0x16, 0xde, 0x16}, true),
		new PenColor(1, new int[] {0xde, 0x16, 0x16}, true),
		new PenColor(2, new int[] {0x16, 0x16, 0xde}, true),
		new PenColor(3, new int[] {0xde, 0xde, 0x16}, true)
	};

	private final int index;
	private final int[] color;
	private final boolean isDefault;

	private PenColor(int index, int[] color, boolean isDefault) {
		this.index = index;
		this.color = color;
		this.isDefault = isDefault;
	}

	/**
	 * @return red, green, blue
	 */
	public int[] getColor() {
		return color;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public int getIndex() {
		return index;
	}
}
