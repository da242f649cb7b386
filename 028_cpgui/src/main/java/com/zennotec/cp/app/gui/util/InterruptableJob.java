package com.zennotec.cp.app.gui.util;

/**
 * A long job run off the Qt thread; <code>interrupt</code> asks a running job to stop.
 */
public interface InterruptableJob extends Runnable {

	public void run();

	public void interrupt();
}
