/*
 * Serves as the factory for the welcome and control screen application services, and tracks the
 * ApplicationManager and DBManager services in static fields that those services reach through the
 * static getters. addingService stores a tracked service and removedService clears it again, so
 * getDB and getAppManager depend on which services are currently present. Callers pair each getDB
 * with an ungetDB on the same custom database. start creates the Logger, whose static log backs
 * the error calls here, and stop closes it.
 */
package com.zennotec.cp.impl.app.cscreens;

import com.zennotec.cp.app.appmodel.AbstractApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationManager;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.db.DBManager;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The Activator instance for the ControlScreens Application
 * Will act as factory for the application service instances and
 * also handle the configured application for the system.
 */
public class Activator extends AbstractApplicationFactory {
    private final static String CUSTOM_DB = "bje_floorplan";
    /**
     * Matches any service whose objectClass is either ApplicationManager or DBManager, so those
     * are the only references passed to addingService.
     */
    public final static String FILTER = "(|(objectClass=" + ApplicationManager.class.getName() + ")" + "(" + "objectClass" + '=' + DBManager.class.getName() + "))";
    
    /**
     * Static so that application services can read the managers without a reference to this
     * factory instance.
     */
    private static ApplicationManager appManager;
    private static DBManager dbManager;
    
    /**
     * Created on the first CP-WELCOME request and returned for every later one.
     */
    private CScreenApplicationService welcomeScreenApp;
    
    private Logger log;
    
    public void start(BundleContext bc) throws Exception {
        super.start(bc);
        log = new Logger(bc);
    }
    
    public void stop(BundleContext bc) throws Exception {
        super.stop(bc);
        if(log != null) {
            log.close();
            log = null;
        }
    }
    
    //return the app types that are supported
    public String[] getApplicationTypes() {
        return new String[] {"CP-WELCOME", "CP-CS"};
    }
    
    /**
     * CP-WELCOME gives 0; any other type, including CP-CS, gives 2.
     */
    public int getInstanceType(String applicationType) {
        if("CP-WELCOME".equals(applicationType)) {
            return 0;
        }
        return 2;
    }
    
    public int getConfigurationPriority(String applicationType) {
        return 60;
    }
    
    public ApplicationService createApplicationService(String applicationType,
                                                       int applicationInstanceId) {
        if("CP-WELCOME".equals(applicationType)) {
            // The requested instance id is ignored for the welcome type; the single instance
            // always uses -1.
            if(welcomeScreenApp == null) {
                welcomeScreenApp = new CScreenApplicationService("CP-WELCOME", -1, this);
            }
            return welcomeScreenApp;
        } else {
            return new CScreenApplicationService(applicationType, applicationInstanceId, this);
        }
    }
    
    public static DB getDB() {
        // Returns null when no DBManager is tracked; an IOException is logged and also gives null.
        if(dbManager == null) {
            return null;
        }
        
        DB result = null;
        
        try {
            result = dbManager.getCustomDB(CUSTOM_DB, ApplicationService.getDBRootFile(CUSTOM_DB));
        } catch(IOException ex) {
            Logger.error("Cannot load custom db: " + CUSTOM_DB,ex);
        }
        
        return result;
    }
    
    public static void ungetDB() {
        // Does nothing without a DBManager, which matches getDB returning null in that case.
        if(dbManager == null) {
            return;
        }
        try {
            dbManager.ungetCustomDB(CUSTOM_DB);
        } catch(IOException e) {
            Logger.error("IO error getting DB !",e);
        }
    }
    
    public static ApplicationManager getAppManager() {
        // Throws instead of returning null, so callers need not check the result.
        if(appManager == null) {
            throw new RuntimeException("App manager is null");
        }
        return appManager;
    }
    
    /**
     * The ApplicationManager and the DBManager are stored and returned as the tracked object;
     * any other service gives null.
     */
    public Object addingService(ServiceReference ref) {
        Object service = super.bc.getService(ref);
        if (service instanceof ApplicationManager) {
            appManager = (ApplicationManager)service;
            return service;
        }
        if(service instanceof DBManager) {
            dbManager = (DBManager)service;
            return service;
        }
        return null;
    }
    
    public void modifiedService(ServiceReference ref, Object service) {
    }
    
    public void removedService(ServiceReference ref, Object service) {
        // Clearing the static field makes later getDB calls return null, or getAppManager calls
        // throw, until the service is added again.
        if (service instanceof ApplicationManager) {
            appManager = null;
        } else if(service instanceof DBManager) {
            dbManager = null;
        }
    }
    
    public String getServicesFilter() {
        return FILTER;
    }

}
