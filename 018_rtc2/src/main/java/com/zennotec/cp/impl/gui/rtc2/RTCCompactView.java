/*
 * Contract for a compact RTC view that the controller drives: text, icon, mode, enabled modes,
 * error, temperature, dialog and access state.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.trolltech.qt.gui.QPixmap;

public interface RTCCompactView {
	/**
	 * KSubAreaButton.setEnabled applies these opacities.
	 */
	public static final double DISABLED_OPACITY = 0.2;
	public static final double ENABLED_OPACITY = 1.0;

	void setEnabled(boolean enabled);
	
	void setTemperatureVisible(boolean visible);

	void setText(String string);
	void setStateIcon(QPixmap image);

	void setCurrentMode(Integer mode);

	void setHeadlineText(String headlineText);

	void setHeatingOperation(int ip);
	
	void enabledModesChanged();
	
	void setErrorState(boolean inError);
	
	void setTempDisplayMode();
	
	void setDialogEnabled(boolean isEnabled);
	void setAccessLevel(int level);
}
