/*
 * Holds one control's grid position, application type and instance id, read once from its config
 * node at construction and only returned afterwards. SinglePageInfoImpl builds one per child of a
 * page node.
 */
package com.zennotec.cp.impl.app.cscreens.data;

import com.zennotec.cp.app.cscreens.data.ControlInfo;
import com.zennotec.cp.sys.config.ConfigNode;

/**
 * a concrete implementation of interface <code>ControlInfo</code>
 */
public class ControlInfoImpl implements ControlInfo {

    private final int x, y;

    private static final String CF_TYPE = "$CF_TYPE";
    private static final String CF_ID = "$CF_ID";

    private static final String CF_X_CELL = "$CELL_X";
    private static final String CF_Y_CELL = "$CELL_Y";

    private static final String CF_X = "$X";
    private static final String CF_Y = "$Y";

    private static final String APP_TYPE = "$APP_TYPE";

    private final String applicationType;
    private final int instanceId;

    public ControlInfoImpl(final ConfigNode config) {

	// The cell key wins over the plain one: $CELL_X is used if numeric, else $X, else 1; y follows
	// the same order.
	x = ConfigurationHelper.getIntProperty(config, CF_X_CELL, ConfigurationHelper.getIntProperty(config, CF_X, 1));
	y = ConfigurationHelper.getIntProperty(config, CF_Y_CELL, ConfigurationHelper.getIntProperty(config, CF_Y, 1));
	// Nodes whose name starts with "CF" read $CF_TYPE, all others read $APP_TYPE; the result is
	// null when that key is absent.
	applicationType = ConfigurationHelper.isControlFrame(config) ? (String) config.getProperty(CF_TYPE)
		: (String) config.getProperty(APP_TYPE);
	// Only control frames carry an instance id, defaulting to 1; compact applications always get
	// -1.
	instanceId = ConfigurationHelper.isControlFrame(config) ? ConfigurationHelper.getIntProperty(config, CF_ID, 1) : -1;

    }

    public int getX() {

	return x;
    }

    public int getY() {

	return y;
    }

    public String getApplicationType() {

	return applicationType;
    }

    public int getInstanceId() {

	return instanceId;
    }

    public String toString() {

	return "ControlInfo [x=" + x + ", y=" + y + ", applicationType=" + applicationType + ", instanceId="
		+ instanceId + "]";
    }

}
