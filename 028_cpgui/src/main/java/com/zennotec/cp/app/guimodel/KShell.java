package com.zennotec.cp.app.guimodel;

import java.util.Dictionary;

/**
 * Service of the shell.
 */
public interface KShell {

	public void showApplicationGUI(String type, int instanceId, Dictionary props);

	/**
	 * Shows the status bar plugin at the position above the dialogs, or back in place.
	 */
	public void setStatusBarPluginRaised(int statusbarPosition, boolean raised);
}
