package com.zennotec.cp.impl.gui.notification;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.dialogs.DialogManager;
import com.zennotec.cp.app.gui.dialogs.info.WarningInfo;
import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;
import com.zennotec.cp.app.notification.data.SystemNotificationData;

/**
 * The system category as the flyout shows it: a click on a warning shows it in a warning dialog.
 */
class SystemNotificationsWrapper implements CategoryData {

	private final ApplicationLocalizer localizer;
	private final CategoryData category;

	SystemNotificationsWrapper(ApplicationLocalizer localizer, CategoryData category) {
		this.localizer = localizer;
		this.category = category;
	}

	/**
	 * Shows the warning in a dialog that does not block.
	 */
	static void showDialog(ApplicationLocalizer localizer, SystemNotificationData notification) {
		WarningInfo info = new WarningInfo(notification.getAppType());
		info.setTitle(notification.getTitle());
		info.setMessage(notification.getDescription());
		info.setTimestamp(notification.getTime());
		info.setButtonText(localizer.getLocalizedProperty("Button.OK", "OK"));
		DialogManager.getInstance().showDialog(info, false, true);
	}

	public int getID() {
		return category.getID();
	}

	public String getName() {
		return category.getName();
	}

	public String getIconKey() {
		return category.getIconKey();
	}

	public int getUnreadNotificationsCount() {
		return category.getUnreadNotificationsCount();
	}

	public boolean isSystemCategory() {
		return true;
	}

	public boolean autoCloseNotificatioCenter() {
		return category.autoCloseNotificatioCenter();
	}

	public void handleEntryClicked(NotificationData notification) {
		if (notification instanceof SystemNotificationData) {
			showDialog(localizer, (SystemNotificationData) notification);
		}
	}
}
