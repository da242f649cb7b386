package com.zennotec.cp.app.gui.basic;

/**
 * A component that tells whether a press at a point gives the click tick.
 */
public interface Clickable {

	public boolean playTickAt(int x, int y);
}
