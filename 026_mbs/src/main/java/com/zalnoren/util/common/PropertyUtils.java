package com.zalnoren.util.common;

import org.osgi.framework.BundleContext;

/**
 * Reads framework properties, falling back to the system properties when there is no context.
 */
public class PropertyUtils {

	public static String getProperty(BundleContext bc, String key, String def) {
		String value = bc != null ? bc.getProperty(key) : System.getProperty(key);
		return value != null ? value : def;
	}

	public static boolean getBoolean(BundleContext bc, String key) {
		return "true".equalsIgnoreCase(getProperty(bc, key, null));
	}
}
