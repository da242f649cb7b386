package com.zennotec.cp.app.phone;

/**
 * What the telephone application tells its GUI, from any thread.
 */
public interface TelephoneGUI {

	void sipRegistered(boolean registered);

	void setHistory(HistoryCall[] history);

	void addInHistory(HistoryCall call);

	void incomingCall(TelephoneCall call);

	void callAnswered(TelephoneCall call);

	void callTerminated();

	void remoteVideoAvailable();
}
