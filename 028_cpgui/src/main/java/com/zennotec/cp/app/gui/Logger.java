package com.zennotec.cp.app.gui;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import org.osgi.framework.BundleContext;

/**
 * Logger of the GUI toolkit. The bundle activator opens it; before that (or without a
 * framework) the static methods log through a log without owner.
 */
public class Logger {
	/**Header string*/
	public final static String HEADER = "GUI";
	/**The pid of the logger for dynamic config purposes*/
	public final static String LOG_PID = "bje.cp.app.gui.debug";

	/**Default level used  by default calls on the logger*/
	public final static int DEFAULT_LEVEL = 2;

	/**the mapping of the nice names for the levels*/
	private HashIntObjNS mapping = new HashIntObjNS(3);

	/**The managed log instance used for debugging purposes*/
	private static ManagedLog log;

	public Logger(BundleContext bc) {
		mapping.put(0, "DEBUG");
		mapping.put(1, "PRINT_ON_CONSOLE");
		mapping.put(DEFAULT_LEVEL, "DEFAULT_LEVEL");

		log = new ManagedLog(bc, mapping, LOG_PID, null);
	}

	private static synchronized ManagedLog getLog() {
		if (log == null) {
			new Logger(null);
		}
		return log;
	}

	/**
	 * @return true is debug is on, else false
	 */
	public static boolean isDebugOn() {
		return getLog().getLevel(DEFAULT_LEVEL);
	}

	public static void debug(String msg) {
		getLog().logDebug(HEADER, DEFAULT_LEVEL, msg, null);
	}

	public static void error(String msg) {
		getLog().logError(HEADER, DEFAULT_LEVEL, msg, null);
	}

	public static void error(String msg, Throwable t) {
		getLog().logError(HEADER, DEFAULT_LEVEL, msg, t);
	}

	/**
	 * The public close method, used in the bundle activator
	 */
	public void close() {
		synchronized (Logger.class) {
			if (log != null) {
				log.close();
			}
			log = null;
		}
		mapping = null;
	}

}
