package com.zennotec.cp.impl.app.notification;

import com.zennotec.cp.app.appmodel.AbstractApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;

/**
 * The factory of the notification center, the always present CP-NOTIF application.
 */
public class Activator extends AbstractApplicationFactory {

	static final String[] TYPES = {"CP-NOTIF"};

	public String[] getApplicationTypes() {
		return TYPES;
	}

	public int getInstanceType(String applicationType) {
		return ALWAYS_PRESENT;
	}

	public ApplicationService createApplicationService(String applicationType, int instanceId) {
		return new NotificationCenterImpl(applicationType, instanceId, this, bc);
	}
}
