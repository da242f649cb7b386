package com.zennotec.cp.app.notification;

import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;

/**
 * The notification center (the CP-NOTIF application): categories registered by applications, the
 * notifications posted in them with their read state, and the listeners told of every change.
 */
public interface NotificationCenter {

	/**
	 * @return the id of the new category
	 */
	int addCategory(NotificationCategory category);

	void removeCategory(int categoryId);

	/**
	 * @return the id of the new notification, or -1 when there is no such category
	 */
	int postNotification(int categoryId, String title, String description, long time);

	/**
	 * @return the notification, or null
	 */
	NotificationData getNotification(int categoryId, int notificationId);

	void removeNotification(int categoryId, int notificationId);

	CategoryData[] getCategories();

	/**
	 * @return the notifications of the category, oldest first; empty for an unknown category
	 */
	NotificationData[] getNotifications(int categoryId);

	void addNotificationCenterListener(NotificationCenterListener listener);

	void removeNotificationCenterListener(NotificationCenterListener listener);
}
