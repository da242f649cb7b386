package com.zennotec.cp.app.scenes;

import com.zennotec.cp.sys.dpe.DPFunction;

/**
 * A command of a scene: a value sent on a data point (an action, with its group address), or the
 * call of another scene, after its delay.
 */
public interface ScenesCommandInfo {

	/**
	 * @return the group address of an action, null for a scene call
	 */
	Object getKnxAddress();

	String getDisplayName();

	Object getValue();

	void setValue(Object value);

	/**
	 * @return the delay in ms after the previous command
	 */
	long getDelay();

	void setDelay(long delay);

	boolean isReleased();

	DPFunction getDPFunction();
}
