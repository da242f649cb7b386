/*
 * Wraps a ManagedLog under the header "RTC-GUI". The constructor maps level numbers to names and
 * stores the log in a static field, and the static methods then write through it. The write
 * methods use log without a null check, so they need a Logger constructed and not yet closed.
 * isDebugOn and isOn just return false without one.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import org.osgi.framework.BundleContext;

class Logger {
    public static final String HEADER 				= "RTC-GUI";	//$NON-NLS-$
    public static final String LOG_PID 				= "bje.cp.gui.rtc2.debug";//$NON-NLS-$
    public static final int DEFAULT_LEVEL			= 2;
    public static final int DEF2_LEVEL				= 3;
    private HashIntObjNS mapping;
    private static ManagedLog log;
    
    public Logger(BundleContext bc) {
    	// Level-number-to-name table that ManagedLog uses for the "bje.cp.gui.rtc2.debug" log.
    	mapping = new HashIntObjNS(3);
    	mapping.put(0, "DEBUG");		//$NON-NLS-$
        mapping.put(1, "PRINT_ON_CONSOLE");		//$NON-NLS-$
        mapping.put(DEFAULT_LEVEL, "DEFAULT_LEVEL" );		//$NON-NLS-$
        mapping.put(DEF2_LEVEL, "DEF2_LEVEL" );		//$NON-NLS-$
        // Static, so each construction replaces the log that every static method shares.
        log = new ManagedLog(bc, mapping, LOG_PID, null);
    }
    
    public static boolean isDebugOn(){
    	if (log!=null)
    		return log.getLevel(DEFAULT_LEVEL);
    	
    	return false;
    }
    
    public static boolean isOn(){
    	if (log!=null)
    		return log.getLevel(DEF2_LEVEL);
    	
    	return false;
    }

	public static void debug(String msg){
        Logger.log.logDebug(HEADER, DEFAULT_LEVEL, msg, null);
    }

    /**
     * Prefixes the device id and logs at level 3; for example devid 5 and "x" give "RTC-5: x".
     */
    public static void debug(String msg, int devid){
        Logger.log.logDebug(HEADER, DEF2_LEVEL, "RTC-" + devid + ": " + msg, null);
    }
    
    public static void info(String msg){
        // Written twice, as debug and as info, both at level 2.
        Logger.log.logDebug(HEADER, DEFAULT_LEVEL, msg, null);
        Logger.log.logInfo(HEADER, DEFAULT_LEVEL, msg);
    }
    
    public static void error(String msg){
        Logger.log.logError(HEADER, DEFAULT_LEVEL, msg, null);
    }
    
    public static void error(String msg, Throwable t){
        Logger.log.logError(HEADER, DEFAULT_LEVEL, msg, t);
    }
    
    public void close(){
        
    	if (log!=null)
    		log.close();
        
        // Nulls the shared static log, after which isDebugOn and isOn report false.
        log=null;
        mapping = null;
    }
}
