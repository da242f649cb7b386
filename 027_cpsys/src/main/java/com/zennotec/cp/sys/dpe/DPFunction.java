package com.zennotec.cp.sys.dpe;

/**
 * What a data point carries: its data type (1 boolean, 2 2-bit, 3 dimming, 4 int8, 5 uint8, 7
 * int16, 8 uint16, 9 and 12 real, 10 int32, 11 uint32, 13 text, 14 time, 15 date, 16 language,
 * 17 int64, 18 colour), its range for display and value format (2 percent), and its function id.
 */
public class DPFunction {

	private final byte dataType;
	private final String function;
	private final Number displayMin, displayMax;
	private final byte valueFormat;

	public DPFunction(byte dataType, String function, Number displayMin, Number displayMax, byte valueFormat) {
		this.dataType = dataType;
		this.function = function;
		this.displayMin = displayMin;
		this.displayMax = displayMax;
		this.valueFormat = valueFormat;
	}

	public byte getDataType() {
		return dataType;
	}

	public String getFunction() {
		return function;
	}

	public Number getDisplayMin() {
		return displayMin;
	}

	public Number getDisplayMax() {
		return displayMax;
	}

	public byte getValueFormat() {
		return valueFormat;
	}
}
