/*
 * Shows or hides a simulated-presence status bar plugin while a CPConfigurable service with
 * appType CP-SIM is present. start opens a ServiceTracker with this class as its customizer, so
 * addingService and removedService run when that service comes and goes. addingService keeps the
 * service, builds the plugin from its config and then subscribes this object to the two event
 * topics. Events then refresh or remove the plugin. handleEvent, addingService and removedService
 * are synchronized on this object, so they update cpSimConfig and statusBarPlugin under one lock.
 */
package com.zennotec.cp.impl.gui.sim;

import com.zennotec.cp.sys.config.CPConfigurable;
import com.zennotec.cp.sys.config.ConfigNode;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class Activator implements BundleActivator, EventHandler, ServiceTrackerCustomizer {

	private static final String SIM_CONFIG_CHANGED = "com/zennotec/config/CP-SIM";
	private BundleContext bc;
	private ServiceRegistration eventHandlerRegistration;
	/**
	 * Topics this handler subscribes to; the subscription exists only while a CP-SIM service is
	 * tracked.
	 */
	private static final String[] EVENT_TOPICS = {
		SIM_CONFIG_CHANGED,
		"com/zennotec/update",
	};

	/**
	 * LDAP filter for CPConfigurable services whose appType is CP-SIM, e.g.
	 * "(&(objectClass=com.zennotec.cp.sys.config.CPConfigurable)(appType=CP-SIM))".
	 */
	private static final String CM_SIM_CONFIG_FILTER = new StringBuffer().
			append("(&(objectClass=").
			append((Activator.cpConfigurableClass != null ? Activator.cpConfigurableClass : (Activator.cpConfigurableClass = classForName("com.zennotec.cp.sys.config.CPConfigurable"))).getName()).
			append(")(appType=CP-SIM))").
			toString();

	private ServiceTracker cpSimServiceTracker;
	private CPConfigurable cpSimConfig;
	private StatusBarPlugin statusBarPlugin;
	/**
	 * Class objects cached on first use by classForName and reused on later lookups.
	 */
	static Class cpConfigurableClass;
	static Class eventHandlerClass;

	public void start(BundleContext bc) throws Exception {
		this.bc = bc;
		// Passing this object as the customizer routes the tracker's add and remove callbacks to
		// the methods below.
		cpSimServiceTracker = new ServiceTracker(bc, bc.createFilter(CM_SIM_CONFIG_FILTER), this);
		cpSimServiceTracker.open();
	}

	public void stop(BundleContext bc) throws Exception {
		// Closing the tracker calls removedService for a tracked service, which unregisters the
		// handler and closes the plugin.
		cpSimServiceTracker.close();
		cpSimServiceTracker = null;
	}

	public synchronized void handleEvent(Event event) {
		// An event can be delivered after removedService has cleared the service; it is then
		// ignored.
		if (cpSimConfig == null) {
			return;  // the CP-SIM service has been removed
		}
		String topic = event.getTopic();
		// listen for application update events:
		if (topic.startsWith("com/zennotec/update")) {
			Integer eventType = (Integer) event.getProperty("id");
			if (eventType == null) {
				return;  // did not receive an event id
			}
			// An id of 1 removes the plugin as if the config were absent; an id of 2 re-reads the
			// config and shows or refreshes it.
			if (eventType.intValue() == 1) {
				updateSimStatus(null);
			} else if (eventType.intValue() == 2) {
				updateSimStatus(cpSimConfig.getConfig());
			}
		}
		if (topic.startsWith(SIM_CONFIG_CHANGED)) {
			updateSimStatus(cpSimConfig.getConfig());
		}
	}

	// <editor-fold defaultstate="collapsed" desc="implement ServiceTrackerCustomizer">
	public synchronized Object addingService(ServiceReference reference) {
		// cpSimConfig must be set before updateSimStatus, because a new StatusBarPlugin is built
		// from this field.
		cpSimConfig = (CPConfigurable) bc.getService(reference);
		updateSimStatus(cpSimConfig.getConfig());
		// The handler is registered after the initial status is shown, so events act on a plugin
		// that already reflects the current config.
		registerEventHandler();
		return cpSimConfig;
	}

	public void modifiedService(ServiceReference reference, Object service) {
		// ignore this service
	}

	public synchronized void removedService(ServiceReference reference, Object service) {
		// Releases the service obtained with getService in addingService.
		bc.ungetService(reference);
		unregisterEventHandler();
		unregisterStatusBarPlugin();
		cpSimConfig = null;
	}
	// </editor-fold>

	private void updateSimStatus(ConfigNode config) {
		// A null config removes the plugin. The first non-null config creates one, which registers
		// itself as a service. Later non-null configs only refresh the existing plugin.
		boolean simPresent = config != null;
		if (!simPresent) {
			unregisterStatusBarPlugin();
		} else if (statusBarPlugin == null) {
			statusBarPlugin = new StatusBarPlugin(bc, cpSimConfig);
		} else {
			statusBarPlugin.updateStatus();
		}
	}

	private void unregisterStatusBarPlugin() {
		if (statusBarPlugin != null) {
			statusBarPlugin.close();
			statusBarPlugin = null;
		}
	}

	private void registerEventHandler() {
		Properties props = new Properties();
		props.put(EventConstants.EVENT_TOPIC, EVENT_TOPICS);
		// Registers under the EventHandler interface name with the topic list as the event topic
		// property.
		eventHandlerRegistration = bc.registerService((eventHandlerClass != null ? eventHandlerClass : (eventHandlerClass = classForName("org.osgi.service.event.EventHandler"))).getName(), this, props);
	}

	private void unregisterEventHandler() {
		eventHandlerRegistration.unregister();
		eventHandlerRegistration = null;
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error, so the lookup can be used inside a
	 * static field initializer.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
