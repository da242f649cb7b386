/*
 * Reads typed values from ConfigNode properties with fallbacks, classifies a node as a control
 * frame or a compact application by its name, and splits coordinate lists into int arrays. Every
 * method is static and keeps no state; the page, floor, room and control classes in this package
 * call them while building their data from the config tree.
 */
package com.zennotec.cp.impl.app.cscreens.data;

import com.zennotec.cp.impl.app.cscreens.Logger;
import com.zennotec.cp.sys.config.ConfigNode;

import java.util.StringTokenizer;

/**
 * This class provides helper methods for reading values
 * from config files
 */
public class ConfigurationHelper {
    private static final String CONTROL_FRAME = "CF";

    static final int CONTROL_FRAME_TYPE = 1;
    
    static final int COMPACT_APP_TYPE = 2;
    
	/**
	 * Returns the property as a String, or defaultValue when the key is absent; a null config or
	 * property name is rejected before any lookup.
	 */
	static String getStringProperty(ConfigNode config, String propertyName, String defaultValue) {
		if (config == null || propertyName == null) {
			throw new IllegalArgumentException("trying to get property: " + propertyName + " from config: " + config);
    	}
    	String name = null;
    	Object property = config.getProperty(propertyName);
    	if (property != null) {
    		name = (String)property;
    	} else { 
    		name = defaultValue;
    	}
		return name;
	}
	
	/**
	 * Only a Number value is used, so a property stored as the text "5" yields defaultValue; a
	 * double is truncated, so 2.9 gives 2.
	 */
	static int getIntProperty(ConfigNode config, String propertyName, int defaultValue) {
		if (config == null || propertyName == null) {
			throw new IllegalArgumentException("trying to get property: " + propertyName + " from config: " + config);
    	}
		int value = defaultValue;
    	Object property = config.getProperty(propertyName);
    	if (property != null && property instanceof Number) {
    		value = ((Number)property).intValue();
    	}
		return value;
	}
	
	/**
	 * The Number is narrowed to a byte, so 300 becomes 44, while absent or non-numeric values give
	 * defaultValue.
	 */
	static byte getByteProperty(ConfigNode config, String propertyName, byte defaultValue) {
		if (config == null || propertyName == null) {
			throw new IllegalArgumentException("trying to get property: " + propertyName + " from config: " + config);
    	}
		byte value = defaultValue;
    	Object property = config.getProperty(propertyName);
    	if (property != null && property instanceof Number) {
    		value = ((Number)property).byteValue();
    	}
		return value;
	}	
	
    /**
     * Names starting with "CF", such as "CF2", give CONTROL_FRAME_TYPE; every other name,
     * including "cf2", gives COMPACT_APP_TYPE.
     */
    static int getControlType(ConfigNode conf) {
    	String name = conf.getName();
    	if (name.startsWith(CONTROL_FRAME)) {
    		return CONTROL_FRAME_TYPE;
    	} 
    	return COMPACT_APP_TYPE;
    }  
    
    static boolean isControlFrame(ConfigNode conf) {
    	int type = getControlType(conf);
    	return (type == CONTROL_FRAME_TYPE);
    }  
    
	/**
	 * Splits on commas and spaces alike, so "10, 20,30" gives {10, 20, 30} and an empty string
	 * gives an empty array; coord must not be null.
	 */
	static int[] parseIntArray(String coord) {
		// remove extra whitespaces
		coord = coord.trim();
		StringTokenizer sTok = new StringTokenizer(coord, ", ");
		int[] arr = new int[sTok.countTokens()];
		for (int i = 0; i < arr.length; i++) {
			String t = sTok.nextToken().trim();
			// A token that fails to parse is logged and its slot keeps the default 0.
			try {
				arr[i] = Integer.parseInt(t);
			} catch (Exception ex) {
				Logger.error("Incorrect coordinate string: " + coord , ex);
			} 
		}
 		return arr;
	}	   
}
