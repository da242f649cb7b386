/*
 * Links the service lifecycle to the GUI. activatedService stores the context and registers one
 * notification category, keeping its id. createApplicationGUI passes that stored context into a
 * new IMApplicationGUI, so it has to follow activatedService. deactivatedService clears the
 * context and unregisters the category.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.imagemsg.IMFeedbackGUI;
import com.zennotec.cp.app.notification.NotificationCenter;

//-------------------------------------------------------------------------
// Implementation of IMFeedbackGUI
//-------------------------------------------------------------------------
public class IMFeedbackGUIImpl implements IMFeedbackGUI {

	private Activator activator;

	private ApplicationContext ctx;

	private IMApplicationGUI gui;

	/**
	 * Null while no category is registered.
	 */
	private Integer notifCategoryID;

	public IMFeedbackGUIImpl(Activator activator,
			ApplicationLocalizer localizer) {
		this.activator = activator;
	}

	public Integer getNotificationCategoryId() {
		return notifCategoryID;
	}

	ApplicationGUI createApplicationGUI(boolean emailClient) {
		gui = new IMApplicationGUI(ctx, this, activator, emailClient);
		return gui;
	}

	void activatedService(ApplicationContext ctx) {
		this.ctx = ctx;
		// Registers only once. If there is no notification center, the id stays null.
		if (notifCategoryID == null && activator.getNotificationCenter() != null) {
			notifCategoryID = new Integer(activator.getNotificationCenter()
					.addCategory(new IMNotificationCategory(ctx)));
		}
	}

	void deactivatedService() {
		ctx = null;
		removeCategory(activator.getNotificationCenter());
	}

	void removeCategory(NotificationCenter nCenter) {
		// Does nothing without an id or a center. Clearing the id makes a repeated call a no-op.
		if (notifCategoryID != null && nCenter != null) {
			nCenter.removeCategory(notifCategoryID);
			notifCategoryID = null;
		}
	}

	void deactivatedGUI() {
		// Called from the GUI's windowClosing.
		gui = null;
	}
}
