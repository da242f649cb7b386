package com.zennotec.cp.sys.config;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of a configuration tree: a name, typed properties and ordered children.
 */
public class ConfigNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private final Hashtable properties = new Hashtable();
	private final Vector children = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * A null value removes the property.
	 */
	public void setProperty(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}

	public Hashtable getProperties() {
		return properties;
	}

	public Enumeration propertyKeys() {
		return properties.keys();
	}

	/**
	 * @return the first child of that name, or null
	 */
	public ConfigNode getChild(String name) {
		for (int i = 0; i < children.size(); i++) {
			ConfigNode child = (ConfigNode) children.elementAt(i);
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	public ConfigNode getChildAt(int index) {
		return index < children.size() ? (ConfigNode) children.elementAt(index) : null;
	}

	public int getChildrenCount() {
		return children.size();
	}

	public void addChild(ConfigNode child) {
		children.addElement(child);
	}

	public void remove(ConfigNode child) {
		children.removeElement(child);
	}

	/**
	 * Removes the first child of that name.
	 */
	public void remove(String name) {
		ConfigNode child = getChild(name);
		if (child != null) {
			children.removeElement(child);
		}
	}

	public void clearAll() {
		properties.clear();
		children.removeAllElements();
	}

	/**
	 * Makes the other node a deep copy of this one.
	 */
	public void copyTo(ConfigNode node) {
		node.clearAll();
		node.setName(name);
		node.properties.putAll(properties);
		for (int i = 0; i < children.size(); i++) {
			ConfigNode copy = new ConfigNode();
			((ConfigNode) children.elementAt(i)).copyTo(copy);
			node.addChild(copy);
		}
	}
}
