/*
 * Binds one RTCApplication service to a compact view (control frame, bubble or status bar, chosen
 * by character type) and to a detail dialog that is built on the first showDialog call. The
 * service reports changes through the RTCGUI callbacks. Each callback first checks the error flag
 * and then passes its UI work to qtInvoke, so that views are only touched on the Qt main thread.
 * initGUI replays the whole service state through these same callbacks. It runs at construction,
 * when the dialog is created, on reinitCompactView and when the error state ends. Incoming
 * temperatures are treated as Celsius and converted to Fahrenheit only for display, while relative
 * setpoints are shown in kelvin. main and TestRTCApplication build a standalone demo scene whose
 * buttons drive a fake in-memory service.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KBrush;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScene;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.rtc2.RTCApplication;
import com.zennotec.cp.app.rtc2.RTCGUI;
import com.zennotec.cp.sys.config.StateNode;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QPixmap;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.BundleListener;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * One object serves three roles: the framework's ApplicationGUI, the RTCGUI listener registered
 * with the service, and the RTCController passed into every view and dialog built here.
 */
@SuppressWarnings({"nls", "boxing", "rawtypes"})
public class RTCControllerImpl implements ApplicationGUI, RTCGUI, RTCController {
	// Icon keys for state-display-1 values, read as STATUS_ICONS[state - 1] by getState1Icon.
	// State 1 takes the first entry, and state 10 reaches the trailing null, which means no icon;
	// states of 0 or below never index the array.
	private static final String[] STATUS_ICONS = new String[] {
		"027",
		"018",
		"017",
		"009",
		"011",
		"006",
		"008",
		"005",
		"007",
		null,
		};
	static final String DEGREE_C = "\u00B0C"; //$NON-NLS-1$
	static final String DEGREE_F = "\u00B0F"; //$NON-NLS-1$
	// Relative setpoints use this suffix, which carries its own leading space while the degree
	// suffixes do not, giving "1.5 K" but "21.5°C".
	static final String DEGREE_K = " K"; //$NON-NLS-1$
	
	// getCompactView accepts this value alongside 1 (control frame) and 3 (bubble).
	public static final int STATUS_BAR_CHARACTER = -2;

	// The same object as service, cast once in the constructor; close sets it to null after
	// unregistering.
	RTCApplication rtc;
	private ApplicationService service;
	RTCCompactView rtcCompactView;
	RTCDialog rtcDialog;
	// Taken from bit 8 of the slider configuration; when set, setpoint texts are formatted in
	// kelvin and never converted to Fahrenheit.
	boolean relativeUnits;
	// Last actual temperature in Celsius, kept so that sliderConfigurationChanged can send it to
	// the dialog again after a range change.
	double currentTemp;
	// Stays false whenever the bje.cp.rtc.fahrenheit property disables Fahrenheit, whatever the
	// service asks for.
	boolean showFahrenheit;

	private double heatingPreset;
	private double coolingPreset;
	private final ApplicationLocalizer localizer;
	// Shared with the compact views; changeCompactViewMode turns standby on and off here, and
	// setFanControlVisbile does the same for manual mode.
	final RTCModes enabledModes;
	// Set at once by changeErrorState; while true, every callback except stateDisplay1Changed
	// returns without doing anything.
	protected boolean inErrorState;

	// The compact view must exist before initGUI, because initGUI calls methods on it directly.
	// Registration with the service comes last, after the current state has been replayed.
	public RTCControllerImpl(BundleContext bc, ApplicationService service, int characterType) {
		this.service = service;
		this.rtc = (RTCApplication) this.service;
		this.localizer = service.getLocalizer();
		enabledModes = new RTCModes();
		rtcCompactView = getCompactView(characterType);
		// The access level is read now, but it is applied to the view on the Qt thread, either
		// immediately or once queued.
		qtInvoke(new QTRunnable() {
			public void safeRun() {
				rtcCompactView.setAccessLevel(service.getAccessLevel());
			}});
		initGUI();
		rtc.addRTCGUI(this);
	}

	// The null check makes a repeated call a no-op; deactivate depends on this because it calls
	// close first.
	public void close() {
		if (rtc != null) {
			this.rtc.removeRTCGUI(this);
			this.rtc = null;
		}
	}

	// Replays the full service state into the existing view; after deactivate has cleared the
	// view, nothing happens.
	public void reinitCompactView() {
		if (rtcCompactView != null) {
			initGUI();
		}
	}

	public int getInstanceId() {
		return service.getInstanceId();
	}

	public StateNode getState() {
		return null;
	}

	public String getType() {
		return service.getType();
	}

	// Every view built by getCompactView is returned through this cast, so each one must also be a
	// KComponent.
	public KComponent getUI() {
		return (KComponent) rtcCompactView;
	}

	public ApplicationGUI[] getChildren() {
		return null;
	}

	// Unregisters from the service first and only then destroys the dialog and the compact view.
	public void deactivate() {
		close();
		if (rtcDialog != null) {
			rtcDialog.destroy();
			rtcDialog = null;
		}
		if (rtcCompactView != null) {
			((KComponent)rtcCompactView).destroy();
			rtcCompactView = null;
		}
		service = null;
	}

	public void accessLevelChanged(int newLevel) {
	}

	public void showApplicationGUI(@SuppressWarnings("unused") Dictionary props) {
	}


	// Standby cannot be chosen directly and is ignored. Off sets state 0. Any other mode first
	// switches the device on if it is off, then selects fan control 0 for manual mode or the
	// matching heating mode. No view is updated here; in TestRTCApplication the setters call back
	// currentStateChanged, fanLevelControlChanged or heatingModeChanged.
	public void changeMode(Integer mode) {
		if (mode == RTCModes.STANDBY_MODE) {
			return;
		}
		if (mode == RTCModes.OFF_MODE) {
			this.rtc.setCurrentState(0);
		} else {
			if (this.rtc.getCurrentState() == 0) {
				this.rtc.setCurrentState(1);
			}
			if (mode == RTCModes.MANUAL_MODE) {
				this.rtc.setFanLevelControl(0);
			} else {
				this.rtc.setHeatingMode(RTCModes.toHeatingMode(mode));
			}
		}
	}

