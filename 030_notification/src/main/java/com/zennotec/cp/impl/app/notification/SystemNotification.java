package com.zennotec.cp.impl.app.notification;

import com.zennotec.cp.app.notification.data.SystemNotificationData;

/**
 * A warning of an application: its title is the application's, its description the warning's
 * text.
 */
class SystemNotification extends Notification implements SystemNotificationData {

	private final String appType;
	private final String errorKey;
	private final Object[] params;

	SystemNotification(Category category, int id, String title, String description, long time, String appType, String errorKey, Object[] params) {
		super(category, id, title, description, time);
		this.appType = appType;
		this.errorKey = errorKey;
		this.params = params;
	}

	public String getAppType() {
		return appType;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public Object[] getParams() {
		return params;
	}
}
