/*
 * Routes RTC log output through a ZalnoRen ManagedLog once an instance has been constructed with
 * the bundle context, and to the console before that or after close. The static log field is
 * shared by all the static methods, so constructing a second Logger replaces it, and close on any
 * instance disables it for every caller.
 */
package com.zennotec.cp.app.rtc2.impl;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import org.osgi.framework.BundleContext;

/**
 * Logger class for the RTC bundle.
 * Uses the ManagedLog component from ZalnoRen.
 */
public class Logger {

	public static final String HEADER = "RTC"; // log prefix

	public static final String LOG_PID = "bje.cp.rtc2.debug"; // pid of the managed log, also read as system property

	/**
	 * True only when the system property named by LOG_PID is set to true, as read by
	 * Boolean.getBoolean.
	 */
	public static final boolean log_console=Boolean.getBoolean(LOG_PID);

	/**
	 * Logging level for core package
	 */
	public static final int CORE_LEVEL = 2;
	/**
	 * Logging level for lib package
	 */
	public static final int LIB_LEVEL = 3;
	/**
	 * Logging level for gui package
	 */
	public static final int GUI_LEVEL = 4;
	
	private HashIntObjNS mapping = new HashIntObjNS(3);
	
	private static ManagedLog log;
	
	public Logger(BundleContext bc) {
		// Names each level number for the ManagedLog; levels 0 and 1 have names but no constant
		// here.
		this.mapping.put(0, "DEBUG");
		this.mapping.put(1, "PRINT_ON_CONSOLE");
		this.mapping.put(CORE_LEVEL, "CORE_LEVEL");
		this.mapping.put(LIB_LEVEL, "LIB_LEVEL");
		this.mapping.put(GUI_LEVEL, "GUI_LEVEL");
		log = new ManagedLog(bc, this.mapping, LOG_PID, null);
	}
	
	/**
	 * Returns false until the constructor has run, so debug calls guarded by this check are
	 * skipped rather than printed.
	 */
	public static boolean isDebugOn(int level) {
		if (log != null) return log.getLevel(level);
		return false;
	}
	
	public static void debug(int level, String message) {
		if (log != null) log.logDebug(HEADER, level, message, null);
		else System.out.println("["+HEADER+":DBG] "+message);
	}

	public static void debug(int level, String message, int id) {
		if (log != null)
			log.logDebug(HEADER, level, "RTC-"+id+": "+message, null);
		else System.out.println("["+HEADER+":DBG] RTC-"+id+": "+message);
	}

	public static void info(int level, String message) {
		if(log != null) log.logInfo(HEADER, level, message);
		else System.out.println("["+HEADER+":INF] "+message);
	}

	public static void error(int level, String message) {
		if(log != null) log.logError(HEADER, level, message, null);
		else System.err.println("["+HEADER+":ERR] "+message);
	}

	public static void error(int level, String message, Throwable ex) {
		if (log != null) log.logError(HEADER, level, message, ex);
		else {
			System.err.println("["+HEADER+":ERR] "+message);
			ex.printStackTrace();
		}
	}

	public void close() {
		if (log != null) log.close();
		log = null;
		this.mapping = null;
	}
}
