// Stand-in for the IPP designer's comparison helpers of the editors.
package com.zennotec.ipp.editors.core.app;

import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.properties.CPResourceManager;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

public class EditorUtils {
	/** One line "path: old -> new" per property that differs, children matched by name. */
	public static Vector<String> compareConfigs(ConfigNode before, ConfigNode after) {
		Vector<String> changes = new Vector<String>();
		compare(before, after, after != null ? after.getName() : before.getName(), changes);
		return changes;
	}

	private static void compare(ConfigNode a, ConfigNode b, String path, Vector<String> changes) {
		Set<Object> keys = new HashSet<Object>();
		if (a != null) {
			keys.addAll(a.getProperties().keySet());
		}
		if (b != null) {
			keys.addAll(b.getProperties().keySet());
		}
		for (Object key : keys) {
			Object va = a == null ? null : a.getProperty((String) key);
			Object vb = b == null ? null : b.getProperty((String) key);
			if (!Objects.equals(va, vb)) {
				changes.add(path + "." + key + ": " + va + " -> " + vb);
			}
		}
		Set<String> names = new HashSet<String>();
		for (ConfigNode n : new ConfigNode[] { a, b }) {
			for (int i = 0; n != null && i < n.getChildrenCount(); i++) {
				names.add(n.getChildAt(i).getName());
			}
		}
		for (String name : names) {
			compare(a == null ? null : a.getChild(name), b == null ? null : b.getChild(name), path + "/" + name, changes);
		}
	}

	/** One line "key: old -> new" per text that differs between the table and the manager. */
	public static Vector<String> compareLocalizedProps(Hashtable<String, String> before, CPResourceManager manager, IObject obj) {
		Vector<String> changes = new Vector<String>();
		Map<String, String> now = manager.getAll(obj);
		Set<String> keys = new HashSet<String>(before.keySet());
		keys.addAll(now.keySet());
		for (String key : keys) {
			if (!Objects.equals(before.get(key), now.get(key))) {
				changes.add(key + ": " + before.get(key) + " -> " + now.get(key));
			}
		}
		return changes;
	}
}
