package com.zennotec.cp.app.gui.basic;

public class KPropertyChangeEvent {

	public Object source;
	public int property;
	public Object oldValue;
	public Object newValue;

	public KPropertyChangeEvent(Object source, int property, Object oldValue, Object newValue) {
		this.source = source;
		this.property = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
