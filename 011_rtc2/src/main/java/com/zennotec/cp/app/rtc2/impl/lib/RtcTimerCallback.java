/*
 * Holds one pending native timer request: its id, timeout, native callback and data pointers, and
 * its creation time. invoked() sets notified, which RtcTimer and RtcWrapper check before running
 * it. It also warns when the callback ran more than 5000 ms past its timeout; for example, a
 * timeout of 1000 with 7000 ms elapsed reports a 6000 ms delay.
 */
package com.zennotec.cp.app.rtc2.impl.lib;

import com.zennotec.cp.app.rtc2.impl.Logger;

public class RtcTimerCallback {

	int timerId;
	long timeout;
	long ptrCallback;
	long ptrData;
	boolean notified;
	long ts;
	
	public RtcTimerCallback(int timerId, long timeout, long ptrCallback, long ptrData) {
		this.timerId = timerId;
		this.timeout = timeout;
		this.ptrCallback = ptrCallback;
		this.ptrData = ptrData;
		this.notified=false;
		this.ts=System.currentTimeMillis();
	}
	
	public void invoked() {
		notified=true;
		long t = System.currentTimeMillis() - ts;
		if((t - timeout) > 5000) {
			Logger.debug(3,"WARNING! Task "+this+" was delayed "+(t-timeout)+" ms.");
			if(Logger.log_console) {
				System.out.println("WARNING! Task "+this+" was delayed "+(t-timeout)+" ms.");
			}
		}
	}
	
	public String toString() {
		return "RtcTimerCallback(id:"+timerId+", to:"+timeout+", cb:0x"+
					Long.toHexString(ptrCallback)+", pData:0x"+Long.toHexString(ptrData)+")";
	}
}
