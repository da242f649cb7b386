// Stand-in for the IPP designer's per-panel store of the objects' localized texts.
package com.zennotec.ipp.core.properties;

import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.objects.IPanel;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class CPResourceManager {
	/** Managers by panel; objects without a panel share the one under null. */
	private static final Map<IPanel, CPResourceManager> managers = new IdentityHashMap<IPanel, CPResourceManager>();

	private final Map<IObject, Map<String, String>> texts = new IdentityHashMap<IObject, Map<String, String>>();

	public static synchronized CPResourceManager getInstance(IPanel panel) {
		return managers.computeIfAbsent(panel, p -> new CPResourceManager());
	}

	/** Drops every text of the object, in every panel. */
	public static synchronized void delete(IObject obj) {
		for (CPResourceManager m : managers.values()) {
			m.texts.remove(obj);
		}
	}

	public synchronized String get(IObject obj, String key) {
		Map<String, String> map = texts.get(obj);
		return map == null ? null : map.get(key);
	}

	/** A null value removes the text. */
	public synchronized void set(IObject obj, String key, String value) {
		if (value == null) {
			Map<String, String> map = texts.get(obj);
			if (map != null) {
				map.remove(key);
			}
		} else {
			texts.computeIfAbsent(obj, o -> new HashMap<String, String>()).put(key, value);
		}
	}

	public synchronized Map<String, String> getAll(IObject obj) {
		Map<String, String> map = texts.get(obj);
		return map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
	}
}
