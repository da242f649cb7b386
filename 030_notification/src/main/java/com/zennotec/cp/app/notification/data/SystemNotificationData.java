package com.zennotec.cp.app.notification.data;

/**
 * A warning of an application, in the system category.
 */
public interface SystemNotificationData extends NotificationData {

	String getAppType();

	String getErrorKey();

	Object[] getParams();
}
