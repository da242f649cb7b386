package com.zennotec.cp.impl.app.notification;

import com.zennotec.cp.app.notification.NotificationCategory;
import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;

import java.util.Vector;

/**
 * A category of the center with its notifications; without an application's category it is the
 * system category.
 */
class Category implements CategoryData {

	private static final String SYSTEM_ICON = "024";

	private final NotificationCenterImpl center;
	private final int id;
	private final NotificationCategory category;
	private final Vector notifications = new Vector();

	Category(NotificationCenterImpl center, int id, NotificationCategory category) {
		this.center = center;
		this.id = id;
		this.category = category;
	}

	NotificationCenterImpl getCenter() {
		return center;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return category != null ? category.getName() : center.getLocalizer().getLocalizedProperty(NotificationCenterImpl.SYSTEM_CATEGORY, "System");
	}

	public String getIconKey() {
		return category != null ? category.getIconKey() : SYSTEM_ICON;
	}

	public synchronized int getUnreadNotificationsCount() {
		int count = 0;
		for (int i = 0; i < notifications.size(); i++) {
			count += ((NotificationData) notifications.elementAt(i)).isUnread() ? 1 : 0;
		}
		return count;
	}

	public boolean isSystemCategory() {
		return category == null;
	}

	/**
	 * The center closes before an application is asked to show a notification; a system warning
	 * is shown over it.
	 */
	public boolean autoCloseNotificatioCenter() {
		return category != null;
	}

	public void handleEntryClicked(NotificationData notification) {
		if (category != null) {
			category.onNotificationEntryClicked(notification.getId());
		}
	}

	synchronized void add(NotificationData notification) {
		notifications.addElement(notification);
	}

	synchronized NotificationData get(int notificationId) {
		for (int i = 0; i < notifications.size(); i++) {
			NotificationData n = (NotificationData) notifications.elementAt(i);
			if (n.getId() == notificationId) {
				return n;
			}
		}
		return null;
	}

	synchronized NotificationData remove(int notificationId) {
		NotificationData n = get(notificationId);
		notifications.removeElement(n);
		return n;
	}

	synchronized NotificationData[] getNotifications() {
		NotificationData[] all = new NotificationData[notifications.size()];
		notifications.copyInto(all);
		return all;
	}
}
