package com.zennotec.cp.app.gui;

import com.zennotec.cp.app.gui.util.AccessControlRunnable;

/**
 * The access level of the user at the panel. A function with a required level is allowed when
 * the current level is at least that level.
 */
public class AccessControl {

	private static int currentLevel;

	public static int getCurrentLevel() {
		return currentLevel;
	}

	/**
	 * Set by the shell when the user's level changes.
	 */
	public static void setCurrentLevel(int level) {
		currentLevel = level;
	}

	/**
	 * Runs <code>safeRun</code> of the runnable when the current level allows the required level,
	 * else its <code>noAccess</code>.
	 */
	public static void checkAccess(int level, AccessControlRunnable runnable) {
		if (currentLevel >= level) {
			runnable.run();
		} else {
			runnable.noAccess();
		}
	}
}
