/*
 * Drives the pop-up flag shown for an incoming notification, using one component built in the
 * constructor and refilled by each setContent call. setContent copies the category and
 * notification IDs and fills the component. showDialog and hideDialog run on the Qt thread. A
 * click on the component returns through releasedShort, which hides the flag and asks the
 * controller to open the flyout at that notification.
 */
package com.zennotec.cp.impl.gui.notification.statusbar;

import com.zennotec.cp.app.gui.additional.flag.Flag;
import com.zennotec.cp.app.gui.additional.flag.FlagData;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.notification.data.NotificationData;
import com.zennotec.cp.impl.gui.notification.NotificationController;
import com.zennotec.cp.impl.gui.notification.Utils;
import com.trolltech.qt.core.QCoreApplication;

public class NotificationFlag implements KActionListener{

	private final NotificationController controller;
	
	Flag flag;
	private NotificationFlagComponent notificationFlagComponent;
	
	private int categoryID;
	private int notificationID;
	
	public NotificationFlag(NotificationController controller) {
		this.controller = controller;
		notificationFlagComponent = new NotificationFlagComponent(this);
		flag = new Flag(new FlagData(notificationFlagComponent));
	}

	/**
	 * The IDs are kept so that a later click can still find the notification the flag currently
	 * shows.
	 */
	public void setContent(NotificationData notification) {
		categoryID = notification.getParentCategory().getID();
		notificationID = notification.getId();
		notificationFlagComponent.setIcon(Utils.getIcon(notification.getParentCategory()));
		notificationFlagComponent.setTitle(notification.getTitle());
		notificationFlagComponent.setContent(notification.getDescription());
		
	}

	/**
	 * Queued without waiting for it to run; if the flag is already visible, its hide timer
	 * restarts instead of showing it again.
	 */
	public void showDialog(final boolean block) {
		QCoreApplication.invokeLater(new QTRunnable() {
			@Override
			public void safeRun() {
				if (flag.isShown()) {
					flag.restartHideTimer();
				} else {
					flag.showDialog(block, false);
				}
			}
		});
	}
	
	public void hideDialog() {
		// Blocks the caller until the flag has been hidden on the GUI thread.
		QCoreApplication.invokeAndWait(new QTRunnable() {
			@Override
			public void safeRun() {
					flag.hideDialog();
			}
		});
	}
	
	public boolean isShown() {
		return flag.isShown();
	}

	/**
	 * A second call finds flag null and does nothing.
	 */
	public void destroy() {
		if (flag != null) {
			flag.destroy();
			flag = null;
		}
	}
	
	public void setParentComponent(NotificationStatusComponent statusBarComponent) {
		flag.setParent(statusBarComponent);
	}

	@Override public void releasedShort(KAction action) {
		hideDialog();
		
		// The flag is always hidden first, and the flyout opens only when the parent is not
		// obscured.
		if (flag.isParentObscured()) {
			// nothing to open while the parent is obscured
		} else {
			controller.openFlyoutOnNotification(categoryID, notificationID);
		}
	}
	@Override public void risingEdge(KAction action) {}
	@Override public void longPress(KAction action) {}
	/**
	 * A long release is treated as a short click.
	 */
	@Override public void releasedLong(KAction action) { releasedShort(action); }
}
