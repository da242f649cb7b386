/*
 * Acts as the status bar button for notifications: it shows frame 0 of its skin image normally and
 * frame 1 when there are unread notifications. The constructor registers the button with the
 * NotificationController and adds a click listener that opens the flyout. release clears the
 * button's registration with the controller. The unread setters pass the icon change to the GUI
 * thread and wait for it to finish.
 */
package com.zennotec.cp.impl.gui.notification.statusbar;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.impl.gui.notification.NotificationController;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPointF;

public class NotificationStatusComponent extends KPushButton {

	private static final int STATE_UNREAD = 1;
	private static final int STATE_NORMAL = 0;

	KMultipartImage icons;

	private NotificationController notificatioController;

	public NotificationStatusComponent(NotificationController notificationController) {
		super(null, null);
		notificatioController = notificationController;
		icons = KSkinManager.getImage("01", "052");
		setIcon(icons.getFrame(STATE_NORMAL));
		setSize(GUIConstants.getStatusbarButtonSize());
		setHorizontalAlignment(KComponent.ALIGNMENT_HCENTER);
		setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
		// Registration with the controller happens here, and release undoes it through
		// clearStatusComponent.
		notificationController.initialize(this);
		addClickListener(notificationController);
	}

	@Override
	protected void release() {
		notificatioController.clearStatusComponent();
		super.release();
	}
	
	/**
	 * The synchronized modifier keeps concurrent setHasUnread and clearUnread calls from
	 * overlapping, and each call returns only after the icon has changed.
	 */
	public synchronized void setHasUnread() {
		QCoreApplication.invokeAndWait(new QTRunnable() {
			@Override
			public void safeRun() {
				setIcon(icons.getFrame(STATE_UNREAD));
			}
		});
	}
	
	public synchronized void clearUnread() {
		QCoreApplication.invokeAndWait(new QTRunnable() {

			@Override
			public void safeRun() {
				setIcon(icons.getFrame(STATE_NORMAL));
			}
		});
	}
	
	public QPointF getPosition() {
		return scenePos();
	}

	private void addClickListener(final NotificationController notificationController) {
		addKActionListener(new KActionListener() {
			
			@Override
			public void risingEdge(KAction action) {
			}
			
			@Override
			public void releasedShort(KAction action) {
				notificationController.openFlyout();
			}
			
			@Override
			public void releasedLong(KAction action) {
			}
			
			// A long hold opens the flyout through longPress, and releasedLong does nothing more.
			@Override
			public void longPress(KAction action) {
				releasedShort(action);
			}
		});
	}

}
