// Stand-in for the alarm plug-in's activator: only the static log its classes call.
package com.zennotec.ipp.impl.alarm;

import com.zennotec.ipp.core.objects.Status;

public class Activator {

	public static void log(int severity, String message, Throwable t) {
		com.zennotec.ipp.impl.objects.Activator.getDefault().getLog()
				.log(new Status(severity, "com.zennotec.ipp.alarm", message, null, t));
	}
}
