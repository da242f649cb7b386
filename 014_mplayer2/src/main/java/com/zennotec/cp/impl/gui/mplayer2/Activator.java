/*
 * Registers itself as the GUI factory for the "CP-MEDIA" application type and uses a service
 * tracker to hold the shell, thread pool and sound channel factory. start stores the bundle
 * context before it registers the factory or opens the tracker. The context, application,
 * localizer and GUI handler arrive later through applicationServiceCreated, and
 * createApplicationGUI needs that to have run first. All of these references sit in static fields,
 * so the public static helpers lower down can serve the rest of the package. Most helpers return
 * null or do nothing while the context, shell or sound factory they need is absent.
 */
package com.zennotec.cp.impl.gui.mplayer2;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.filebrowser2.browse.FileBrowser;
import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.app.guimodel.KShell;
import com.zennotec.cp.app.mplayer2.MPlayerApp;
import com.zennotec.cp.app.mplayer2.MPlayerGUIHandler;
import com.zennotec.cp.gui.settings.MultipleEntries;
import com.zennotec.cp.impl.gui.mplayer2.settings.MediaSettings;
import com.zennotec.cp.sys.sound.SoundChannel;
import com.zennotec.cp.sys.sound.SoundChannelFactory;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.util.Dictionary;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Activator for the MediaPlayer GUI bundle.
 */
