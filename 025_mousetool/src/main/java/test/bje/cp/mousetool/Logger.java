package test.bje.cp.mousetool;

import java.util.Date;

public class Logger {
	/**
	 * Debug output is on only when the system property bje.tool.mouse.dump is exactly "true". It
	 * is read once, at class load.
	 */
	public static boolean debugOn = System.getProperty("bje.tool.mouse.dump", "false").equals("true");
	
	public static boolean isDebugOn() {
		return debugOn;
	}
	
	public static void debug(String level, String msg) {
		System.out.println("[mouse][" + level + "][" + Activator.dateFormmater.format(new Date()) + "] " + msg);
	}
	
	public static void error(String level, String msg) {
		error(level, msg, null);
	}
	
	public static void error(String level, String msg, Throwable t) {
		// Errors print regardless of the debug setting, with the stack trace when one is given.
		System.out.println("[ERROR][mouse][" + level + "][" + Activator.dateFormmater.format(new Date()) + "] " + msg);
		if(t != null)
			t.printStackTrace();
	}

}
