/*
 * Settings panel that places six controls at fixed addCell positions: mode reset, heat/cool reset,
 * temperature unit, setpoint offset, shade on/off and shade value. Each control starts from its
 * stored config property, or from a default when none is stored. On save, every control writes
 * into one ConfigNode taken from the configurable. A key is removed rather than stored when its
 * value equals the default, and setConfig runs only if some step reported a change. In the shade
 * box, index 0 means on and index 1 means off, and a listener enables the shade value input only
 * while shade is on.
 */
package com.zennotec.cp.impl.gui.rtc2.settings;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KSelectbox;
import com.zennotec.cp.app.rtc2.RTCApplication;
import com.zennotec.cp.gui.settings.SaveButtonPressHandler;
import com.zennotec.cp.gui.settings.SaveError;
import com.zennotec.cp.gui.settings.utils.BaseSettingsPanel;
import com.zennotec.cp.gui.settings.utils.NumberInput;
import com.zennotec.cp.sys.config.ConfigNode;

import org.osgi.framework.BundleContext;

public class RTCSettingsPanel extends BaseSettingsPanel implements
				SaveButtonPressHandler
{
	/**
	 * When a number equals its default, saveNumber removes the key instead of storing the value.
	 */
	private static final byte EXT_OFFSET_DEFAULT = 0;
	private static final byte SHADE_VALUE_DEFAULT = 30;

	private static final String TEMP_UNIT_TITLE = "SETTINGS.TEMP_UNIT";
	private static final String[] TEMP_UNIT_VALUES = { "\u00B0C", "\u00B0F" };
	private static final String TEMP_UNIT_CONFIG = "TEMP_UNIT";

	private static final String MODE_RESET_TITLE = "SETTINGS.MODE_RESET";
	private static final String MODE_RESET_OPTIONS = "SETTINGS.MODE_RESET.";
	private static final String MODE_RESET_CONFIG = "MODE_RESET";

	private static final String HEAT_COOL_RESET_TITLE = "SETTINGS.HEAT_COOL_RESET";
	private static final String HEAT_COOL_RESET_OPTIONS = "SETTINGS.HEAT_COOL_RESET.";
	private static final String HEAT_COOL_RESET_CONFIG = "HEAT_COOL_RESET";

	private static final String EXT_OFFSET_TITLE = "SETTINGS.EXT_OFFSET";
	private static final String EXT_OFFSET_CONFIG = "EXT_OFFSET";

	private static final String SHADE_TITLE = "SETTINGS.SHADE";
	private static final String SHADE_CONFIG = "SHADE";
	private static final String SHADE_OPTIONS = "SETTINGS.SHADE.";
	private static final String SHADE_VALUE_TITLE = "SETTINGS.SHADE_VALUE";
	private static final String SHADE_VALUE_CONFIG = "SHADE_VALUE";

	private SettingsSelectBox modeResetSelectBox;
	private SettingsSelectBox heatCoolResetSelectBox;
	private SettingsSelectBox tempUnitSelectBox;
	private KSelectbox shadeSelectBox;
	private NumberInput offsetInput;
	private NumberInput shadeValueInput;

	public RTCSettingsPanel(BundleContext bc, ApplicationService appService,
					ApplicationLocalizer loc)
	{
		super(bc, appService, loc);
		RTCApplication rtc = (RTCApplication) appService;

		modeResetSelectBox = new SettingsSelectBox(loc, configurable,
						MODE_RESET_OPTIONS, 4,
						MODE_RESET_CONFIG, 1);

		addCell(loc.getLocalizedProperty(MODE_RESET_TITLE), modeResetSelectBox,
						0, 0);

		heatCoolResetSelectBox = new SettingsSelectBox(loc, configurable,
						HEAT_COOL_RESET_OPTIONS, 2,
						HEAT_COOL_RESET_CONFIG, 1);
		// The heat/cool reset box is editable only when the application's control mode is 3.
		heatCoolResetSelectBox.setEnabled(rtc.getControlMode()
						 == 3);

		addCell(loc.getLocalizedProperty(HEAT_COOL_RESET_TITLE),
						heatCoolResetSelectBox, 1, 0);

		tempUnitSelectBox = new SettingsSelectBox(configurable,
						TEMP_UNIT_VALUES, TEMP_UNIT_CONFIG);
		addCell(loc.getLocalizedProperty(TEMP_UNIT_TITLE), tempUnitSelectBox,
						0, 1);

		// The range -128 to 127 is exactly the byte range that saveNumber stores, so the cast
		// there never wraps.
		offsetInput = getNumberInput(EXT_OFFSET_TITLE, -128, 127, EXT_OFFSET_CONFIG,
						EXT_OFFSET_DEFAULT);
		// Editable only when the SETP_CRT property is Boolean true; a missing property leaves it
		// disabled.
		offsetInput.setEnabled(Boolean.TRUE.equals(
						(Boolean) getConfigProperty("SETP_CRT")));
		addCell(loc.getLocalizedProperty(EXT_OFFSET_TITLE), offsetInput, 1, 1);

		shadeValueInput = getNumberInput(SHADE_VALUE_TITLE, 1, 45,
						SHADE_VALUE_CONFIG, SHADE_VALUE_DEFAULT);
		addCell(loc.getLocalizedProperty(SHADE_VALUE_TITLE),
						shadeValueInput, 1, 2);

		shadeSelectBox = getSelectBox(SHADE_OPTIONS, 2);
		addShadeSelectListener();
		Boolean shadeValue = (Boolean) getConfigProperty(SHADE_CONFIG);
		// A stored true selects index 0 (on); false or no property selects index 1 (off).
		shadeSelectBox.setSelection(
						shadeValue != null && shadeValue.booleanValue() ? 0 : 1);
		addCell(loc.getLocalizedProperty(SHADE_TITLE), shadeSelectBox, 0, 2);
	}

	protected void release()
	{
		modeResetSelectBox = null;
		heatCoolResetSelectBox = null;
		tempUnitSelectBox = null;
		shadeSelectBox = null;
		offsetInput = null;
		shadeValueInput = null;

		super.release();
	}

	public void onSaveButtonPressed() throws SaveError
	{
		/*
		 * Mode reset config property modified:
		 */
		ConfigNode config = super.configurable.getConfig();
		boolean hasChanged = false;
		// The call comes before "|| hasChanged" so every save step runs; the reverse order would
		// short-circuit and skip later saves once one change was found.
		hasChanged = modeResetSelectBox.saveValue(config) || hasChanged;

		/*
		 * Heat cool reset config property modified:
		 */
		hasChanged = heatCoolResetSelectBox.saveValue(config) || hasChanged;

		/*
		 * Temperature unit modified:
		 */
		hasChanged = tempUnitSelectBox.saveValue(config) || hasChanged;

		/*
		 * Shade mode modified:
		 */
		hasChanged = saveShadeMode(config) || hasChanged;

		/*
		 * Setpoint offset modified:
		 */
		hasChanged = saveNumber(config, offsetInput, EXT_OFFSET_CONFIG,
						EXT_OFFSET_DEFAULT) || hasChanged;

		/*
		 * Shade value modified:
		 */
		hasChanged = saveNumber(config, shadeValueInput, SHADE_VALUE_CONFIG,
						SHADE_VALUE_DEFAULT) || hasChanged;

		if (hasChanged)
		{
			// The config is written back only when at least one property changed.
			super.configurable.setConfig(config);
		}
	}

	private boolean saveNumber(ConfigNode config, NumberInput numberInput,
					String configProperty, byte defaultValue)
	{
		// The old value is read through getConfigProperty, while changes go into the passed
		// config.
		Byte currentOffset = (Byte) getConfigProperty(configProperty);
		byte newOffset = (byte) (int) numberInput.getValue();
		// No change when the new value equals the stored one, or when nothing is stored and the
		// new value is the default; for example, no stored shade value and an input of 30 returns
		// false.
		if (currentOffset != null && currentOffset.byteValue() == newOffset
						|| currentOffset == null && newOffset == defaultValue)
		{
			return false;
		}

		// For example, an offset changed from 5 back to 0 removes the key, so the default applies
		// again.
		if (newOffset == defaultValue)
		{
			config.removeProperty(configProperty);
		}
		else
		{
			config.setProperty(configProperty, new Byte(newOffset));
		}

		return true;
	}

	private boolean saveShadeMode(ConfigNode config)
	{
		// Here currentShadeMode is the box's selection (index 0 means on), and newShadeMode is the
		// stored property.
		boolean currentShadeMode = shadeSelectBox.getSelection() == 0;
		Boolean newShadeMode = (Boolean) getConfigProperty(SHADE_CONFIG);
		if (newShadeMode != null && newShadeMode.booleanValue() == currentShadeMode
						|| newShadeMode == null && !currentShadeMode)
		{
			return false;
		}
		// Off is the default and is stored as an absent key; on is stored as Boolean true.
		if (!currentShadeMode)
		{
			config.removeProperty(SHADE_CONFIG);
		}
		else
		{
			config.setProperty(SHADE_CONFIG, currentShadeMode);
		}
		return true;
	}

	private NumberInput getNumberInput(String title, int lowerLimit,
					int upperLimit, String configProperty, int defaultValue)
	{
		Byte configSetpointOffset = (Byte) getConfigProperty(configProperty);
		// A stored byte takes priority; otherwise the input opens at the default, for example 30
		// for the shade value.
		int setpointOffset = configSetpointOffset != null ? configSetpointOffset
						.byteValue() : defaultValue;

		NumberInput offsetInput = new NumberInput(
						super.localizer.getLocalizedProperty(title),
						super.localizer.getLocalizedProperty("Button.OK"),
						setpointOffset, lowerLimit, upperLimit);
		return offsetInput;
	}

	private void addShadeSelectListener()
	{
		shadeSelectBox.addKChangeListener(new KChangeListener()
		{
			public void stateChanged(KChangeEvent e)
			{
				// The shade value input is enabled only while the shade box shows index 0 (on).
				shadeValueInput.setEnabled(shadeSelectBox.getSelection() == 0);
			}
		});
	}
}
