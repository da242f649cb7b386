/*
 * Gives the base activator the remote service pid "UA" and builds the UA WebConsolePlugin that it
 * registers once its required services are present.
 */
package com.zalnoren.mbs.impl.web.console.ua;

import org.apache.felix.webconsole.SimpleWebConsolePlugin;

public class Activator extends RemoteServiceActivator {

	/**
	 * See {@link RemoteServiceActivator#RemoteServiceActivator(String)}
	 */
	public Activator() {
		super("UA"); //$NON-NLS-1$
	}

	/**
	 * See {@link RemoteServiceActivator#initPlugin()}
	 */
	protected SimpleWebConsolePlugin initPlugin() {
		return new WebConsolePlugin();
	}
}
