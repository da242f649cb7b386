/*
 * Provides the control-screen GUI bundle's activator. It registers itself as the application GUI
 * factory and tracks the KShell and ThreadPoolManager services. It keeps the shared state that the
 * screens reach through static helpers: the bundle context, the current application context, the
 * tracked services, the application-listener registrations and the configuration-listener records.
 * start() must run before any static helper that uses the bundle context. createApplicationGUI()
 * sets the context that ControlScreen reads while it is being built. stop() undoes every
 * registration and record that was made through these helpers.
 */
package com.zennotec.cp.impl.gui.cscreens;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.appmodel.ConfigurationListener;
import com.zennotec.cp.app.cscreens.CScreensApp;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.app.guimodel.ApplicationListener;
import com.zennotec.cp.app.guimodel.KShell;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class Activator implements ApplicationGUIFactory, BundleActivator, ServiceTrackerCustomizer{
    /**
     * OSGi LDAP filter that matches a service registered under either class name:
     * "(|(objectClass=<KShell name>)(objectClass=<ThreadPoolManager name>))". The Class objects
     * are loaded on first use and cached in the static fields declared at the end of the class.
     * Those fields must keep no explicit initializer, because static initializers run in textual
     * order and an initializer there would reset the values set here.
     */
    private static final String APP_FILTER 
    = "(|(" 
    + Constants.OBJECTCLASS 
    + '=' + (Activator.kShellClass == null ? (kShellClass = loadClass("com.zennotec.cp.app.guimodel.KShell")) : Activator.kShellClass).getName() + ')' +
    '(' + Constants.OBJECTCLASS 
    + '=' + (Activator.threadPoolManagerClass == null ? (threadPoolManagerClass = loadClass("com.zalnoren.util.threadpool.ThreadPoolManager")) : Activator.threadPoolManagerClass).getName() + ')' +
    ')';
    
    private static BundleContext bc;
    private static ApplicationContext context;
    private static KShell shell;
    private static ThreadPoolManager threadPoolManager;
    /**
     * Maps a screen's application id to the ServiceRegistration of its ApplicationListener, so a
     * later add with the same id, a removal or stop() can unregister it. It is null before start()
     * and after stop().
     */
    private static HashMap controlFrameListenersCache;
    /**
     * ConfigurationListenerData records, one per addConfigurationListener call, so stop() can
     * detach every listener from its service. While it is null, nothing is recorded.
     */
    private static LinkedList configChangedListenersData;

    private ServiceRegistration appGUIFactoryReg;
    private Logger log;
    private ServiceTracker tracker;

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext bc) throws Exception {
        // The context must be stored before the tracker opens, because addingService() calls
        // bc.getService() through this static field as soon as matching services exist.
        Activator.bc = bc;
        log = new Logger(bc);
        controlFrameListenersCache = new HashMap(3, (float)0.9);
        configChangedListenersData = new LinkedList();
        // Registers this object under the ApplicationGUIFactory class name with no properties.
        appGUIFactoryReg = bc.registerService((applicationGUIFactoryClass == null ? (applicationGUIFactoryClass = loadClass("com.zennotec.cp.app.guimodel.ApplicationGUIFactory")) : applicationGUIFactoryClass).getName(), this, null);
        this.tracker = new ServiceTracker (bc, bc.createFilter (APP_FILTER), this);
        // Opening the tracker calls addingService() for matching services already registered, as
        // well as for later ones.
        this.tracker.open ();
    }

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext bc) throws Exception {
        // The factory is unregistered first, so no new GUI is created while the rest is torn down.
        if (appGUIFactoryReg != null) {
            appGUIFactoryReg.unregister();
            appGUIFactoryReg = null;
        }
        
        removeApplicationListeners();
        
        if (tracker != null) {
            // Closing the tracker calls removedService() for each tracked service, which clears
            // the shell and thread pool fields and releases the references.
            tracker.close();
            tracker = null;
        }
        
        // Drains the records from the head, detaching each listener from the service it was added
        // to. The list is then set to null, so later add calls detach nothing at stop and record
        // nothing.
        while ((configChangedListenersData != null) && configChangedListenersData.size() > 0) {
            ConfigurationListenerData data = (ConfigurationListenerData)configChangedListenersData.remove(0); 
            data.service.removeConfigurationListener(data.listener);
        }
        configChangedListenersData = null;

        if (log != null) {
            log.close();
            log = null;
        }
    }
    
    /**
     * Unregisters every cached ApplicationListener registration, then drops the cache. After this,
     * removeApplicationListener() returns at once.
     */
    private void removeApplicationListeners() {
        if (controlFrameListenersCache != null) {
            Collection values = controlFrameListenersCache.values();
            for (Iterator iterator = values.iterator(); iterator.hasNext(); )  {
                ServiceRegistration reg = (ServiceRegistration)iterator.next();
                reg.unregister();
            }
            controlFrameListenersCache.clear();
            controlFrameListenersCache = null;
        }
    }

    /**
     * Only these two types are produced by this factory.
     */
    public String[] getApplicationTypes() {
        return new String[] { ApplicationTypes.CP_WELCOME, ApplicationTypes.CP_CS };
    }

    public ApplicationGUI createCompactApplicationGUI(ApplicationService appService) {
        // The compact variant is not supported and always throws.
        throw new UnsupportedOperationException();
    }

    public ApplicationGUI createApplicationGUI(ApplicationContext appContext) {
        // The context has to be set before the ControlScreen is constructed, because its
        // constructor runs init(), which reads activation properties through getActivationProps().
        context = appContext;
        ControlScreen controlScreen = new ControlScreen(bc, appContext.getApplicationService());
        
        // This throws ClassCastException if the service is not a CScreensApp. The screen becomes
        // the app's GUI handler until ControlScreen.deactivate() clears it.
        CScreensApp cScreenApp = (CScreensApp) appContext.getApplicationService();
        cScreenApp.setGUIHandler(controlScreen);
                
        return controlScreen;
    }
    
    public ApplicationGUI createApplicationGUI(ApplicationContext appContext, int characterType) {
        // characterType is ignored, so this gives the same result as the single-argument form.
        return createApplicationGUI(appContext);
    }

    //---------------------------------------------------------------------------------------------------------------------------------------
    //Service Tracker Customizer Implementation
    //---------------------------------------------------------------------------------------------------------------------------------------

    public void applicationServiceCreated (ApplicationContext appCtx) {
        context = appCtx;
    }
    
    public void applicationServiceDeleting (ApplicationContext appCtx) {
        context = null;
    }

    /**
     * The tracked service is stored in the field for its kind; when several are added, the one
     * added most recently is kept. The service is returned so the tracker keeps tracking it and
     * passes it back to removedService().
     */
    public Object addingService (ServiceReference ref) {
        Object service = bc.getService (ref);
        if (service instanceof ThreadPoolManager)
            threadPoolManager = (ThreadPoolManager)service;
        else if (service instanceof KShell)
            shell = (KShell)service;
        
        return service;
    }

    public void modifiedService (ServiceReference ref, Object obj) {
    }

    /**
     * Clears the field matching the departing service's kind and releases the reference taken in
     * addingService().
     */
    public void removedService (ServiceReference ref, Object obj) {
        if (obj instanceof ThreadPoolManager)
            threadPoolManager = null;
        else if (obj instanceof KShell)
            shell = null;
        bc.ungetService (ref);
    }

    //---------------------------------------------------------------------------------------------------------------------------------------
    //Application Service methods
    //---------------------------------------------------------------------------------------------------------------------------------------

    public static boolean readLightStatus(CScreensApp screenApp, int roomID) {
        // With no app, the status reads as false, and dbGetCurrentFloor returns 0.
        if (screenApp != null)
            return screenApp.readLightStatus(roomID);
        return false;
    }

    public static boolean readWindowStatus(CScreensApp screenApp, int roomID) {
        if (screenApp != null)
            return screenApp.readWindowStatus(roomID);
        return false;
    }
    
    public static void dbSaveCurrentFloor(CScreensApp screenApp, int currentFloor) {
        if (screenApp != null)
            screenApp.dbSaveCurrentFloor(currentFloor);
    }
    
    public static int dbGetCurrentFloor(CScreensApp screenApp) {
        if (screenApp != null)
            return screenApp.dbGetCurrentFloor();
        return 0;
    }

    //---------------------------------------------------------------------------------------------------------------------------------------
    //Framework methods
    //---------------------------------------------------------------------------------------------------------------------------------------

    public static ApplicationService getApplicationService(String applicationType, int instanceId) {
        // This returns null whenever no application context is set, which is before the first GUI
        // is created or after applicationServiceDeleting().
        if (context != null) {
            return context.getApplicationService(applicationType, instanceId);
        } else {
            return null;
        }
    }

    public static ApplicationGUI getApplicationGUI (String applicationType, int instanceId, int type) {
        return getApplicationGUI(applicationType, instanceId, type, null);
    }

    public static Dictionary getActivationProps() {
        return context != null ? context.getActivationProperties() : null;
    }

    /**
     * The listener is attached and recorded before the GUI is created. It stays attached if
     * creation then fails or no service is found after it, until it is removed or stop() detaches
     * it. A failure while creating the GUI is logged and yields null.
     */
    public static ApplicationGUI getApplicationGUI(String applicationType, int instanceId, int type, ConfigurationListener listener) {
        if (context != null) {
            ApplicationService applicationService = getApplicationService(applicationType, instanceId);
            if (applicationService == null) {
                return null;
            }
            if (listener != null) {
                addConfigurationListener(applicationService, listener);
            }
            try {
                return context.createApplicationGUI(applicationService, type);
            } catch (Exception e) {
                Logger.error("could not create application gui: " + applicationType + ", " + instanceId + ", " + type, e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Any registration already held under this id is removed first, so each id has at most one
     * live listener. A null filter therefore only removes. The listener is registered as an
     * ApplicationListener service with the Filter object under the "appFilter" property, and the
     * registration is cached by id.
     */
    public static void addApplicationListener(String id, ApplicationListener listener, Filter filter) {
        removeApplicationListener(id);
        if (filter == null) {
            return;
        }
        final Hashtable properties = new Hashtable(3);
        properties.put("appFilter", filter);
        ServiceRegistration registration = bc.registerService((applicationListenerClass == null ? (applicationListenerClass = loadClass("com.zennotec.cp.app.guimodel.ApplicationListener")) : applicationListenerClass).getName(),
                listener, properties);
        
        if (registration != null && controlFrameListenersCache != null) {
            controlFrameListenersCache.put(id, registration);
        }
    }

    /**
     * Unknown ids and a missing cache are ignored. A known id is unregistered and dropped from the
     * cache.
     */
    public static void removeApplicationListener(String id) {
        if (controlFrameListenersCache == null) {
            return;
        }
        Object object = controlFrameListenersCache.remove(id);
        if (object != null) {
            ServiceRegistration registration = (ServiceRegistration) object;
            
            registration.unregister();
        }
    }
    
    /**
     * Each call attaches the listener and adds its own record, so adding the same pair twice gives
     * two records.
     */
    public static void addConfigurationListener(ApplicationService service, ConfigurationListener listener) {
        if (Logger.isDebugOn()) {
            Logger.debug("add config listener for service: " + service + ", listener: " + listener);
        }
        service.addConfigurationListener(listener);
        if (configChangedListenersData != null) {
            configChangedListenersData.add(new ConfigurationListenerData(listener, service));
        }
    }
    
    public static void removeConfigurationListener(ApplicationService service, ConfigurationListener listener) {
        if (Logger.isDebugOn()) {
            Logger.debug("remove config listener for service: " + service + ", listener: " + listener);
        }
        // The listener is detached only when both arguments are non-null. The records are still
        // searched with the given values.
        if (service != null && listener != null) {
            service.removeConfigurationListener(listener);
        }
        if (configChangedListenersData == null) {
            return;
        }
        for (int i = 0; i < configChangedListenersData.size(); i++) {
            ConfigurationListenerData data = (ConfigurationListenerData)configChangedListenersData.get(i);
            // Records match by reference identity of both the service and the listener.
            if (data.service == service && data.listener == listener) {
                configChangedListenersData.remove(data);
            }
        }
    }
    
    /**
     * Detaches the listener from every service it was recorded with, matching by identity. The
     * loop runs backwards so that a removal shifts only indices already visited. For example, with
     * [A@s1, B@s2, A@s3] and listener A, i=2 removes A@s3, i=1 skips B, and i=0 removes A@s1,
     * leaving [B@s2].
     */
    public static void removeConfigurationListener(ConfigurationListener listener) {
        if (configChangedListenersData == null) {
            return;
        }
        for (int i = configChangedListenersData.size() - 1; i >= 0 ; i--) {
            ConfigurationListenerData data = (ConfigurationListenerData)configChangedListenersData.get(i);
            if (data.listener == listener) {
                if (Logger.isDebugOn()) {
                    Logger.debug("remove config listener for service: " + data.service + ", listener: " + listener);
                }
                data.service.removeConfigurationListener(listener);
                configChangedListenersData.remove(data);
            }
        }
        if (Logger.isDebugOn()) {
            Logger.debug("remaining listeners: " + configChangedListenersData);
        }
    }

    
    /**
     * Returns null when the filter string has invalid syntax. It needs start() to have set the
     * bundle context.
     */
    public static Filter getFilter(String filter) {
        try {
            return bc.createFilter(filter);
        } catch (InvalidSyntaxException e) {
            return null;
        }
    }

    /**
     * Uses the tracked thread pool when there is one, and otherwise starts a new plain thread with
     * the given name.
     */
    public static void execute(Runnable runnable, String name) {
        if (threadPoolManager != null)
            threadPoolManager.execute(runnable, name);
        else
            new Thread(runnable, name).start();
    }
    
    public static void showApplication(final String applicationType, final int instanceId, final Dictionary props) {  
        // The shell is copied into a local variable so the runnable uses the instance present at
        // call time, even if removedService() clears the field before it runs. With no shell,
        // nothing happens.
        final KShell shellRef = shell;
        if (shellRef != null) {
            Runnable runnable = new Runnable () {
                public void run () {
                    shellRef.showApplicationGUI (applicationType, instanceId, props);
                }
            };
            // Example thread name: "show application (CP-CS, 2)".
            String threadName = "show application (" + applicationType + ", " + instanceId + ")";
            if (threadPoolManager != null)
                    threadPoolManager.execute (runnable, threadName);
            else
                new Thread(runnable, threadName).start();
        }
    }

    /**
     * Pairs a configuration listener with the service it was attached to, so it can later be
     * detached from that exact service. It has no equals(), so list removal matches by identity.
     */
    private static class ConfigurationListenerData {
        final ConfigurationListener listener;
        final ApplicationService service;

        public ConfigurationListenerData(
                ConfigurationListener listener, ApplicationService service) {
            this.listener = listener;
            this.service = service;
        }
        public String toString() {
            return "ConfigurationListenerData [listener=" + listener
                    + ", service=" + service + "]";
        }

    }
    
    static Class kShellClass;
    static Class threadPoolManagerClass;
    static Class applicationGUIFactoryClass;
    static Class applicationListenerClass;

    /**
     * Resolves a class by name with Class.forName. A missing class is rethrown as
     * NoClassDefFoundError, which is unchecked, so it can be used inside static field
     * initializers.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
