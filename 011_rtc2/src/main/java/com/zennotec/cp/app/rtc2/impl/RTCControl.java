/*
 * Connects room-temperature-control GUIs to an RTC library object and to IPP-side datapoints.
 * Values from the IPP side enter through handleRequest. Values changed in the library come back
 * through DPUpdated. User actions enter through the public setters. All three paths update the
 * same state fields and then call the evaluate methods, which recompute the two state displays and
 * the slider layout and pass only changed results to the registered GUIs through GUINotifier.
 * Outgoing writes go through sendToLIB, which also forwards flagged datapoints to the IPP side.
 * configurationInitted must run before the GUI getters return configured values, because it loads
 * Config, resets the fields and initializes the library.
 */
package com.zennotec.cp.app.rtc2.impl;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.rtc2.RTCApplication;
import com.zennotec.cp.app.rtc2.RTCGUI;
import com.zennotec.cp.app.rtc2.impl.lib.RtcWrapper;
import com.zennotec.cp.app.rtc2.lib.DPChangedListener;
import com.zennotec.cp.app.rtc2.lib.RtcLib;
import com.zennotec.cp.sys.config.StateNode;

import java.util.Hashtable;

import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Applikationsdienst zur Steuerung der Raumtemperaturregelung. Bindeglied
 * zwischen GUI und RTC-Bibliothek.
 */
