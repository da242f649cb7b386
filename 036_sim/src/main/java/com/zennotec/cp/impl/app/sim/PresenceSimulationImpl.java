package com.zennotec.cp.impl.app.sim;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.sys.config.StateNode;

/**
 * The presence simulation. Its configuration property ACTIVE (missing counts as true) is switched
 * by the status-bar button, and kept with the configuration.
 */
public class PresenceSimulationImpl extends ApplicationService {

	public PresenceSimulationImpl(String type, int instanceId, ApplicationFactory factory) {
		super(type, instanceId, factory);
	}

	public void handleRequest(int dataPoint, Object value) {
	}

	public StateNode getState() {
		return null;
	}
}
