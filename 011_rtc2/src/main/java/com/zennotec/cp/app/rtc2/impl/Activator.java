/*
 * Bundle activator and application factory for the CP-RTC type: it creates an RTCControl per
 * requested instance and handles the Timer, SystemSettings and DBManager services matched by its
 * filter, keeping them in static fields for the rest of the package. When a DBManager arrives it
 * opens the custom database and keeps it until that service is removed. The static get, set and
 * delete helpers work on that database by path and log errors instead of throwing, so reads fall
 * back to the caller's default.
 */
package com.zennotec.cp.app.rtc2.impl;

import com.zennotec.cp.app.appmodel.AbstractApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.rtc2.RTCApplication;
import com.zennotec.cp.sys.settings.SystemSettings;
import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.db.DBManager;
import com.zalnoren.util.timer.Timer;

import java.io.IOException;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractApplicationFactory implements BundleActivator {

    private static final String FILTER;

    static {
        // Constants.OBJECTCLASS is "objectClass", so all three terms use the same key:
        // (|(objectClass=<DBManager>)(objectClass=<SystemSettings>)(objectClass=<Timer>)) with
        // fully qualified class names.
        FILTER = new StringBuffer().append("(|")
            .append("(objectClass=")
            .append(DBManager.class.getName())
            .append(")")
            .append("(")
            .append(Constants.OBJECTCLASS)
            .append("=")
            .append(SystemSettings.class.getName())
            .append(")")
            .append("(")
            .append(Constants.OBJECTCLASS)
            .append("=")
            .append(Timer.class.getName())
            .append("))").toString();
    }

    //The shared Timer
    static Timer timer;
    //The global for the Control Panel settings
    static SystemSettings sysSettings;

    /**
     * Opened in addingService and released in removedService; while it is null the helpers below
     * only log and return defaults.
     */
    private static DB rtcDB = null;
    private static DBManager dbManager = null;
    private Logger logger = null;
    private static final String CUSTOM_DB = "bje_rtc";
    /**
     * Kept static so code elsewhere in the package can reach the bundle context.
     */
    static BundleContext ctx;


    public void start (BundleContext bc) throws Exception {
        // ctx is assigned before super.start runs, so it is already set during that call.
        ctx = bc;
        super.start(bc);
        logger = new Logger(bc);
    }

    public void stop (BundleContext bc) throws Exception {
        super.stop(bc);
        logger.close();
        logger = null;
    }

    //******************************************************
    // Service Tracker
    //******************************************************
    public Object addingService(ServiceReference reference) {

        // The runtime type of the returned service decides which static field it fills.
        Object service = super.bc.getService(reference);
        if (service instanceof Timer)
            timer = (Timer) service;
        else if (service instanceof SystemSettings)
            sysSettings = (SystemSettings) service;
        else if (service instanceof DBManager) {
            dbManager = (DBManager) service;
            try {
                // On an IOException the failure is only logged and rtcDB keeps its previous value.
                rtcDB = dbManager.getCustomDB(CUSTOM_DB);
            } catch (IOException ex) {
                Logger.error(2, "Unable to load custom db:" + CUSTOM_DB, ex);
            }
        }
        return service;
    }

    public void modifiedService (ServiceReference sRef, Object service) {}

    public void removedService (ServiceReference sRef, Object service) {
        if (service instanceof Timer)
            timer = null;
        else if (service instanceof SystemSettings)
            sysSettings = null;
        else if (service instanceof DBManager) {
            try {
                // The database is handed back before both references are cleared; an IOException
                // is logged and the references are cleared anyway.
                dbManager.ungetCustomDB(rtcDB);
            } catch (IOException ex) {
                Logger.error(2, "Unable to unget custom db:" + CUSTOM_DB, ex);
            }
            dbManager = null;
            rtcDB = null;
        }
    }

    public String getServicesFilter() {
        return FILTER;
    }

    /**
     * Returns def when there is no database, no entry at path, or an IOException; for example,
     * with rtcDB null, getIntValue(p, 5) logs and returns 5. path needs at least two elements
     * because the log messages read path[0] and path[1].
     */
    static int getIntValue(final String[] path, final int def) {
        if (rtcDB != null) {
            try {
                if (!rtcDB.isPresent(path))
                    return def;
                return rtcDB.getIntValue(path);
            } catch (IOException ex) {
                Logger.error(2, "Unable to read value DB. path=" + path[0] + '/' + path[1], ex);
                return def;
            }
        } else {
            Logger.error(2, "Unable to read value DB. DB is NULL. path=" + path[0] + '/' + path[1], null);
            return def;
        }
    }

    /**
     * Same fallback rules as getIntValue, for double values.
     */
    static double getDoubleValue(final String[] path, final double def) {
        if (rtcDB != null) {
            try {
                if (!rtcDB.isPresent(path))
                    return def;
                return rtcDB.getDoubleValue(path);
            } catch (IOException ex) {
                Logger.error(2, "Unable to read value DB. path=" + path[0] + '/' + path[1], ex);
                return def;
            }
        } else {
            Logger.error(2, "Unable to read value DB. DB is NULL. path=" + path[0] + '/' + path[1], null);
            return def;
        }
    }

    /**
     * Best effort: with no database or on an IOException the value is dropped and only an error is
     * logged.
     */
    static void setValue(final String[] path, final int val) {
        if (rtcDB != null) {
            try {
                rtcDB.setValue(path, val);
            } catch (IOException ex) {
                Logger.error(2, "Unable to store value DB. path=" + path[0] + '/' + path[1] + ", value=" + val, ex);
            }
        } else {
            Logger.error(2, "Unable to store value DB. DB is NULL. path=" + path[0] + '/' + path[1] + ", value=" + val, null);
        }

    }

    static void setValue(final String[] path, final double val) {
        if (rtcDB != null) {
            try {
                rtcDB.setValue(path, val);
            } catch (IOException ex) {
                Logger.error(2, "Unable to store value DB. path=" + path[0] + '/' + path[1] + ", value=" + val, ex);
            }
        } else {
            Logger.error(2, "Unable to store value DB. DB is NULL. path=" + path[0] + '/' + path[1] + ", value=" + val, null);
        }

    }

    static void delete(String[] path) {
        if (rtcDB != null) {
            try {
                rtcDB.delete(path);
            } catch (IOException ex) {
                Logger.error(2, "Unable to delete DB. path=" + path[0] + '/' + path[1], ex);
            }
        } else {
            Logger.error(2, "Unable to delete DB. DB is NULL. path=" + path[0] + '/' + path[1], null);
        }
    }

    //******************************************************
    // ApplicationFactory methods
    //******************************************************

    public String[] getApplicationTypes() {
        return RTCApplication.TYPES;
    }

    public int getInstanceType(String applicationType) {
       return 2;
    }

    public ApplicationService createApplicationService(String applicationType, int instanceNumber) {
        // applicationType is not consulted; every call builds a new RTCControl.
        return new RTCControl(instanceNumber, this);
    }

}
