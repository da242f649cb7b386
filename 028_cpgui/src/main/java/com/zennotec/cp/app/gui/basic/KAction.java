package com.zennotec.cp.app.gui.basic;

/**
 * An action fired by a component to its KActionListeners.
 */
public class KAction {

	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	public static final int ACTION_ON = 2;
	public static final int ACTION_OFF = 3;
	public static final int ACTION_PLAY = 4;
	public static final int ACTION_PUSH = 5;
	public static final int ACTION_LEFT = 6;
	public static final int ACTION_RIGHT = 7;
	public static final int ACTION_PAUSE = 8;
	public static final int ACTION_MUTE = 16;
	public static final int ACTION_UNMUTE = 32;
	public static final int ACTION_BACKWARD = 64;
	public static final int ACTION_FORWARD = 128;

	private KComponent source;
	private int actionType;

	public KAction(KComponent source, int actionType) {
		this.source = source;
		this.actionType = actionType;
	}

	public KComponent getSource() {
		return source;
	}

	public int getActionType() {
		return actionType;
	}

	public String toString() {
		return "KAction[" + actionType + "," + source + "]";
	}
}
