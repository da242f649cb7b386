package com.zalnoren.util.ref;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import com.zalnoren.util.common.PropertyUtils;

import org.osgi.framework.BundleContext;

/**
 * Leveled log of one bundle. Levels follow the OSGi log service: 1 error, 2 warning, 3 info,
 * 4 debug. A record is kept in <code>&lt;mbs.storage.root&gt;/mbs.log</code> when its level is at
 * most the log level, and printed on the console when it is at most the print level; both start
 * from the properties <code>mbs.log.level</code> (default 3) and <code>mbs.log.printLevel</code>
 * (default 2).
 */
public class Log {

	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;

	private static final String[] NAMES = {"FAULT", "ERROR", "WARNING", "INFO", "DEBUG"};

	private final String prefix;
	private final File file;
	private final int defaultLogLevel;
	private final int defaultPrintLevel;
	private int logLevel;
	private int printLevel;
	private boolean closed;

	public Log(BundleContext bc) {
		this(bc, false);
	}

	/**
	 * @param bc the bundle's context, or null for a log without owner
	 * @param debug true to start with debug records kept and printed
	 */
	public Log(BundleContext bc, boolean debug) {
		prefix = bc == null ? "mbs" : bc.getBundle().getSymbolicName();
		file = new File(PropertyUtils.getProperty(bc, "mbs.storage.root", "storage"), "mbs.log");
		defaultLogLevel = Integer.parseInt(PropertyUtils.getProperty(bc, "mbs.log.level", "3").trim());
		defaultPrintLevel = Integer.parseInt(PropertyUtils.getProperty(bc, "mbs.log.printLevel", "2").trim());
		logLevel = defaultLogLevel;
		printLevel = defaultPrintLevel;
		if (debug) {
			setDebug(true);
			setPrintOnConsole(true);
		}
	}

	/**
	 * @return true when a security manager is installed, so privileged actions are needed
	 */
	public static boolean security() {
		return System.getSecurityManager() != null;
	}

	public void info(String msg) {
		log(INFO, msg, null);
	}

	public void debug(String msg, Throwable t) {
		log(DEBUG, msg, t);
	}

	public void warning(String msg, Throwable t) {
		log(WARNING, msg, t);
	}

	public void error(String msg, Throwable t) {
		log(ERROR, msg, t);
	}

	/**
	 * Logs a fault: always kept and printed.
	 */
	public void fault(int code, String msg, Throwable t) {
		log(0, "(" + code + ") " + msg, t);
	}

	/**
	 * Logs a time measurement: always printed.
	 */
	public void measure(String msg) {
		log(0, "[MEASURE] " + msg, null);
	}

	public boolean getDebug() {
		return logLevel >= DEBUG;
	}

	public void setDebug(boolean debug) {
		logLevel = debug ? DEBUG : defaultLogLevel;
	}

	public void setPrintOnConsole(boolean print) {
		printLevel = print ? DEBUG : defaultPrintLevel;
	}

	public void setLogLevel(int level) {
		logLevel = level;
	}

	public void setPrintLevel(int level) {
		printLevel = level;
	}

	public void close() {
		closed = true;
	}

	private void log(int level, String msg, Throwable t) {
		if (closed) {
			return;
		}
		String line = "[" + prefix + "] " + NAMES[level] + ": " + msg + (t != null ? " (" + t + ")" : "");
		if (level <= logLevel) {
			synchronized (Log.class) {
				try {
					file.getParentFile().mkdirs();
					Writer out = new FileWriter(file, true);
					out.write(new Date() + " " + line + "\n");
					out.close();
				} catch (IOException e) {
				}
			}
		}
		if (level <= printLevel) {
			System.out.println(line);
			if (t != null) {
				t.printStackTrace(System.out);
			}
		}
	}
}
