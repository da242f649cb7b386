// Stand-in for the IPP designer's property descriptor.
package com.zennotec.ipp.core.properties;

import com.zennotec.ipp.core.objects.IObject;

import java.util.List;

public interface PropertyDescriptor {
	String getId();

	/** "String", "Byte", "Boolean" or "Integer". */
	String getType();

	Object getDefaultValue(IObject obj);

	List getAllowedValues();

	List<Object> getAllowedValues(IObject obj);
}
