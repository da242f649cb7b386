/*
 * Keeps one ManagedLog in a static field, so once an instance has been built with a BundleContext
 * the static debug and error methods can be called from anywhere. Building another instance
 * replaces the shared log, and close() releases it and sets it to null.
 */
package com.zennotec.cp.impl.gui.cscreens;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import org.osgi.framework.BundleContext;

public class Logger {
  public static final String HEADER = "ControlScreen";
  public static final String LOG_PID = "bje.cp.gui.cs.debug";
  public static final int DEFAULT_LEVEL = 2;

  private HashIntObjNS mapping = new HashIntObjNS(3);
  private static ManagedLog log;

  public Logger(BundleContext bc) {
    mapping.put(0, "DEBUG");
    mapping.put(1, "PRINT_ON_CONSOLE");
    mapping.put(DEFAULT_LEVEL, "DEFAULT_LEVEL");

    log = new ManagedLog(bc, mapping, "bje.cp.gui.cs.debug", null);
  }

  public static boolean isDebugOn() {
    if (log != null) {
      // Level 2 is the entry registered as DEFAULT_LEVEL in the mapping, and debug and error log
      // at that same level.
      return log.getLevel(2);
    }
    return false;
  }

  public static void debug(String msg) {
    log.logDebug("ControlScreen", 2, msg, null);
  }

  public static void error(String msg) {
    log.logError("ControlScreen", 2, msg, null);
  }

  public static void error(String msg, Throwable t) {
    log.logError("ControlScreen", 2, msg, t);
  }

  public void close() {
    if (log != null) {
      log.close();
    }
    // isDebugOn reports false once the log is null.
    log = null;
    mapping = null;
  }
}
