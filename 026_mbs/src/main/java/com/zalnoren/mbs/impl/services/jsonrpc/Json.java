package com.zalnoren.mbs.impl.services.jsonrpc;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small JSON reader and writer: objects are read as Map, arrays as List, numbers as Long or
 * Double; arrays and collections are written as arrays, other objects as their strings.
 */
class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	static Object read(String text) {
		Json json = new Json(text);
		Object value = json.value();
		if (json.skipSpace() != 0) {
			throw json.error();
		}
		return value;
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(value, sb);
		return sb.toString();
	}

	private Object value() {
		switch (skipSpace()) {
		case '{':
			return object();
		case '[':
			return array();
		case '"':
			return string();
		case 't':
			return word("true", Boolean.TRUE);
		case 'f':
			return word("false", Boolean.FALSE);
		case 'n':
			return word("null", null);
		default:
			return number();
		}
	}

	private Map object() {
		Map map = new LinkedHashMap();
		pos++;
		if (skipSpace() == '}') {
			pos++;
			return map;
		}
		while (true) {
			if (skipSpace() != '"') {
				throw error();
			}
			String key = string();
			if (skipSpace() != ':') {
				throw error();
			}
			pos++;
			map.put(key, value());
			char c = skipSpace();
			pos++;
			if (c == '}') {
				return map;
			} else if (c != ',') {
				throw error();
			}
		}
	}

	private List array() {
		List list = new ArrayList();
		pos++;
		if (skipSpace() == ']') {
			pos++;
			return list;
		}
		while (true) {
			list.add(value());
			char c = skipSpace();
			pos++;
			if (c == ']') {
				return list;
			} else if (c != ',') {
				throw error();
			}
		}
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (true) {
			char c = next();
			if (c == '"') {
				return sb.toString();
			} else if (c == '\\') {
				c = next();
				switch (c) {
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw error();
					}
					c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
					pos += 4;
					break;
				}
			}
			sb.append(c);
		}
	}

	private Object number() {
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String s = text.substring(start, pos);
		if (s.length() == 0) {
			throw error();
		}
		return s.matches("-?\\d+") ? (Object) Long.valueOf(s) : (Object) Double.valueOf(s);
	}

	private Object word(String word, Object value) {
		if (!text.startsWith(word, pos)) {
			throw error();
		}
		pos += word.length();
		return value;
	}

	/**
	 * @return the next character that is no white space, or 0 at the end
	 */
	private char skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private char next() {
		if (pos >= text.length()) {
			throw error();
		}
		return text.charAt(pos++);
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + pos);
	}

	private static void write(Object value, StringBuilder sb) {
		if (value == null || value instanceof Boolean || value instanceof Number) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				quote(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
				sb.append(it.hasNext() ? "," : "");
			}
			sb.append('}');
		} else if (value instanceof Collection || value.getClass().isArray()) {
			Object[] items = value instanceof Collection ? ((Collection) value).toArray() : null;
			int n = items != null ? items.length : Array.getLength(value);
			sb.append('[');
			for (int i = 0; i < n; i++) {
				sb.append(i > 0 ? "," : "");
				write(items != null ? items[i] : Array.get(value, i), sb);
			}
			sb.append(']');
		} else {
			quote(value.toString(), sb);
		}
	}

	private static void quote(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", Integer.valueOf(c)));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
