package com.zennotec.cp.sys.config;

import java.io.InputStream;

/**
 * Keeps the configurations of the panel's applications. Registered as a service.
 */
public interface CPConfigManager {

	/**
	 * Replaces the configurations with those of a project file.
	 *
	 * @return 0 on success, else the status of the failure
	 */
	int importCPConfig(InputStream in);
}
