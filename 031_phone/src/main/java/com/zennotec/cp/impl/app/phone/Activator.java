package com.zennotec.cp.impl.app.phone;

import com.zennotec.cp.app.appmodel.AbstractApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.phone.TelephoneApplication;

/**
 * The factory of the telephone application CP-PHONE, present when the project holds it.
 */
public class Activator extends AbstractApplicationFactory {

	public String[] getApplicationTypes() {
		return TelephoneApplication.TYPES;
	}

	public int getInstanceType(String applicationType) {
		return SINGLETON;
	}

	public ApplicationService createApplicationService(String applicationType, int instanceId) {
		return new PhoneApplication(applicationType, instanceId, this, bc);
	}
}
