package com.zennotec.cp.impl.app.cscreens;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import org.osgi.framework.BundleContext;

/**
 * Logger implementation for the CS App!  Please
 * use this when logging :)
 */
public class Logger {
    /**Header string*/
    public final static String HEADER = "ControlScreen";
    /**The pid of the logger for dynamic config purposes*/
    public final static String LOG_PID = "bje.cp.app.cs.debug";
    
    /**Default level used  by default calls on the logger*/
    public final static int DEFAULT_LEVEL = 2;
    
    /**the mapping of the nice nmes to for the tasks*/
    private HashIntObjNS mapping = new HashIntObjNS(3);
    
    /**The managed log instance used for debugging purposes*/
    private static ManagedLog log;
    
    /**
     * Each construction replaces the shared static log, so the latest Logger backs all static
     * methods. Levels 0, 1 and 2 are mapped to names for configuration under LOG_PID.
     */
    public Logger(BundleContext bc) {
        mapping.put(0, "DEBUG");
        mapping.put(1, "PRINT_ON_CONSOLE");
        mapping.put(DEFAULT_LEVEL, "DEFAULT_LEVEL");
        
        log = new ManagedLog(bc, mapping, LOG_PID, null);
    }
    
    /**
     * This method tells whether the debug is on and
     * allows you to conditionally perform some actions.
     * @return true is debug is on, else false
     */
    public static boolean isDebugOn() {
        // Returns false before any Logger exists or after close.
        if(log != null) {
            return log.getLevel(DEFAULT_LEVEL);
        }
        
        return false;
    }
    
    /**
     * Leveled debug log method with a default level
     * @param msg the message to be logged
     */
    public static void debug(String msg) {
        // Unlike isDebugOn, debug and error require an open Logger: they dereference log without a
        // null check.
        log.logDebug(HEADER, DEFAULT_LEVEL, msg, null);
    }
    
    /**
     * Leveled error/warning log method with a default level
     * @param msg the message to be logged
     */
    public static void error(String msg) {
        log.logError(HEADER, DEFAULT_LEVEL, msg, null);
    }

    /**
     * Leveled error/warning log method with a default level
     * @param msg the message to be logged
     * @param t the throwable object whose message is to be shown
     */
    public static void error(String msg, Throwable t) {
        log.logError(HEADER, DEFAULT_LEVEL, msg, t);
    }

    /**
     * The public close method, used in the bundle activators
     */
    public void close() {
        // Clears the shared log for every caller of the static methods, not just this instance.
        if(log != null) {
            log.close();
        }
        log = null;
        mapping = null;
    }

}
