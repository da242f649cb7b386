package com.zennotec.cp.app.phone;

/**
 * The telephone application: its address book, its call history, the active call and dialling.
 */
public interface TelephoneApplication {

	String[] TYPES = {"CP-PHONE"};

	/**
	 * @param gui receives the calls and the history; null detaches
	 */
	void setGUIHandler(TelephoneGUI gui);

	/**
	 * @return the call ringing, dialled or talking, null when there is none
	 */
	TelephoneCall getActiveCall();

	/**
	 * @return the calls, newest first
	 */
	HistoryCall[] getHistory();

	TelephoneAddress[] getContacts();

	void dial(TelephoneAddress address) throws Exception;

	/**
	 * Rings all the addresses; the first that answers takes the call.
	 */
	void dial(TelephoneAddress[] addresses) throws Exception;

	/**
	 * Shows or hides the window of the remote video.
	 */
	void setVWindowVisible(boolean visible);
}