public class Activator implements ApplicationGUIFactory, BundleActivator,
	ServiceTrackerCustomizer {
    
    /**
     * LDAP filter that matches a service published under any one of the three interfaces;
     * addingService then sorts each match by its runtime type.
     */
    private final static String APP_FILTER = 
	"(|(objectClass=" + KShell.class.getName() + ")" +
	"(objectClass=" + ThreadPoolManager.class.getName() + ")" + 
	"(objectClass=" + SoundChannelFactory.class.getName() + ")" + 
	")";

    /**
     * Static state shared with the static helpers: filled by start, addingService and
     * applicationServiceCreated, and cleared by stop, removedService and
     * applicationServiceDeleting.
     */
    private static BundleContext bc;
    private static ApplicationContext context;
    private static ApplicationLocalizer localizer;
    private static MPlayerGUIHandler guiHandler;
    private static MPlayerApp mplayerApp;
    private static KShell shell;
    private static ThreadPoolManager threadPoolManager;
    private static SoundChannelFactory soundChannelFactory;

    /**
     * Per-activator handles, each released and nulled in stop.
     */
    private ServiceRegistration appGUIFactoryReg;
    private ServiceRegistration settingsReg;
    private Logger log;
    private ServiceTracker tracker;
    
    public void start(BundleContext bc) throws Exception {
	// Set first, because addingService calls bc.getService and can already run inside
	// tracker.open() for services that are registered before this bundle starts.
	Activator.bc = bc;
	log = new Logger(bc);
	
	// Published without properties; getApplicationTypes tells the framework which type this
	// factory serves.
	appGUIFactoryReg = bc.registerService(ApplicationGUIFactory.class.getName(),
		this, null);
	
	// track important services
	tracker = new ServiceTracker(
		bc,
		bc.createFilter(APP_FILTER),
		this);
	// Opening the tracker calls addingService once for each matching service already present, so
	// the static fields can be filled before start returns.
	tracker.open();
    }
    
    public void stop(BundleContext bc) throws Exception {
	// Each registration and handle is nulled after release, so a repeated stop does nothing more;
	// context, localizer and mplayerApp are cleared only by applicationServiceDeleting.
	unregisterSettingsEntry();
	
	if (appGUIFactoryReg != null) {
	    appGUIFactoryReg.unregister();
	    appGUIFactoryReg = null;
	}
	if (log != null) {
	    log.close();
	    log = null;
	}
	if (tracker != null) {
	    tracker.close();
	    tracker = null;
	}
	shell = null;
	threadPoolManager = null;
	soundChannelFactory = null;
    }

    public String[] getApplicationTypes() {
	// The same type string that MPlayerGUIImpl.getType returns and that GUIHandler switches to.
	return new String[] {
	    "CP-MEDIA"
	};
    }

    public ApplicationGUI createCompactApplicationGUI(ApplicationService appService) {
	// Any request for a compact GUI throws.
	throw new UnsupportedOperationException();
    }

    public ApplicationGUI createApplicationGUI(ApplicationContext appContext) {
	// A fresh GUI is built on each call, and init creates its view before the GUI is handed to the
	// player application, which reads mplayerApp as set by applicationServiceCreated.
	MPlayerGUIImpl mplayerGUI = new MPlayerGUIImpl();
	mplayerGUI.init();
	mplayerApp.setGUIHandler(mplayerGUI);
	return mplayerGUI;
    }

    public ApplicationGUI createApplicationGUI(ApplicationContext appContext,
	    int characterType) {
	// Delegates to the single-argument form, so both forms produce the same GUI.
	return createApplicationGUI(appContext);
    }
    
    public void applicationServiceCreated(ApplicationContext appCtx) {
	context = appCtx;
	// The application service is cast to MPlayerApp; a service of any other class makes this throw
	// ClassCastException.
	mplayerApp = (MPlayerApp) appCtx.getApplicationService();
	localizer = appCtx.getApplicationService().getLocalizer();
	guiHandler = new GUIHandler(appCtx);
	mplayerApp.setMPlayerGUIHandler(guiHandler);
	// registerSettingsEntry first removes any earlier entry, so repeated creation leaves one
	// MediaSettings registration.
	registerSettingsEntry();
    }
    
    public void applicationServiceDeleting(ApplicationContext appCtx) {
	// Detaches the GUI handler from the application before it drops its own references.
	if (mplayerApp != null) {
	    mplayerApp.setMPlayerGUIHandler(null);
	    mplayerApp = null;
	}
	context = null;
	localizer = null;
	guiHandler = null;
	
	unregisterSettingsEntry();
    }
    
    public Object addingService(ServiceReference ref) {
        // Returns the service object so the tracker keeps it and later passes the same object to
        // removedService.
        Object service = bc.getService(ref);

        if (service instanceof ThreadPoolManager) {
            threadPoolManager = (ThreadPoolManager) service;
	} else if (service instanceof KShell) {
	    shell = (KShell) service;
	} else if (service instanceof SoundChannelFactory) {
	    soundChannelFactory = (SoundChannelFactory) service;
        }

        return service;
    }

    public void modifiedService(ServiceReference ref, Object obj) {}

    /**
     * Clears only the field that matches the removed object's type, then releases the reference
     * taken in addingService.
     */
    public void removedService(ServiceReference ref, Object obj) {
        if (obj instanceof ThreadPoolManager) {
            threadPoolManager = null;
	} else if (obj instanceof KShell) {
	    shell = null;
	} else if (obj instanceof SoundChannelFactory) {
	    soundChannelFactory = null;
	}
        bc.ungetService(ref);
    }
    
    private void registerSettingsEntry() {
	// Unregister first so that two creations in a row do not leave two settings services
	// registered.
	unregisterSettingsEntry();
	settingsReg = bc.registerService(
		MultipleEntries.class.getName(), 
		new MediaSettings(),
		null);
    }
    
    private void unregisterSettingsEntry() {
	if (settingsReg != null) {
	    settingsReg.unregister();
	    settingsReg = null;
	}
    }

    
    /*
     * public static methods
     */

    public static String getLocalizedString(String key) {
	// Resolves the key through the localizer of the current application service.
	return localizer.getLocalizedProperty(key);
    }
    
    public static String getLocalizedString(String key, Object[] params) {
	return localizer.getLocalizedProperty(key, params);
    }
    
    public static ApplicationService getApplicationService(String applicationType,
	    int instanceId) {
	if (context != null) {
	    return context.getApplicationService(applicationType, instanceId);
	}
	return null;
    }
    
    /**
     * Returns null when there is no context, when no service exists for that type and id, or when
     * GUI creation throws.
     */
    public static ApplicationGUI getApplicationGUI(String applicationType,
	    int instanceId) {
	if (context != null) {
	    ApplicationService applicationService = getApplicationService(
		    applicationType, instanceId);
	    if (applicationService == null)
		return null;
	    try {
		return context.createApplicationGUI(applicationService);
	    } catch (Exception e) {
		return null;
	    }
	}
	return null;
    }
    
    public static void execute(Runnable runnable, String threadName) {
	// Falls back to a plain new thread when no thread pool is tracked, so the runnable always runs
	// off the caller's thread.
	if (threadPoolManager != null) {
	    threadPoolManager.execute(runnable, threadName);
	} else {
	    new Thread(runnable, threadName).start();
	}
    }

    public static void showApplication(final String applicationType, 
	    final int instanceId, final Dictionary props) {
	// Copied to a local so the runnable keeps the shell present at call time even if
	// removedService clears the field; with no shell the call does nothing.
	final KShell shellRef = shell;
	if (shellRef != null) {
	    final Runnable r = new Runnable() {
		public void run() {
		    shellRef.showApplicationGUI(applicationType, instanceId, props);
		}
	    };
	    // For example, type "CP-MEDIA" with id -1 gives the thread name "show application
	    // (CP-MEDIA, -1)".
	    final String threadName = "show application (" + applicationType + 
		", " + instanceId + ")";
	    if (threadPoolManager != null) {
		threadPoolManager.execute(r, threadName);
	    } else {
		new Thread(r, threadName).start();
	    }
	}
    }
    
    /**
     * These accessors read the application set by applicationServiceCreated.
     */
    public static MPlayerApp getMPlayerApp() {
	return mplayerApp;
    }
    
    public static FileBrowser getFileBrowser() {
	return mplayerApp.getFileBrowser();
    }
    
    public static FileBrowser getSettingsFileBrowser() {
	return mplayerApp.getSettingsFileBrowser();
    }
    
    public static CustomFile[] getPlayingPath() {
	return mplayerApp.getPlayingPath();
    }
    
    public static CustomFile[] getCurrentPath() {
	return mplayerApp.getCurrentPath();
    }
    
    public static CustomFile getSelectedFile() {
	return mplayerApp.getSelectedFile();
    }
    
    public static void setActivityState(boolean active, ApplicationGUI mplayerGUI) {
	if (context != null) {
	    context.setActivityState(active, mplayerGUI);
	}
    }
    
    public static void jobWaitDialog(InterruptableJob job, String jobName,
	    String text, KComponent source) {
	// Uses a fixed timeout of 3000 for the overload below.
	jobWaitDialog(job, 3000, jobName, text, source);
    }

    /*
     * show a wait dialog, in case of a long running job.
     */
    public static void jobWaitDialog(InterruptableJob job, int timeout,
	    String jobName, String text, KComponent source) {
	if (context != null) {
	    context.jobWaitDialog(job, timeout, jobName, text, source);
	}
    }
    
    public static SoundChannel getMediaSoundChannel() {
	// Channels are looked up by name: "media" here and "master" below; null while no factory is
	// tracked.
	return (soundChannelFactory != null)
	    ? soundChannelFactory.getChannelInstance("media")
	    : null;
    }
    
    public static SoundChannel getMasterSoundChannel() {
	return (soundChannelFactory != null)
	    ? soundChannelFactory.getChannelInstance("master")
	    : null;
    }

    public static Dictionary getActivationProperties() {
	return (context != null) ? context.getActivationProperties() : null;
    }
}
