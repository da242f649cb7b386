package com.zennotec.cp.app.rtc2;

/**
 * One room temperature controller as seen by the control panel; addRTCGUI and removeRTCGUI take
 * RTCGUI views. The slider configuration is a bit field. The slider count sits in the low two bits
 * as a plain value from 0 to 2. Enabled state, setpoint type and temperature display each own one
 * shifted bit. For example, TWO_SLIDERS | ENABLED_SLIDER | RELATIVE_SETPOINT | SHOW_TEMP gives 1 +
 * 4 + 8 + 16 = 29.
 */
public interface RTCApplication {

    public static final String APP_TYPE = "CP-RTC";
    /**
     * Array returned by the factory's getApplicationTypes; APP_TYPE is its only entry.
     */
    public static final String[] TYPES = {APP_TYPE};

    // State
    public static final int STATE_ON  = 1;
    public static final int STATE_OFF = 0;

    /** Heating mode - no mode */
    int NO_MODE = 0;
    /** Heating mode - comfort mode */
    int COMFORT_MODE = 1;
    /** Heating mode - standby mode */
    int STANDBY_MODE = 2;
    /** Heating mode - eco mode */
    int ECO_MODE = 3;
    /**Heating mode - heat frost protection mode */
    int HEAT_FROST_PROTECTION_MODE = 4;

    // constants for the state display 1 (SD1)
   /** State display 1 - error. */
	public static final int ERROR_SD1 = 1;
	/** State display 1 - dewpoint control. */
	public static final int DEWPOINT_SD1	= 2;
	/** State display 1 - condensate alert. */
	public static final int CONDENSATE_ALERT_SD1	= 3;
	/** State display 1 - manual fan object. */
	public static final int MANUAL_FAN_SD1	= 4;
	/** State display 1 - automatic fan object. */
	public static final int AUTO_FAN_SD1 = 5;
	/** State display 1 - heat frost protection. */
	public static final int HEAT_PROTECTION_SD1 = 6;
	/** State display 1 - cool protection object.*/
	public static final int COOL_PROTECTION_SD1 = 7;
	/** State display 1 - heating operation. */
	public static final int HEATING_OPERATION_SD1		= 8;
	/** State display 1 - cooling operation. */
	public static final int COOLING_OPERATION_SD1		= 9;
	/** State display 1 - no display. */
	public static final int NO_DISPLAY_SD1	= 10;

    // Constants for the state display 2 (SD2)
	/** State display 2 - current temperature. */
	public static final int CURRENT_TEMP_SD2 = 1;
	/** State display 2 - current setpoint. */
	public static final int CURRENT_SETPOINT_SD2 = 2;
	/** State display 2 - relative setpoint. */
	public static final int RELATIVE_SETPOINT_SD2 = 3;
	/** State display 2 - no display. */
	public static final int NO_DISPLAY_SD2 = 4;

    /** Construction - Cooling operation */
	public static final int COOLING_OPERATION = 0;
    /** Construction - Heating operation */
	public static final int HEATING_OPERATION = 1;

    /** Slider configuration bit field - number of sliders */
    public static final int SLIDERS_NUM_BIT = 1 << 0 | 1 << 1;
    /** Number of sliders - One slider */
    public static final int ONE_SLIDER = 0;
	/** Number of sliders - Two sliders */
    public static final int TWO_SLIDERS = 1;
    /** Number of sliders - Two sliders, one setpoint */
    public static final int TWO_SLIDERS_ONE_SP = 2;

    /** Slider configuration bit field - enabled state */
	public static final int ENABLED_BIT = 1 << 2;
	/** Slider disabled value */
	public static final int DISABLED_SLIDER = 0;
	/** Slider enabled value */
	public static final int ENABLED_SLIDER = 1 << 2;

    /** Slider configuration bit field - setpoint type */
	public static final int SETPOINT_BIT = 1 << 3;
	/** Setpoint absolute value */
	public static final int ABSOLUTE_SETPOINT = 0;
	/** Setpoint relative value */
	public static final int RELATIVE_SETPOINT = 1 << 3;

    /** Slider configuration bit field - temperature display */
    public static final int TEMPERATURE_BIT = 1 << 4;
    /** Show temperature - no temp */
    public static final int NO_TEMP = 0;
    /** Show temperature - show temp */
    public static final int SHOW_TEMP = 1 << 4;

    /** Fan level value - automatic mode. */
	public static final int FAN_LEVEL_AUTOMATIC = 1;
	/** Fan level value - manual mode. */
	public static final int FAN_LEVEL_MANUAL	= 0;


    // Heating cooling OP states
    public static final int HEAT_COOL_HIDDEN                = 1;
    public static final int HEAT_COOL_VISIBLE_DISABLED      = 2;
    public static final int HEAT_COOL_VISIBLE_ENABLED       = 3;

