/*
 * Callback interface for a display of one RTC application, registered through
 * RTCApplication.addRTCGUI and removeRTCGUI; each method carries a changed value coded with
 * RTCApplication's constants.
 */
package com.zennotec.cp.app.rtc2;

public interface RTCGUI {
    void switchToFahrenheit(boolean isFahrenheit);

    void currentStateChanged(int state);

    void heatingModeChanged(int mode);

    void setHeatingModesVisible(boolean visible);

    void stateDisplay1Changed(int state);

    void stateDisplay2Changed(double value, int state);

    void heatingCoolingOperationChanged(int state);

    void setHeatCoolControlState(int value);

    /**
     * Carries the getSliderConfiguration bit field together with the minimum and maximum of both
     * sliders and the minimum dead zone in one call.
     */
    void sliderConfigurationChanged(int configuration, double minimum,
				double maximum, double minimum2, double maximum2,
				int minimumDeadZone);

    void slider1ValueChanged(double value);

    void slider1SetpointChanged(double value);

    void slider2ValueChanged(double value);

    void slider2SetpointChanged(double value);

    void actualTemperatureChanged(double temperature);

    void setFanControlVisbile(boolean isVisible);

    void fanLevelControlChanged(int value);

    void currentFanLevelChanged(int value);

    void setControlFrameEnabled(boolean isEnabled);

}
