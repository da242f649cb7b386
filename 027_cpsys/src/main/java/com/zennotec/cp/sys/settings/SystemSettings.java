package com.zennotec.cp.sys.settings;

/**
 * The panel's system settings. Registered as a service; a change is posted on the Event Admin
 * topic com/zennotec/settings/&lt;NAME&gt;.
 */
public interface SystemSettings {

	/** @return the room temperature the panel measures, in degrees Celsius */
	double getCalculatedInternalTemperature();
}