public class RTCControl extends ApplicationService implements RTCApplication, DPChangedListener, LIBDataPoints,
        EventHandler {
    /**
     * Registration of this object as an event handler for the calculated internal temperature
     * topic. It exists only while conf.msm_temp is 1, and configurationInitted and stopApp
     * unregister it and set it back to null.
     */
    private ServiceRegistration tempListener;
    private GUINotifier gui;
    private Config conf;
    private RtcLib lib;
    /**
     * Becomes true after the first rtcInit, so configurationInitted and stopApp call rtcDeinit
     * only on a library that was initialized.
     */
    private boolean libInited = false;
    // datapoint description
    boolean error_state = false;
    boolean dew_state = false;
    boolean condense_state = false;
    /**
     * Values 0 to 4 are also passed to handleNewHeatingMode by DPUpdated. For state display 1, the
     * value 4 selects a protection display and 7 or 8 select a fan display.
     */
    int extended_op_mode = 0;
    boolean auto_fan = true;
    /**
     * 1 means heating and 0 means cooling, as mapped from the boolean heating/cooling datapoints
     * and named by getHeatingCoolingOperationS.
     */
    int heating_cooling_operation = 0;
    /**
     * evaluateStateDisplay1 reads 0 as cooling demand and 1 as heating demand. The start value 2
     * selects neither, so that branch yields NO_DISPLAY_SD1.
     */
    int heating_cooling_demand = 2;
    int state_display1_value = NO_DISPLAY_SD1;
    /**
     * Rounded by DPMap.roundTempDouble whenever it is set, and sent to the library as hundredths,
     * for example 21.5 as 2150.
     */
    double actualTemperature = Double.NaN;
    int state_display2_type = NO_DISPLAY_SD2;
    /**
     * These doubles start at a small positive constant. initDefaults, evaluateSliderValues and
     * evaluateStateDisplay2 also use that constant when no value applies, so change checks compare
     * against the same number.
     */
    double state_display2_value = 1.401298464324817e-45;
    int heating_mode = 0;
    /**
     * 1 means on and 0 means off, as in getCurrentStateS.
     */
    int current_state = 1;
    /**
     * Bit field built by evaluateSliderConfig. The low bits give the slider count (masked by
     * SLIDERS_NUM_BIT), 4 means enabled, 8 means relative setpoint and 16 means show temperature.
     */
    int slider_configuration = 0;
    boolean cf_enabled = true;
    int fan_level = 0;
    double current_setpoint = 1.401298464324817e-45;
    double slider1_min = 1.401298464324817e-45;
    double slider1_max = 1.401298464324817e-45;
    double slider2_min = 1.401298464324817e-45;
    double slider2_max = 1.401298464324817e-45;
    double slider1_rel = 1.401298464324817e-45;
    double slider2_rel = 1.401298464324817e-45;
    double base_setp_heat = 1.401298464324817e-45;
    double base_setp_cool = 1.401298464324817e-45;
    double eco_setp_heat = 1.401298464324817e-45;
    double eco_setp_cool = 1.401298464324817e-45;
    double stdby_setp_heat = 1.401298464324817e-45;
    double stdby_setp_cool = 1.401298464324817e-45;
    double cur_setp_heat = 1.401298464324817e-45;
    double cur_setp_cool = 1.401298464324817e-45;
    double slider1_value = 1.401298464324817e-45;
    double slider2_value = 1.401298464324817e-45;
    /**
     * Shared eight-entry buffer filled by evaluateSliderValues. Indices 0 to 3 hold minimum,
     * maximum, value and relative value of slider 1, and indices 4 to 7 hold the same for slider
     * 2.
     */
    double[] sliderVals = new double[8];

    public RTCControl(int id, Activator activator) {
        super("CP-RTC", id, activator);
        gui = new GUINotifier();
        conf = new Config();
        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case. In that case a command-driven library implementation is used instead of
        // RtcWrapper. This object registers itself once as the library's datapoint listener here.
        boolean console_wrapper = Boolean.getBoolean("bje.cp.rtc.libsim");
        if (console_wrapper) {
            lib = new RTCPluggableCommandImpl(id);
        } else {
            lib = new RtcWrapper(Activator.timer);
        }
        lib.addDPChangedListener(this);
    }

    /**
     * Resets every datapoint field to its start value. The base setpoints are taken from conf, so
     * conf.init must have run first. calculateBaseSetpoints then derives the eco and standby
     * setpoints from those base values.
     */
    private void initDefaults() {
        error_state = false;
        dew_state = false;
        condense_state = false;
        extended_op_mode = 0;
        auto_fan = true;
        heating_cooling_operation = 0;
        heating_cooling_demand = 2;
        state_display1_value = NO_DISPLAY_SD1;
        actualTemperature = 1.401298464324817e-45;
        state_display2_type = NO_DISPLAY_SD2;
        state_display2_value = 1.401298464324817e-45;
        heating_mode = 0;
        current_state = 1;
        slider_configuration = 0;
        cf_enabled = true;
        fan_level = 0;
        current_setpoint = 1.401298464324817e-45;
        slider1_min = 1.401298464324817e-45;
        slider1_max = 1.401298464324817e-45;
        slider2_min = 1.401298464324817e-45;
        slider2_max = 1.401298464324817e-45;
        slider1_rel = 1.401298464324817e-45;
        slider2_rel = 1.401298464324817e-45;
        base_setp_heat = conf.base_setp_heat;
        base_setp_cool = conf.base_setp_cool;
        calculateBaseSetpoints();
        cur_setp_heat = 1.401298464324817e-45;
        cur_setp_cool = 1.401298464324817e-45;
        slider1_value = 1.401298464324817e-45;
        slider2_value = 1.401298464324817e-45;
    }

    /**
     * Runs on each new configuration. It drops any old temperature registration, reloads Config,
     * resets the fields, re-initializes the library with conf.config, optionally subscribes to the
     * internal temperature, and finally pulls the starting datapoint values from the library.
     */
    protected void configurationInitted() {
        if (tempListener != null) {
            tempListener.unregister();
            tempListener = null;
        }
        // Must come before initDefaults and rtcInit, because both read values loaded here.
        conf.init(this);
        // Defaults initalisieren
        initDefaults();
        // A library that was already initialized is shut down before it is initialized again with
        // the new configuration.
        if (libInited) {
            lib.rtcDeinit();
        }
        lib.rtcInit(conf.config);
        libInited = true;
        // Interne Temperatur nur verwenden, wenn ein MSM vorhanden ist!
        if (conf.msm_temp == 1) {
            String[] topic = { "com/zennotec/settings/CALCULATED_INTENRAL_TEMP" };
            Hashtable props = new Hashtable(2);
            props.put("event.topics", topic);
            // After this registration, handleEvent runs for each event on the calculated internal
            // temperature topic.
            tempListener = Activator.ctx.registerService(EventHandler.class
                    .getName(), this, props);
        }
        if (conf.msm_temp == 1) {
            // Loads the current internal temperature at once instead of waiting for the first
            // event. handleEvent does not read its argument, so null is accepted.
            handleEvent(null);
        }
        // Reads five library datapoints into the fields so the state displays reflect the library
        // right after initialization.
        readInitialDatapoints();
    }

    /**
     * Reverses configurationInitted and the constructor: it removes the temperature registration,
     * releases the GUIs, passes null as the library listener, shuts the library down if it was
     * initialized, and releases Config.
     */
    public void stopApp() {
        if (tempListener != null) {
            tempListener.unregister();
            tempListener = null;
        }
        gui.release();
        lib.addDPChangedListener(null);
        if (libInited) {
            lib.rtcDeinit();
        }
        conf.release();
    }

    /**
     * Handles a value from the IPP side; d is an IPP-side datapoint index. Any Double outside -10
     * to 60 is dropped before any other step, so 65.0 or -12.5 neither changes state nor reaches
     * the library. Values that are not Double skip this range check. After the local update,
     * mapped values are written to the library with sender id 1.
     */
    public void handleRequest(int d, Object v) {
        if (Logger.log_console) {
            System.out.println("KNX Received DP dpInd: "
                    + DPMap.getDPName(DPMap.convertIPP2Lib(d)) + " value: " + v);
        }
        if ((v instanceof Double)
                && (((Double) v).doubleValue() < -10d || ((Double) v)
                        .doubleValue() > 60d)) {
            // Wertebereich prüfen
            return;
        }
        // The case labels are IPP-side indices. Each case casts v to Boolean or Double, so a value
        // of another type for one of these indices raises a ClassCastException before the library
        // write.
        switch (d) {
        case 0:
            current_state = ((Boolean) v).booleanValue() ? 1 : 0;
            gui.currentStateChanged(current_state);
            break;
        case 6:
            actualTemperature = DPMap.roundTempDouble(((Double) v)
                    .doubleValue());
            // Goes through sendToLIB with sender id 2, which is why the generic write below skips
            // RIO_EXTERNAL_ACTUAL_TEMP. Example: 21.5 becomes 2150 after the int truncation.
            sendToLIB(RIO_EXTERNAL_ACTUAL_TEMP, (int) (actualTemperature * 100));
            gui.actualTemperatureChanged(actualTemperature);
            evaluateStateDisplay2();
            break;
        case 7:
            error_state = ((Boolean) v).booleanValue();
            evaluateStateDisplay1();
            break;
        case 10:
            base_setp_heat = DPMap.roundSetpointDouble(((Double) v)
                    .doubleValue());
            // In comfort-setpoint mode (base_setp_mode 1) the heating and cooling base setpoints
            // are kept equal, whichever of the two arrives.
            if (conf.base_setp_mode == 1) {
                base_setp_cool = base_setp_heat;
            }
            evaluateSliderData();
            evaluateStateDisplay2();
            break;
        case 11:
            base_setp_cool = DPMap.roundSetpointDouble(((Double) v)
                    .doubleValue());
            if (conf.base_setp_mode == 1) {
                base_setp_heat = base_setp_cool;
            }
            evaluateSliderData();
            evaluateStateDisplay2();
            break;
        case 33:
            cur_setp_heat = DPMap.roundSetpointDouble(((Double) v)
                    .doubleValue());
            evaluateSliderData();
            break;
        case 34:
            cur_setp_cool = DPMap.roundSetpointDouble(((Double) v)
                    .doubleValue());
            // The cooling value is copied to the heating setpoint only in comfort-setpoint mode
            // while heating_mode is 1.
            if (conf.base_setp_mode == 1 && heating_mode == 1) {
                cur_setp_heat = cur_setp_cool;
            }
            evaluateSliderData();
            break;
        case 20:
            // handleNewFanLevelControl applies the fan_man_mode polarity before storing auto_fan.
            handleNewFanLevelControl(((Boolean) v).booleanValue());
            break;
        case 24:
            dew_state = ((Boolean) v).booleanValue();
            evaluateStateDisplay1();
            handleDewAndCondense();
            break;
        case 25:
            condense_state = ((Boolean) v).booleanValue();
            evaluateStateDisplay1();
            handleDewAndCondense();
            break;
        case 26:
            boolean isFahrenheit = ((Boolean) v).booleanValue();
            // Config records the unit, and isFahrenheit later reports it as temp_unit 2.
            conf.setTemperatureUnit(isFahrenheit);
            gui.switchToFahrenheit(isFahrenheit);
            break;
        case 17:
            boolean heat = ((Boolean) v).booleanValue();
            heating_cooling_operation = heat ? 1 : 0;
            // Fan control visibility depends on the new operation, so it is refreshed before the
            // state display and operation notifications.
            gui.setFanControlVisbile(isFanControlVisible());
            evaluateStateDisplay1();
            gui.heatingCoolingOperationChanged(heating_cooling_operation);
            break;
        case 35:
            cf_enabled = ((Boolean) v).booleanValue();
            gui.setControlFrameEnabled(cf_enabled);
            break;
        default:
            break;
        }
        // Indices with no library mapping give -1 and are not written.
        int libId = DPMap.convertIPP2Lib(d);
        if (libId != RIO_EXTERNAL_ACTUAL_TEMP && libId != -1) {
            lib.rtcWriteDP(libId, DPMap.convertData(v), (byte) 1);
        }
    }

    /**
     * Only notifications with sender id 0 are handled. This class writes with sender ids 1 and 2,
     * and its own direct calls pass 0. The value is read fresh from the library rather than passed
     * in. When condition is true and the index maps to the IPP side, the value is forwarded there
     * first. readInitialDatapoints and the fan paths pass false, so they only refresh local state.
     * pTag is used only in the log line.
     */
    public void DPUpdated(int dpInd, byte senderId, boolean condition, long pTag) {
        if (senderId != 0) {
            return;
        }
        int value = lib.rtcReadDP(dpInd);
        if (Logger.log_console) {
            System.out.println("GUI Received DP dpInd: "
                    + DPMap.getDPName(dpInd) + " senderId: " + senderId
                    + " condition: " + condition + " pTag: " + pTag
                    + " value: " + value);
        }
        int ippId = DPMap.convertLib2IPP(dpInd);
        if (ippId != -1 && condition) {
            sendRequest(ippId, DPMap.convertData(value, dpInd, conf));
        }
        // Each case converts the raw library int through DPMap.convertData with conf, which yields
        // the Boolean, Number or Double that the case casts to.
        switch (dpInd) {
        case RIO_ON_OFF:
            current_state = ((Boolean) DPMap.convertData(value, dpInd, conf))
                    .booleanValue() ? 1 : 0;
            gui.currentStateChanged(current_state);
            break;
        case RIO_OPMODE_NORMAL:
            handleNewHeatingMode(((Number) DPMap.convertData(value, dpInd, conf))
                    .intValue());
            break;
        case RIO_MALFUNCTION_EXTERNAL_ACTTEMP:
            error_state = ((Boolean) DPMap.convertData(value, dpInd, conf))
                    .booleanValue();
            evaluateStateDisplay1();
            break;
        case RIO_CURRENT_SETPOINT:
            current_setpoint = ((Double) DPMap.convertData(value, dpInd, conf))
                    .doubleValue();
            evaluateStateDisplay2();
            break;
        case RIO_BSP_HEATING_COMFORT:
            base_setp_heat = ((Double) DPMap.convertData(value, dpInd, conf))
                    .doubleValue();
            if (conf.base_setp_mode == 1) {
                base_setp_cool = base_setp_heat;
            }
            evaluateSliderData();
            break;
        case RIO_BSP_COOLING_COMFORT:
            base_setp_cool = ((Double) DPMap.convertData(value, dpInd, conf))
                    .doubleValue();
            if (conf.base_setp_mode == 1) {
                base_setp_heat = base_setp_cool;
            }
            evaluateSliderData();
            break;
        case RIO_SWITCH_HEATING1_COOLING0:
            boolean heat = ((Boolean) DPMap
                    .convertData(value, dpInd, conf)).booleanValue();
            heating_cooling_operation = heat ? 1 : 0;
            gui.setFanControlVisbile(isFanControlVisible());
            evaluateStateDisplay1();
            gui.heatingCoolingOperationChanged(heating_cooling_operation);
            break;
        case RIO_FAN_LEVEL_MAN_AUTO:
            handleNewFanLevelControl(((Boolean) DPMap
                    .convertData(value, dpInd, conf)).booleanValue());
            break;
        case RIO_CURRENT_SETPOINT_HEATING:
            cur_setp_heat = ((Double) DPMap.convertData(value, dpInd, conf))
                    .doubleValue();
            evaluateSliderData();
            break;
        case RIO_CURRENT_SETPOINT_COOLING:
            cur_setp_cool = ((Double) DPMap.convertData(value, dpInd, conf))
                    .doubleValue();
            evaluateSliderData();
            break;
        case RIO_EXTENDED_OPMODE:
            extended_op_mode = ((Number) DPMap.convertData(value, dpInd, conf))
                    .intValue();
            // Only extended modes 0 to 4 reach handleNewHeatingMode, which ignores 0 as well.
            // Values such as 7 or 8 change only state display 1.
            if (extended_op_mode > -1 && extended_op_mode < 5) {
                handleNewHeatingMode(extended_op_mode);
            }
            evaluateStateDisplay1();
            break;
        case RIO_CURRENT_FAN_LEVEL:
            fan_level = ((Number) DPMap.convertData(value, dpInd, conf))
                    .intValue();
            gui.currentFanLevelChanged(fan_level);
            break;
        case RIO_HEATING_COOLING_DEMAND:
            heating_cooling_demand = ((Number) DPMap.convertData(value, dpInd,
                    conf)).intValue();
            evaluateStateDisplay1();
            break;
        default:
            break;
        }

    }

    /**
     * Each call refreshes one field and re-evaluates state display 1 or the heating mode. Because
     * the calls run in sequence, the display reaches its final state only after the last call.
     */
    private void readInitialDatapoints() {
        DPUpdated(RIO_MALFUNCTION_EXTERNAL_ACTTEMP, (byte) 0, false, -99L);
        DPUpdated(RIO_SWITCH_HEATING1_COOLING0, (byte) 0, false, -99L);
        DPUpdated(RIO_HEATING_COOLING_DEMAND, (byte) 0, false, -99L);
        DPUpdated(RIO_EXTENDED_OPMODE, (byte) 0, false, -99L);
        DPUpdated(RIO_ON_OFF, (byte) 0, false, -99L);
    }

    /**
     * Builds a diagnostic StateNode whose property keys carry numeric prefixes so they sort in
     * order. Angle brackets in the texts become parentheses, so the fallback title "<Title>"
     * appears as "(Title)". The slider configuration bits 4, 8 and 16 are decoded into separate
     * readable properties.
     */
    public StateNode getState() {
        StateNode node = new StateNode();
        node.setName("CP-RTC");
        node.setProperty("01. title", getTitle().replace('<', '(').replace('>',
                ')'));
        node.setProperty("02. headlineText", getHeadlineText().replace('<', '(')
                .replace('>', ')'));
        node.setProperty("03. frameButtonText", getFrameButtonText().replace(
                '<', '(').replace('>', ')'));
        node.setProperty("04. isFahrenheit", "" + isFahrenheit());
        node.setProperty("05. currentState", getCurrentStateS());
        node.setProperty("06. heatingMode", getHeatingModeS());
        node.setProperty("07. stateDisplay1", getStateDisplay1S());
        node.setProperty("08. stateDisplay2Type", getStateDisplay2TypeS());
        node.setProperty("09. stateDisplay2Value", "" + getStateDisplay2Value());
        node.setProperty("10. heatingCoolingOperation",
                getHeatingCoolingOperationS());
        node.setProperty("11. heatCoolControlState", getHeatCoolControlStateS());
        node.setProperty("12. heatingCoolingDemand", ""
                + heating_cooling_demand);
        node.setProperty("13. controlMode", getControlModeS());
        node.setProperty("14. actualTemperature", "" + getActualTemperature());
        node.setProperty("15. sliderConfiguration:SLIDERS_NUM_BIT",
                getSliderNumSlidersS());
        node.setProperty("16. sliderConfiguration:ENABLED_BIT", ""
                + (((getSliderConfiguration() & 4) == 4) ? "ENABLED_SLIDER"
                        : "DISABLED_SLIDER"));
        node.setProperty("17. sliderConfiguration:SETPOINT_BIT", ""
                + (((getSliderConfiguration() & 8) == 8) ? "RELATIVE_SETPOINT"
                        : "ABSOLUTE_SETPOINT"));
        node.setProperty("18. sliderConfiguration:TEMPERATURE_BIT", ""
                + (((getSliderConfiguration() & 16) == 16) ? "SHOW_TEMP"
                        : "NO_TEMP"));
        node.setProperty("19. baseSetpointHeat", "" + base_setp_heat);
        node.setProperty("20. baseSetpointCool", "" + base_setp_cool);
        node.setProperty("21. currentSetpointHeat", "" + cur_setp_heat);
        node.setProperty("22. currentSetpointCool", "" + cur_setp_cool);
        node.setProperty("23. currentSetpoint", "" + current_setpoint);
        node.setProperty("24. slider1Min", "" + getSlider1MininumValue());
        node.setProperty("25. slider1Max", "" + getSlider1MaximumValue());
        node.setProperty("26. slider1Value", "" + getSlider1Value());
        node.setProperty("27. slider1Setpoint", "" + getSlider1Setpoint());
        node.setProperty("28. slider2Min", "" + getSlider2MininumValue());
        node.setProperty("29. slider2Max", "" + getSlider2MaximumValue());
        node.setProperty("30. slider2Value", "" + getSlider2Value());
        node.setProperty("31. slider2Setpoint", "" + getSlider2Setpoint());
        node.setProperty("32. sliderMinDeadZone", ""
                + getSliderMinimumDeadZone());
        node.setProperty("33. isFanControlVisible", ""
                + isFanControlVisible());
        node.setProperty("34. fanLevelControl(auto/manual)", ""
                + getFanLevelControlS());
        node.setProperty("35. fanLevels", "" + getFanLevels());
        node.setProperty("36. currentFanLevel", "" + getCurrentFanLevel());
        node.setProperty("37. cfEnabled", "" + isControlFrameEnabled());

        return node;
    }

    public void addRTCGUI(RTCGUI gui) {
        this.gui.addRTCGUI(gui);
    }

    public void removeRTCGUI(RTCGUI gui) {
        this.gui.removeRTCGUI(gui);
    }

    // GUI

    public boolean isFahrenheit() {
        return conf.temp_unit == 2;
    }

    public int getCurrentState() {
        return current_state;
    }

    private String getCurrentStateS() {
        return current_state == 1 ? "STATE_ON" : "STATE_OFF";
    }

    /**
     * Manual fan mode is switched back to automatic before the state change. The GUI and the
     * library are told first, and the field is stored last.
     */
    public void setCurrentState(int state) {
        switchOffManualFan();
        gui.currentStateChanged(state);
        sendToLIB(RIO_ON_OFF, state);
        current_state = state;
    }

    /**
     * Accepts only modes 1 to 4. Any other value, including the 0 passed from the fan-control
     * paths, returns without change. The GUI notification and the slider recalculation happen only
     * when the mode actually changes.
     */
    private void handleNewHeatingMode(int mode) {
        if (mode < 1 || mode > 4) {
            return; // NO_MODE not allowed
        }
        if (heating_mode != mode) {
            heating_mode = mode;
            gui.heatingModeChanged(heating_mode);
            evaluateSliderData();
        }
    }

    public int getHeatingMode() {
        return heating_mode;
    }

    private String getHeatingModeS() {
        switch (heating_mode) {
        case 0:
            return "NO_MODE";
        case 1:
            return "COMFORT_MODE";
        case 2:
            return "STANDBY_MODE";
        case 3:
            return "ECO_MODE";
        case 4:
            return "HEAT_FROST_PROTECTION_MODE";
        }
        return "" + heating_mode;
    }

    /**
     * Heating modes are hidden while a dew point or condensate alarm is active.
     */
    public boolean areHeatingModesVisible() {
        return !(dew_state || condense_state);
    }

    /**
     * Refreshes every GUI part that depends on the dew and condensate flags. This covers mode
     * visibility, fan control, sliders (evaluateSliderConfig clears the enabled bit) and the
     * heat/cool control state, which these flags force to 1.
     */
    private void handleDewAndCondense() {
        gui.setHeatingModesVisible(areHeatingModesVisible());
        gui.setFanControlVisbile(isFanControlVisible());
        evaluateSliderData();
        gui.setHeatCoolControlState(getHeatCoolControlState());
    }

    /**
     * Sends the requested mode to the library and does not set heating_mode, which only
     * handleNewHeatingMode changes. With op_mode_shift 1, three single datapoints are written:
     * mode 1 gives frost/heat 0, comfort true and eco 1, while mode 3 gives comfort false. With 2
     * or 3 the mode number is sent directly. Any other op_mode_shift sends nothing.
     */
    public void setHeatingMode(int mode) {
        switchOffManualFan();

        switch (conf.op_mode_shift) {
        case 1:
            sendToLIB(RIO_FROST_HEAT, 0);
            sendToLIB(RIO_COMFORT, DPMap.convertData(mode == 1));
            sendToLIB(RIO_ECO, 1);
            break;
        case 2:
        case 3:
            sendToLIB(RIO_OPMODE_NORMAL, mode);
            break;
        }

    }

    /**
     * Does nothing if the fan is already automatic. Otherwise it sets automatic mode, updates
     * state display 1, and writes the fan datapoint with fan_man_mode polarity: with fan_man_mode
     * 2 the value is inverted, so automatic is sent as false. The GUI is then told 1, meaning
     * automatic.
     */
    private void switchOffManualFan() {
        if (auto_fan) {
            return;
        }
        auto_fan = true;
        evaluateStateDisplay1();

        boolean libValue = conf.fan_man_mode == 2 ? !auto_fan : auto_fan;
        sendToLIB(RIO_FAN_LEVEL_MAN_AUTO, DPMap
                .convertData(libValue));
        gui.fanLevelControlChanged(1);
    }

    public int getStateDisplay1() {
        return state_display1_value;
    }

    private String getStateDisplay1S() {
        switch (state_display1_value) {
        case ERROR_SD1:
            return "ERROR_SD1";
        case DEWPOINT_SD1:
            return "DEWPOINT_SD1";
        case CONDENSATE_ALERT_SD1:
            return "CONDENSATE_ALERT_SD1";
        case MANUAL_FAN_SD1:
            return "MANUAL_FAN_SD1";
        case AUTO_FAN_SD1:
            return "AUTO_FAN_SD1";
        case HEAT_PROTECTION_SD1:
            return "HEAT_PROTECTION_SD1";
        case COOL_PROTECTION_SD1:
            return "COOL_PROTECTION_SD1";
        case HEATING_OPERATION_SD1:
            return "HEATING_OPERATION_SD1";
        case COOLING_OPERATION_SD1:
            return "COOLING_OPERATION_SD1";
        case NO_DISPLAY_SD1:
            return "NO_DISPLAY_SD1";
        }
        return "" + state_display1_value;
    }

    private void evaluateStateDisplay1() {
        // The conditions are checked in priority order: error, dew point, condensate, fan display
        // (extended modes 7/8), protection (mode 4), then heating/cooling. The first match wins,
        // and NO_DISPLAY_SD1 is the result when none applies.
        int newSD1 = NO_DISPLAY_SD1;
        // Operation display comes into play only when base_setp_mode is 1. With any other mode,
        // once the earlier checks fail, the result stays NO_DISPLAY_SD1.
        if (error_state) {
            newSD1 = ERROR_SD1;
        } else if (dew_state) {
            newSD1 = DEWPOINT_SD1;
        } else if (condense_state) {
            newSD1 = CONDENSATE_ALERT_SD1;
        } else if ((extended_op_mode == 7)
                || (extended_op_mode == 8)) {
            newSD1 = (auto_fan) ? AUTO_FAN_SD1
                    : MANUAL_FAN_SD1;
        } else if (extended_op_mode == 4) {
            newSD1 = (heating_cooling_operation == 0) 
                    ? HEAT_PROTECTION_SD1
                    : COOL_PROTECTION_SD1;
        } else if (conf.base_setp_mode == 1) {
            // With dsp_mode 1 the display follows the configured operation. Otherwise it follows
            // the demand: 0 gives COOLING_OPERATION_SD1, 1 gives HEATING_OPERATION_SD1, and any
            // other value leaves NO_DISPLAY_SD1.
            if (conf.dsp_mode == 1) {
                newSD1 =  (heating_cooling_operation == 0) 
                        ? COOLING_OPERATION_SD1
                        : HEATING_OPERATION_SD1;
            } else {
                if (heating_cooling_demand == 0) {
                    newSD1 = COOLING_OPERATION_SD1;
                } else if (heating_cooling_demand == 1) {
                    newSD1 = HEATING_OPERATION_SD1;
                } // otherwise NO_DISPLAY
            }
        }
        // If same as before then do nothing
        if (state_display1_value != newSD1) {
            state_display1_value = newSD1;
            gui.stateDisplay1Changed(state_display1_value);
        }
    }

    public int getStateDisplay2Type() {
        return state_display2_type;
    }

    private String getStateDisplay2TypeS() {
        switch (state_display2_type) {
        case CURRENT_TEMP_SD2:
            return "CURRENT_TEMP_SD2";
        case CURRENT_SETPOINT_SD2:
            return "CURRENT_SETPOINT_SD2";
        case RELATIVE_SETPOINT_SD2:
            return "RELATIVE_SETPOINT_SD2";
        case NO_DISPLAY_SD2:
            return "NO_DISPLAY_SD2";
        }
        return "" + state_display2_type;
    }

    public double getStateDisplay2Value() {
        return state_display2_value;
    }

    /**
     * Recomputes state display 2 from conf.temp_dsp_sen. Example for mode 3 (relative): with the
     * device on, heating_mode 1, heating operation 1, current setpoint 22 and base heat 21, the
     * value is 1.0. Heating mode 4 gives 0.0, and heating mode 0 keeps the constant. The GUI is
     * notified only when the type or the value changes.
     */
    private void evaluateStateDisplay2() {
        int newSD2Type = NO_DISPLAY_SD2;
        double newSD2Value = 1.401298464324817e-45;
        // temp_dsp_sen selects actual temperature (1), current setpoint (2) or setpoint relative
        // to the mode's base (3). Any other value leaves NO_DISPLAY_SD2.
        switch (conf.temp_dsp_sen) {
        case 1:
            newSD2Type = CURRENT_TEMP_SD2;
            newSD2Value = actualTemperature;
            break;
        case 2:
            newSD2Type = CURRENT_SETPOINT_SD2;
            newSD2Value = current_setpoint;
            break;
        case 3:
            newSD2Type = RELATIVE_SETPOINT_SD2;
            // When the device is off, the relative display shows 0.0 regardless of the mode.
            if (current_state == 0) {
                newSD2Value = 0.0d;
            } else {
                switch (heating_mode) {
                case 1:
                    newSD2Value = 
                            (heating_cooling_operation == 1) ? current_setpoint
                                    - base_setp_heat : current_setpoint
                                    - base_setp_cool;
                    break;
                case 2:
                    newSD2Value = 
                            (heating_cooling_operation == 1) 
                                ? current_setpoint - stdby_setp_heat
                                    : current_setpoint - stdby_setp_cool;
                    break;
                case 3:
                    newSD2Value = 
                            (heating_cooling_operation == 1) 
                                ? current_setpoint - eco_setp_heat
                                    : current_setpoint - eco_setp_cool;
                    break;
                case 4:
                    newSD2Value = 0.0d;
                    break;
                }
            }
            break;
        }
        // Manual fan mode hides the setpoint displays (2 and 3) but not the actual temperature
        // display (1).
        if (conf.temp_dsp_sen == 2 || conf.temp_dsp_sen == 3) {
            if (!auto_fan) {
                newSD2Type = NO_DISPLAY_SD2;
                newSD2Value = 1.401298464324817e-45;
            }
        }
        if (newSD2Type != state_display2_type
                || newSD2Value != state_display2_value) {
            state_display2_type = newSD2Type;
            state_display2_value = newSD2Value;
            gui
                    .stateDisplay2Changed(state_display2_value,
                            state_display2_type);
        }
    }

    public int getHeatingCoolingOperation() {
        return heating_cooling_operation;
    }

    private String getHeatingCoolingOperationS() {
        return heating_cooling_operation == 0 ? "COOLING_OPERATION"
                : "HEATING_OPERATION";
    }

    /**
     * Dew point or condensate forces 1, which getHeatCoolControlStateS names HEAT_COOL_HIDDEN. The
     * string form itself reads only the configured value.
     */
    public int getHeatCoolControlState() {
        if (dew_state || condense_state) {
            return 1;
        }
        return conf.toggle_heat_cool;
    }

    public String getHeatCoolControlStateS() {
        switch (conf.toggle_heat_cool) {
        case 1:
            return "HEAT_COOL_HIDDEN";
        case 2:
            return "HEAT_COOL_VISIBLE_DISABLED";
        case 3:
            return "HEAT_COOL_VISIBLE_ENABLED";
        }
        return "" + conf.toggle_heat_cool;
    }

    /**
     * Stores the operation first, because isFanControlVisible and evaluateStateDisplay1 both read
     * heating_cooling_operation.
     */
    public void setHeatingCoolingOperation(int oper) {
        heating_cooling_operation = oper;
        gui.heatingCoolingOperationChanged(oper);
        sendToLIB(RIO_SWITCH_HEATING1_COOLING0, oper);
        gui.setFanControlVisbile(isFanControlVisible());
        evaluateStateDisplay1();
    }

    /**
     * Recalculates the derived setpoints, then the slider configuration and values, and tells the
     * GUI only about what changed. Range changes and configuration changes share one notification.
     * Value changes and setpoint changes are sent separately.
     */
    private void evaluateSliderData() {
        calculateBaseSetpoints();

        int newConfig = evaluateSliderConfig();
        if ((newConfig & 4) == 4) { //SLIDER_ENABLED
            double[] sliderValues = evaluateSliderValues();

            if (newConfig != slider_configuration
                    || sliderValues[0] != slider1_min
                    || sliderValues[1] != slider1_max
                    || sliderValues[4] != slider2_min
                    || sliderValues[5] != slider2_max) {
                slider_configuration = newConfig;
                slider1_min = sliderValues[0];
                slider1_max = sliderValues[1];
                slider2_min = sliderValues[4];
                slider2_max = sliderValues[5];
                gui.sliderConfigurationChanged(slider_configuration,
                        slider1_min, slider1_max, slider2_min, slider2_max, 0);
            }
            // The setpoint is captured before value and relative value are updated, because
            // getSlider1Setpoint returns one or the other depending on temp_dsp_adj. A change in
            // either one can therefore trigger the notification.
            double oldSlider1Setpoint = getSlider1Setpoint();
            if (sliderValues[2] != slider1_value) {
                slider1_value = sliderValues[2];
                gui.slider1ValueChanged(slider1_value);
            }
            slider1_rel = sliderValues[3];
            // Nur wenn Sollwert sich durch den relatven Wert (evl. auch
            // Temperatur) geändert hat, muss er neu gesetzt werden!
            if (oldSlider1Setpoint != getSlider1Setpoint()) {
                gui.slider1SetpointChanged(getSlider1Setpoint());
            }

            double oldSlider2Setpoint = getSlider2Setpoint();
            if (sliderValues[6] != slider2_value) {
                slider2_value = sliderValues[6];
                gui.slider2ValueChanged(slider2_value);
            }
            slider2_rel = sliderValues[7];
            // Nur wenn Sollwert sich durch den relatven Wert (evl. auch
            // Temperatur) geändert hat, muss er neu gesetzt werden!
            if (oldSlider2Setpoint != getSlider2Setpoint()) {
                gui.slider2SetpointChanged(getSlider2Setpoint());
            }
        } else if (newConfig != slider_configuration) {
            slider_configuration = newConfig;
            gui.sliderConfigurationChanged(slider_configuration, slider1_min,
                    slider1_max, slider2_min, slider2_max, 0);
        }
    }

    /**
     * Builds the slider bit field. Example: heating_mode 1, setp_range other than 1, automatic
     * fan, temp_dsp_adj 2, enhanced functions, base_setp_mode 2 and cntrl_mode 3 give 4 + 8 + 1 =
     * 13, then 16 is added for 29. Heating modes 2 and 3 without enhanced functions can set bit 8
     * without bit 4. Heating modes 0 and 4 add nothing.
     */
    private int evaluateSliderConfig() {
        int newConfig = 0;
        // Ohne Sollwertbereich oder ohne auto fan ist der Slider nicht enabled:
        if (conf.setp_range == 1 || !auto_fan) {
            // Standardkonfiguration reicht:  ("SLIDERS_NUM_BIT = 0")
            // => Nur ein Slider und enabled bleibt an 0
            newConfig = newConfig + 0;
        } else {
            switch (heating_mode) {
            case 1:
                newConfig = newConfig + 4;
                if (conf.temp_dsp_adj == 1) { // DIRECT
                    newConfig = newConfig + 0;
                } else {
                    newConfig = newConfig + 8;
                }
                if (conf.enhanched_func && conf.base_setp_mode == 2
                        && conf.cntrl_mode == 3) {
                    // two sliders
                    newConfig++;
                } else { 
                    // one slider
                    newConfig = newConfig + 0;
                }
                break;
            case 2:
            case 3:
                if (conf.enhanched_func) {
                    newConfig += 4;
                    // two sliders for heating and cooling
                    newConfig = newConfig + ((conf.cntrl_mode == 3) ? 1 : 0);
                } else {
                    newConfig = newConfig + 0;
                }
                // DIRECT oder REL_TEMPERATUR:
                if (conf.temp_dsp_adj == 1) { 
                    newConfig = newConfig + 0;
                } else {
                    newConfig = newConfig + 8;
                }
                break;
            case 4:
                newConfig = newConfig + 0;
                break;
            }
        }
        // Clears the enabled bit even if a heating mode set it, so evaluateSliderData takes its
        // disabled branch.
        if (dew_state || condense_state) {
            // Wenn Tropfen- oder Kondensatmeldung: Regler deaktivieren!
            newConfig &= ~4;
        }
        // Bit 16 is added regardless of heating mode or whether sliders are enabled.
        if (conf.enhanched_func || conf.base_setp_mode == 1) {
            // Temperaturanzeige, if enhanched functions enabled or different
            // comfort setpoints (one slider displayes both comfort setpoints)
            newConfig += 16;
        }
        return newConfig;
    }

    // globale Variable sliderVals kann mehrfach verwendet werden
    private double[] evaluateSliderValues() {
        // Each call resets all eight entries, so entries that the chosen branch does not write
        // keep the constant. Heating mode 0 or 4, or an unknown cntrl_mode, returns only
        // constants. The same array object is returned on every call.
        for (int i = 0; i < sliderVals.length; i++) {
            sliderVals[i] = 1.401298464324817e-45;
        }
        switch (conf.cntrl_mode) {
        case 1:
            switch (heating_mode) {
            case 1:
                // Heating range example: base 21, setp_range 3 and setp_max 5 give minimum 21 - 2
                // = 19 and maximum 21 + min(2, 4) = 23. The relative entry is the current setpoint
                // minus base, so a current setpoint of 22 gives 1.
                sliderVals[0] = base_setp_heat - (conf.setp_range - 1);
                sliderVals[1] = base_setp_heat
                        + Math.min(conf.setp_range - 1, conf.setp_max - 1);
                sliderVals[2] = cur_setp_heat;
                sliderVals[3] = cur_setp_heat - base_setp_heat;
                break;
            case 2:
                double sps =
                        (conf.base_setp_select == 1)
                            ? base_setp_heat - conf.dec_heat_standby
                                : conf.setp_heat_standby;
                sliderVals[0] = sps - (conf.setp_range - 1);
                sliderVals[1] = sps
                        + Math.min(conf.setp_range - 1, conf.setp_max - 1);
                sliderVals[2] = cur_setp_heat;
                sliderVals[3] = cur_setp_heat - stdby_setp_heat;
                break;
            case 3:
                double spe = (conf.base_setp_select == 1)
                        ? base_setp_heat - conf.dec_heat_eco
                            : conf.setp_heat_eco;
                sliderVals[0] = spe - (conf.setp_range - 1);
                sliderVals[1] = spe
                        + Math.min(conf.setp_range - 1, conf.setp_max - 1);
                sliderVals[2] = cur_setp_heat;
                sliderVals[3] = cur_setp_heat - eco_setp_heat;
                break;
            }
            break;

        case 2:
            switch (heating_mode) {
            case 1:
                // In cooling the cap moves to the lower bound: base 24, setp_range 3 and setp_min
                // 2 give minimum 24 - min(2, 1) = 23 and maximum 24 + 2 = 26.
                sliderVals[0] = base_setp_cool
                        - Math.min(conf.setp_range - 1, conf.setp_min - 1);
                sliderVals[1] = base_setp_cool + (conf.setp_range - 1);
                sliderVals[2] = cur_setp_cool;
                sliderVals[3] = cur_setp_cool - base_setp_cool;
                break;
            case 2:
                double sps = (conf.base_setp_select == 1)
                        ? base_setp_cool + conf.inc_cool_standby
                            : conf.setp_cool_standby;
                sliderVals[0] = sps
                        - Math.min(conf.setp_range - 1, conf.setp_min - 1);
                sliderVals[1] = sps + (conf.setp_range - 1);
                sliderVals[2] = cur_setp_cool;
                sliderVals[3] = cur_setp_cool - stdby_setp_cool;
                break;
            case 3:
                double spe = (conf.base_setp_select == 1)
                        ? base_setp_cool + conf.inc_cool_eco
                            : conf.setp_cool_eco;
                sliderVals[0] = spe
                        - Math.min(conf.setp_range - 1, conf.setp_min - 1);
                sliderVals[1] = spe + (conf.setp_range - 1);
                sliderVals[2] = cur_setp_cool;
                sliderVals[3] = cur_setp_cool - eco_setp_cool;
                break;
            }
            break;

        case 3:
            // Without enhanced functions there is one slider. Example of the averaged case: base
            // heat 20 and base cool 24 centre the range on 22, and current setpoints 21 and 25
            // give value 23 and relative value 1.
            if (!conf.enhanched_func) {
                // DEFAULT_FUNCTION
                if (conf.base_setp_mode == 1) { // COMFORT_SETPOINT_MODE
                    // => show single comfort value
                    sliderVals[0] = base_setp_heat
                            - Math.min(conf.setp_range - 1, conf.setp_min - 1);
                    sliderVals[1] = base_setp_heat
                            + Math.min(conf.setp_range - 1, conf.setp_max - 1);
                    sliderVals[2] = cur_setp_heat;
                    sliderVals[3] = cur_setp_heat - base_setp_heat;
                } else {
                    // => show average of comfort values
                    sliderVals[0] = (base_setp_heat + base_setp_cool) / 2
                            - Math.min(conf.setp_range - 1, conf.setp_min - 1);
                    sliderVals[1] = (base_setp_heat + base_setp_cool) / 2
                            + Math.min(conf.setp_range - 1, conf.setp_max - 1);
                    sliderVals[2] = (cur_setp_heat + cur_setp_cool) / 2;
                    sliderVals[3] = (cur_setp_heat + cur_setp_cool) / 2
                            - (base_setp_heat + base_setp_cool) / 2;
                }
            } else {
                // ENHANCED FUNCTIONS
                switch (heating_mode) {
                case 1:
                    if (conf.base_setp_mode == 1) { // COMFORT_SETPOINT_MODE
                        // => show single comfort value
                        sliderVals[0] = base_setp_heat
                                - Math.min(conf.setp_range - 1,
                                        conf.setp_min - 1);
                        sliderVals[1] = base_setp_heat
                                + Math.min(conf.setp_range - 1,
                                        conf.setp_max - 1);
                        sliderVals[2] = cur_setp_heat;
                        sliderVals[3] = cur_setp_heat - base_setp_heat;
                    } else {
                        // => show both values
                        sliderVals[0] = base_setp_heat - (conf.setp_range - 1);
                        sliderVals[1] = base_setp_heat
                                + Math.min(conf.setp_range - 1, conf.setp_max - 1);
                        sliderVals[2] = cur_setp_heat;
                        sliderVals[3] = cur_setp_heat - base_setp_heat;

                        sliderVals[4] = base_setp_cool
                                - Math.min(conf.setp_range - 1, conf.setp_min - 1);
                        sliderVals[5] = base_setp_cool + (conf.setp_range - 1);
                        sliderVals[6] = cur_setp_cool;
                        sliderVals[7] = cur_setp_cool - base_setp_cool;
                    }
                    break;
                case 2:
                    double hsps;
                    double csps;
                    // heating
                    hsps = (conf.base_setp_select == 1)
                            ? base_setp_heat - conf.dec_heat_standby
                                : conf.setp_heat_standby;
                    sliderVals[0] = hsps - (conf.setp_range - 1);
                    sliderVals[1] = hsps
                            + Math.min(conf.setp_range - 1, conf.setp_max - 1);
                    sliderVals[2] = cur_setp_heat;
                    sliderVals[3] = cur_setp_heat - stdby_setp_heat;
                    csps = (conf.base_setp_select == 1)
                            ? base_setp_cool + conf.inc_cool_standby
                                : conf.setp_cool_standby;
                    sliderVals[4] = csps
                            - Math.min(conf.setp_range - 1, conf.setp_min - 1);
                    sliderVals[5] = csps + (conf.setp_range - 1);
                    sliderVals[6] = cur_setp_cool;
                    sliderVals[7] = cur_setp_cool - stdby_setp_cool;
                    break;
                case 3:
                    double hspe;
                    double cspe;
                    // heating
                    hspe = (conf.base_setp_select == 1)
                            ? base_setp_heat - conf.dec_heat_eco
                                : conf.setp_heat_eco;
                    sliderVals[0] = hspe - (conf.setp_range - 1);
                    sliderVals[1] = hspe
                            + Math.min(conf.setp_range - 1, conf.setp_max - 1);
                    sliderVals[2] = cur_setp_heat;
                    sliderVals[3] = cur_setp_heat - eco_setp_heat;
                    cspe = (conf.base_setp_select == 1)
                            ? base_setp_cool + conf.inc_cool_eco
                                : conf.setp_cool_eco;
                    sliderVals[4] = cspe
                            - Math.min(conf.setp_range - 1, conf.setp_min - 1);
                    sliderVals[5] = cspe + (conf.setp_range - 1);
                    sliderVals[6] = cur_setp_cool;
                    sliderVals[7] = cur_setp_cool - eco_setp_cool;
                    break;
                }
            }
            break;
        }
        return sliderVals;
    }

    /**
     * In heating-and-cooling mode one base setpoint is derived from the other: comfort-setpoint
     * mode copies heat to cool, distribution 1 computes heat from cool, and distribution 2
     * computes cool from heat. Example for distribution 2: heat 21 with dist_heat_cool 2 gives
     * cool 23.
     */
    private void calculateBaseSetpoints() {
        // Base Setpoints:
        if (conf.cntrl_mode == 3) { 
            if (conf.base_setp_mode == 1) { 
                // COMFORT_SETPOINT_MODE => cooling = heating
                base_setp_cool = base_setp_heat;
            } else { // BOTH_SETPOINTS_MODE
                switch (conf.base_setp_distribution) {
                case 1:
                    base_setp_heat = base_setp_cool 
                            - conf.dist_heat_cool;
                    break;
                case 2:
                    base_setp_cool = base_setp_heat
                            + conf.dist_heat_cool;
                    break;
                }
            }
        }
        // eco/standby setpoints
        if (conf.base_setp_select == 1) { // RELATIV_VALUES
            // Relative values are offsets from the base setpoints, so they follow every base
            // change. Example: base heat 21 with dec_heat_eco 3 gives eco heat 18.
            eco_setp_heat = base_setp_heat - conf.dec_heat_eco;
            eco_setp_cool = base_setp_cool + conf.inc_cool_eco;
            stdby_setp_heat = base_setp_heat
                    - conf.dec_heat_standby;
            stdby_setp_cool = base_setp_cool
                    + conf.inc_cool_standby;
        } else { // ABSOLUTE_VALUES
            eco_setp_heat = conf.setp_heat_eco;
            eco_setp_cool = conf.setp_cool_eco;
            stdby_setp_heat = conf.setp_heat_standby;
            stdby_setp_cool = conf.setp_cool_standby;
        }
    }

    public int getSliderConfiguration() {
        return slider_configuration;
    }

    private String getSliderNumSlidersS() {
        // The masked slider-count field: 0 is one slider, 1 is two sliders, 2 is two sliders with
        // one setpoint.
        switch (getSliderConfiguration() & SLIDERS_NUM_BIT) {
        case 0:
            return "ONE_SLIDER";
        case 1:
            return "TWO_SLIDERS";
        case 2:
            return "TWO_SLIDERS_ONE_SP";
        }
        return "" + (getSliderConfiguration() & SLIDERS_NUM_BIT);
    }

    public double getSlider1MininumValue() {
        return slider1_min;
    }

    public double getSlider1MaximumValue() {
        return slider1_max;
    }

    public double getSlider2MininumValue() {
        return slider2_min;
    }

    public double getSlider2MaximumValue() {
        return slider2_max;
    }

    public int getSliderMinimumDeadZone() {
        // The minimum dead zone is always 0.
        return 0; // no LIB values
    }

    public double getSlider1Value() {
        return slider1_value;
    }

    /**
     * Der Slider-Sollwert muss nicht dem Slider-Wert entsprechen.
     */
    public double getSlider1Setpoint() {
        // temp_dsp_adj 1 returns the absolute slider value. Any other setting returns the relative
        // value, for example 1.0 for value 22 over base 21.
        return conf.temp_dsp_adj == 1 ? getSlider1Value() : slider1_rel;
    }

    public double getSlider2Value() {
        return slider2_value;
    }

    public double getSlider2Setpoint() {
        return conf.temp_dsp_adj == 1 ? getSlider2Value() : slider2_rel;
    }
    
    /**
     * Stores the new value in the current setpoint that cntrl_mode selects and sends it to the
     * library, then recalculates the sliders. An unknown cntrl_mode changes nothing except that
     * recalculation.
     */
    public void setSlider1Value(double newVal) {
        switch (conf.cntrl_mode) {
        case 1:
            cur_setp_heat = newVal;
            sendToLIB(RIO_CURRENT_SETPOINT_HEATING,
                    DPMap.convertData(newVal));
            break;
        case 2:
            cur_setp_cool = newVal;
            sendToLIB(RIO_CURRENT_SETPOINT_COOLING,
                    DPMap.convertData(newVal));
            break;
        case 3:
            if (!conf.enhanched_func) {
                if (conf.base_setp_mode == 1) { // COMFORT_SETPOINT_MODE
                    // => show single comfort value
                    cur_setp_heat = newVal;
                    // In comfort-setpoint mode the heating field holds the shown value, while the
                    // datapoint written follows the active operation.
                    if (heating_cooling_operation == 1) {
                        sendToLIB(RIO_CURRENT_SETPOINT_HEATING,
                                DPMap.convertData(newVal));
                    } else {
                        sendToLIB(RIO_CURRENT_SETPOINT_COOLING,
                                DPMap.convertData(newVal));
                    }
                } else { // BOTH_SETPOINTS_MODE
                    // => show average of comfort values
                    // difference is same for heating and cooling
                    double diff = newVal
                        - (cur_setp_heat + cur_setp_cool) / 2;
                    // The shift keeps the gap between the two setpoints. Example: heat 20 and cool
                    // 24 average 22, so a new value of 23 gives diff 1, which sets heat to 21 and
                    // cool to 25.
                    cur_setp_heat = cur_setp_heat + diff;
                    cur_setp_cool = cur_setp_cool + diff;
                    sendToLIB(RIO_CURRENT_SETPOINT_HEATING,
                            DPMap.convertData(cur_setp_heat));
                    sendToLIB(RIO_CURRENT_SETPOINT_COOLING,
                            DPMap.convertData(cur_setp_cool));
                }
            } else {
                // With enhanced functions slider 1 always stores into cur_setp_heat. It writes the
                // cooling datapoint only in comfort-setpoint mode with heating_mode 1 during
                // cooling operation.
                cur_setp_heat = newVal;
                if (conf.base_setp_mode == 1 && heating_mode == 1) {
                    if (heating_cooling_operation == 1) {
                        sendToLIB(RIO_CURRENT_SETPOINT_HEATING,
                                DPMap.convertData(newVal));
                    } else {
                        sendToLIB(RIO_CURRENT_SETPOINT_COOLING,
                                DPMap.convertData(newVal));
                    }
                } else {
                    sendToLIB(RIO_CURRENT_SETPOINT_HEATING,
                            DPMap.convertData(newVal));
                }
            }
            break;
        }
        //double check with new settings
        evaluateSliderData();
    }

    /**
     * Slider 2 always writes the cooling setpoint, whatever cntrl_mode is.
     */
    public void setSlider2Value(double newVal) {
        //Only one case used
        //==> COOLING
        cur_setp_cool = newVal;
        sendToLIB(RIO_CURRENT_SETPOINT_COOLING,
                DPMap.convertData(newVal));
        //double check with new settings
        evaluateSliderData();
    }

    public double getActualTemperature() {
        return actualTemperature;
    }

    /**
     * Hidden during dew point or condensate. Otherwise the fan control is visible when the control
     * type for the active operation is 5.
     */
    public boolean isFanControlVisible() {
        if (dew_state || condense_state) {
            return false; 
        } else {
            if (heating_cooling_operation == 0) {   // COOLING_OPERATION
                return conf.cool_cntrl_type == 5;
            } else {                                // HEATING_OPERATION
                return conf.heat_cntrl_type == 5;
            }
        }
    }

    /**
     * One stage is subtracted, so fan_stages 4 gives 3 levels and fan_stages 1 gives 0.
     */
    public int getFanLevels() {
        return conf.fan_stages - 1;
    }

    /**
     * The library value is inverted when fan_man_mode is 2. In manual mode the call to
     * handleNewHeatingMode passes 0, which that method ignores. In automatic mode the extended
     * operating mode is re-read from the library, which can set the heating mode again.
     */
    private void handleNewFanLevelControl(boolean auto) {
        // polarity depends on fan_man_mode
        auto_fan = conf.fan_man_mode == 2 ? !auto : auto;
        evaluateStateDisplay1();
        evaluateSliderData();
        gui.fanLevelControlChanged(auto_fan 
                ? 1 : 0);
        if (!auto_fan) {
            handleNewHeatingMode(0);
        }
        else {
            DPUpdated(RIO_EXTENDED_OPMODE,
                    (byte) 0, false, -99L);
        }
    }

    public int getFanLevelControl() {
        return auto_fan ? 1 : 0;
    }

    public String getFanLevelControlS() {
        return auto_fan ? "FAN_LEVEL_AUTOMATIC" : "FAN_LEVEL_MANUAL";
    }

    public void setFanLevelControl(int newMode) {
        // Manual mode (0) is refused when there are no fan levels, that is when fan_stages is 1.
        if (newMode == 0 && getFanLevels() == 0) {
            return;
        }
        // Only newMode 1 counts as automatic, yet the GUI receives newMode exactly as given.
        auto_fan = (newMode == 1);
        evaluateStateDisplay1();
        evaluateSliderData();
        gui.fanLevelControlChanged(newMode);
        boolean libValue = conf.fan_man_mode == 2 ? !auto_fan : auto_fan;
        sendToLIB(RIO_FAN_LEVEL_MAN_AUTO, DPMap
                .convertData(libValue));
        if (!auto_fan) {
            handleNewHeatingMode(0);
        }
        else {
            DPUpdated(RIO_EXTENDED_OPMODE,
                    (byte) 0, false, -99L);
        }
    }

    public int getCurrentFanLevel() {
        return fan_level;
    }

    /**
     * Stores the level, notifies the GUI and writes it to the library without any range check
     * against getFanLevels.
     */
    public void setCurrentFanLevel(int newLevel) {
        fan_level = newLevel;
        gui.currentFanLevelChanged(fan_level);
        sendToLIB(RIO_CURRENT_FAN_LEVEL, fan_level);
    }

    public boolean isControlFrameEnabled() {
        return cf_enabled;
    }

    public boolean areManualSettingsEnabled() {
        return conf.enable_manual_settings == 1;
    }
    
    public int getControlMode() {
        return conf.cntrl_mode;
    }

    private String getControlModeS() {
        switch (conf.cntrl_mode) {
        case 1:
            return "HEATING_CTRL_MODE";
        case 2:
            return "COOLING_CTRL_MODE";
        case 3:
            return "HEATING_AND_COOLING_CTRL_MODE";
        }
        return "" + conf.cntrl_mode;
    }
    public String getTitle() { // i18n
        // Passes an id-specific key, a default key and a literal fallback to the localizer.
        return getLocalizer().getLocalizedConfigProperty(
                id + ".TITLE", "Default.Title", "<Title>");
    }

    public String getHeadlineText() { // i18n
        return getLocalizer().getLocalizedConfigProperty(
                id + ".HEADLINE_TEXT", "Default.Headline", "<Headline>");
    }

    public String getFrameButtonText() { // i18n
        return getLocalizer().getLocalizedProperty("Button.OK");
    }

    /**
     * Flagged datapoints are also converted and sent to the IPP side. Every write goes to the
     * library with sender id 2, which DPUpdated ignores.
     */
    private void sendToLIB(int dp, int value) {
        if (DPMap.hasTransmitFlag(dp)) {
            sendRequest(DPMap.convertLib2IPP(dp), DPMap.convertData(
                    value, dp, conf));
        }
        lib.rtcWriteDP(dp, value, (byte) 2);
    }

    // Interfaces

    public void handleEvent(Event ev) {
        // Falls back to 20 when no system settings service is set. The event argument is not read,
        // so configurationInitted can call this with null.
        actualTemperature = DPMap
                .roundTempDouble(Activator.sysSettings != null ? Activator.sysSettings
                        .getCalculatedInternalTemperature() : 20);
        sendToLIB(RIO_EXTERNAL_ACTUAL_TEMP, (int) (actualTemperature * 100));
        gui.actualTemperatureChanged(actualTemperature);
        evaluateStateDisplay2();
    }
}
