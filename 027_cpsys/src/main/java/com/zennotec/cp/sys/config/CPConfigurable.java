package com.zennotec.cp.sys.config;

/**
 * Something that takes a configuration tree. Registered as a service with the properties appType
 * (String) and appId (Integer).
 */
public interface CPConfigurable {

	ConfigNode getConfig();

	void setConfig(ConfigNode config);

	int getAccessLevel();
}
