package com.zennotec.cp.impl.app.scenes;

import com.zennotec.cp.app.scenes.ScenesCommandInfo;
import com.zennotec.cp.sys.dpe.DPFunction;

/**
 * A command: the value of a data point of the application, or the call of a scene (data point
 * -1), after its delay.
 */
final class CommandInfo implements ScenesCommandInfo {

	final int dataPoint;
	final String scene;
	private final String name;
	private final String address;
	private final DPFunction function;
	private final boolean released;
	private Object value;
	private long delay;

	CommandInfo(int dataPoint, String scene, String name, String address, DPFunction function, Object value, long delay, boolean released) {
		this.dataPoint = dataPoint;
		this.scene = scene;
		this.name = name;
		this.address = address;
		this.function = function;
		this.value = value;
		this.delay = delay;
		this.released = released;
	}

	public Object getKnxAddress() {
		return address;
	}

	public String getDisplayName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public boolean isReleased() {
		return released;
	}

	public DPFunction getDPFunction() {
		return function;
	}
}