	// The dialog is built lazily and filled by initRTCDialog's initGUI call. Its showDialog runs
	// on a new thread, so this method returns without waiting for it.
	public void showDialog() {
		if (rtcDialog == null) {
			initRTCDialog();
		}
		new Thread(new Runnable() {
			public void run() {
				rtcDialog.showDialog();
			} }).start();
	}

	// Rounds the slider value to one decimal and, for absolute Fahrenheit display, converts it
	// back to Celsius. For example, 68.04 becomes 68.0 and then 20.0; a relative 1.26 just becomes
	// 1.3.
	public double getSliderActualValue(double value) {
		final double temperature = round(value);
		return showFahrenheit && !relativeUnits ? toCelsius(temperature) : temperature;
	}

	// Changing units means every shown temperature must be formatted again. So after the flag and
	// the slider unit label are set, display 2, the slider configuration and the setpoints are
	// pushed through their callbacks once more.
	public void switchToFahrenheit(boolean showFahrenheit) {
		if (this.inErrorState) {  return; }
		this.showFahrenheit = enabledFahrenheit() ? showFahrenheit : false;
		updateUnits();
		stateDisplay2Changed(this.rtc.getStateDisplay2Value(), rtc.getStateDisplay2Type());
		this.sliderConfigurationChanged(rtc.getSliderConfiguration(), rtc.getSlider1MininumValue(), rtc.getSlider1MaximumValue(),
				rtc.getSlider2MininumValue(), rtc.getSlider2MaximumValue(), rtc.getSliderMinimumDeadZone());
		slider1SetpointChanged(rtc.getSlider1Setpoint());
		if (this.rtcDialog != null) {
			slider2SetpointChanged(rtc.getSlider2Setpoint());
		}
	}

