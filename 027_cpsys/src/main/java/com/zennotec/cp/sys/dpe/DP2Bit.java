package com.zennotec.cp.sys.dpe;

/**
 * A 2-bit data point value (data type 2): a control bit and a value bit.
 */
public class DP2Bit {

	private final boolean control;
	private final boolean value;

	public DP2Bit(boolean control, boolean value) {
		this.control = control;
		this.value = value;
	}

	public boolean getControl() {
		return control;
	}

	public boolean getValue() {
		return value;
	}

	public String toString() {
		return (control ? "1" : "0") + (value ? "1" : "0");
	}
}
