/*
 * Keeps the set of enabled room-temperature modes in ascending numeric order, so a position in
 * that order matches the page index used by the compact frame. It also converts between these
 * modes and numeric heating-mode codes.
 */
package com.zennotec.cp.impl.gui.rtc2;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class RTCModes {

	public static final Integer HEAT_FROST_PROTECTION_MODE = new Integer(-1);
	public static final Integer OFF_MODE = new Integer(0);					
	public static final Integer COMFORT_MODE = new Integer(1); 
	public static final Integer ECO_MODE = new Integer(2);		
	public static final Integer MANUAL_MODE = new Integer(3);		
	public static final Integer STANDBY_MODE = new Integer(4);	
		
	public static final Integer[] MODES = { OFF_MODE, COMFORT_MODE, ECO_MODE, MANUAL_MODE };
	
	/**
	 * All four MODES start enabled. The TreeSet sorts by value and ignores duplicate adds.
	 */
	private Set enabledModes = new TreeSet(Arrays.asList(MODES));
		
	public void setModeEnabled(Integer mode, boolean enabled) {
		if (enabled) {
			enabledModes.add(mode);
		} else {
			enabledModes.remove(mode);
		}
	}

	public boolean isEnabled(Integer mode) {
		return enabledModes.contains(mode);
	}

	public int count() {
		return enabledModes.size();
	}
	
	public Iterator iterator() {
		return enabledModes.iterator();
	}

	/**
	 * Walks at most index + 1 elements: an index past the end returns the last mode, and an empty
	 * set returns null.
	 */
	public Integer getMode(int index) {
		Iterator modes = enabledModes.iterator();
		Integer mode = null;
		for (int i = 0; i <= index && modes.hasNext(); i++) {
			mode = (Integer)modes.next();
		}
		return mode;
	}
	
	/**
	 * Returns -1 when the mode is not enabled; for example, with ECO_MODE disabled, MANUAL_MODE
	 * has index 2.
	 */
	public int getModeIndex(Integer mode) {
		int index = 0;
		for (Iterator i = enabledModes.iterator(); i.hasNext();index++) {
			Integer currentMode = (Integer)i.next();
			if (currentMode.equals(mode)) {
				return index;
			}
		}
		return -1;
	}
	
	
	public static Integer fromHeatingMode(int mode) {
		switch(mode) {
			case 1:	return COMFORT_MODE;
			case 2: return STANDBY_MODE;
			case 3: return ECO_MODE;
			case 4: return HEAT_FROST_PROTECTION_MODE;
			default: return null;
		}
	}
	
	/**
	 * Only the COMFORT_MODE and ECO_MODE constant objects match, since the check is by reference;
	 * any other value throws.
	 */
	public static int toHeatingMode(final Integer mode) {
		if(mode == COMFORT_MODE) return 1;
		if(mode == ECO_MODE) return 3;
		throw new IllegalArgumentException("Invalid heating mode: " + mode);
	}

}
