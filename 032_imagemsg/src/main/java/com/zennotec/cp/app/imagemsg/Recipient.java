package com.zennotec.cp.app.imagemsg;

/**
 * A recipient of image messages; a message is named by its timestamp.
 */
public interface Recipient {

	/**
	 * @return whether this is the recipient that stands for all
	 */
	boolean isAll();

	String getName();

	int getMessagesCount();

	boolean hasUnreadMessages();

	Long[] getMessages();

	boolean isReadMessage(Long timestamp);

	void setReadMessage(Long timestamp);

	/**
	 * Takes the message from the recipient; its image file goes with the last recipient.
	 */
	void deleteMessage(Long timestamp);
}
