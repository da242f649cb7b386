package com.zennotec.cp.app.gui.basic.data;

public class KInsets {

	public int top;
	public int left;
	public int bottom;
	public int right;

	public KInsets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}
}
