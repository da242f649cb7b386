package com.zennotec.cp.app.gui.util;

import com.zennotec.cp.app.gui.Logger;

/**
 * A runnable for the Qt thread: <code>run</code> calls <code>safeRun</code> and logs what it
 * throws, so a failing job does not break the event loop.
 */
public abstract class QTRunnable implements Runnable {

	public abstract void safeRun();

	public void run() {
		try {
			safeRun();
		} catch (Throwable t) {
			Logger.error("Exception in " + this, t);
		}
	}
}
