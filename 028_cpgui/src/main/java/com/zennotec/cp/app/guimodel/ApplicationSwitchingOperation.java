package com.zennotec.cp.app.guimodel;

/**
 * A prepared switch to another application GUI.
 */
public interface ApplicationSwitchingOperation {

	/**
	 * Switches and waits until the switch is done or refused.
	 * @return the result; negative when the switch did not happen
	 */
	public int start();

	/**
	 * Switches without waiting.
	 */
	public void launch();

	public void interrupt();
}
