package com.zalnoren.mgui;

import com.zalnoren.mgui.gfx.Color;

import java.util.Hashtable;

/**
 * The colors of the look and feel, by group and name.
 */
public class LookAndFeel {

	private static final Hashtable colors = new Hashtable();

	static {
		colors.put("Defaults.Background", new Color(255, 255, 255));
	}

	/**
	 * @return the color, or null if the look and feel has none of that name
	 */
	public static Color getLFColor(String group, String name) {
		return (Color) colors.get(group + "." + name);
	}
}
