package com.zennotec.cp.sys.dpe;

/**
 * A 4-bit dimming data point value (data type 3): direction and step 0-7.
 */
public class DPDimming {

	private final boolean control;
	private final byte value;

	public DPDimming(boolean control, byte value) {
		this.control = control;
		this.value = value;
	}

	public boolean getControl() {
		return control;
	}

	public byte getValue() {
		return value;
	}

	public String toString() {
		return (control ? "+" : "-") + value;
	}
}
