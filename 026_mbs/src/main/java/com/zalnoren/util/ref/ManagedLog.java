package com.zalnoren.util.ref;

import java.util.StringTokenizer;

import com.zalnoren.util.common.PropertyUtils;
import com.zalnoren.util.hash.HashIntObjNS;

import org.osgi.framework.BundleContext;

/**
 * A log whose levels are switched on by name: the property named by the pid holds
 * <code>true</code> (every level) or a list of level names or numbers. The levels named
 * <code>DEBUG</code> and <code>PRINT_ON_CONSOLE</code> also turn on debug records and printing.
 */
public class ManagedLog extends Log {

	private final HashIntObjNS levels;
	private final HashIntObjNS on = new HashIntObjNS(5);

	/**
	 * @param levels the level names by level number
	 * @param pid the property that switches levels on
	 * @param defaults the levels switched on when the property is not set, or null
	 */
	public ManagedLog(BundleContext bc, HashIntObjNS levels, String pid, String defaults) {
		super(bc);
		this.levels = levels;
		String value = PropertyUtils.getProperty(bc, pid, defaults);
		boolean all = "true".equalsIgnoreCase(value);
		for (int i = 0; i < levels.keys.length; i++) {
			Object name = levels.values[i];
			if (name != null && (all || named(value, (String) name, levels.keys[i]))) {
				on.put(levels.keys[i], name);
			}
		}
		if (getLevel("DEBUG")) {
			setDebug(true);
		}
		if (getLevel("PRINT_ON_CONSOLE")) {
			setPrintOnConsole(true);
		}
	}

	public boolean getLevel(int level) {
		return on.get(level) != null;
	}

	public void logDebug(String header, int level, String msg, Throwable t) {
		if (getLevel(level)) {
			debug("[" + header + "] " + msg, t);
		}
	}

	public void logInfo(String header, int level, String msg) {
		if (getLevel(level)) {
			info("[" + header + "] " + msg);
		}
	}

	public void logError(String header, int level, String msg, Throwable t) {
		error("[" + header + "] " + msg, t);
	}

	private boolean getLevel(String name) {
		for (int i = 0; i < levels.keys.length; i++) {
			if (name.equals(levels.values[i])) {
				return getLevel(levels.keys[i]);
			}
		}
		return false;
	}

	private static boolean named(String value, String name, int level) {
		for (StringTokenizer st = new StringTokenizer(value == null ? "" : value, ", "); st.hasMoreTokens();) {
			String token = st.nextToken();
			if (token.equalsIgnoreCase(name) || token.equals(String.valueOf(level))) {
				return true;
			}
		}
		return false;
	}
}
