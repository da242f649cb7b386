package com.zennotec.cp.sys.config;

import com.zennotec.cp.impl.sys.config.ConfigManagerImpl;

/**
 * A configurable of one type and instance, with typed reads of its configuration and saving
 * through the configuration manager.
 */
public class DefaultCPConfigurable implements CPConfigurable {

	/** The property holding the access level of a node. */
	public static final String ACCESS_LEVEL = "ACCESS_LEVEL";

	protected ConfigNode root;
	private final String type;
	private final int instanceId;
	private int priority;

	public DefaultCPConfigurable(String type, int instanceId) {
		this.type = type;
		this.instanceId = instanceId;
	}

	public String getType() {
		return type;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public int getConfigurationPriority() {
		return priority;
	}

	public void setConfigurationPriority(int priority) {
		this.priority = priority;
	}

	public ConfigNode getConfig() {
		return root;
	}

	/**
	 * Takes the configuration and keeps it with the configuration manager.
	 */
	public void setConfig(ConfigNode config) {
		root = config;
		ConfigManagerImpl.store(type, instanceId, config);
	}

	public int getAccessLevel() {
		return getAccessLevel(root);
	}

	public int getAccessLevel(ConfigNode node) {
		return getInt(node, ACCESS_LEVEL, 0);
	}

	public boolean getBoolean(String key, boolean def) {
		return getBoolean(root, key, def);
	}

	public boolean getBoolean(ConfigNode node, String key, boolean def) {
		Object value = node != null ? node.getProperty(key) : null;
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : def;
	}

	public byte getByte(String key, byte def) {
		Object value = root != null ? root.getProperty(key) : null;
		return value instanceof Number ? ((Number) value).byteValue() : def;
	}

	public int getInt(String key, int def) {
		return getInt(root, key, def);
	}

	public int getInt(ConfigNode node, String key, int def) {
		Object value = node != null ? node.getProperty(key) : null;
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public String getString(String key, String def) {
		return getString(root, key, def);
	}

	public String getString(ConfigNode node, String key, String def) {
		Object value = node != null ? node.getProperty(key) : null;
		return value != null ? value.toString() : def;
	}

	/**
	 * Sets the property of the node at the path and saves the configuration.
	 *
	 * @param path node names from the root, which may be named first; null for the root
	 */
	public void saveConfigProperty(String[] path, String key, Object value) {
		ConfigNode node = getNode(path);
		if (node != null) {
			node.setProperty(key, value);
			ConfigManagerImpl.store(type, instanceId, root);
		}
	}

	/**
	 * Puts the node at the path (null for the root) and saves the configuration.
	 */
	public void saveConfigNode(String[] path, ConfigNode node) {
		setNode(path, node);
		ConfigManagerImpl.store(type, instanceId, root);
	}

	/**
	 * Puts the node at the path, in place of the child of its name; null replaces the root.
	 */
	public void setNode(String[] path, ConfigNode node) {
		if (path == null || root == null) {
			root = node;
			return;
		}
		ConfigNode parent = getNode(path);
		if (parent != null) {
			parent.remove(node.getName());
			parent.addChild(node);
		}
	}

	/**
	 * @return the node at the path (node names from the root, which may be named first; null for
	 *         the root), or null
	 */
	protected ConfigNode getNode(String[] path) {
		ConfigNode node = root;
		int i = path != null && path.length > 0 && root != null && path[0].equals(root.getName()) ? 1 : 0;
		for (; node != null && path != null && i < path.length; i++) {
			node = node.getChild(path[i]);
		}
		return node;
	}
}
