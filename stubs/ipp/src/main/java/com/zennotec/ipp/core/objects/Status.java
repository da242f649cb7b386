// Stand-in for the IPP designer's status, an Eclipse status.
package com.zennotec.ipp.core.objects;

public class Status extends org.eclipse.core.runtime.Status {
	public static final Status OK_STATUS = new Status(OK, "com.zennotec.ipp", "OK", null, null);

	public Status(int severity, String pluginId, String message, Object data, Throwable exception) {
		super(severity, pluginId, message, exception);
	}
}
