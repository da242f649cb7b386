// Stand-in for the IPP designer's group of property descriptors of an object type.
package com.zennotec.ipp.core.properties;

import java.util.ArrayList;
import java.util.List;

public class PropertyDescriptorGroup {
	private final String id;
	private final boolean dialog;
	final List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();
	final List<PropertyDescriptorGroup> groups = new ArrayList<PropertyDescriptorGroup>();
	final List<DataPointDescriptor> dps = new ArrayList<DataPointDescriptor>();

	public PropertyDescriptorGroup(String id, boolean dialog) {
		this.id = id;
		this.dialog = dialog;
	}

	public String getId() {
		return id;
	}

	public List<PropertyDescriptor> getProperties() {
		return properties;
	}

	public List<DataPointDescriptor> getDps() {
		return dps;
	}

	/** The sub groups shown as tabs of the general settings. */
	public List<PropertyDescriptorGroup> getDialogSubGroups() {
		List<PropertyDescriptorGroup> result = new ArrayList<PropertyDescriptorGroup>();
		for (PropertyDescriptorGroup g : groups) {
			if (g.dialog) {
				result.add(g);
			}
		}
		return result;
	}

	public PropertyDescriptorGroup findGroup(String groupId) {
		if (id.equals(groupId)) {
			return this;
		}
		for (PropertyDescriptorGroup g : groups) {
			PropertyDescriptorGroup found = g.findGroup(groupId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public PropertyDescriptor getProperty(String propertyId) {
		for (PropertyDescriptor pd : properties) {
			if (pd.getId().equals(propertyId)) {
				return pd;
			}
		}
		for (PropertyDescriptorGroup g : groups) {
			PropertyDescriptor pd = g.getProperty(propertyId);
			if (pd != null) {
				return pd;
			}
		}
		return null;
	}
}
