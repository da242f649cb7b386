// Stand-in for the IPP designer's project object.
package com.zennotec.ipp.core.objects;

import com.zennotec.ipp.core.properties.PropertyDescriptorGroup;

public interface IObject extends IGenericContainer {
	String getName();

	Object getProperty(String id);

	void setProperty(String id, Object value);

	Object getIppProperty(String key);

	void setIppProperty(String key, Object value);

	boolean isTemplate();

	PropertyDescriptorGroup getPropertyDescriptors();
}
