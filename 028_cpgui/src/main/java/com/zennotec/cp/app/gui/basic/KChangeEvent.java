package com.zennotec.cp.app.gui.basic;

public class KChangeEvent {

	private Object source;
	private int type;
	private int value;

	public KChangeEvent(Object source, int type, int value) {
		this.source = source;
		this.type = type;
		this.value = value;
	}

	public Object getSource() {
		return source;
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}
}
