package com.zennotec.cp.app.scenes;

import java.util.List;

/**
 * A scene that would call itself (CYCLE), or calls nested deeper than allowed (TOO_MANY_LEVELS).
 */
public class CycleException extends Exception {

	public static final int CYCLE = 1;
	public static final int TOO_MANY_LEVELS = 2;

	private final int type;
	private final List path;

	/**
	 * @param path the names of the scenes along the calls
	 */
	public CycleException(int type, List path) {
		super((type == CYCLE ? "cycle: " : "too many levels: ") + path);
		this.type = type;
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public List getPath() {
		return path;
	}
}
