package com.zennotec.cp.impl.sys.settings;

import com.zennotec.cp.sys.settings.SystemSettings;

/**
 * The system settings, from system properties: bje.cp.language (default en) and
 * bje.cp.internal.temp, which stands in for the panel's temperature sensor (default 21.0).
 */
public class SystemSettingsImpl implements SystemSettings {

	public static String getLanguage() {
		return System.getProperty("bje.cp.language", "en");
	}

	public double getCalculatedInternalTemperature() {
		return Double.parseDouble(System.getProperty("bje.cp.internal.temp", "21.0"));
	}
}
