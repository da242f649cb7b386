package com.zennotec.cp.sys.sound;

/**
 * The output devices, chosen on the master channel: 1 the panel speaker, 2 the line-out, 3 both.
 */
public interface OutputDeviceSelector {

	boolean isPanelEnabled();

	boolean isLineOutEnabled();

	void setOutputDevice(int device);
}
