package com.zennotec.cp.app.rtc2.lib;

/**
 * One room temperature controller instance. Data points are library ids (LIBDataPoints); real
 * values are carried as hundredths.
 */
public interface RtcLib {

	/** Starts the controller with the 68 packed parameters (RtcParams.RTC_PARAMS_SIZE). */
	void rtcInit(int[] params);

	void rtcDeinit();

	int rtcReadDP(int dpId);

	/** senderId 0 is the controller itself, 1 the bus and 2 the GUI. */
	void rtcWriteDP(int dpId, int dpValue, byte senderId);

	/** 1 boolean, 5 integer, 9 real. */
	int rtcGetDPType(int dpId);

	boolean rtcGetDPLogicInverted(int dpId);

	/** A null listener detaches the current one. */
	void addDPChangedListener(DPChangedListener listener);
}
