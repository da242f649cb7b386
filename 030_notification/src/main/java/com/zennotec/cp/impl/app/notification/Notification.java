package com.zennotec.cp.impl.app.notification;

import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;

/**
 * A notification, unread until marked as read.
 */
class Notification implements NotificationData {

	private final Category category;
	private final int id;
	private final String title;
	private final String description;
	private final long time;
	private volatile boolean unread = true;

	Notification(Category category, int id, String title, String description, long time) {
		this.category = category;
		this.id = id;
		this.title = title;
		this.description = description;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public long getTime() {
		return time;
	}

	public boolean isUnread() {
		return unread;
	}

	public void markAsRead() {
		if (unread) {
			unread = false;
			category.getCenter().markedAsRead(this);
		}
	}

	public CategoryData getParentCategory() {
		return category;
	}
}
