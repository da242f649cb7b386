package com.zennotec.cp.impl.app.filebrowser2;

import com.zennotec.cp.app.appmodel.AbstractApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;

/**
 * The factory of the file browser application CP-FILE, always present.
 */
public class Activator extends AbstractApplicationFactory {

	static final String[] TYPES = {"CP-FILE"};

	public String[] getApplicationTypes() {
		return TYPES;
	}

	public int getInstanceType(String applicationType) {
		return ALWAYS_PRESENT;
	}

	public ApplicationService createApplicationService(String applicationType, int instanceId) {
		return new FileBrowserApplication(applicationType, instanceId, this);
	}
}
