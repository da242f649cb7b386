/*
 * Static logging front for the bundle, backed by one ManagedLog. The constructor builds the
 * level-name map and replaces the shared log. debug writes only when level DEFAULT_LEVEL is on,
 * and close releases the log.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import org.osgi.framework.BundleContext;

class Logger {
	public static final String HEADER = "ImageMessaging GUI"; //$NON-NLS-1$

	public static final String LOG_PID = "bje.cp.gui.imagememo.debug"; //$NON-NLS-1$

	public static final int DEFAULT_LEVEL = 2;

	/**
	 * Maps level numbers 0 to 2 to names for ManagedLog.
	 */
	private HashIntObjNS mapping = new HashIntObjNS(3);

	/**
	 * Static, so every method shares whichever log the latest constructor created.
	 */
	private static ManagedLog log;

	public Logger(BundleContext bc) {
		final String DEBUG = "DEBUG"; //$NON-NLS-1$
		final String PRINT_ON_CONSOLE = "PRINT_ON_CONSOLE"; //$NON-NLS-1$

		mapping.put(0, DEBUG);
		mapping.put(1, PRINT_ON_CONSOLE);
		mapping.put(DEFAULT_LEVEL, "DEFAULT_LEVEL"); //$NON-NLS-1$

		log = new ManagedLog(bc, mapping, LOG_PID, null);
	}

	public static boolean isDebugOn() {
		if (log != null) {
			return log.getLevel(DEFAULT_LEVEL);
		}
		// Also false before any Logger is constructed or after close.
		return false;
	}

	public static void debug(String msg) {
		if (isDebugOn()) {
			log.logDebug(HEADER, DEFAULT_LEVEL, msg, null);
		}
	}

	public static void error(String msg) {
		log.logError(HEADER, DEFAULT_LEVEL, msg, null);
	}

	public static void error(String msg, Throwable t) {
		// A null message is logged as an empty string.
		log.logError(HEADER, DEFAULT_LEVEL, msg == null? "": msg/*$NON-NLS-1$*/, t);
	}

	public void close() {
		if (log != null) {
			log.close();
		}
		// After this, isDebugOn returns false and debug logs nothing.
		log = null;
		mapping = null;
	}
}
