package com.zennotec.cp.impl.gui.shell;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.app.guimodel.ApplicationSwitchingOperation;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * The context of one application service, handed to the GUI factory of its type.
 */
class ContextImpl implements ApplicationContext {

	private final Shell shell;
	private final ApplicationService service;
	private final Hashtable attributes = new Hashtable();
	private ApplicationGUIFactory factory;
	private Dictionary activationProperties;
	private ApplicationGUI cachedGUI;

	ContextImpl(Shell shell, ApplicationService service) {
		this.shell = shell;
		this.service = service;
	}

	String getType() {
		return service.getType();
	}

	int getId() {
		return service.getInstanceId();
	}

	ApplicationService getService() {
		return service;
	}

	ApplicationGUIFactory getFactory() {
		return factory;
	}

	void setFactory(ApplicationGUIFactory factory) {
		this.factory = factory;
	}

	/**
	 * The kept GUI of a CacheableGUI application, shown again on its next switch.
	 */
	ApplicationGUI getCachedGUI() {
		return cachedGUI;
	}

	void setCachedGUI(ApplicationGUI gui) {
		cachedGUI = gui;
	}

	void setActivationProperties(Dictionary props) {
		activationProperties = props;
	}

	public Dictionary getActivationProperties() {
		return activationProperties;
	}

	public ApplicationService getApplicationService() {
		return service;
	}

	public ApplicationService getApplicationService(String type, int instanceId) {
		ContextImpl ctx = shell.getContext(type, instanceId);
		return ctx != null ? ctx.service : null;
	}

	public ApplicationGUI createApplicationGUI(ApplicationService service) {
		return shell.createApplicationGUI(service, 0);
	}

	public ApplicationGUI createApplicationGUI(ApplicationService service, int characterType) {
		return shell.createApplicationGUI(service, characterType);
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	public void showApplicationGUI(String type, int instanceId, Dictionary props) {
		shell.showApplicationGUI(type, instanceId, props);
	}

	public ApplicationSwitchingOperation prepareApplicationGUISwitching(String type, int instanceId, Dictionary props) {
		return new SwitchingOperation(shell, type, instanceId, props);
	}

	public void setActivityState(boolean active, ApplicationGUI gui) {
		shell.setActivityState(active, gui);
	}

	public void jobWaitDialog(InterruptableJob job, int delay, String jobName, String jobInfo, KComponent component) {
		shell.jobWaitDialog(job, delay, jobName, jobInfo, component);
	}

	public void jobWaitDialog(InterruptableJob job, int delay, String jobName, String jobInfo) {
		shell.jobWaitDialog(job, delay, jobName, jobInfo, null);
	}

	public String toString() {
		return "ApplicationContext[" + getType() + " " + getId() + "]";
	}
}
