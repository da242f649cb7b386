package com.zennotec.cp.app.appmodel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * The activator of an application bundle: registers it as ApplicationFactory and tracks the
 * services of getServicesFilter().
 */
public abstract class AbstractApplicationFactory implements ApplicationFactory, BundleActivator, ServiceTrackerCustomizer {

	protected BundleContext bc;
	private ServiceRegistration reg;
	private ServiceTracker tracker;

	public void start(BundleContext bc) throws Exception {
		this.bc = bc;
		String filter = getServicesFilter();
		if (filter != null) {
			tracker = new ServiceTracker(bc, bc.createFilter(filter), this);
			tracker.open();
		}
		reg = bc.registerService(ApplicationFactory.class.getName(), this, null);
	}

	public void stop(BundleContext bc) throws Exception {
		if (reg != null) {
			reg.unregister();
			reg = null;
		}
		if (tracker != null) {
			tracker.close();
			tracker = null;
		}
	}

	/**
	 * @return the filter of the services to track, or null for none
	 */
	public String getServicesFilter() {
		return null;
	}

	public Object addingService(ServiceReference ref) {
		return bc.getService(ref);
	}

	public void modifiedService(ServiceReference ref, Object service) {
	}

	public void removedService(ServiceReference ref, Object service) {
		bc.ungetService(ref);
	}

	public int getConfigurationPriority(String applicationType) {
		return 0;
	}
}
