/*
 * Hooks this bundle into the application as a GUI factory and tracks application services as they
 * come and go. start registers the activator as ApplicationGUIFactory, and each call to
 * createApplicationGUI with a character type builds a fresh RTCControllerImpl.
 * applicationServiceCreated gives every service its own RTCSettings in rtcSettings. The first
 * service with the status bar flag also gets a controller, whose UI is registered as
 * TemperaturePlugin, and the activator then registers as an event handler for config changes.
 * applicationServiceDeleting undoes this for that service and defers controller deactivation to
 * the Qt event loop.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.impl.gui.rtc2.settings.RTCSettings;
import com.trolltech.qt.core.QCoreApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Bundle entry point: registers itself as the GUI factory on start and, for one application
 * service at a time whose status bar flag is set, also registers a controller UI as the
 * temperature plugin and itself as the config event handler.
 */
public class Activator implements BundleActivator, ApplicationGUIFactory, EventHandler{
	
	/**
	 * Config-change topic; handleEvent reacts to events on it by rebuilding the controller's
	 * compact view.
	 */
	private static final String SIM_CONFIG_CHANGED	= "com/zennotec/config/CP-RTC";
	private static final String [] EVENT_TOPICS		= new String [] {SIM_CONFIG_CHANGED};
	/**
	 * The only application type this factory reports through getApplicationTypes.
	 */
	private static final String [] APPLICATION_TYPES = new String [] {"CP-RTC"} ;
	
	private ServiceRegistration factoryRegistration;
	private Logger logger;
	/**
	 * Raw map from ApplicationService to its RTCSettings, created on the first service creation;
	 * entries are removed and closed when their service is deleted.
	 */
	private Map rtcSettings;
	private BundleContext bc;
	
	private ServiceRegistration temperaturePluginRegistration;
	private RTCControllerImpl rtcController;
	private ServiceRegistration eventHandlerRegistration;
	/**
	 * Service that owns the status bar controller, plugin and event handler; deletion matches it
	 * by reference.
	 */
	private ApplicationService statusBarService;
	
	public void start(BundleContext bc) throws Exception {
		this.bc = bc;
		this.logger = new Logger( bc );
		// The service interface name goes through loadClass, so a missing class surfaces as an
		// unchecked NoClassDefFoundError.
		this.factoryRegistration = bc.registerService(loadClass("com.zennotec.cp.app.guimodel.ApplicationGUIFactory").getName(), this, null);
	}
	
	public void stop(BundleContext bc) throws Exception {
		this.factoryRegistration.unregister();
		if (temperaturePluginRegistration != null){
			temperaturePluginRegistration.unregister();
			temperaturePluginRegistration = null;
		}
		this.logger.close();
		this.logger = null;
	}
	
	public String[] getApplicationTypes() {
		return APPLICATION_TYPES;
	}
	
	public ApplicationGUI createApplicationGUI (ApplicationContext ctx) {
		// Only the variant with a character type builds a GUI; this one returns null.
		return null;
	}
	
	public ApplicationGUI createApplicationGUI(ApplicationContext ctx, int characterType) {
		return new RTCControllerImpl(bc, ctx.getApplicationService(), characterType);
	}

	/**
	 * Every service gets its own RTCSettings keyed by the service object, but only a service with
	 * the status bar flag gets a controller, plugin registration and event handler, and only while
	 * no other service holds them.
	 */
	public void applicationServiceCreated(ApplicationContext appCtx) {
		ApplicationService service = appCtx.getApplicationService();
		// The null check on the plugin registration lets the first flagged service win. With
		// flagged services A then B created, only A gets a controller, and B is not promoted later
		// when A is deleted.
		if (hasStatusBar(service) && temperaturePluginRegistration == null){
			statusBarService = service;
			// Status bar controller built with character type -2, where GUIs created through the
			// factory pass their own character type.
			rtcController = new RTCControllerImpl(bc, service, -2);
			temperaturePluginRegistration = bc.registerService(loadClass("com.zennotec.cp.app.guimodel.TemperaturePlugin").getName(),
																	rtcController.getUI(), null);
			registerEventHandler();
		}
		if (rtcSettings == null) rtcSettings = new HashMap();
		rtcSettings.put(service, new RTCSettings(bc, service));
	}

	public void applicationServiceDeleting(ApplicationContext appCtx) {
		ApplicationService service = appCtx.getApplicationService();
		// Removes and closes this service's settings; it expects applicationServiceCreated to have
		// stored them.
		RTCSettings settings = (RTCSettings)rtcSettings.remove(service);
		settings.close();
		if (service == statusBarService){
			statusBarService = null;
			unregisterEventHandler();
			// The plugin is unregistered and the field cleared, so the next flagged service can
			// take over.
			temperaturePluginRegistration.unregister();
			temperaturePluginRegistration = null;
			if (rtcController != null){
				// Captured in a final local so the deferred task acts on this controller even if
				// rtcController is replaced before it runs.
				final RTCControllerImpl controller = rtcController;
				controller.close();
				// close runs at once, while deactivate waits for the Qt event loop through
				// invokeLater.
				QCoreApplication.invokeLater(new QTRunnable(){
					public void safeRun() {
						controller.deactivate();
						// Clears the field only if no newer controller was installed meanwhile;
						// otherwise a controller just created for another service would be
						// dropped.
						if (rtcController == controller) rtcController = null;
					}
				});
			}
		}
	}

	public void handleEvent(Event event) {
		if (rtcController != null)
			rtcController.reinitCompactView();
	}
	
	private void registerEventHandler(){
		Properties properties = new Properties();
		// The event.topics property limits delivery to the config-change topic.
		properties.put("event.topics", EVENT_TOPICS);
		eventHandlerRegistration = bc.registerService(loadClass("org.osgi.service.event.EventHandler").getName(), this, properties);
	}
	
	private void unregisterEventHandler(){
		if (eventHandlerRegistration != null){
			eventHandlerRegistration.unregister();
			eventHandlerRegistration = null;
		}
	}
	
	private static boolean hasStatusBar(ApplicationService service){
		// An absent key counts as false.
		return service.getBoolean("$STATUS_BAR", false);
	}
	
	/**
	 * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError, so callers need no try
	 * block.
	 */
	static Class loadClass(String className) {
		try {				 
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
