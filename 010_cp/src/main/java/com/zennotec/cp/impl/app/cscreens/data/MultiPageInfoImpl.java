/*
 * Builds a group of pages from one config node whose name picks the kind: SWAP reads PAGE1, PAGE2
 * and so on, ROOM reads ROOM1, ROOM2 and so on, and PLAN reads FLOOR1, FLOOR2 and so on.
 * getPagesCount first finds how many numbered children exist, then each is wrapped in a
 * SinglePageInfoImpl or FloorInfoImpl, with the group name passed down as the type used in their
 * localization keys. Any other node name is rejected.
 */
package com.zennotec.cp.impl.app.cscreens.data;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.cscreens.data.FloorInfo;
import com.zennotec.cp.app.cscreens.data.MultiPageInfo;
import com.zennotec.cp.app.cscreens.data.PageInfo;
import com.zennotec.cp.app.cscreens.data.SinglePageInfo;
import com.zennotec.cp.sys.config.ConfigNode;

import java.util.Arrays;

/**
 * a concrete implementation of interface <code>MultiPageInfo</code>
 */
public class MultiPageInfoImpl implements MultiPageInfo {

    // Fixed values.
    private static final String SWAP = "SWAP";
    private static final String PAGE = "PAGE";
    private static final String PLAN = "PLAN";
    private static final String FLOOR = "FLOOR";
    private static final String ROOM = "ROOM";

    private final String type;
    private final int accessLevel;
    private final PageInfo[] pages;

    public MultiPageInfoImpl(final ApplicationService service, final ConfigNode config) {

	// The node name is the multi page type; it is passed on to the pages
	// for building their localization property names.
	type = config.getName();

	if (SWAP.equals(type)) {

	    // The array's runtime type is SinglePageInfo for SWAP and ROOM and FloorInfo for PLAN, so
	    // only matching elements can be stored in it.
	    pages = new SinglePageInfo[getPagesCount(config, PAGE)];

	    ConfigNode pageConfig;

	    for (int i = 0; i < pages.length; i++) {

		// Numbering starts at 1, so index 0 holds PAGE1.
		pageConfig = config.getChild(PAGE + (i + 1));
		pages[i] = new SinglePageInfoImpl(service, pageConfig, type);
	    }

	} else if (ROOM.equals(type)) {

	    pages = new SinglePageInfo[getPagesCount(config, ROOM)];

	    ConfigNode pageConfig;

	    for (int i = 0; i < pages.length; i++) {

		pageConfig = config.getChild(ROOM + (i + 1));
		pages[i] = new SinglePageInfoImpl(service, pageConfig, type);

	    }

	} else if (PLAN.equals(type)) {

	    pages = new FloorInfo[getPagesCount(config, FLOOR)];

	    ConfigNode pageConfig;

	    for (int i = 0; i < pages.length; i++) {

		pageConfig = config.getChild(FLOOR + (i + 1));
		pages[i] = new FloorInfoImpl(service, pageConfig);

	    }

	} else {

	    // Raised before accessLevel is read, so no object is built for an unknown name.
	    throw new IllegalArgumentException("Unknown type: " + type);
	}

	// The group uses the application's access level, while each page keeps the level of its own
	// node.
	accessLevel = service.getAccessLevel();
    }

    // Counts the consecutive child nodes named nodeName1, nodeName2, ...
    private static final int getPagesCount(final ConfigNode config, final String nodeName) {
	// The limit of pages is up to 10.
	int count = 0;
	// Stops at the first missing number or after 10: PAGE1, PAGE2, PAGE4 gives 2, and PAGE1 to
	// PAGE12 gives 10.
	for (; count < 10; count++) {
	    ConfigNode pageConfig = config.getChild(nodeName + (count + 1));
	    if (pageConfig == null) {
		break;
	    }
	}

	return count;
    }

    public String getType() {

	return type;
    }

    public String getTitle() {

	// Constant text; the titles belong to the individual pages.
	return "No Title For Multi Pages";
    }

    public int getAccessLevel() {

	return accessLevel;
    }

    public PageInfo[] getPages() {

	return pages;
    }

    public String toString() {

	return "MultiPageInfo [type=" + type + ", accessLevel=" + accessLevel + ", pages="
		+ (pages != null ? Arrays.asList(pages) : null) + "]";
    }
}
