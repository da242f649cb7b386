package com.zennotec.cp.impl.app.notification;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.notification.NotificationCategory;
import com.zennotec.cp.app.notification.NotificationCenter;
import com.zennotec.cp.app.notification.NotificationCenterListener;
import com.zennotec.cp.app.notification.SystemNotifications;
import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;
import com.zennotec.cp.sys.config.StateNode;

import java.text.MessageFormat;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The notification center, also registered as NotificationCenter and SystemNotifications. The
 * system category (id 0) holds the warnings of the applications, whose texts come from their
 * types' texts. Listeners are told of a change after it is made, on the thread that made it.
 */
public class NotificationCenterImpl extends ApplicationService implements NotificationCenter, SystemNotifications {

	/** The text key of the system category's name. */
	static final String SYSTEM_CATEGORY = "SYSTEM.TITLE";

	private final Vector categories = new Vector();
	private final Vector listeners = new Vector();
	private int nextCategoryId;
	private int nextNotificationId;
	private ServiceRegistration registration;

	public NotificationCenterImpl(String type, int instanceId, ApplicationFactory factory, BundleContext bc) {
		super(type, instanceId, factory);
		categories.addElement(new Category(this, nextCategoryId++, null));
		registration = bc.registerService(new String[] {NotificationCenter.class.getName(), SystemNotifications.class.getName()}, this, null);
	}

	public void stopApp() {
		if (registration != null) {
			registration.unregister();
			registration = null;
		}
	}

	public void deleteApp() {
		stopApp();
		super.deleteApp();
	}

	public void handleRequest(int dataPoint, Object value) {
	}

	public StateNode getState() {
		StateNode state = new StateNode();
		state.setName(getType());
		CategoryData[] all = getCategories();
		for (int i = 0; i < all.length; i++) {
			state.setProperty(all[i].getName(), Integer.valueOf(all[i].getUnreadNotificationsCount()));
		}
		return state;
	}

	public int addCategory(NotificationCategory category) {
		Category added;
		synchronized (this) {
			added = new Category(this, nextCategoryId++, category);
			categories.addElement(added);
		}
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((NotificationCenterListener) all[i]).categoryAdded(added);
		}
		return added.getID();
	}

	public void removeCategory(int categoryId) {
		Category removed;
		synchronized (this) {
			removed = find(categoryId);
			if (removed == null || removed.isSystemCategory()) {
				return;
			}
			categories.removeElement(removed);
		}
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((NotificationCenterListener) all[i]).categoryRemoved(removed);
		}
	}

	public int postNotification(int categoryId, String title, String description, long time) {
		Category category = find(categoryId);
		return category == null ? -1 : post(new Notification(category, newId(), title, description, time));
	}

	public void postWarning(String appType, String errorKey, Object[] params, long time) {
		String[] types = new String[] {appType};
		String title = getLocalizer().getExternalLocalizedProperty("TITLE", types);
		String text = MessageFormat.format(getLocalizer().getExternalLocalizedProperty(errorKey, types), params);
		post(new SystemNotification(find(0), newId(), "<Text>".equals(title) ? appType : title, text, time, appType, errorKey, params));
	}

	private synchronized int newId() {
		return nextNotificationId++;
	}

	private int post(Notification notification) {
		Category category = (Category) notification.getParentCategory();
		category.add(notification);
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((NotificationCenterListener) all[i]).notificationAdded(category, notification);
		}
		return notification.getId();
	}

	public NotificationData getNotification(int categoryId, int notificationId) {
		Category category = find(categoryId);
		return category == null ? null : category.get(notificationId);
	}

	public void removeNotification(int categoryId, int notificationId) {
		Category category = find(categoryId);
		NotificationData removed = category == null ? null : category.remove(notificationId);
		if (removed != null) {
			Object[] all = listeners.toArray();
			for (int i = 0; i < all.length; i++) {
				((NotificationCenterListener) all[i]).notificationRemoved(category, removed);
			}
		}
	}

	void markedAsRead(Notification notification) {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((NotificationCenterListener) all[i]).notificationMarkedAsRead(notification.getParentCategory(), notification);
		}
	}

	public synchronized CategoryData[] getCategories() {
		CategoryData[] all = new CategoryData[categories.size()];
		categories.copyInto(all);
		return all;
	}

	public NotificationData[] getNotifications(int categoryId) {
		Category category = find(categoryId);
		return category == null ? new NotificationData[0] : category.getNotifications();
	}

	public void addNotificationCenterListener(NotificationCenterListener listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeNotificationCenterListener(NotificationCenterListener listener) {
		listeners.removeElement(listener);
	}

	private synchronized Category find(int categoryId) {
		for (int i = 0; i < categories.size(); i++) {
			Category category = (Category) categories.elementAt(i);
			if (category.getID() == categoryId) {
				return category;
			}
		}
		return null;
	}
}
