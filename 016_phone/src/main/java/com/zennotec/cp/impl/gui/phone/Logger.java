/*
 * Wraps one ManagedLog, registered under LOG_PID with three level names keyed 0 to 2, behind
 * static methods that all write at level 2 with the "DESGUI" header. The log field is static, so
 * the most recently constructed Logger supplies the log for every static call until close clears
 * it.
 */
package com.zennotec.cp.impl.gui.phone;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import org.osgi.framework.BundleContext;

public class Logger {
    public static final String HEADER = "DESGUI";

    public static final String LOG_PID = "bje.cp.gui.phone.debug";
    public static final int DEFAULT_LEVEL = 2;

    private HashIntObjNS mapping = new HashIntObjNS(3);

    private static ManagedLog log;

    public Logger(BundleContext bc) {
        mapping.put(0, "DEBUG");
        mapping.put(1, "PRINT_ON_CONSOLE");
        mapping.put(DEFAULT_LEVEL, "DEFAULT_LEVEL");
        log = new ManagedLog(bc, mapping, LOG_PID, null);
    }

    public static boolean isDebugOn() {
        // Reports whether level 2 is on; false before construction or after close.
        if (log != null) {
            return log.getLevel(DEFAULT_LEVEL);
        }
        return false;
    }

    public static void debug(String msg) {
        log.logDebug(HEADER, DEFAULT_LEVEL, msg, null);
    }

    public static void error(final String msg) {
        log.logError(HEADER, DEFAULT_LEVEL, msg, null);
    }

    public static void error(final String msg, final Throwable t) {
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
