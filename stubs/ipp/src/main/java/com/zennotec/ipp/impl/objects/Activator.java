// Stand-in for the IPP designer's objects plug-in activator (its log).
package com.zennotec.ipp.impl.objects;

import org.eclipse.core.runtime.IStatus;

public class Activator {
	private static final Activator plugin = new Activator();
	private final Log log = new Log();

	public static Activator getDefault() {
		return plugin;
	}

	public Log getLog() {
		return log;
	}

	public static class Log {
		public void log(IStatus status) {
			System.err.println("[" + status.getPlugin() + "] " + status.getMessage());
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}
}
