package com.zennotec.cp.impl.app.imagemsg;

import com.zennotec.cp.app.appmodel.AbstractApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.imagemsg.IMApplication;
import com.zennotec.cp.app.notification.NotificationCenter;

import org.osgi.framework.ServiceReference;

/**
 * The factory of the image message application CP-GFXMSG, present when the project holds it.
 */
public class Activator extends AbstractApplicationFactory {

	static NotificationCenter center;

	public String[] getApplicationTypes() {
		return IMApplication.TYPES;
	}

	public int getInstanceType(String applicationType) {
		return SINGLETON;
	}

	public ApplicationService createApplicationService(String applicationType, int instanceId) {
		return new ImageMessageApplication(applicationType, instanceId, this);
	}

	public String getServicesFilter() {
		return "(objectClass=" + NotificationCenter.class.getName() + ")";
	}

	public Object addingService(ServiceReference ref) {
		Object service = super.addingService(ref);
		if (center == null) {
			center = (NotificationCenter) service;
		}
		return service;
	}

	public void removedService(ServiceReference ref, Object service) {
		if (center == service) {
			center = null;
		}
		super.removedService(ref, service);
	}
}
