// Stand-in for the IPP designer's model of the project's group addresses shown in the library.
package com.zennotec.ipp.library.core;

import com.zennotec.ipp.core.Project;
import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.properties.DataPointDescriptor;
import com.zennotec.ipp.core.properties.MetaDataManager;

import java.util.ArrayList;
import java.util.List;

public class GAModel {
	private final boolean usedOnly;

	GAModel(boolean usedOnly) {
		this.usedOnly = usedOnly;
	}

	public boolean isUsedOnly() {
		return usedOnly;
	}

	/** The active project's addresses; the used model keeps those bound to a data point. */
	public List<GroupAddress> getGroupAddresses() {
		List<GroupAddress> result = new ArrayList<GroupAddress>();
		if (Project.getActiveProject() == null) {
			return result;
		}
		for (GroupAddress ga : Project.getActiveProject().getGroupAddresses()) {
			if (!usedOnly || isBound(ga)) {
				result.add(ga);
			}
		}
		return result;
	}

	private static boolean isBound(GroupAddress ga) {
		for (DataPointDescriptor dpd : MetaDataManager.getDataPoints()) {
			if (!dpd.getObjects(ga).isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
