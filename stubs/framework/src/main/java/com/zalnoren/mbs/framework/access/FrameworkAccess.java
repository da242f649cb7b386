// Stand-in for the platform framework's FrameworkAccess service: the members 007_metatype calls.
package com.zalnoren.mbs.framework.access;

import java.io.IOException;
import java.io.InputStream;

import org.osgi.framework.Bundle;

/**
 * Direct access to the bundles' content, used in place of the OSGi API when registered.
 */
public interface FrameworkAccess {

	InputStream getResource(Bundle bundle, String path) throws IOException;

	boolean hasHeader(Bundle bundle, String headerName);
}
