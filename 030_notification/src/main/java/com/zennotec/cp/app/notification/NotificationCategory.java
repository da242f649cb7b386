package com.zennotec.cp.app.notification;

/**
 * A category of notifications, registered by the application that posts them.
 */
public interface NotificationCategory {

	String getName();

	/**
	 * @return the key of the category's skin image
	 */
	String getIconKey();

	/**
	 * Called when the user picks a notification of the category.
	 */
	void onNotificationEntryClicked(int entryId);
}
