/*
 * Imports a project file once into the configuration manager and then stops its own bundle. On
 * start a ServiceTracker watches for CPConfigManager services. When one appears, handleRegistered
 * waits up to about six seconds for a CP-EIB CPConfigurable and then passes the project file named
 * by a system property to importCPConfig. It then schedules a timer that stops this bundle one
 * second later. The work runs on the thread that delivers the tracker callback, which can be
 * start() itself when the manager is already registered before tracker.open().
 */
package com.zennotec.cp.sys.icp.impl;

import com.zennotec.cp.sys.config.CPConfigManager;
import com.zennotec.cp.sys.config.CPConfigurable;
import com.zalnoren.util.ref.TimerRef;
import com.zalnoren.util.timer.TimerListener;

import java.io.File;
import java.io.FileInputStream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class Activator implements BundleActivator, ServiceTrackerCustomizer {

    /**
     * LDAP filter matching services registered under the CPConfigManager class name; the tracker
     * in start() uses it.
     */
    public static final String SERVICES_FILTER = "(objectClass="+CPConfigManager.class.getName()+")";

    public static final String PROJECT_FILE_PROP = "bje.cp.icp.file";
    /**
     * Used when the property is unset; being relative, it resolves against the JVM's working
     * directory.
     */
    public static final String DEFAULT_PROJECT_FILE = "../../../bundles/cp/project.cp";

    /**
     * Read once at class load; true only when the system property is set to "true".
     */
    public static boolean DEBUG = Boolean.getBoolean("bje.cp.icp.debug");

    private ServiceTracker tracker;
    private BundleContext bc = null;
    
    @Override
    public void start(BundleContext bc) throws Exception {
        // Kept because the tracker callbacks, the service lookups and the stop timer all need the
        // context after start() returns.
        this.bc = bc;
        try {
            tracker = new ServiceTracker(bc, bc.createFilter(SERVICES_FILTER), this);
            tracker.open();
        } catch(Exception ex) {
            // Failures are printed and swallowed, so the bundle still starts, just without
            // tracking or import.
            ex.printStackTrace();
        }
    }

    @Override
    public void stop(BundleContext bc) throws Exception {
        if(DEBUG) System.out.println("STOP ICP BUNDLE");
        if(tracker!=null) {
            tracker.close();
            tracker = null;
        }
    }

    @Override
    public Object addingService(ServiceReference ref) {
        Object service = bc.getService(ref);
        if(service instanceof CPConfigManager) {
            handleRegistered( (CPConfigManager)service);
        }
        // Returning null tells the ServiceTracker not to track this reference, so modifiedService
        // and removedService are never called for it.
        return null;
    }

    @Override
    public void modifiedService(ServiceReference sr, Object o) {
        //do nothing
    }

    @Override
    public void removedService(ServiceReference sr, Object o) {
        //do nothing
    }

    private void handleRegistered(CPConfigManager cpConfigManager) {
        //Wait for the CP-EIB CPConfigurable to register, up to three attempts
        CPConfigurable CPEIBConfigurable = null;
        // Three lookups with a 2000 ms sleep after each miss, including the last, so the worst
        // case waits about 6 s before giving up.
        for(int i=0; i<3; i++) {
            CPEIBConfigurable = getCPEibConfigurable();
            if(CPEIBConfigurable!=null) break;
            try {
                Thread.sleep(2000);
            } catch(Exception e) {
            }
        }
        // A missing CPConfigurable only delays the import; it still runs below.
        if(CPEIBConfigurable==null) {
            System.out.println("CP-EIB CPConfigurable not registered in time. Skip it!");
        }

        //Initial import
        zipImport(cpConfigManager);

        //Now stop ourselves:
        TimerRef.notifyAfter(
            new TimerListener() {
		@Override
                public void timer(int sysTimeType) {
                    if(DEBUG) System.out.println("ICP bundle stopping... ");
		    try {
                        // Stopping the bundle calls stop() on this activator, which closes the
                        // tracker.
                        bc.getBundle().stop();
                        if(DEBUG) System.out.println("ICP stopped.");
		    }
                    catch(BundleException e) {
                        System.out.println("Cannot stop ICP bundle");
                        e.printStackTrace();
                    }
                }
            }, 1000L, 0);
	
    }

    /**
     * Starts only the first bundle whose symbolic name matches; a failed start still counts as
     * found, so the not-found message is printed only when no bundle has that name.
     */
    private void startShellGUIBundle() {
        String name = "com.zennotec.cp.gui9.shell";
        boolean found = false;
        Bundle[] bundles = bc.getBundles();
        for(int i=0; i<bundles.length; i++) {
            if(name.equals(bundles[i].getSymbolicName())) {
                try {
                    bundles[i].start();
                }
                catch(Exception e) {
                    System.out.println("=======================================================");
                    System.out.println("FAILED to start Shell GUI bundle");
                    e.printStackTrace();
                    System.out.println("=======================================================");
                }
                found = true;
                break;
            }
        }
        if( ! found) {
            System.out.println("=======================================================");
            System.out.println("Shell GUI bundle not found: " + name);
            System.out.println("=======================================================");            
        }
    }

    private void zipImport(CPConfigManager cpConfigManager) {
        // The system property wins; otherwise the default relative path is used.
        String fileName = System.getProperty(PROJECT_FILE_PROP, DEFAULT_PROJECT_FILE);
        File f = new File(fileName);
        // When the file is absent, importCPConfig is never called and no stream is opened.
        if(! f.exists()) {
            System.out.println("=======================================================");
            System.out.println("           Cannot import project from : "+f.getAbsolutePath());
            System.out.println("           File does not exist!" );
            System.out.println("=======================================================");            
            return;
        }
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fileName);
            System.out.println("=======================================================");
            System.out.println("           STARTING inital project import from : "+f.getAbsolutePath());
            System.out.println("=======================================================");
            int status = cpConfigManager.importCPConfig(fin);
            // Status 0 is treated as success; any other value is printed as the failure code.
            if(status==0) {
                System.out.println("=======================================================");
                System.out.println("           FINISHED inital project import from : "+f.getAbsolutePath());
                System.out.println("=======================================================");
           }
            else {
                System.out.println("=======================================================");
                System.out.println("           FAILED inital project import from : "+f.getAbsolutePath()+". STATUS CODE:"+status);
                System.out.println("=======================================================");
           }
        }
        catch(Throwable t) {
           System.out.println("=======================================================");
           System.out.println("FAILED inital project import from : "+f.getAbsolutePath());
           t.printStackTrace();
           System.out.println("=======================================================");
        }
        finally {
            // Runs on every path once the stream was opened; errors from close are ignored.
            if(fin!=null) {
                try{
                fin.close();
                } catch(Exception e) {

                }
            }
        }
    }

    private CPConfigurable getCPEibConfigurable() {
        try {
            String objClass = CPConfigurable.class.getName();
            // Matches only services whose appType property equals CP-EIB; an empty or null result
            // gives null to the caller.
            ServiceReference[] refs = bc.getServiceReferences(objClass, "(appType=CP-EIB)");
            if(refs==null || refs.length==0) return null;
            // When several services match, the first entry of the returned array is used.
            return (CPConfigurable) bc.getService(refs[0]);
        }
        catch(Exception e) {
            System.out.println("Failed to get CPConfigurable service with appType=CP-EIB");
            return null;
        }
    }
}
