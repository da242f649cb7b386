package com.zennotec.cp.impl.gui.shell;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;

/**
 * Makes the one CP-SHELL application, always present.
 */
class ShellApplicationFactory implements ApplicationFactory {

	private final Shell shell;

	ShellApplicationFactory(Shell shell) {
		this.shell = shell;
	}

	public String[] getApplicationTypes() {
		return new String[] {Shell.SHELL_TYPE};
	}

	public int getInstanceType(String applicationType) {
		return ALWAYS_PRESENT;
	}

	public int getConfigurationPriority(String applicationType) {
		return 0;
	}

	public ApplicationService createApplicationService(String applicationType, int instanceId) {
		ShellApplication application = new ShellApplication(shell, this);
		shell.setShellApplication(application);
		return application;
	}
}
