package com.zennotec.cp.app.appmodel;

/**
 * Told when an application's configuration was replaced from outside, e.g. by a project import.
 */
public interface ConfigurationListener {

	void configurationChangedExternally(ApplicationService service);
}