	// State 0 shows the off mode; any other state shows the mode derived from the service's
	// heating mode. The dialog treats only state 1 as on.
	public void currentStateChanged(final int newState) {
		if (this.inErrorState) { return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (newState == 0) {
				changeCompactViewMode(RTCModes.OFF_MODE);
			} else {
				changeCompactViewMode(RTCModes.fromHeatingMode(rtc.getHeatingMode()));
			}
			if (rtcDialog != null) {
				rtcDialog.setIsOn(newState == 1);
			}
		}});
	}

	// Dialog only; when no dialog exists the value is dropped, and initGUI sends it again once the
	// dialog is created.
	public void setHeatingModesVisible(final boolean isVisible) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (rtcDialog != null) {
				rtcDialog.setHeatingModesVisible(isVisible);
			}
		}});
	}

	// Dialog only; this controller does not keep the value, so a dialog created later does not
	// receive it from here.
	public void setHeatCoolControlState(final int newState) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (rtcDialog != null) {
				rtcDialog.setHeatCoolControlState(newState);
			}
		}});
	}

	// Updates the compact view's mode, which may also switch standby in enabledModes, and passes
	// the raw mode number to the dialog.
	public void heatingModeChanged(final int newMode) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			changeCompactViewMode(RTCModes.fromHeatingMode(newMode));
			if (rtcDialog != null) {
				rtcDialog.setCurrentMode(newMode);
			}
		}});
	}

	// This is the only update that runs while in error state, because it is what enters and leaves
	// it: ERROR_SD1 enters error, any other state leaves it. The error flag is switched before the
	// icon job is queued.
	public void stateDisplay1Changed(final int newState) {
		if (newState == RTCApplication.ERROR_SD1) {
			changeErrorState(true);
		} else if (this.inErrorState) {
			changeErrorState(false);
		}
		qtInvoke(new QTRunnable() { public void safeRun() {
			// getState1Icon can return null, and that null is passed to the view unchanged.
			final QPixmap icon = getState1Icon(newState);
			rtcCompactView.setStateIcon(icon);
			if (rtcDialog != null) {
				rtcDialog.setHeaderStatusIcon(newState);
			}
		}});
	}

	// The text is built inside the job, so it uses whatever unit settings are current when the job
	// runs.
	public void stateDisplay2Changed(final double value, final int type) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			final String text = getDisplay2Text(value, type);
			rtcCompactView.setText(text);
			if (rtcDialog != null) {
				rtcDialog.setHeaderInfo(text);
			}
		}});
	}

	public void heatingCoolingOperationChanged(final int newOperation) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			rtcCompactView.setHeatingOperation(newOperation);
			if (rtcDialog != null) {
				rtcDialog.setHeatingCoolingOperation(newOperation);
			}
		}});
	}

	// Configuration bits: 1 means two sliders, 4 means sliders enabled (without it the count is
	// 0), 8 means relative units and 16 means show the temperature. For example, 21 (16+4+1) gives
	// two enabled sliders with the temperature shown, 20 gives one slider, and 5 gives two sliders
	// with the temperature hidden.
	public void sliderConfigurationChanged(final int config,
			final double min1Value, final double max1Value, final double min2Value,
			final double max2Value, final int minDeadZone) {
		if (this.inErrorState) {  return; }
		// Set outside the Qt job and even when no dialog exists, because setpoint and display
		// texts formatted later depend on it.
		this.relativeUnits = isOn(config, 8);
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (rtcDialog != null) {
				int slidersCount = isOn(config, 1) ? 2 : 1;
				if (!isOn(config, 4)) {
					slidersCount = 0;
				}

				updateTemperatureRange(slidersCount, min1Value, max1Value, min2Value, max2Value);
				rtcDialog.setCurrentTemperature(currentTemp, getSliderShownValue(currentTemp));
				// The minimum gap between the two setpoints applies only when there are two
				// sliders.
				rtcDialog.setTemperatureDeadzone(slidersCount == 2 ? minDeadZone : 0);
				if (slidersCount > 0) {
					rtcDialog.setSlider1Value(rtc.getSlider1Value());
					// With a single slider, the second handle mirrors the first handle's value.
					rtcDialog.setSlider2Value(slidersCount == 2 ? rtc.getSlider2Value() : rtc.getSlider1Value());
				}
				rtcDialog.setSlidersCount(slidersCount);
				boolean showTemp = isOn(config, 16);
				rtcDialog.showSliderTemp(showTemp);
				boolean enabled = isOn(config, 4);
				rtcDialog.setTemperatureSliderEnabled(enabled);
			}
		}});
	}

	// With one slider the dialog keeps both handles equal, so this value is also written to slider
	// 2.
	public void slider1ValueChanged(final double newValue) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			final double value = newValue;
			if (rtcDialog != null) {
				rtcDialog.setSlider1Value(value);
				if (rtcDialog.getSlidersCount() == 1) {
					rtcDialog.setSlider2Value(value);
				}
			}
		}});
	}

	// Mirrors slider1ValueChanged: with one slider, slider 1 follows slider 2.
	public void slider2ValueChanged(final double newValue) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (rtcDialog != null) {
				final double value = newValue;
				rtcDialog.setSlider2Value(value);
				if (rtcDialog.getSlidersCount() == 1) {
					rtcDialog.setSlider1Value(value);
				}
			}
		}});
	}

	// The text uses kelvin when relativeUnits is set; otherwise it follows the Celsius/Fahrenheit
	// choice. With one slider, both labels get the same text.
	public void slider1SetpointChanged(final double newValue) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (rtcDialog != null) {
				final String text = formatTemperatureText(newValue, relativeUnits);
				rtcDialog.setSlider1Text(text);
				if (rtcDialog.getSlidersCount() == 1) {
					rtcDialog.setSlider2Text(text);
				}
			}
		}});
	}

	public void slider2SetpointChanged(final double newValue) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (rtcDialog != null) {
				final String text = formatTemperatureText(newValue, relativeUnits);
				rtcDialog.setSlider2Text(text);
			}
		}});
	}

	// The field is stored before the job is queued, and the job reads the field rather than the
	// argument, so a delayed job shows the latest temperature.
	public void actualTemperatureChanged(final double temp) {
		if (this.inErrorState) {  return; }
		currentTemp = temp;
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (rtcDialog != null) {
				rtcDialog.setCurrentTemperature(currentTemp, getSliderShownValue(currentTemp));
			}
		}});
	}

	// Manual mode's entry in enabledModes follows fan-control visibility, and the compact view is
	// told only when that entry actually changes.
	public void setFanControlVisbile(final boolean isVisible) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (isVisible != enabledModes.isEnabled(RTCModes.MANUAL_MODE)) {
				enabledModes.setModeEnabled(RTCModes.MANUAL_MODE, isVisible);
				rtcCompactView.enabledModesChanged();
			}
			if (rtcDialog != null) {
				rtcDialog.setFanControlVisible(isVisible);
			}
		}});
	}

	// Fan level control 0 means manual fan control; any other value returns the view to the mode
	// derived from the heating mode.
	public void fanLevelControlChanged(final int newMode) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (newMode == 0) { // fan control
				changeCompactViewMode(RTCModes.MANUAL_MODE);
			} else {
				changeCompactViewMode(RTCModes.fromHeatingMode(rtc.getHeatingMode()));
			}
			if (rtcDialog != null) {
				rtcDialog.setFanLevelControlMode(newMode);
			}
		}});
	}

	public void currentFanLevelChanged(final int newLevel) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			if (rtcDialog != null) {
				rtcDialog.setFanLevel(newLevel);
			}
		}});
	}

	// Disabling also destroys the dialog, and the next showDialog builds a fresh one.
	public void setControlFrameEnabled(final boolean enabled) {
		if (this.inErrorState) {  return; }
		qtInvoke(new QTRunnable() { public void safeRun() {
			rtcCompactView.setEnabled(enabled);
			if (!enabled && rtcDialog != null) {
				rtcDialog.destroy();
				rtcDialog = null;
			}
		}});
	}

	// For example, 68 becomes 5/9 × 36 = 20.
	public static double toCelsius(double fahr) {
		return 5. / 9. * (fahr - 32);
	}

	// Rounds to one decimal through Math.round on tenths: 21.46 gives 214.6, then 215, then 21.5.
	// Halves round upward, so -21.45 becomes -21.4.
	public static double round(double temp) {
		final long intTemp = Math.round(temp * 10);
		temp = intTemp / 10.0;
		return temp;
	}

	// For example, 20 becomes 1.8 × 20 + 32 = 68.
	public static double toFahrenheit(double cels) {
		return 9. / 5. * cels + 32;
	}

	// Defaults to true when the property is unset; any value other than "true", in any case, turns
	// Fahrenheit off.
	private static boolean enabledFahrenheit() {
		return System.getProperty("bje.cp.rtc.fahrenheit", "true").equalsIgnoreCase("true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// Any character type other than 1, 3 or STATUS_BAR_CHARACTER is rejected with an
	// IllegalArgumentException.
	private RTCCompactView getCompactView(int characterType) {
		if (1 == characterType) {
			return getRTCFrame();
		} else if (3 == characterType) {
			return getRTCBubble();
		} else if (STATUS_BAR_CHARACTER == characterType) {
			return getStatusBarPlugin();
		}
		throw new IllegalArgumentException("Unsupported character type: " + characterType); //$NON-NLS-1$
	}

	// Built synchronously through invokeAndWait; the runnable assigns the field, which is then
	// returned. The heating mode shows unless the heat/cool control state is 1.
	private RTCCompactView getStatusBarPlugin() {
		QCoreApplication.invokeAndWait(new QTRunnable() { public void safeRun() {
			boolean isHeatingModeVisible = rtc.getHeatCoolControlState() != 1;
			rtcCompactView = new RTCStatusBarView(RTCControllerImpl.this, isHeatingModeVisible);
		}});
		return rtcCompactView;
	}

	// On the Qt main thread the job runs at once, before this method returns; from any other
	// thread it is posted with invokeLater and runs later.
	private static void qtInvoke(final QTRunnable job) {
		if (KUtils.isQTMainThread()) {
			job.run();
		} else {
			QCoreApplication.invokeLater(job);
		}
	}

	// The button icon key comes from the service configuration, with a default; the frame starts
	// enabled or disabled to match the service.
	private RTCCompactView getRTCFrame() {
		String buttonIconPath = service.getString("BUTTON_ICON", "070"); //$NON-NLS-1$
		RTCControlFrame rtcFrame = new RTCControlFrame(this, this.rtc, enabledModes, buttonIconPath);
		rtcFrame.setEnabled(rtc.isControlFrameEnabled());
		return rtcFrame;
	}

	private RTCCompactView getRTCBubble() {
		return new RTCBubble(this, this.enabledModes);
	}

	// The new dialog is empty until initGUI pushes the full current state into it.
	private void initRTCDialog() {
		this.rtcDialog = new RTCDialog(localizer, this.rtc, new RTCDialogMetrics(true));
		initGUI();
	}

	// Order matters here: slider ranges come before values, and the fan maximum comes before the
	// current level. Slider 2 is filled only when the dialog reports two sliders. While in error,
	// every step except stateDisplay1Changed and the two direct view calls returns early, so
	// changeErrorState(false) runs this method again.
	final void initGUI() {
		this.sliderConfigurationChanged(rtc.getSliderConfiguration(), rtc.getSlider1MininumValue(), rtc.getSlider1MaximumValue(),
				rtc.getSlider2MininumValue(), rtc.getSlider2MaximumValue(), rtc.getSliderMinimumDeadZone());
		switchToFahrenheit(rtc.isFahrenheit());
		setFanControlVisbile(rtc.isFanControlVisible());
		fanLevelControlChanged(rtc.getFanLevelControl());
		setControlFrameEnabled(rtc.isControlFrameEnabled());
		if (rtcDialog != null) {
			rtcDialog.setFanMaxLevel(rtc.getFanLevels());
		}
		currentFanLevelChanged(rtc.getCurrentFanLevel());
		actualTemperatureChanged(rtc.getActualTemperature());

		// When off, only the off mode is applied; otherwise the heating mode decides the shown
		// mode.
		if (rtc.getCurrentState() == 0) {
			currentStateChanged(rtc.getCurrentState());
		} else {
			heatingModeChanged(rtc.getHeatingMode());
		}
		heatingCoolingOperationChanged(rtc.getHeatingCoolingOperation());

		slider1SetpointChanged(rtc.getSlider1Setpoint());
		slider1ValueChanged(this.rtc.getSlider1Value());
		if (rtcDialog != null && rtcDialog.getSlidersCount() == 2) {
			slider2SetpointChanged(this.rtc.getSlider2Setpoint());
			slider2ValueChanged(this.rtc.getSlider2Value());
		}
		// These two calls go straight to the view without qtInvoke, so they run on the calling
		// thread.
		rtcCompactView.setHeadlineText(this.rtc.getHeadlineText());
		rtcCompactView.setDialogEnabled(this.rtc.areManualSettingsEnabled());

		stateDisplay1Changed(rtc.getStateDisplay1());
		stateDisplay2Changed(this.rtc.getStateDisplay2Value(), rtc.getStateDisplay2Type());
		setHeatingModesVisible(this.rtc.areHeatingModesVisible());
	}

	// The flag changes at once, so later callbacks are dropped from that point. The job reads the
	// field, not newState, so if error is entered again before the job runs, initGUI is skipped.
	private void changeErrorState(boolean newState) {
		this.inErrorState = newState;
		qtInvoke(new QTRunnable() { public void safeRun() {
			rtcCompactView.setErrorState(newState);
			if (rtcDialog != null) {
				rtcDialog.setErrorState(newState);
			}
			if (!inErrorState) {
				initGUI();
			}
		}});
	}

	// A null mode is ignored. Standby is listed in enabledModes only while it is the current mode:
	// choosing it adds it, and any other mode removes it. enabledModesChanged comes before
	// setCurrentMode, so the view's mode list already matches the mode it is asked to show.
	final void changeCompactViewMode(Integer mode) {
		if (mode == null) {
			return;
		}
		if (mode == RTCModes.STANDBY_MODE) {
			this.enabledModes.setModeEnabled(RTCModes.STANDBY_MODE, true);
			rtcCompactView.enabledModesChanged();
			rtcCompactView.setCurrentMode(mode);
		} else if (this.enabledModes.isEnabled(RTCModes.STANDBY_MODE)) {
			this.enabledModes.setModeEnabled(RTCModes.STANDBY_MODE, false);
			rtcCompactView.enabledModesChanged();
			rtcCompactView.setCurrentMode(mode);
		} else {
			rtcCompactView.setCurrentMode(mode);
		}
	}

	// Returns frame 0 of the skin sprite sheet for the state's key, or null for states of 0 or
	// below and for the null entry.
	final QPixmap getState1Icon(final int newState) {
		QPixmap image = null;
		if (newState > 0) {
			final String imgKey = STATUS_ICONS[newState - 1];
			if (imgKey != null) {
				final KMultipartImage spriteSheet = KSkinManager.getImage("04", imgKey);
				image = spriteSheet.getFrame(0);
			}
		}
		return image;
	}

	// NO_DISPLAY_SD2 shows a single space and RELATIVE_SETPOINT_SD2 is formatted as a relative value.
	final String getDisplay2Text(final double value, final int type) {
		if (type == RTCApplication.NO_DISPLAY_SD2) {
			return " "; //$NON-NLS-1$
		}
		return formatTemperatureText(value, type == RTCApplication.RELATIVE_SETPOINT_SD2 );
	}

	// A missing temperature becomes "--.-" followed by the unit. A relative value is never
	// converted, so 1.5 gives "1.5 K". Otherwise, with Fahrenheit on, 20 gives "68.0°F", and with
	// it off, 21.46 gives "21.5°C".
	final String formatTemperatureText(double temperature, boolean isRelative) {
		// this value marks a missing temperature
		final boolean isNan = temperature == 1.401298464324817e-45;
		String nanString = ""; //$NON-NLS-1$
		if (isNan) {
			nanString = "--.-"; //$NON-NLS-1$
		}
		if (isRelative) {
			return new StringBuffer().append(isNan ? nanString : "" + round(temperature)).append(DEGREE_K).toString(); //$NON-NLS-1$
		}
		if (showFahrenheit) {
			return new StringBuffer().append(isNan ? nanString : "" + round(toFahrenheit(temperature))).append(DEGREE_F).toString(); //$NON-NLS-1$
		}
		return new StringBuffer().append(isNan ? nanString : "" + round(temperature)).append(DEGREE_C).toString(); //$NON-NLS-1$
	}

	// Only the dialog's slider unit label changes here; compact view texts are refreshed by the
	// display 2 callback that switchToFahrenheit sends afterwards.
	private void updateUnits() {
		qtInvoke(new QTRunnable() {	public void safeRun() {
			if (rtcDialog != null) {
				if (showFahrenheit) {
					rtcDialog.setTemperatureSliderUnits(DEGREE_F);
				} else {
					rtcDialog.setTemperatureSliderUnits(DEGREE_C);
				}
			}
		}});
	}

	// Skipped when both slider 1's minimum and slider 2's maximum carry the missing marker. With
	// fewer than two sliders, slider 2 copies slider 1's range; for example, 14–22 and 20–28
	// become 14–22 twice.
	final void updateTemperatureRange(final int slidersCount,
			double min1Value, double max1Value, double min2Value, double max2Value) {
		if (min1Value == 1.401298464324817e-45 && max2Value == 1.401298464324817e-45) {
			return;
		}
		if (slidersCount < 2) {
			min2Value = min1Value;
			max2Value = max1Value;
		}
		rtcDialog.setTemperatureRange(min1Value, max1Value, min2Value, max2Value);
	}

	// The missing marker passes through unconverted. Fahrenheit values are rounded (20 gives
	// 68.0), while Celsius values are returned exactly as given.
	final double getSliderShownValue(final double value) {
		if (value == 1.401298464324817e-45) {
			return value;
		}
		return showFahrenheit ? round(toFahrenheit(value)) : value;
	}

	// True if any bit of mask is set in config; for example, isOn(21, 4) is true and isOn(20, 1)
	// is false.
	static boolean isOn(final int config, final int mask) {
		return (config & mask) != 0;
	}

	// Standalone demo: sets system properties, starts Qt with the raster graphics system on a
	// fixed 800x480 geometry, loads skins, shows a full-screen view and blocks in exec until the
	// application quits.
	public static void main(String[] args) {
		System.setProperty("bje.cp.skins.folder", "D:/Develop/BJE/bje3/resources/cp/skins/");
		System.setProperty("cp.display.size", "12");
		System.setProperty("bje.cp.rtc.fahrenheit", "true"); //$NON-NLS-1$
		QApplication.initialize(new String[] {
				"-graphicssystem",
				"raster",
				"-geometry", "800x480+0+0", //$NON-NLS-1$
				"-style",
				"windows" //$NON-NLS-1$
				});

		KSkinManager.initialize(2);

		// isFWStarted is overridden to report true.
		final KScene scene = new KScene(new QRectF(0, 0, KUtils.getScreenSize().width(), KUtils.getScreenSize().height())) {
			@Override
			protected boolean isFWStarted() {
				return true;
			}
		};

		QGraphicsView graphicsView = new QGraphicsView(scene);
		graphicsView.setObjectName("BJE3.0 Splashscreen"); //$NON-NLS-1$
		graphicsView.setBackgroundBrush(new KBrush(KSkinManager.getGradientImage("ControlFrame", "Background", 1, 480))); //$NON-NLS-1$
		graphicsView.setFixedSize(KUtils.getScreenSize());
		graphicsView.setFrameShape(QFrame.Shape.NoFrame);
		addGUI(scene);
		graphicsView.show();
		System.out.println("QApplication.exec()");
		final int res = QApplication.exec();
		System.out.println("QApplication.exec() -> " + res);
	}

	// All three controllers share one TestRTCApplication, so every button below updates the frame,
	// the bubble and the status bar together.
	private static void addGUI(final KScene scene) {
		KPanel rootPanel = new KPanel();
		rootPanel.setSize(KUtils.getScreenSizeF());
		scene.addItem(rootPanel);


		// Every method does nothing or returns null or false; the RTCControllerImpl constructor
		// never reads its BundleContext argument.
		BundleContext bc = new BundleContext() {
			public boolean ungetService(ServiceReference reference) {
				return false;
			}
			public void removeServiceListener(ServiceListener listener) {
			}
			public void removeFrameworkListener(FrameworkListener listener) {
			}
			public void removeBundleListener(BundleListener listener) {
			}
			public ServiceRegistration registerService(String name, Object service, Dictionary properties) {
				return null;
			}
			public ServiceRegistration registerService(String[] names, Object service, Dictionary properties) {
				return null;
			}
			public Bundle installBundle(String location, InputStream input) throws BundleException {
				return null;
			}
			public Bundle installBundle(String location) throws BundleException {
				return null;
			}
			public ServiceReference[] getServiceReferences(String clazz, String filter)
					throws InvalidSyntaxException {
				return null;
			}
			public ServiceReference getServiceReference(String clazz) {
				return null;
			}
			public Object getService(ServiceReference reference) {
				return null;
			}
			public String getProperty(String key) {
				return null;
			}
			public File getDataFile(String filename) {
				return null;
			}
			public Bundle[] getBundles() {
				return null;
			}
			public Bundle getBundle(long id) {
				return null;
			}
			public Bundle getBundle() {
				return null;
			}
			public ServiceReference[] getAllServiceReferences(String clazz, String filter)
					throws InvalidSyntaxException {
				return null;
			}
			public Filter createFilter(String filter) throws InvalidSyntaxException {
				return null;
			}
			public void addServiceListener(ServiceListener listener, String filter)
					throws InvalidSyntaxException {
			}
			public void addServiceListener(ServiceListener listener) {
			}
			public void addFrameworkListener(FrameworkListener listener) {
			}
			public void addBundleListener(BundleListener listener) {
			}};

		TestRTCApplication rtc = new TestRTCApplication();
		RTCControllerImpl cfController = new RTCControllerImpl(bc, rtc, 1);
		KComponent cf = cfController.getUI();
		cf.setPosition(GUIConstants.getCellLocation(2, 2));
		rootPanel.add(cf);

		RTCControllerImpl bubbleController = new RTCControllerImpl(bc, rtc, 3);
		KComponent bubble = bubbleController.getUI();
		bubble.setPosition(GUIConstants.getCellLocation(2, 1));
		rootPanel.add(bubble);

		RTCControllerImpl statusController = new RTCControllerImpl(bc, rtc, STATUS_BAR_CHARACTER);
		KComponent statusBar = statusController.getUI();
		statusBar.setPosition(GUIConstants.getCellLocation(4, 1));
		rootPanel.add(statusBar);
		// Switches display 1 between 1, listed as ERROR in STATES, and 5, which enters and leaves
		// the controllers' error state.
		KPushButton errorButton = new KPushButton("enter error", false, true);
		errorButton.setSize(GUIConstants.getApplicationButtonSize());
		errorButton.setPosition(GUIConstants.getCellLocation(6, 1));
		rootPanel.add(errorButton);
		errorButton.addKActionListener(new KActionAdapter() {
			boolean inError = false;
			@Override
			public void releasedShort(KAction action) {
				inError = !inError;
				errorButton.setText(inError ? "exit error" : "enter error");
				rtc.setDisplay1(inError ? 1 : 5);
			}});

		// Steps display 1 down, but not below 1, the first index STATES can name.
		KPushButton prevStateButton = new KPushButton("prev state", false, true);
		prevStateButton.setSize(GUIConstants.getApplicationButtonSize());
		prevStateButton.setPosition(GUIConstants.getCellLocation(6, 2));
		rootPanel.add(prevStateButton);
		prevStateButton.addKActionListener(new KActionAdapter() {
			@Override
			public void releasedShort(KAction action) {
				int state1 = rtc.getStateDisplay1();
				if (state1 > 1) {
					rtc.setDisplay1(state1 - 1);
				}
			}});

		// Steps display 1 up to at most 10, the length of STATES.
		KPushButton nextStateButton = new KPushButton("next state", false, true);
		nextStateButton.setSize(GUIConstants.getApplicationButtonSize());
		nextStateButton.setPosition(GUIConstants.getCellLocation(6, 3));
		rootPanel.add(nextStateButton);
		nextStateButton.addKActionListener(new KActionAdapter() {
			@Override
			public void releasedShort(KAction action) {
				int state1 = rtc.getStateDisplay1();
				if (state1 < 10) {
					rtc.setDisplay1(state1 + 1);
				}
			}});

		// Sets heating mode 2, which also resets the slider configuration to 21.
		KPushButton standbyMode = new KPushButton("standby", false, true);
		standbyMode.setSize(GUIConstants.getApplicationButtonSize());
		standbyMode.setPosition(GUIConstants.getCellLocation(7, 1));
		rootPanel.add(standbyMode);
		standbyMode.addKActionListener(new KActionAdapter() {
			@Override
			public void releasedShort(KAction action) {
				rtc.setHeatingMode(2);
			}});

		// Each press moves the actual temperature by 0.5, which updates both the dialog and
		// display 2.
		KPushButton decTemp = new KPushButton("-", false, true);
		decTemp.setSize(GUIConstants.getApplicationButtonSize());
		decTemp.setPosition(GUIConstants.getCellLocation(7, 2));
		rootPanel.add(decTemp);
		decTemp.addKActionListener(new KActionAdapter() {
			@Override
			public void releasedShort(KAction action) {
				rtc.setCurrentTemperature(rtc.getActualTemperature() - 0.5);
			}});

		KPushButton incTemp = new KPushButton("+", false, true);
		incTemp.setSize(GUIConstants.getApplicationButtonSize());
		incTemp.setPosition(GUIConstants.getCellLocation(7, 3));
		rootPanel.add(incTemp);
		incTemp.addKActionListener(new KActionAdapter() {
			@Override
			public void releasedShort(KAction action) {
				rtc.setCurrentTemperature(rtc.getActualTemperature() + 0.5);
			}});

		// The label names the operation the next press will select; repeated values are ignored by
		// setHeatingCoolingOperation.
		KPushButton heating = new KPushButton("heating", false, true);
		heating.setSize(GUIConstants.getApplicationButtonSize());
		heating.setPosition(GUIConstants.getCellLocation(8, 1));
		rootPanel.add(heating);
		heating.addKActionListener(new KActionAdapter() {
			boolean isCooling = true;
			@Override
			public void releasedShort(KAction action) {
				rtc.setHeatingCoolingOperation(isCooling ? 1 : 0);
				isCooling = !isCooling;
				heating.setText(isCooling ? "heating" : "cooling");
			}});

		// Toggles the state between 1 and 0, and the label names the next action.
		KPushButton onOff = new KPushButton("off", false, true);
		onOff.setSize(GUIConstants.getApplicationButtonSize());
		onOff.setPosition(GUIConstants.getCellLocation(8, 3));
		rootPanel.add(onOff);
		onOff.addKActionListener(new KActionAdapter() {
			@Override
			public void releasedShort(KAction action) {
				rtc.setCurrentState(rtc.getCurrentState() == 1 ? 0 : 1);
				onOff.setText(rtc.getCurrentState() == 1 ? "off" : "on");
			}});

		// Disabling the frame also destroys any open dialog.
		KPushButton switchCF = new KPushButton("disable CF", false, true);
		switchCF.setSize(GUIConstants.getApplicationButtonSize());
		switchCF.setPosition(GUIConstants.getCellLocation(9, 1));
		rootPanel.add(switchCF);
		switchCF.addKActionListener(new KActionAdapter() {
			boolean isEnabled = true;
			@Override
			public void releasedShort(KAction action) {
				isEnabled  = !isEnabled;
				rtc.setControlFrameEnabled(isEnabled);
				switchCF.setText(isEnabled ? "disable CF" : "enable CF");
			}});

		// Switches between 5 (two enabled sliders) and 4 (one enabled slider); neither sets bit
		// 16, so the slider temperature is hidden.
		KPushButton sliders = new KPushButton("sliders", false, true);
		sliders.setSize(GUIConstants.getApplicationButtonSize());
		sliders.setPosition(GUIConstants.getCellLocation(8, 2));
		rootPanel.add(sliders);
		sliders.addKActionListener(new KActionAdapter() {
			boolean twoSliders = true;
			@Override
			public void releasedShort(KAction action) {
				twoSliders = !twoSliders;
				rtc.setSliderConfiguration(twoSliders ? 5 : 4);
			}});

		// Sets heating mode 4, which also resets the slider configuration to 21.
		KPushButton heatFrostProtection = new KPushButton("heat/frost prot", false, true);
		heatFrostProtection.setSize(GUIConstants.getApplicationButtonSize());
		heatFrostProtection.setPosition(GUIConstants.getCellLocation(9, 2));
		rootPanel.add(heatFrostProtection);
		heatFrostProtection.addKActionListener(new KActionAdapter() {
			@Override
			public void releasedShort(KAction action) {
				rtc.setHeatingMode(4);
			}});
	}

	// In-memory service for the demo. Setters store their value where a field exists and call the
	// matching callback on every registered RTCGUI; most getters return fixed numbers.
	static class TestRTCApplication extends ApplicationService implements RTCApplication {
		private List listeners = new ArrayList();
		private int state = 1;
		private int heatingMode = 1;
		private int operation;
		private int display1 = 2;
		/**
		 * 21 is 16+4+1: two enabled sliders with the temperature shown.
		 */
		private int sliderConfig = 21;
		private boolean isCFEnabled = true;
		private double currentTemperature = 20;

		public TestRTCApplication() {
			super("CP-RTC", 0, new ApplicationFactory() {

				@Override
				public int getInstanceType(String applicationType) {
					return 0;
				}

				@Override
				public int getConfigurationPriority(String applicationType) {
					return 0;
				}

				@Override
				public String[] getApplicationTypes() {
					return null;
				}

				@Override
				public ApplicationService createApplicationService(String applicationType, int instanceId) {
					return null;
				}
			});
		}

		/**
		 * Only notifies listeners, passing the new value as both position and setpoint;
		 * getSlider2Value keeps returning its fixed 23.
		 */
		@Override
		public void setSlider2Value(final double newValue) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.slider2ValueChanged(newValue);
				gui.slider2SetpointChanged(newValue);
			}
		}

		/**
		 * After notifying, the operation follows the value: 22.0 or above selects operation 0, and
		 * 21.9 selects 1.
		 */
		@Override
		public void setSlider1Value(double newValue) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.slider1ValueChanged(newValue);
				gui.slider1SetpointChanged(newValue);
			}
			if (newValue >= 22.0) {
				setHeatingCoolingOperation(0);
			} else {
				setHeatingCoolingOperation(1);
			}
		}

		/**
		 * For mode 0, setHeatingMode(0) first sets configuration 21, and then configuration 1
		 * replaces it. That leaves bit 4 off, so the dialog shows no sliders.
		 */
		@Override
		public void setFanLevelControl(int newMode) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.fanLevelControlChanged(newMode);
			}
			if (newMode == 0) {
				setHeatingMode(0);
				setSliderConfiguration(1);
			} else {
				setSliderConfiguration(5);
			}
		}

		final void setSliderConfiguration(int config) {
			sliderConfig = config;
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.sliderConfigurationChanged(config,
						getSlider1MininumValue(), getSlider1MaximumValue(),
						getSlider2MininumValue(), getSlider2MaximumValue(), getSliderMinimumDeadZone());
			}
		}

		/**
		 * Stores the state before notifying, so listeners that read getCurrentState see the new
		 * value.
		 */
		@Override
		public void setCurrentState(int state) {
			this.state = state;
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.currentStateChanged(state);
			}
		}

		public void setControlFrameEnabled(boolean isEnabled) {
			this.isCFEnabled = isEnabled;
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.setControlFrameEnabled(isEnabled);
			}
		}

		/**
		 * Mode 3 switches to configuration 20 (one slider) and marks the actual temperature as
		 * missing; every other mode uses 21.
		 */
		@Override
		public void setHeatingMode(int mode) {
			this.heatingMode = mode;
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.heatingModeChanged(mode);
			}
			setSliderConfiguration(mode == 3 ? 20 : 21);
			if (mode == 3) {
				setCurrentTemperature(1.401298464324817e-45);
			}
		}

		private void setFanControlVisible(boolean isVisible) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.setFanControlVisbile(isVisible);
			}
		}

		/**
		 * Each listener receives the value both as the actual temperature and as the display 2
		 * value, with type 1 from getStateDisplay2Type.
		 */
		final void setCurrentTemperature(double value) {
			this.currentTemperature = value;
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.actualTemperatureChanged(value);
				gui.stateDisplay2Changed(value, this.getStateDisplay2Type());
			}
		}

		private void setIsFahrenheit(boolean isFahrenheit) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.switchToFahrenheit(isFahrenheit);
			}
		}

		@Override
		public void setCurrentFanLevel(int newLevel) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.currentFanLevelChanged(newLevel);
			}
		}

		public boolean isTempDisplayOnly() {
			return false;
		}

		public boolean isHeatingCoolingVisible() {
			return true;
		}

		@Override
		public boolean isFanControlVisible() {
			return true;
		}

		@Override
		public boolean isFahrenheit() {
			return false;
		}

		@Override
		public boolean isControlFrameEnabled() {
			return this.isCFEnabled;
		}

		@Override
		public double getStateDisplay2Value() {
			return 22;
		}

		@Override
		public int getStateDisplay2Type() {
			return 1;
		}

		/**
		 * The state is printed by name, so it must lie between 1 and 10 for stateToString.
		 */
		public void setDisplay1(int state) {
			this.display1 = state;
			System.out.println("State: " + stateToString(state));
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.stateDisplay1Changed(state);
			}
		}

		/**
		 * Indexed by state - 1, in the same order as the numeric state values.
		 */
		private final static String[] STATES = new String[] {
			"ERROR", //$NON-NLS-1$
			"DEWPOINT", //$NON-NLS-1$
			"CONDENSATE_ALERT", //$NON-NLS-1$
			"MANUAL_FAN", //$NON-NLS-1$
			"AUTO_FAN", //$NON-NLS-1$
			"HEAT_PROTECTION", //$NON-NLS-1$
			"COOL_PROTECTION", //$NON-NLS-1$
			"HEATING_OPERATION", //$NON-NLS-1$
			"COOLING_OPERATION", //$NON-NLS-1$
			"NO_DISPLAY", //$NON-NLS-1$
		};
		private static String stateToString(final int state) {
			return STATES[state - 1];
		}

		@Override
		public int getStateDisplay1() {
			return display1;
		}

		@Override
		public int getSliderConfiguration() {
			return sliderConfig;
		}

		@Override
		public double getSlider1MininumValue() {
			return 14;
		}

		@Override
		public double getSlider1MaximumValue() {
			return 22;
		}

		@Override
		public double getSlider2MininumValue() {
			return 20;
		}

		@Override
		public double getSlider2MaximumValue() {
			return 28;
		}

		@Override
		public double getActualTemperature() {
			return currentTemperature;
		}

		@Override
		public double getSlider2Value() {
			return 23;
		}

		@Override
		public double getSlider2Setpoint() {
			return 23;
		}

		@Override
		public double getSlider1Value() {
			return 19;
		}

		@Override
		public double getSlider1Setpoint() {
			return 19;
		}

		@Override
		public int getHeatingCoolingOperation() {
			return operation;
		}

		@Override
		public int getFanLevels() {
			return 3;
		}

		/**
		 * initGUI reads 0 here and shows manual mode; while the state is 1, its later
		 * heatingModeChanged call replaces that mode.
		 */
		@Override
		public int getFanLevelControl() {
			return 0;
		}

		@Override
		public int getCurrentState() {
			return state;
		}

		public int getCurrentMode() {
			return 1;
		}

		@Override
		public int getCurrentFanLevel() {
			return 3;
		}

		@Override
		public void addRTCGUI(RTCGUI gui) {
			listeners.add(gui);
		}

		@Override
		public void removeRTCGUI(RTCGUI gui) {
			listeners.remove(gui);
		}

		public String getTitle() {
			return "RTC: Living room";
		}

		public String getHeadlineText() {
			return "Living room";
		}

		public String getFrameButtonText() {
			return "RTC";
		}

		/**
		 * Any value other than 1 makes the status bar view show the heating mode.
		 */
		@Override
		public int getHeatCoolControlState() {
			return 2;
		}

		/**
		 * A repeated value is ignored, so listeners are told only about real changes.
		 */
		@Override
		public void setHeatingCoolingOperation(int newOperation) {
			if (newOperation == operation) {
				return;
			}
			this.operation = newOperation;
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RTCGUI gui = (RTCGUI) iterator.next();
				gui.heatingCoolingOperationChanged(newOperation);
			}
		}

		@Override
		public int getHeatingMode() {
			return heatingMode ;
		}

		@Override
		public int getSliderMinimumDeadZone() {
			return 1;
		}

		@Override
		public int getControlMode() {
			return 3;
		}

		@Override
		public void handleRequest(int dpId, Object value) {
		}

		@Override
		public StateNode getState() {
			return null;
		}
		@Override
		public boolean areManualSettingsEnabled() {
			return true;
		}
		@Override
		public boolean areHeatingModesVisible() {
			return true;
		}
	}
}
