package com.zennotec.cp.app.notification.data;

/**
 * A category of the notification center.
 */
public interface CategoryData {

	int getID();

	String getName();

	/**
	 * @return the key of the category's skin image
	 */
	String getIconKey();

	int getUnreadNotificationsCount();

	/**
	 * @return whether this is the category of the system warnings
	 */
	boolean isSystemCategory();

	/**
	 * @return whether the notification center closes before an entry's click is handled
	 */
	boolean autoCloseNotificatioCenter();

	void handleEntryClicked(NotificationData notification);
}
