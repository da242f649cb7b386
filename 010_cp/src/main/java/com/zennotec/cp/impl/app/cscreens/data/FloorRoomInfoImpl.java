/*
 * Describes one room on a floor plan: its outline as x and y coordinate arrays, label and
 * state-display positions, link id, font size, colours, a state byte and an access level, each
 * read once from the room's config node with a fallback where the node may omit it. The room name
 * alone is resolved on every getName call, first from the language file and then from the
 * configuration. FloorInfoImpl creates one per child of its floor node and passes the floor name
 * for the localization key.
 */
package com.zennotec.cp.impl.app.cscreens.data;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.cscreens.data.FloorRoomInfo;
import com.zennotec.cp.sys.config.ConfigNode;

/**
 * a concrete implementation of interface <code>FloorRoomInfo</code>
 */
public class FloorRoomInfoImpl implements FloorRoomInfo {

    // Fixed values
    private static final String PLAN = "PLAN";
    private static final String DEFAULT_TITLE = "<Title>";

    private static final String FLOOR_ROOM_NAME = "NAME";

    private static final String FLOOR_ROOM_X_COORD = "$X";
    private static final String FLOOR_ROOM_Y_COORD = "$Y";
    private static final String FLOOR_ROOM_NAME_X = "$NAME_X";
    private static final String FLOOR_ROOM_NAME_Y = "$NAME_Y";
    private static final String FLOOR_ROOM_STATE_X = "$STATES_X";
    private static final String FLOOR_ROOM_STATE_Y = "$STATES_Y";
    private static final String FLOOR_ROOM_LINKID = "LINK_ID";
    private static final String FLOOR_ROOM_FONTSIZE = "NAME_FONTSIZE";
    private static final String FLOOR_ROOM_COLOR = "NAME_TEXTCOLOR";

    private static final String FLOOR_ROOM_SDSIZE = "STATE_SIZE";
    private static final String FLOOR_ROOM_SDLCOLOR = "STATE_LEFT_COLOR";
    private static final String FLOOR_ROOM_SDRCOLOR = "STATE_RIGHT_COLOR";
    private static final String FLOOR_ROOM_STATES = "STATES";

    private final int[] xCoordinates;
    private final int[] yCoordinates;
    private final int roomLinkId;
    private final int fontSize;
    private final String foreground;

    private final int stateDisplaySize;
    private final String stateDisplayLeftColor, stateDisplayRightColor;

    private final int roomNameX;
    private final int roomNameY;
    private final int roomStateX;
    private final int roomStateY;

    private final byte state;

    private final int accessLevel;

    private ApplicationLocalizer localizer;
    private String propertyName;

    public FloorRoomInfoImpl(final ApplicationService service, final ConfigNode config, final String floorName) {

	final int instanceId = service.getInstanceId();

	// Get reference to localizer from the given service.
	localizer = service.getLocalizer();
	// For instance 2, floor FLOOR1 and room ROOM3 the key becomes "2.PLAN.FLOOR1.ROOM3.NAME";
	// instance -1 leaves off the "2." prefix.
	String prefix = instanceId == -1 ? "" : instanceId + ".";

	// Generate property name for localization.
	propertyName = prefix + PLAN + '.' + floorName + '.' + config.getName() + '.' + FLOOR_ROOM_NAME;

	// $X and $Y hold comma or space separated lists, e.g. "10, 50,50" gives {10, 50, 50}; both
	// keys must be present, and the two lists are parsed independently of each other.
	xCoordinates = ConfigurationHelper.parseIntArray((String) config.getProperty(FLOOR_ROOM_X_COORD));
	yCoordinates = ConfigurationHelper.parseIntArray((String) config.getProperty(FLOOR_ROOM_Y_COORD));
	// Link id, font size and the four label and state positions fall back to -1 when their key is
	// missing or not a number.
	roomLinkId = ConfigurationHelper.getIntProperty(config, FLOOR_ROOM_LINKID, -1);
	fontSize = ConfigurationHelper.getIntProperty(config, FLOOR_ROOM_FONTSIZE, -1);
	foreground = (String) config.getProperty(FLOOR_ROOM_COLOR);

	// The state display size defaults to 1.
	stateDisplaySize = ConfigurationHelper.getIntProperty(config, FLOOR_ROOM_SDSIZE, 1);
	// Colours are kept as comma separated text and not parsed here; the defaults apply only when
	// the key is absent.
	stateDisplayLeftColor = ConfigurationHelper.getStringProperty(config, FLOOR_ROOM_SDLCOLOR, "62,140,202");
	stateDisplayRightColor = ConfigurationHelper.getStringProperty(config, FLOOR_ROOM_SDRCOLOR, "222,232,22");

	roomNameX = ConfigurationHelper.getIntProperty(config, FLOOR_ROOM_NAME_X, -1);
	roomNameY = ConfigurationHelper.getIntProperty(config, FLOOR_ROOM_NAME_Y, -1);
	roomStateX = ConfigurationHelper.getIntProperty(config, FLOOR_ROOM_STATE_X, -1);
	roomStateY = ConfigurationHelper.getIntProperty(config, FLOOR_ROOM_STATE_Y, -1);

	// Narrowed to a byte like any byte property, default 1.
	state = ConfigurationHelper.getByteProperty(config, FLOOR_ROOM_STATES, (byte) 1);

	// Uses the access level the service gives for this room's own node.
	accessLevel = service.getAccessLevel(config);

    }

