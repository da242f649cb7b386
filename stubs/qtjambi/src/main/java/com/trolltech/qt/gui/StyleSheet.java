// Part of the Qt Jambi 4 stand-in: reads the few style sheet properties its widgets paint with.
package com.trolltech.qt.gui;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StyleSheet {

	private static final Pattern STOP = Pattern.compile("stop\\s*:\\s*([0-9.]+)\\s+([^,)]+(\\([^)]*\\))?)");

	/**
	 * The value of a property in the first rule whose selector holds part; with part null, in the
	 * rule without a sub-control, or in a sheet of bare declarations.
	 */
	static String get(String css, String part, String property) {
		String[] rules = css.indexOf('{') < 0 ? new String[] { "{" + css } : css.split("}");
		for (int i = 0; i < rules.length; i++) {
			int open = rules[i].indexOf('{');
			if (open < 0) {
				continue;
			}
			String selector = rules[i].substring(0, open);
			if (part == null ? selector.indexOf("::") >= 0 : selector.indexOf(part) < 0) {
				continue;
			}
			String[] decls = rules[i].substring(open + 1).split(";");
			for (int j = 0; j < decls.length; j++) {
				int colon = decls[j].indexOf(':');
				if (colon > 0 && decls[j].substring(0, colon).trim().equalsIgnoreCase(property)) {
					return decls[j].substring(colon + 1).trim();
				}
			}
		}
		return null;
	}

	static int px(String value, int fallback) {
		if (value == null) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.replace("px", "").trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * A color or a qlineargradient over the rectangle; null when the value is none of these.
	 */
	static Paint paint(String value, int x, int y, int w, int h) {
		if (value == null || !value.startsWith("qlineargradient")) {
			return color(value);
		}
		Matcher m = STOP.matcher(value);
		float[] fractions = new float[0];
		Color[] colors = new Color[0];
		while (m.find()) {
			float f = Float.parseFloat(m.group(1));
			if (fractions.length > 0 && f <= fractions[fractions.length - 1]) {
				continue;
			}
			fractions = java.util.Arrays.copyOf(fractions, fractions.length + 1);
			colors = java.util.Arrays.copyOf(colors, colors.length + 1);
			fractions[fractions.length - 1] = f;
			colors[colors.length - 1] = color(m.group(2).trim());
		}
		if (colors.length == 0) {
			return null;
		}
		float x1 = x + w * coordinate(value, "x1", 0);
		float y1 = y + h * coordinate(value, "y1", 0);
		float x2 = x + w * coordinate(value, "x2", 0);
		float y2 = y + h * coordinate(value, "y2", 1);
		if (colors.length == 1 || (x1 == x2 && y1 == y2)) {
			return colors[0];
		}
		return new LinearGradientPaint(x1, y1, x2, y2, fractions, colors);
	}

	private static float coordinate(String value, String name, float fallback) {
		Matcher m = Pattern.compile(name + "\\s*:\\s*([0-9.]+)").matcher(value);
		return m.find() ? Float.parseFloat(m.group(1)) : fallback;
	}

	static Color color(String value) {
		if (value == null) {
			return null;
		}
		value = value.trim();
		try {
			if (value.startsWith("#") && value.length() == 7) {
				return new Color(Integer.parseInt(value.substring(1), 16));
			}
			if (value.startsWith("rgb")) {
				String[] p = value.substring(value.indexOf('(') + 1, value.indexOf(')')).split(",");
				int a = p.length > 3 ? Integer.parseInt(p[3].trim()) : 255;
				return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()), a);
			}
			if (value.equalsIgnoreCase("transparent")) {
				return new Color(0, 0, 0, 0);
			}
			return (Color) Color.class.getField(value.toLowerCase()).get(null);
		} catch (Exception e) {
			return null;
		}
	}
}
