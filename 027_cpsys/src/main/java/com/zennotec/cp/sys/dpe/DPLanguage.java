package com.zennotec.cp.sys.dpe;

/**
 * A language data point value (data type 16), such as "deDE".
 */
public class DPLanguage {

	private final String code;

	public DPLanguage(String code) {
		this.code = code;
	}

	public String getAsString() {
		return code;
	}

	public String toString() {
		return code;
	}
}
