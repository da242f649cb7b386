/*
 * Callbacks the compact frame uses to open the dialog and report mode choices.
 */
package com.zennotec.cp.impl.gui.rtc2;

public interface RTCController {  
	static final String TEMPERATURE_NA = "--.-";

	public void showDialog();
	public void changeMode(Integer mode);
	public double getSliderActualValue(double value);  	
}
