package com.zennotec.cp.impl.app.mplayer2;

import com.zennotec.cp.app.appmodel.AbstractApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;

/**
 * The factory of the media player application CP-MEDIA, always present.
 */
public class Activator extends AbstractApplicationFactory {

	static final String[] TYPES = {"CP-MEDIA"};

	public String[] getApplicationTypes() {
		return TYPES;
	}

	public int getInstanceType(String applicationType) {
		return ALWAYS_PRESENT;
	}

	public ApplicationService createApplicationService(String applicationType, int instanceId) {
		return new MediaPlayerApplication(applicationType, instanceId, this, bc);
	}
}
