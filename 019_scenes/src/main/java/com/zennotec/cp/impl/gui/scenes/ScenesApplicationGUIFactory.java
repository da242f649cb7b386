/*
 * Acts as an OSGi bundle activator that registers itself as the ApplicationGUIFactory for type
 * "CP-SCN" and creates a ScenesApplicationGUI for each request. In start it opens a ServiceTracker
 * filtered on SystemNotifications and keeps the first such service it receives. Each GUI reaches
 * that service through getSystemNotifications when posting warnings. stop unregisters the factory,
 * then closes the tracker and the logger.
 */
package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.app.notification.SystemNotifications;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Factory for creating instances of <code>ScenesApplicationGUI</code>.
 */
public class ScenesApplicationGUIFactory implements ApplicationGUIFactory,
		BundleActivator, ServiceTrackerCustomizer {
	private static final String SYSTEM_NOTIFICATIONS = SystemNotifications.class.getName();

	protected BundleContext bc;
	
	private Logger logger;
	
	private SystemNotifications sysNotifications;
	private ServiceTracker tracker;
	private ServiceRegistration servReg;
	
	public void start(final BundleContext bc) {
		this.bc = bc;
		logger = new Logger(bc);
		if (getServicesFilter() != null) {
			try {
				tracker = new ServiceTracker(bc,
						bc.createFilter(getServicesFilter()),
						this);
				tracker.open();
			} catch (InvalidSyntaxException e) {
				e.printStackTrace();
			}
		}
		
		servReg = bc.registerService(ApplicationGUIFactory.class.getName(), this, null);
	}

	public void stop(final BundleContext bc) {
		servReg.unregister();
		
		if (tracker != null) {
			tracker.close();
		}
		logger.close();
		logger = null;
	}
	
	public SystemNotifications getSystemNotifications() {
		return sysNotifications;
	}
	
	public String getServicesFilter() {
		return "(objectClass=" + SYSTEM_NOTIFICATIONS +
				")";
	}
	
	/**
	 * Keeps only the first SystemNotifications service. Any other service is released at once and
	 * null is returned, so the tracker does not follow it.
	 */
	public Object addingService(final ServiceReference servRef) {
		final Object service = bc.getService(servRef);
		boolean needed = false;
		if (service instanceof SystemNotifications && sysNotifications == null) {
			sysNotifications = (SystemNotifications)service;
			needed = true;
		}
		if (!needed) {
			bc.ungetService(servRef);
			return null;
		}
		
		return service;
	}

	public void modifiedService(final ServiceReference serviceReference,
			final Object obj) {
		// Do nothing
	}

	/**
	 * Clears the held service only if it is the one being removed, and releases the reference in
	 * every case.
	 */
	public void removedService(final ServiceReference servRef,
			final Object service) {
		if (service == sysNotifications) {
			sysNotifications = null;
		}
		bc.ungetService(servRef);
	}
	
	public String[] getApplicationTypes() {
		return new String[] {"CP-SCN"};
	}
		
	/**
	 * characterType is ignored, so both variants build the same GUI.
	 */
	public ApplicationGUI createApplicationGUI(final ApplicationContext appContext,
			final int characterType) {
		return createApplicationGUI(appContext);
	}

	public ApplicationGUI createApplicationGUI(final ApplicationContext appContext) {		
		return new ScenesApplicationGUI(appContext, this);
	}

	public void applicationServiceCreated(final ApplicationContext appCtx) {
		// Do nothing
	}

	public void applicationServiceDeleting(final ApplicationContext appCtx) {
		// Do nothing
	}
}
