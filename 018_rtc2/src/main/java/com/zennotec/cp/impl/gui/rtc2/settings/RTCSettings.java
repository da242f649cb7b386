/*
 * Settings-tree entry for one RTC application instance, registered as an OSGi SingleEntry service
 * in the constructor and unregistered by close. The tree path and the display names match by
 * position: the "rtc" node shows the localized settings title, and the "rtc.<instance id>" node
 * shows the application's title. The settings panel is built on demand and torn down through
 * destroyPanel.
 */
package com.zennotec.cp.impl.gui.rtc2.settings;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.rtc2.RTCApplication;
import com.zennotec.cp.gui.settings.SingleEntry;
import com.zennotec.cp.gui.settings.TreeRow;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class RTCSettings implements SingleEntry
{
	private ServiceRegistration registration;

	private final ApplicationLocalizer localizer;
	private final ApplicationService service;
	private final BundleContext bc;

	private static final String SETTINGS_TITLE = "SETTINGS.TITLE";

	public RTCSettings(BundleContext bc, ApplicationService service)
	{
		this.bc = bc;
		registration = bc.registerService(
						com.zennotec.cp.gui.settings.SingleEntry.class.getName(),
						this, null
		);

		this.service = service;
		localizer = service.getLocalizer();
	}		
	
	public void close() 
	{
		// The registration is nulled after unregistering, so close is meant to be called once.
		registration.unregister();
		registration=null;
	}



	public String [] getTreePath() {
		// Each instance gets its own node under "rtc", keyed by its instance id.
		return new String [] { 
				"rtc", "rtc."+service.getInstanceId()
		};
	}

	public String [] getNodesDisplayNames() {
		// The service passed to the constructor must be an RTCApplication for this cast.
		RTCApplication rtc = (RTCApplication) service;
		String rtc_title = rtc.getTitle();
		return new String [] {
				localizer.getLocalizedProperty(SETTINGS_TITLE),
				rtc_title
		};
	}

	public com.zennotec.cp.app.gui.basic.KComponent createPanel() {
		// Each call builds a new panel, freshly loaded from the current config.
		return new RTCSettingsPanel(bc, service, service.getLocalizer());
	}
	
	public void setTreeRow(TreeRow treeRow) {
		// the nodes have no icons and no tree row actions.
	}

	public void destroyPanel(KComponent component) {
		component.destroy();
	}
}
