package com.zennotec.cp.app.appmodel;

/**
 * Creates and holds the application services of the configured applications. Registered as a
 * service.
 */
public interface ApplicationManager {

	/**
	 * @return the application of that type and instance, or null
	 */
	ApplicationService getApplication(String applicationType, int instanceId);
}
