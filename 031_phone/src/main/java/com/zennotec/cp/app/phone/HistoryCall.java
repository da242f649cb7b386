package com.zennotec.cp.app.phone;

/**
 * A call of the history.
 */
public class HistoryCall {

	public static final int INCOMING = 1;
	public static final int OUTGOING = 2;
	public static final int MISSED = 4;

	/** INCOMING (answered), OUTGOING or MISSED */
	public int callStatus;
	/** when the call began, in ms */
	public long time;
	private final TelephoneAddress address;

	public HistoryCall(TelephoneAddress address, int callStatus, long time) {
		this.address = address;
		this.callStatus = callStatus;
		this.time = time;
	}

	public TelephoneAddress getAddress() {
		return address;
	}

	public String toString() {
		return address + " status " + callStatus + " at " + time;
	}
}
