package com.zennotec.cp.impl.gui.scenes;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import org.osgi.framework.BundleContext;

/**
 * This class wraps the generic Zalnoren managed log resource to pick up bundle
 * programmatically-set properties that let the log know whether it should print
 * in the App Console or not for this particular bundle.
 * 
 */
class Logger {
	/** standard header for lines printed out of this bundle */
	public static final String HEADER = "Scene Editor GUI";

	public static final String LOG_PID = "bje.cp.gui.scenes.debug";

	/** default level for logger, or at least, default level for print */
	public static final int DEFAULT_LEVEL = 2;

	/** hash for mapping log types with strings */
	private HashIntObjNS mapping = new HashIntObjNS(3);

	/** the managed log initialized by this object */
	private static ManagedLog log;

	/**
	 * The log is static, so each new Logger replaces the log used by every static method. A Logger
	 * must be built before debug or error is called.
	 */
	public Logger(BundleContext context) {
		mapping.put(0, "DEBUG");
		mapping.put(1, "PRINT_ON_CONSOLE");
		// The mapping must include DEFAULT_LEVEL, since every debug and error call logs at that
		// level.
		mapping.put(DEFAULT_LEVEL, "DEFAULT_LEVEL");

		log = new ManagedLog(context, mapping, LOG_PID, null);
	}

	/**
	 * Is debugging on?
	 * 
	 * @return true if debugging on, false otherwise
	 */
	public static boolean isDebugOn() {
		// This returns false before construction and after close(), so callers can guard debug()
		// with it.
		return (log != null && log.getLevel(DEFAULT_LEVEL));
	}

	/**
	 * Prints out a point of debug information.
	 * 
	 * @param msg
	 *            the message to print out
	 */
	public static void debug(String msg) {
		log.logDebug(HEADER, DEFAULT_LEVEL, msg, null);
	}

	/**
	 * Prints out an error message.
	 * 
	 * @param msg
	 *            the message to print out
	 */
	public static void error(String msg) {
		System.out.println(">>>>> log: " + log);
		log.logError(HEADER, DEFAULT_LEVEL, msg, null);
	}

	/**
	 * Prints out an error message.
	 * 
	 * @param msg
	 *            the message to print out
	 */
	public static void error(String msg, Throwable t) {
		System.out.println(">>>>> log: " + log);
		log.logError(HEADER, DEFAULT_LEVEL, msg, t);
	}

	/**
	 * Closes this logger.
	 */
	public void close() {
		// A second close() finds log null and skips closing it again.
		if (log != null) {
			log.close();
		}
		// Clearing the static log turns isDebugOn off for every caller.
		log = null;
		mapping = null;
	}
}
