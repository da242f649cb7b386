// Stand-in for the IPP designer's property descriptor read from metadata.
package com.zennotec.ipp.core.properties;

import com.zennotec.ipp.core.objects.IObject;

import java.util.ArrayList;
import java.util.List;

public class PropertyDescriptorImpl implements PropertyDescriptor {
	private final String id;
	private final String type;
	private final String defaultText;
	private final int allowedCount;

	public PropertyDescriptorImpl(String id, String type, String defaultText, int allowedCount) {
		this.id = id;
		this.type = type == null ? "String" : type;
		this.defaultText = defaultText;
		this.allowedCount = allowedCount;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Object getDefaultValue(IObject obj) {
		return parse(defaultText);
	}

	/** Turns a text into a value of this property's type; null stays null. */
	public Object parse(String text) {
		if (text == null) {
			return null;
		}
		switch (type) {
		case "Byte":
			return Byte.valueOf(text);
		case "Integer":
			return Integer.valueOf(text);
		case "Boolean":
			return Boolean.valueOf(text);
		default:
			return text;
		}
	}

	/** The localized texts of keys id.allowed1 .. id.allowedN. */
	public List getAllowedValues() {
		List<Object> values = new ArrayList<Object>();
		for (int i = 1; i <= allowedCount; i++) {
			values.add(MetaDataManager.getLocalizedString(id + ".allowed" + i));
		}
		return values;
	}

	public List<Object> getAllowedValues(IObject obj) {
		return getAllowedValues();
	}
}
