package com.zalnoren.util.propertiesfile;

import java.text.MessageFormat;

/**
 * Formats messages with <code>{0}</code>, <code>{1}</code> and <code>{2}</code> placeholders.
 */
public class NLS {

	public static String fmt(String pattern, Object a0) {
		return format(pattern, new Object[] {a0});
	}

	public static String fmt(String pattern, Object a0, Object a1) {
		return format(pattern, new Object[] {a0, a1});
	}

	public static String fmt(String pattern, Object a0, Object a1, Object a2) {
		return format(pattern, new Object[] {a0, a1, a2});
	}

	private static String format(String pattern, Object[] args) {
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(args[i]);
		}
		return MessageFormat.format(pattern.replace("'", "''"), args);
	}
}
