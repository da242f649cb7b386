package com.zennotec.cp.impl.app.gui;

import com.zennotec.cp.app.gui.Logger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Opens the toolkit's logger with the bundle's context.
 */
public class Activator implements BundleActivator {

	private Logger log;

	public void start(BundleContext bc) throws Exception {
		log = new Logger(bc);
	}

	public void stop(BundleContext bc) throws Exception {
		log.close();
		log = null;
	}
}
