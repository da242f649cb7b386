package com.zennotec.cp.app.gui.basic;

/**
 * Mouse event in scene (or component) coordinates.
 */
public class KMouseEvent {

	public static final int MOUSE_PRESSED = 1;
	public static final int MOUSE_RELEASED = 2;
	public static final int MOUSE_DRAGGED = 3;

	public Object source;
	public int type;
	public int x;
	public int y;

	public KMouseEvent(Object source, int type, int x, int y) {
		this.source = source;
		this.type = type;
		this.x = x;
		this.y = y;
	}

	/**
	 * Hands the event to a KMouseListener or, when dragged, a KMouseMotionListener.
	 */
	void deliver(Object listener) {
		if (type == MOUSE_PRESSED) {
			((KMouseListener) listener).mousePressed(this);
		} else if (type == MOUSE_RELEASED) {
			((KMouseListener) listener).mouseReleased(this);
		} else {
			((KMouseMotionListener) listener).mouseDragged(this);
		}
	}

	public String toString() {
		return "KMouseEvent[type=" + type + ",x=" + x + ",y=" + y + "]";
	}
}