    public String getName() {

	// A null result or the placeholder "<Text>" means no translation, so the configured value is
	// used instead, or "<Title>" when there is none.
	String localizedProperty = localizer.getLocalizedProperty(propertyName);

	// If the property is not available in language file then fall back to configuration.
	if (localizedProperty == null || "<Text>".equals(localizedProperty)) {
	    localizedProperty = localizer.getLocalizedConfigProperty(propertyName, DEFAULT_TITLE);
	}

	return localizedProperty;
    }

    public int[] getXCoordinates() {

	return xCoordinates;
    }

    public int[] getYCoordinates() {

	return yCoordinates;
    }

    public int getRoomLinkId() {

	return roomLinkId;
    }

    public int getFontSize() {

	return fontSize;
    }

    public String getForeground() {

	return foreground;
    }

    public int getStateDisplaySize() {

	return stateDisplaySize;
    }

    public String getStateDisplayLeftColor() {

	return stateDisplayLeftColor;
    }

    public String getStateDisplayRightColor() {

	return stateDisplayRightColor;
    }

    public int getRoomNameX() {

	return roomNameX;
    }

    public int getRoomNameY() {

	return roomNameY;
    }

    public int getRoomStateX() {

	return roomStateX;
    }

    public int getRoomStateY() {

	return roomStateY;
    }

    public byte getRoomState() {

	return state;
    }

    public int getAccessLevel() {

	return accessLevel;
    }

    public String toString() {

	// Calls getName, so each call also performs a localizer lookup.
	return "FloorRoomInfo [roomName=" + getName() + ", xCoordinates="
		+ (xCoordinates != null ? arrayToString(xCoordinates, xCoordinates.length) : null) + ", yCoordinates="
		+ (yCoordinates != null ? arrayToString(yCoordinates, yCoordinates.length) : null) + ", roomLinkId="
		+ roomLinkId + ", fontSize=" + fontSize + ", foreground=" + foreground + ", roomNameX=" + roomNameX
		+ ", roomNameY=" + roomNameY + ", roomStateX=" + roomStateX + ", roomStateY=" + roomStateY + ", state="
		+ state + ", accessLevel=" + accessLevel + "]";
    }

    /**
     * Writes elements only when array is an int[]; len must not exceed its length. For {1, 2, 3}
     * the result is "[1, 2, 3]".
     */
    private String arrayToString(final Object array, final int len) {

	StringBuffer buffer = new StringBuffer();
	buffer.append("[");
	for (int i = 0; i < len; i++) {
	    if (i > 0)
		buffer.append(", ");

	    if (array instanceof int[]) {
		buffer.append(((int[]) array)[i]);
	    }
	}
	buffer.append("]");

	return buffer.toString();
    }

}
