// Stand-in for the platform's OSGi IO ConnectorService.
package com.zalnoren.mbs.impl.framework;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.io.ConnectorAdapter;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.io.ConnectionFactory;
import org.osgi.service.io.ConnectorService;

/**
 * Opens a connection through the <code>ConnectionFactory</code> service registered for the
 * name's scheme (<code>io.scheme</code>), the one of highest ranking when there are several.
 * Registered as <code>ConnectorService</code> and as microemu's default connector, so
 * <code>javax.microedition.io.Connector.open</code> comes here too.
 */
class IOConnector extends ConnectorAdapter implements ConnectorService {

	private final BundleContext bc;

	IOConnector(BundleContext bc) {
		this.bc = bc;
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		int colon = name.indexOf(':');
		if (colon <= 0) {
			throw new IllegalArgumentException("No scheme in " + name);
		}
		String scheme = name.substring(0, colon);
		ServiceReference[] refs;
		try {
			refs = bc.getServiceReferences(ConnectionFactory.class.getName(), "(" + ConnectionFactory.IO_SCHEME + "=" + scheme + ")");
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException("Bad scheme in " + name);
		}
		ServiceReference best = null;
		for (int i = 0; refs != null && i < refs.length; i++) {
			if (best == null || refs[i].compareTo(best) > 0) {
				best = refs[i];
			}
		}
		ConnectionFactory factory = best == null ? null : (ConnectionFactory) bc.getService(best);
		if (factory == null) {
			throw new ConnectionNotFoundException("No connection factory for " + scheme);
		}
		try {
			return factory.createConnection(name, mode, timeouts);
		} finally {
			bc.ungetService(best);
		}
	}
}
