/*
 * Notification category for image messages. A click on one of its entries asks the context to show
 * the application GUI, with the entry id stored under NOTIFICATION_ENTRY_ID.
 * IMApplicationGUI.showMessageDialog reads that Integer back.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.notification.NotificationCategory;

import java.util.Hashtable;

public class IMNotificationCategory implements NotificationCategory {

	/**
	 * Key shared with IMApplicationGUI, which casts its value to Integer.
	 */
	static final String NOTIFICATION_ENTRY_ID = "props.im.notification_entry_id"; //$NON-NLS-1$

	private ApplicationContext appContext;

	public IMNotificationCategory(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	public String getName() {
		return appContext.getApplicationService().getLocalizer().getLocalizedProperty("TITLE"); //$NON-NLS-1$
	}

	public String getIconKey() {
		return "026"; //$NON-NLS-1$
	}

	public void onNotificationEntryClicked(int entryID) {
		// Clicks are ignored when no context was given.
		if (appContext != null) {
			ApplicationService application = appContext.getApplicationService();
			Hashtable props = new Hashtable();
			props.put(NOTIFICATION_ENTRY_ID, new Integer(entryID));
			// The service's type and instance id select the GUI to show.
			appContext.showApplicationGUI(
					application.getType(),
					application.getInstanceId(), props);

		}
	}

}
