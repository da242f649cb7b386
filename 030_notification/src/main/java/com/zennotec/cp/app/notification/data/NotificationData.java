package com.zennotec.cp.app.notification.data;

/**
 * A notification of the notification center.
 */
public interface NotificationData {

	int getId();

	String getTitle();

	String getDescription();

	/**
	 * @return milliseconds since 1970
	 */
	long getTime();

	boolean isUnread();

	void markAsRead();

	CategoryData getParentCategory();
}
