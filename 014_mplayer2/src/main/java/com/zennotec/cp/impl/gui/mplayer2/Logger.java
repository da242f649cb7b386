/*
 * Wraps a ManagedLog opened with the bundle context under a fixed id, with names given to levels
 * 0, 1 and 2. The log is kept in a static field, so the static debug and error methods write
 * through the log of the most recently built Logger, and close ends it for every caller.
 */
package com.zennotec.cp.impl.gui.mplayer2;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import org.osgi.framework.BundleContext;

public class Logger {

    public final static String HEADER = "MPlayer";
    public final static String LOG_PID =
	"bje.cp.gui.media.debug";
    public final static int DEFAULT_LEVEL = 2;
    
    private HashIntObjNS mapping;
    private static ManagedLog log;

    public Logger(BundleContext bc) {
	mapping = new HashIntObjNS(3);
	mapping.put(0, "DEBUG");
	mapping.put(1, "PRINT_ON_CONSOLE");
	mapping.put(DEFAULT_LEVEL, "DEFAULT_LEVEL");

	log = new ManagedLog(bc, mapping, LOG_PID, null);
    }
    
    /**
     * False before any Logger is built and after close; otherwise it reports whether level 2
     * (DEFAULT_LEVEL) is enabled.
     */
    public static boolean isDebugOn() {
	if (log != null) {
	    return log.getLevel(DEFAULT_LEVEL);
	}
	return false;
    }
    
    public static void debug(String msg) {
	log.logDebug(HEADER, DEFAULT_LEVEL, msg, null);
    }
    
    public static void error(String msg) {
	log.logError(HEADER, DEFAULT_LEVEL, msg, null);
    }
    
    public static void error(String msg, Throwable t) {
	log.logError(HEADER, DEFAULT_LEVEL, msg, t);
    }

    public void close() {
	if (log != null) {
	    log.close();
	}
	log = null;
	mapping = null;
    }

}
