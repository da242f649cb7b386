package com.zennotec.cp.app.notification;

import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;

/**
 * Told of the changes of the notification center, on the thread that made them.
 */
public interface NotificationCenterListener {

	void categoryAdded(CategoryData category);

	void categoryRemoved(CategoryData category);

	void notificationAdded(CategoryData category, NotificationData notification);

	void notificationRemoved(CategoryData category, NotificationData notification);

	void notificationMarkedAsRead(CategoryData category, NotificationData notification);
}
