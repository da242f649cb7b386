package com.zennotec.cp.impl.gui.shell;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.sys.config.StateNode;

/**
 * The CP-SHELL application: its localizer serves the system texts of the shell and of the
 * status bar plugins (CP-SHELL_&lt;language&gt;.properties of the project).
 */
class ShellApplication extends ApplicationService {

	private final Shell shell;

	ShellApplication(Shell shell, ApplicationFactory factory) {
		super(Shell.SHELL_TYPE, -1, factory);
		this.shell = shell;
	}

	public void handleRequest(int dataPoint, Object value) {
	}

	public StateNode getState() {
		StateNode state = new StateNode();
		state.setName(Shell.SHELL_TYPE);
		state.setProperty("@SHOWN", shell.describeCurrent());
		return state;
	}
}
