package com.zennotec.cp.app.rtc2.lib;

public interface DPChangedListener {

	/**
	 * A data point changed; its value is read back with RtcLib.rtcReadDP. A true condition means
	 * the value is to be sent on.
	 */
	void DPUpdated(int dpInd, byte senderId, boolean condition, long pTag);
}
