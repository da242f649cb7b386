package com.zennotec.cp.impl.app.scenes;

import com.zennotec.cp.app.appmodel.AbstractApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.notification.SystemNotifications;

import org.osgi.framework.ServiceReference;

/**
 * The factory of the scenes application CP-SCN, one per configured instance; tracks the system
 * notifications its warnings go to.
 */
public class Activator extends AbstractApplicationFactory {

	static final String[] TYPES = {"CP-SCN"};

	SystemNotifications notifications;

	public String[] getApplicationTypes() {
		return TYPES;
	}

	public int getInstanceType(String applicationType) {
		return MULTIPLE;
	}

	public ApplicationService createApplicationService(String applicationType, int instanceId) {
		return new ScenesApplicationImpl(applicationType, instanceId, this);
	}

	public String getServicesFilter() {
		return "(objectClass=" + SystemNotifications.class.getName() + ")";
	}

	public Object addingService(ServiceReference ref) {
		Object service = super.addingService(ref);
		if (notifications == null) {
			notifications = (SystemNotifications) service;
		}
		return service;
	}

	public void removedService(ServiceReference ref, Object service) {
		if (service == notifications) {
			notifications = null;
		}
		super.removedService(ref, service);
	}
}
