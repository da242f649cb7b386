package com.zennotec.cp.impl.app.filebrowser2;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.sys.config.StateNode;

/**
 * The file browser application: its configuration names the media folder (ROOT, relative to
 * the working folder; default "media") that the browsers of the media applications show.
 */
public class FileBrowserApplication extends ApplicationService {

	public static final String ROOT = "ROOT";

	public FileBrowserApplication(String type, int instanceId, ApplicationFactory factory) {
		super(type, instanceId, factory);
	}

	public void handleRequest(int dataPoint, Object value) {
	}

	public StateNode getState() {
		StateNode state = new StateNode();
		state.setName(getType());
		state.setProperty(ROOT, getString(ROOT, "media"));
		return state;
	}
}
