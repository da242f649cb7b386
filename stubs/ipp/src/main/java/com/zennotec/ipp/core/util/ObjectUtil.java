// Stand-in for the IPP designer's object helpers (path, printable property groups).
package com.zennotec.ipp.core.util;

import com.zennotec.ipp.core.objects.IGenericContainer;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.core.properties.PropertyDescriptor;
import com.zennotec.ipp.core.properties.PropertyDescriptorGroup;
import com.zennotec.ipp.gui.print.PrintTableData;
import com.zennotec.ipp.gui.print.PrintTableRowData;

import java.util.List;

public class ObjectUtil {
	/** The names from the top container down to the object, joined by the separator. */
	public static String getPath(IObject obj, char separator) {
		String path = obj.getName();
		for (IGenericContainer c = obj.getParent(); c != null; c = c.getParent()) {
			if (c instanceof IObject) {
				path = ((IObject) c).getName() + separator + path;
			}
		}
		return path;
	}

	/** A heading row per group, then a row per property with its shown value. */
	public static void getGroupsData(IObject obj, List<PropertyDescriptorGroup> groups, PrintTableData table, byte level) {
		for (PropertyDescriptorGroup group : groups) {
			table.addRowData(new PrintTableRowData(level, MetaDataManager.getLabel(group.getId())));
			for (PropertyDescriptor pd : group.getProperties()) {
				table.addRow(MetaDataManager.getLabel(pd.getId()), shownValue(obj, pd));
			}
		}
	}

	/** The allowed-value text for an indexed or boolean value, else the value itself. */
	public static String shownValue(IObject obj, PropertyDescriptor pd) {
		Object value = obj.getProperty(pd.getId());
		List<Object> allowed = pd.getAllowedValues(obj);
		if (value instanceof Number && !allowed.isEmpty() && ((Number) value).intValue() < allowed.size()) {
			return String.valueOf(allowed.get(((Number) value).intValue()));
		}
		if (value instanceof Boolean && allowed.size() == 2) {
			return String.valueOf(allowed.get((Boolean) value ? 1 : 0));
		}
		return value == null ? "" : value.toString();
	}
}