    // Control modes
    public static final int TEMP_DISPLAY_CTRL_MODE          = 1;
    /**
     * Same value as TEMP_DISPLAY_CTRL_MODE (1), so a control mode of 1 cannot tell the two apart
     * by value alone.
     */
    public static final int HEATING_CTRL_MODE               = 1 << 0; // 0001
    public static final int COOLING_CTRL_MODE               = 1 << 1; // 0010
    /**
     * Equals HEATING_CTRL_MODE | COOLING_CTRL_MODE = 3, so a bit test such as mode &
     * COOLING_CTRL_MODE is non-zero for both 2 and 3.
     */
    public static final int HEATING_AND_COOLING_CTRL_MODE   = 1 << 0 | 1 << 1; // 0011

    void addRTCGUI(RTCGUI gui);
    void removeRTCGUI(RTCGUI gui);

    String getTitle();

    String getHeadlineText();

    String getFrameButtonText();

    boolean isFahrenheit();

    int getCurrentState();

    void setCurrentState(int state);

    /**
     * The heating mode constants run from NO_MODE (0) to HEAT_FROST_PROTECTION_MODE (4).
     */
    int getHeatingMode();

    void setHeatingMode(int mode);

    boolean areHeatingModesVisible();

    /**
     * The SD1 constants run from ERROR_SD1 (1) to NO_DISPLAY_SD1 (10); 0 matches none of them.
     */
    int getStateDisplay1();

    /**
     * The SD2 constants run from CURRENT_TEMP_SD2 (1) to NO_DISPLAY_SD2 (4); 0 matches none of
     * them.
     */
    int getStateDisplay2Type();

    /**
     * Paired with getStateDisplay2Type; RTCGUI.stateDisplay2Changed takes the two in
     * value-then-type order.
     */
    double getStateDisplay2Value();

    /**
     * This value is used to indicate that heat/cool operation
     * is available. The possible values are COOLING_OPERATION
     * and HEATING_OPERATION.
     */
    int getHeatingCoolingOperation();

    /**
     * The HEAT_COOL_ constants run from 1 to 3, so 0 is none of them.
     */
    int getHeatCoolControlState();

    void setHeatingCoolingOperation(int operation);


    /**
     * Returns information about the slider configuration. The configuration consits
     * of three parts. The number of the sliders to show, whether the slider
     * should be shown as active or inactive and whether the setpoints should be
     * shown as absolute or relative values.
     * @return the slider configuration
     */
    int getSliderConfiguration();

    /**
     * If the absolute value of a setpoint is shown, the control panel
     * has to know what the minium and the maximum value for the setpoint
     * are.
     * @return the minimum value of the first slider.
     */
    double getSlider1MininumValue();

    /**
     * If the absolute value of a setpoint is shown, the control panel
     * has to know what the minium and the maximum value for the setpoint
     * are.
     * @return the maximum value of the first slider.
     */
    double getSlider1MaximumValue();

    /**
     * If the absolute value of a setpoint is shown, the control panel
     * has to know what the minium and the maximum value for the setpoint
     * are.
     * @return the minimum value of the second slider.
     */
    double getSlider2MininumValue();

    /**
     * If the absolute value of a setpoint is shown, the control panel
     * has to know what the minium and the maximum value for the setpoint
     * are.
     * @return the maximum value of the second slider.
     */
    double getSlider2MaximumValue();

    /**
     * If relativ setpoints are chosen, there is a smallest value that can be selected
     * to make sure that the first slider is always lower than the second and therefor
     * the first setpoint lower than the second.
     * @return the minimum deadzone in the slider configuration.
     */
    int getSliderMinimumDeadZone();

    /**
     * Only the slider values have setters here; the setpoints can be read but not set through this
     * interface.
     */
    double getSlider1Value();

    double getSlider1Setpoint();

    double getSlider2Value();

    double getSlider2Setpoint();

    void setSlider1Value(double value);

    void setSlider2Value(double value);

    /**
     * Get the actual temperature value.
     * @return the actual temperature value.
     */
    double getActualTemperature();


    boolean isFanControlVisible();

    int getFanLevels();

    /**
     * This value is used to indicate the fan level control.
     */
    int getFanLevelControl();

    void setFanLevelControl(int value);

    /**
     * This value is used to show the current fan level in manual mode.
     */
    int getCurrentFanLevel();

    void setCurrentFanLevel(int value);

    /**
     * If the control frame should be active (enabled) or not.
     */
    boolean isControlFrameEnabled();

    /**
     * If all settings should be visible/usable by the user.
     */
    boolean areManualSettingsEnabled();

    int getControlMode();
}
