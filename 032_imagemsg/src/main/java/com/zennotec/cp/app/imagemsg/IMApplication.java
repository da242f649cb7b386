package com.zennotec.cp.app.imagemsg;

/**
 * The image message application: drawings kept as image files and assigned to the recipients
 * of the configuration, each of which keeps its messages with their read state.
 */
public interface IMApplication {

	String[] TYPES = {"CP-GFXMSG"};

	/**
	 * @param feedback the GUI, whose notification category gets a notification per new message;
	 *          null detaches
	 */
	void setApplicationFeedback(IMFeedbackGUI feedback);

	/**
	 * @return the recipients, the one for all first
	 */
	Recipient[] getRecipients();

	/**
	 * @return the recipient of that name, or null
	 */
	Recipient getRecipient(String name);

	/**
	 * @return the four pen colours, indexed 0 to 3
	 */
	PenColor[] getPenColors();

	int getPenWidth();

	PenColor getCurrentColor();

	void setCurrentColor(PenColor color);

	/**
	 * @return the background colour of the canvas, or null for the skin's
	 */
	PenColor getBackgroundColor();

	/**
	 * @return false when the number of kept messages has reached the limit
	 */
	boolean canDraw();

	/**
	 * @return the path of the image file of the message (PNG)
	 */
	String getMessageFile(long timestamp);

	/**
	 * Gives the message, whose image is saved at getMessageFile(timestamp), to the recipients as
	 * unread.
	 */
	void assignMessage(Long timestamp, Recipient[] recipients);
}
