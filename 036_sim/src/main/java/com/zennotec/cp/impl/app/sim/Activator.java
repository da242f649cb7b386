package com.zennotec.cp.impl.app.sim;

import com.zennotec.cp.app.appmodel.AbstractApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;

/**
 * The factory of the presence simulation, the CP-SIM application of the project.
 */
public class Activator extends AbstractApplicationFactory {

	static final String[] TYPES = {"CP-SIM"};

	public String[] getApplicationTypes() {
		return TYPES;
	}

	public int getInstanceType(String applicationType) {
		return SINGLETON;
	}

	public ApplicationService createApplicationService(String applicationType, int instanceId) {
		return new PresenceSimulationImpl(applicationType, instanceId, this);
	}
}
