package com.zennotec.cp.app.guimodel;

import java.util.Dictionary;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.util.InterruptableJob;

/**
 * What the shell offers the GUI of one application service.
 */
public interface ApplicationContext {

	/**
	 * @return the properties the GUI was asked to show with, or null
	 */
	public Dictionary getActivationProperties();

	/**
	 * @return the application service this context is for
	 */
	public ApplicationService getApplicationService();

	/**
	 * @return the application service of that type and instance, or null
	 */
	public ApplicationService getApplicationService(String type, int instanceId);

	/**
	 * @return the full page GUI of the application, created by its ApplicationGUIFactory
	 */
	public ApplicationGUI createApplicationGUI(ApplicationService service);

	/**
	 * @param characterType 1 control frame, 2 compact application, 3 bubble, -2 status bar
	 * @return the embedded GUI of the application, created by its ApplicationGUIFactory
	 */
	public ApplicationGUI createApplicationGUI(ApplicationService service, int characterType);

	/**
	 * @return a value kept for the application across its GUIs
	 */
	public Object getAttribute(String key);

	public void setAttribute(String key, Object value);

	public void showApplicationGUI(String type, int instanceId, Dictionary props);

	public ApplicationSwitchingOperation prepareApplicationGUISwitching(String type, int instanceId, Dictionary props);

	/**
	 * Marks the GUI busy, so the shell does not switch away from it.
	 */
	public void setActivityState(boolean active, ApplicationGUI gui);

	/**
	 * Runs the job off the Qt thread and shows a wait dialog while it runs longer than the delay;
	 * a cancel interrupts the job.
	 * @param component the component that stays usable during the wait, or null
	 */
	public void jobWaitDialog(InterruptableJob job, int delay, String jobName, String jobInfo, KComponent component);

	public void jobWaitDialog(InterruptableJob job, int delay, String jobName, String jobInfo);
}
