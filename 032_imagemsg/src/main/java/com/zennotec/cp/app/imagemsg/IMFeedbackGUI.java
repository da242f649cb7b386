package com.zennotec.cp.app.imagemsg;

/**
 * The GUI of the image message application as the application sees it.
 */
public interface IMFeedbackGUI {

	/**
	 * @return the id of the GUI's category in the notification center, or null
	 */
	Integer getNotificationCategoryId();
}
