/*
 * The bubble form of the compact RTC view, built on a switch control whose items are numbered 0 to
 * 4. fromRTCMode and toRTCMode translate between RTCModes values and those item numbers. A short
 * or long press opens the controller's dialog. Picking an item sends the matching mode to the
 * controller and collapses the bubble. Temp display mode freezes mode, icon and header handling,
 * and error state clears the modes and blocks left header presses.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.bubbles.KRTCSwitchControl;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QPixmap;

import java.util.Iterator;

public class RTCBubble extends KRTCSwitchControl implements RTCCompactView {
	
	private RTCModes enabledModes;
	private boolean isDisabled;
	/**
	 * Set by setTempDisplayMode and never cleared in this class.
	 */
	private boolean tempDisplayMode;
	
	public RTCBubble(final RTCController controller, RTCModes enabledModes){
		this.enabledModes = enabledModes;
		
		addKActionListener(new KActionAdapter() {
			public void releasedShort(KAction action) {
				controller.showDialog();
			}
			public void releasedLong(KAction action) {
				// A long press does the same as a short one: it opens the dialog.
				releasedShort(action);
			}
		});
		
		addKChangeListener(new KChangeListener(){
			public void stateChanged(KChangeEvent event) {
				int mode = RTCBubble.this.getSelectedMode();
				Integer rtcMode = toRTCMode(mode); 
				controller.changeMode(rtcMode);
				// Collapses once the new mode is sent.
				setExpanded(false);
			}
		});
		enabledModesChanged();
	}

	public void setTemperatureVisible(boolean visible) {
	}

	public void setStateIcon(QPixmap image){
		if (!tempDisplayMode){
			super.setTextIcon(image);
		}
	}
	
	public void setCurrentMode(Integer mode){
		if (tempDisplayMode)
			return;
		
		// Heat frost protection has no item, so nothing is selected; fromRTCMode would throw for
		// it.
		if (mode == RTCModes.HEAT_FROST_PROTECTION_MODE)
			super.setSelectedItem(-1);
		else
			super.setSelectedMode(fromRTCMode(mode));
	}
	
	public void setHeadlineText(String headlineText){}
	public void setHeatingOperation(int ip){}
	
	public void enabledModesChanged(){
		if (tempDisplayMode)
			return;
		
		int selected = super.getSelectedMode();
		// Saves the current choice as an RTCMode before setModes rebuilds the items; -1 means
		// nothing is selected.
		Integer selectedMode = selected!=-1 ? toRTCMode(super.getSelectedMode()) : null;
		// Sized by count() and filled in iteration order, so item order follows enabledModes.
		int[] modes = new int[enabledModes.count()];
		int counter = 0;
		for (Iterator i = enabledModes.iterator(); i.hasNext();){
			Integer mode = (Integer)i.next();
			modes[counter++] = fromRTCMode(mode);
		}
		setModes(modes);
		
		// Restores the earlier choice only if it is still enabled and is not standby; for example,
		// ECO stays selected only while ECO is enabled.
		if (selectedMode != null && 
			selectedMode != RTCModes.STANDBY_MODE &&
			enabledModes.isEnabled(selectedMode))
			setCurrentMode(selectedMode);
	}
	
	public void setErrorState(boolean inError){
		if (inError){
			// In error the text, selection and items are all cleared; leaving error rebuilds them
			// from enabledModes.
			setText("");
			setSelectedItem(-1);
			setModes(new int[0]);
		}
		else
			enabledModesChanged();

		// Read by performHeaderPress to block left header presses while in error.
		isDisabled = inError;
	}
	
	public void setDialogEnabled(boolean isEnabled){
		// The control's flag is inverted, since it disables fullscreen.
		super.setDisableRTCFullscreen(!isEnabled);
	}
	
	public void setTempDisplayMode(){
		tempDisplayMode = true;
		setSelectedItem(-1);
		setText("");
	}

	protected void performHeaderPress(QPointF pressPos, boolean isLeftHeaderPress) {
	    if (tempDisplayMode) return;
	    // In error only left header presses are dropped; right ones still reach the control.
	    if (isDisabled && isLeftHeaderPress) return;
		super.performHeaderPress(pressPos, isLeftHeaderPress);
	}

	/**
	 * Item numbers: COMFORT 0, STANDBY 1, ECO 2, MANUAL 3, OFF 4; toRTCMode is its inverse, and
	 * either throws IllegalArgumentException for anything else.
	 */
	private static int fromRTCMode(Integer rTCMode) {
		if (RTCModes.COMFORT_MODE == rTCMode)
	        return 0;
	    if (RTCModes.MANUAL_MODE == rTCMode)
	        return 3;
	    if (RTCModes.ECO_MODE == rTCMode)
	        return 2;
	    if (RTCModes.OFF_MODE == rTCMode)
	        return 4;
		if (RTCModes.STANDBY_MODE == rTCMode)
	        return 1;
	    throw new IllegalArgumentException("Unknown RTCMode: " + rTCMode); //$NON-NLS-$
	}
	
	private static Integer toRTCMode(int mode){
		switch(mode){
			case 0:
				return RTCModes.COMFORT_MODE;
				
			case 2:
				return RTCModes.ECO_MODE;
				
			case 3:
				return RTCModes.MANUAL_MODE;
				
			case 4:
				return RTCModes.OFF_MODE;
			
			case 1:
				return RTCModes.STANDBY_MODE;
				
			default:
				throw new IllegalArgumentException("Unrecognized RTC mode code: " + mode); //$NON-NLS-$
		}
	}
}
