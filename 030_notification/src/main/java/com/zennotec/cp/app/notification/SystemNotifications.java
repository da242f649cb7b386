package com.zennotec.cp.app.notification;

/**
 * Posts warnings of applications in the system category of the notification center.
 */
public interface SystemNotifications {

	/**
	 * @param appType the application whose texts hold the warning
	 * @param errorKey the key of the warning's text, with {0}.. for the parameters
	 * @param time milliseconds since 1970
	 */
	void postWarning(String appType, String errorKey, Object[] params, long time);
}
