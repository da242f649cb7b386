package com.zalnoren.mbs.impl.services.ua;

import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.useradmin.UserAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Registers a UA service for each UserAdmin service while it is there.
 */
public class UATracker extends ServiceTracker {

	public UATracker(BundleContext bc) {
		super(bc, UserAdmin.class.getName(), null);
	}

	public Object addingService(ServiceReference ref) {
		Hashtable props = new Hashtable();
		props.put(Constants.SERVICE_PID, UAService.PID);
		return context.registerService(UAService.class.getName(), new UAService((UserAdmin) context.getService(ref)), props);
	}

	public void removedService(ServiceReference ref, Object registration) {
		((ServiceRegistration) registration).unregister();
		context.ungetService(ref);
	}
}
