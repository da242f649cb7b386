package com.zennotec.cp.app.phone;

/**
 * A call of the telephone application, incoming or outgoing.
 */
public interface TelephoneCall {

	TelephoneAddress getPeer();

	void answer() throws Exception;

	void terminate();

	/**
	 * Switches the own camera on or off.
	 */
	void toggleVideo(boolean on);
}
