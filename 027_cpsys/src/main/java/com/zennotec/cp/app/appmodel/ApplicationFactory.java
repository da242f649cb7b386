package com.zennotec.cp.app.appmodel;

/**
 * Creates the application services of its types. Registered as a service; the application
 * manager creates one service per configured instance.
 */
public interface ApplicationFactory {

	/** One instance without configuration, always there. */
	int ALWAYS_PRESENT = 0;
	/** At most one configured instance. */
	int SINGLETON = 1;
	/** Any number of configured instances. */
	int MULTIPLE = 2;

	String[] getApplicationTypes();

	/**
	 * @return ALWAYS_PRESENT, SINGLETON or MULTIPLE
	 */
	int getInstanceType(String applicationType);

	/**
	 * @return the order in which instances of the type get their configuration, higher first
	 */
	int getConfigurationPriority(String applicationType);

	ApplicationService createApplicationService(String applicationType, int instanceId);
}
