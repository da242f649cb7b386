package com.zennotec.cp.app.gui.basic;

/**
 * A clickable component that also tells whether a press at a point ends the screen cleaning lock.
 */
public interface ClickableExt extends Clickable {

	public boolean stopCleaningLock(int x, int y);
}
