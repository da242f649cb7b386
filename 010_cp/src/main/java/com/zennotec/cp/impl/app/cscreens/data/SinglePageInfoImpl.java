/*
 * Describes one screen page: its type, background image path, state count, access level and one
 * ControlInfoImpl per child node, all read from the config node at construction. It serves both as
 * a standalone page, when no group name is given, and as a member of a SWAP or ROOM group built by
 * MultiPageInfoImpl; that name decides the type, the title key and which access level applies.
 */
package com.zennotec.cp.impl.app.cscreens.data;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.cscreens.data.ControlInfo;
import com.zennotec.cp.app.cscreens.data.SinglePageInfo;
import com.zennotec.cp.sys.config.ConfigNode;

import java.util.Arrays;

/**
 * a concrete implementation of interface <code>SinglePageInfo</code>
 */
public class SinglePageInfoImpl implements SinglePageInfo {

    // Fixed values.
    private static final String STANDARD = "STANDARD";
    private static final String TITLE = "TITLE";
    private static final String DEFAULT_TITLE = "<Title>";
    private static final String IMAGE_PATH = "ROOM_VIEW_PATH";
    private static final String PAGE_STATES = "STATES";

    private final String type;
    private final int accessLevel;
    private final ControlInfo[] controls;
    private final String imagePath;
    private final int states;

    private ApplicationLocalizer localizer;
    private String propertyName;

    public SinglePageInfoImpl(final ApplicationService service, final ConfigNode config, final String multiPageName) {

	// Standalone pages report the type STANDARD.
	this.type = multiPageName != null ? multiPageName : STANDARD;
	final int instanceId = service.getInstanceId();
	// Get reference to localizer from the given service.
	this.localizer = service.getLocalizer();

	// Generate property name for localization.
	if (multiPageName == null) {
	    // Without a key, getTitle returns null for standalone pages.
	    this.propertyName = null;
	} else {
	    // For instance 3, group SWAP and node PAGE1 the key becomes "3.SWAP.PAGE1.TITLE".
	    this.propertyName = instanceId + "." + multiPageName + "." + config.getName() + "." + TITLE;
	}

	// A standalone page uses the application access level, a page of a
	// multi page uses the access level of its own config node.
	this.accessLevel = multiPageName == null ? service.getAccessLevel() : service.getAccessLevel(config);

	this.imagePath = (String) config.getProperty(IMAGE_PATH);

	// Read through the byte helper, so values above 127 wrap before being widened to int, and
	// absent or non-numeric values give 1.
	this.states = ConfigurationHelper.getByteProperty(config, PAGE_STATES, (byte) 1);

	this.controls = new ControlInfo[config.getChildrenCount()];

	for (int i = 0; i < controls.length; i++) {

	    // Every child is taken as a control, in child order.
	    controls[i] = new ControlInfoImpl(config.getChildAt(i));
	}

    }

    public String getType() {

	return type;
    }

    public String getTitle() {

	// Resolved on each call; "<Title>" when the key has no configured value.
	return propertyName != null ? localizer.getLocalizedConfigProperty(propertyName, DEFAULT_TITLE) : null;
    }

    public int getAccessLevel() {

	return accessLevel;
    }

    public ControlInfo[] getControls() {

	return controls;
    }

    public String getImagePath() {

	return imagePath;
    }

    public int getStates() {

	return states;
    }

    public String toString() {

	return "SinglePageInfo [type=" + type + ", title=" + getTitle() + ", accessLevel=" + accessLevel
		+ ", controls=" + (controls != null ? Arrays.asList(controls) : null) + ", imagePath=" + imagePath
		+ "]";
    }

}
