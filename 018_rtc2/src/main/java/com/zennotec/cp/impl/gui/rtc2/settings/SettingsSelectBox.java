/*
 * Select box whose selected index maps to a byte config value one higher, so index 0 means 1. It
 * takes its starting selection from the configurable's config, falling back to a default.
 * saveValue writes the selection into a given ConfigNode and removes the key when the value equals
 * the default.
 */
package com.zennotec.cp.impl.gui.rtc2.settings;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.basic.KSelectbox;
import com.zennotec.cp.sys.config.CPConfigurable;
import com.zennotec.cp.sys.config.ConfigNode;

public class SettingsSelectBox extends KSelectbox
{
	private final String configKey;
	private final int defaultValue;

	public SettingsSelectBox(ApplicationLocalizer localizer,
					CPConfigurable configurable, String stringsPrefix,
					int optionsCount, String configKey, int defaultValue)
	{
		this.configKey = configKey;
		this.defaultValue = defaultValue;

		for (int i = 0; i < optionsCount; i = i + 1)
		{
			// Labels are localized from keys numbered from 1, for example "SETTINGS.MODE_RESET.1"
			// to "SETTINGS.MODE_RESET.4" for four options.
			String value = localizer.getLocalizedProperty(stringsPrefix + (i + 1));
			super.addElement(value);
		}

		Byte currentConfigValue = (Byte) configurable.getConfig().getProperty(
						configKey);
		// A stored 1 selects index 0; with nothing stored, a default of 1 also gives index 0.
		int selection = currentConfigValue != null ? currentConfigValue
						.byteValue() - 1 : defaultValue - 1;
		this.setSelection(selection);
	}

	public SettingsSelectBox(CPConfigurable configurable, String[] options,
					String configKey)
	{
		this.configKey = configKey;
		// This constructor fixes the default at 1, so the first option is the one left unstored.
		this.defaultValue = 1;

		for (int i = 0; i < options.length; i = i + 1)
		{
			super.addElement(options[i]);
		}

		Byte currentMode = (Byte) configurable.getConfig().getProperty(configKey);
		int selection = currentMode != null ? currentMode.intValue() - 1 : 0;
		this.setSelection(selection);
	}

	public boolean saveValue(ConfigNode config)
	{
		byte selectedMode = (byte) (getSelection() + 1);

		Byte oldValue = (Byte) config.getProperty(configKey);
		// Index 2 saves as 3; if 3 is already stored, or nothing is stored and 3 is the default,
		// nothing is written and false is returned.
		if (oldValue != null && oldValue.byteValue() == selectedMode || oldValue == null
						&& selectedMode == defaultValue)
		{
			return false;
		}

		// The default is kept as an absent key, which both constructors read back as the default
		// selection.
		if (selectedMode == defaultValue)
		{
			config.removeProperty(configKey);
		}
		else
		{
			config.setProperty(configKey, new Byte(selectedMode));
		}

		return true;
	}
}
