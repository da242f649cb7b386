/*
 * Fans each RTCGUI callback out to a list of registered RTCGUI listeners, so the controller can
 * drive several displays through one RTCGUI reference. Every notification method follows the same
 * pattern. If GUI_LEVEL debugging is on in Logger, it logs the call with its arguments; it then
 * calls the same method with the same arguments on each listener in registration order. The
 * listener Vector is the only state: addRTCGUI and removeRTCGUI change it, and release empties and
 * drops it, after which no other method may be called.
 */
package com.zennotec.cp.app.rtc2.impl;

import com.zennotec.cp.app.rtc2.RTCGUI;

import java.util.Vector;

/**
 * Forwards every GUI notification to all registered RTCGUI listeners.
 */
public class GUINotifier implements RTCGUI {

	/**
	 * Starts with capacity 3 and grows as needed. Only addRTCGUI adds to it, so its elements are
	 * always RTCGUI instances, which the casts in the notify loops rely on.
	 */
	private Vector listeners = new Vector(3);

	/**
	 * Sets the list to null, so any later add, remove or notify call throws NullPointerException;
	 * call it only at shutdown.
	 */
	public void release() {
		this.listeners.removeAllElements();
		this.listeners = null;
	}
	
	public void addRTCGUI(RTCGUI rtcGui) {
		// Null is ignored, and a listener already registered (by equals) is not added twice, so it
		// is notified once per event.
		if (rtcGui != null && this.listeners.contains(rtcGui) == false) {
			this.listeners.add(rtcGui);
		}
	}
	
	public void removeRTCGUI(RTCGUI rtcGui) {
		// Removes the first matching entry, which is the only one because add prevents duplicates.
		// Unknown listeners and null are ignored.
		if (rtcGui != null) {
			this.listeners.remove(rtcGui);
		}
	}
	
	public void switchToFahrenheit(boolean fahrenheit) {
		// Checking isDebugOn first keeps the message concatenation from running when GUI logging
		// is off.
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: switchToFahrenheit("+fahrenheit+")");
		}
		// Listeners are called synchronously on the caller's thread, and an exception thrown by
		// one stops delivery to those after it.
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).switchToFahrenheit(fahrenheit);
		}
	}

	public void currentStateChanged(final int newState) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: currentStateChanged("+newState+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).currentStateChanged(newState);
		}
	}

	public void setHeatingModesVisible(final boolean visible) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: setHeatingModesVisible("+visible+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).setHeatingModesVisible(visible);
		}
	}

	public void setHeatCoolControlState(final int newState) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: setHeatCoolControlState("+newState+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).setHeatCoolControlState(newState);
		}
	}

	public void heatingModeChanged(final int newMode) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: currentModeChanged("+newMode+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).heatingModeChanged(newMode);
		}
	}

	public void stateDisplay1Changed(final int newState) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: stateDisplay1Changed("+newState+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).stateDisplay1Changed(newState);
		}
	}

	public void stateDisplay2Changed(final double news, final int onoff) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: stateDisplay2Changed("+news+", "+onoff+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).stateDisplay2Changed(news, onoff);
		}
	}


	public void heatingCoolingOperationChanged(final int newOperation) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: heatingCoolingOperationChanged("
							+newOperation+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).heatingCoolingOperationChanged(newOperation);
		}
	}

	/**
	 * All six slider limits are forwarded unchanged; this class does no range checking.
	 */
	public void sliderConfigurationChanged(final int newConfig,
			final double min1Value, final double max1Value,
			final double min2Value, final double max2Value,
			final int minDeadZone) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: sliderConfigurationChanged("
					+newConfig+", "+min1Value+", "+max1Value+", "
					+min2Value+", "+max2Value+", "
					+minDeadZone+
					")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).sliderConfigurationChanged(
					newConfig,
					min1Value,
					max1Value,
					min2Value,
					max2Value,
					minDeadZone);
		}
	}

	public void slider1ValueChanged(final double newValue) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: slider1ValueChanged("+newValue+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).slider1ValueChanged(newValue);
		}
	}

	public void slider1SetpointChanged(final double newValue) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: slider1SetpointChanged("+newValue+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).slider1SetpointChanged(newValue);
		}
	}

	public void slider2ValueChanged(final double newValue) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: slider2ValueChanged("+newValue+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).slider2ValueChanged(newValue);
		}
	}
	
	public void slider2SetpointChanged(final double newValue) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: slider2SetpointChanged("+newValue+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).slider2SetpointChanged(newValue);
		}
	}

	public void actualTemperatureChanged(final double newActualTemperature) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: actualTemperatureChanged("
					+newActualTemperature+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).actualTemperatureChanged(newActualTemperature);
		}
	}

	/**
	 * This name must match the RTCGUI method it implements, because the class is not abstract.
	 */
	public void setFanControlVisbile(final boolean visible) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: setFanControlVisbile("+visible+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).setFanControlVisbile(visible);
		}
	}

	public void fanLevelControlChanged(final int fanControl) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: fanLevelControlChanged("+fanControl+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).fanLevelControlChanged(fanControl);
		}
	}

	public void currentFanLevelChanged(final int fanLevel) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: currentFanLevelChanged("+fanLevel+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).currentFanLevelChanged(fanLevel);
		}
	}

	public void setControlFrameEnabled(final boolean enabled) {
		if (Logger.isDebugOn(Logger.GUI_LEVEL)) {
			Logger.debug(Logger.GUI_LEVEL,
					"GUI notify: setControlFrameEnabled("+enabled+")");
		}
		for (int i=0; i<this.listeners.size(); i++) {
			((RTCGUI)listeners.elementAt(i)).setControlFrameEnabled(enabled);
		}
	}

}
