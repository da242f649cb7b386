package com.zalnoren.mbs.web.common;

public class Util {

	/**
	 * @return src with every occurrence of what replaced
	 */
	public static String replace(String src, String what, String with) {
		return src.replace(what, with);
	}
}
