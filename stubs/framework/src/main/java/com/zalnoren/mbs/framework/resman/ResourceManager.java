// Stand-in for the platform framework's ResourceManager service: the members 007_metatype calls.
package com.zalnoren.mbs.framework.resman;

import org.osgi.framework.Bundle;

/**
 * Accounts the resources used to the object or bundle whose context is current.
 */
public interface ResourceManager {

	void switchToObjectContext(Object object);

	void switchToBundleContext(Bundle bundle);
}
