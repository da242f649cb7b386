package com.zennotec.cp.app.gui.util;

/**
 * The job of an access check: <code>safeRun</code> when access is granted,
 * <code>noAccess</code> when it is refused.
 */
public abstract class AccessControlRunnable extends QTRunnable {

	public abstract void noAccess();
}
