package com.zennotec.cp.impl.sys.config;

import com.zennotec.cp.sys.config.ConfigNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a configuration tree in the project's text form, UTF-8:
 * <pre>
 * # a comment
 * KEY = value
 * NODE {
 *   KEY = value
 * }
 * </pre>
 * The lines outside any node hold the root's properties. A value true or false is a Boolean, a
 * whole number a Byte where it fits, else an Integer or Long, a number with a point a Double, a
 * value in double quotes the String between them, anything else the String as written.
 */
class ConfigFile {

	/**
	 * @throws IOException with the line number where the text is not of that form
	 */
	static ConfigNode read(InputStream in, String rootName) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		ConfigNode[] stack = new ConfigNode[64];
		int depth = 0;
		stack[0] = new ConfigNode();
		stack[0].setName(rootName);
		String line;
		for (int n = 1; (line = r.readLine()) != null; n++) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			int eq = line.indexOf('=');
			if (line.equals("}") && depth > 0) {
				depth--;
			} else if (line.endsWith("{") && eq == -1 && depth < stack.length - 1) {
				ConfigNode child = new ConfigNode();
				child.setName(line.substring(0, line.length() - 1).trim());
				stack[depth].addChild(child);
				stack[++depth] = child;
			} else if (eq > 0) {
				stack[depth].setProperty(line.substring(0, eq).trim(), value(line.substring(eq + 1).trim()));
			} else {
				throw new IOException("line " + n + ": " + line);
			}
		}
		if (depth != 0) {
			throw new IOException("missing }");
		}
		return stack[0];
	}

	private static Object value(String text) {
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		if (text.equals("true") || text.equals("false")) {
			return Boolean.valueOf(text);
		}
		try {
			long l = Long.parseLong(text);
			if (l >= Byte.MIN_VALUE && l <= Byte.MAX_VALUE) {
				return Byte.valueOf((byte) l);
			}
			return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) Integer.valueOf((int) l) : Long.valueOf(l);
		} catch (NumberFormatException e) {
			// not a whole number
		}
		try {
			if (text.indexOf('.') >= 0) {
				return Double.valueOf(text);
			}
		} catch (NumberFormatException e) {
			// a text
		}
		return text;
	}
}
