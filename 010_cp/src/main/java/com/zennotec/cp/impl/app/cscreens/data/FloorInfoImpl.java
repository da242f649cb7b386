/*
 * Describes one floor plan page: its access level, outline path and one FloorRoomInfoImpl per
 * child node, all read once from the config node, while the title is looked up through the
 * localizer on each call. MultiPageInfoImpl creates one for each numbered FLOOR node of a PLAN
 * group.
 */
package com.zennotec.cp.impl.app.cscreens.data;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.cscreens.data.FloorInfo;
import com.zennotec.cp.app.cscreens.data.FloorRoomInfo;
import com.zennotec.cp.sys.config.ConfigNode;

import java.util.Arrays;

/**
 * a concrete implementation of interface <code>FloorInfo</code>
 */
public class FloorInfoImpl implements FloorInfo {

    // Fixed values
    private static final String PLAN = "PLAN";
    private static final String DEFAULT_TITLE = "<Title>";
    private static final String TITLE = "TITLE";
    private static final String FLOOR_OUTLINE_PATH = "OUTLINE_PATH";

    private final int accessLevel;
    private final String outlinePath;
    private FloorRoomInfo[] floorRooms;

    private ApplicationLocalizer localizer;
    private String propertyName;

    public FloorInfoImpl(final ApplicationService service, final ConfigNode config) {

	final int instanceId = service.getInstanceId();

	// Get reference to localizer from the given service.
	localizer = service.getLocalizer();
	// Instance -1 drops the prefix: for node FLOOR1 the key is "PLAN.FLOOR1.TITLE", and for
	// instance 2 it is "2.PLAN.FLOOR1.TITLE".
	String prefix = instanceId == -1 ? "" : instanceId + ".";

	// Generate property name for localization.
	propertyName = prefix + PLAN + '.' + config.getName() + '.' + TITLE;

	accessLevel = service.getAccessLevel(config);
	outlinePath = (String) config.getProperty(FLOOR_OUTLINE_PATH);

	ConfigNode roomConfig;

	// Every child node is taken as a room, whatever its name; the floor name is passed on so each
	// room key nests under it.
	floorRooms = new FloorRoomInfo[config.getChildrenCount()];

	for (int i = 0; i < config.getChildrenCount(); i++) {

	    roomConfig = config.getChildAt(i);
	    floorRooms[i] = new FloorRoomInfoImpl(service, roomConfig, config.getName());

	}

    }

    public String getType() {

	return PLAN;
    }

    public String getTitle() {

	// Resolved on each call rather than cached; gives "<Title>" when the key has no configured
	// value.
	return localizer.getLocalizedConfigProperty(propertyName, DEFAULT_TITLE);
    }

    public int getAccessLevel() {

	return accessLevel;
    }

    public String getOutlinePath() {

	return outlinePath;
    }

    public FloorRoomInfo[] getFloorRooms() {

	return floorRooms;
    }

    public String toString() {

	return "FloorInfo [title=" + getTitle() + ", accessLevel=" + accessLevel + ", outlinePath=" + outlinePath
		+ ", floorRooms=" + (floorRooms != null ? Arrays.asList(floorRooms) : null) + "]";
    }

}
