/*
 * Bridges Java to the native rtcjni library: each instance owns one native RTC handle, forwards
 * datapoint reads and writes to it, and receives native callbacks. Native code calls the static cb
 * methods with only a handle or timer id. A static map from handle to wrapper therefore routes
 * datapoint updates to the right listener, while timer requests go to one RtcTimer shared by all
 * instances. Each instance serializes native calls on synch. rtcInit and rtcDeinit take synch and
 * then rtcHandles, while the callback paths release rtcHandles before taking synch or calling a
 * listener.
 */
package com.zennotec.cp.app.rtc2.impl.lib;

import com.zennotec.cp.app.rtc2.impl.DPMap;
import com.zennotec.cp.app.rtc2.impl.Logger;
import com.zennotec.cp.app.rtc2.lib.DPChangedListener;
import com.zennotec.cp.app.rtc2.lib.RtcLib;
import com.zalnoren.util.hash.HashLongObjNS;
import com.zalnoren.util.timer.Timer;

public class RtcWrapper implements RtcLib {
	static {
		// Failures are only logged, so the class still loads; if the library did not load, native
		// methods called later throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("rtcjni");
			int res=nInitialize();
			if(res!=0) {
				Logger.error(3, "Failed to initialize rtcjni lib : "+res);
			}
		} catch(Throwable t) {
			Logger.error(3, "Failed to initialize rtcjni lib!", t);
		}
	}

	private long rtcHandle; // underlying rtc handle (nRtcInit).
	private long nativeParamsPtr; // handle to native rtc params structure.
	
	private Object synch;

	/**
	 * Created by the first constructor with that constructor's timer, so timers passed to later
	 * constructors are not used for it.
	 */
	private static RtcTimer rtcTimer = null;
	
	/**
	 * Maps native handle to wrapper so the static callbacks can find the instance; it is also the
	 * lock guarding dpListener.
	 */
	private static HashLongObjNS rtcHandles = new HashLongObjNS(11);

	private DPChangedListener dpListener;

	/** Debugging options. */
	public static boolean DEBUG_INVOKE_TIMER=false;
	public static boolean DEBUG_START_TIMER=false;
	public static boolean DEBUG_KILL_TIMER=false;
	public static boolean DEBUG_DP_UPDATED=false;
	
	public RtcWrapper (Timer timer) {
		this.rtcHandle=0;
		this.nativeParamsPtr=0;
		this.synch = new Object();
		Timer tm = (timer!=null? timer : new TimerImpl());
		if(Logger.isDebugOn(3))
			Logger.debug(3,"RtcWrapper created, using timer impl: "+tm);
		if(rtcTimer == null)
			rtcTimer = new RtcTimer(null, tm);
	}
	
	public void rtcInit(int params[]) {
		if(params==null || params.length!=RtcParams.RTC_PARAMS_SIZE) {
			throw new IllegalArgumentException("raw parameters array length is invalid : "+
			(params==null?-1:params.length));
		}
		synchronized(synch) {
			// Re-initializing first releases the current native handle.
			if(this.rtcHandle!=0) {
				rtcDeinit();
			}
			this.rtcHandle = nRtcInit(params);
			if(this.rtcHandle==0) {
				throw new IllegalArgumentException("nRtcInit() failed!");
			}
			// Registered before nRtcRun, so callbacks arriving during or after the run can already
			// find this wrapper.
			synchronized(rtcHandles) {
				rtcHandles.put(rtcHandle, this);
				if(Logger.isDebugOn(3))
					Logger.debug(3, "[rtcInit] rtcHandles.put("+this+")");
			}
			nRtcRun(rtcHandle);
		}
	}
	
	public void rtcDeinit () {
		synchronized(synch) {
			if(rtcHandle==0) {
				throw new IllegalStateException("RTCLib not initialized!");
			}
			if(Logger.isDebugOn(3))
				Logger.debug(3, "[rtcDeinit] deinitializing "+this+", hParams:0x"+Long.toHexString(nativeParamsPtr));
			// Copied because rtcHandle is zeroed before the map entry is removed.
			final long _handle = this.rtcHandle;
			nRtcDeinit(this.rtcHandle, nativeParamsPtr);
			this.rtcHandle=0;
			this.nativeParamsPtr=0;
			synchronized(rtcHandles) {
				final Object old = rtcHandles.remove(_handle);
				if(Logger.isDebugOn(3))
					Logger.debug(3, "[rtcDeinit] rtcHandles.remove("+old+")");
			}
		}
	}

	public int rtcReadDP(int dpId) {
		int val;
		// Valid ids are 0 to 46, and the same check guards every datapoint method.
		if(dpId<0 || dpId >= 47) {
			throw new IllegalArgumentException("Datapoint Id is out of range : "+dpId);
		}
		synchronized(synch) {
			if(rtcHandle==0) {
				throw new IllegalStateException("RTCLib not initialized!");
			}
			else {
				val = nRtcReadDP(this.rtcHandle, dpId);
			}
		}
		return val;
	}

	public void rtcWriteDP(int dpId, int dpValue, byte senderId) {
		if(Logger.log_console)
		{
			System.out.println("LIB Receievd DP dpInd: " + DPMap.getDPName(dpId) + " senderId: " + senderId + " value: " + dpValue);
		}
		if(dpId<0 || dpId >= 47) {
			throw new IllegalArgumentException("Datapoint Id is out of range : "+dpId);
		}
		synchronized(synch) {
			if(this.rtcHandle==0) {
				throw new IllegalStateException("RTCLib not initialized!");
			}
			else {
				int res = nRtcWriteDP(this.rtcHandle, dpId, dpValue, senderId);
				if(res!=0) {
					throw new RuntimeException("nRtcWriteDP failed with: "+res);
				}
			}
		}
	}

	public int rtcGetDPType(int dpId) {
		if(dpId<0 || dpId >= 47) {
			throw new IllegalArgumentException("Datapoint Id is out of range : "+dpId);
		}
		synchronized(synch) {
			if(this.rtcHandle==0) {
				throw new IllegalStateException("RTCLib not initialized!");
			}
			else {
				return nRtcGetDPType(this.rtcHandle, dpId);
			}
		}
	}

	public boolean rtcGetDPLogicInverted(int dpId) {
		if(dpId<0 || dpId >= 47) {
			throw new IllegalArgumentException("Datapoint Id is out of range : "+dpId);
		}
		synchronized(synch) {
			if(this.rtcHandle==0) {
				throw new IllegalStateException("RTCLib not initialized!");
			}
			else {
				final int res = nRtcGetDPLogic(this.rtcHandle, dpId);
				// Only a native result of exactly 1 counts as inverted.
				return res==1;
			}
		}
	}
	
	public void addDPChangedListener(DPChangedListener listener) {
		synchronized(rtcHandles) {
			this.dpListener = listener;
		}
	}

	protected static void notifyTimer(RtcTimerCallback cb) {
		// The callback's data pointer is looked up as an rtc handle, so a timer whose wrapper was
		// deinitialized finds no entry and is dropped.
		final long rtcHandle = cb.ptrData;
		if(DEBUG_INVOKE_TIMER)System.out.println("[notifyTimer] >>> nCallTimerProc("+cb+") from "+Thread.currentThread().getName());
		RtcWrapper rtObj=null;
		synchronized(rtcHandles) {
			rtObj = (RtcWrapper)rtcHandles.get(rtcHandle);
			if(Logger.isDebugOn(3))
				Logger.debug(3, "[notifyTimer] rtcHandles.get() -> "+rtObj);
		}
		if(rtObj!=null) {
			rtObj.notifyTimer0(cb);
		}
	}

	/**
	 * Runs under synch so the native timer procedure never overlaps other native calls on this
	 * wrapper. Rechecking notified under the lock keeps a killed or already-run timer from
	 * running.
	 */
	private void notifyTimer0(RtcTimerCallback cb) {
		synchronized(synch) {
			if(this.rtcHandle==0) {
				throw new IllegalStateException("RtcWrapper not initialized!");
			}
			if(!cb.notified) {
				nCallTimerProc((short)cb.timerId, cb.ptrCallback, cb.ptrData);
				cb.invoked();
			}
		}
		if(DEBUG_INVOKE_TIMER)System.out.println(">>> nCallTimerProc("+cb+") executed on "+this);
	}

	public String toString() {
		return "RtcWrapper@"+hashCode()+"[hRTC:0x"+Long.toHexString(this.rtcHandle)+"]";
	}

	/* native implementation */
	private static native int nInitialize();

	// returns rtc handle.
	private native long nRtcInit(int[] params);

	private native int nRtcRun(long rtcHandle);

	private native int nRtcDeinit(long rtcHandle, long paramsPtr);
	
	private native int nRtcWriteDP(long rtcHandle, int dpId, int dpValue, byte senderId);

	private native int nRtcReadDP(long rtcHandle, int dpId);
	
	private native int nRtcGetDPType(long rtcHandle, int dpId);

	private native int nRtcGetDPLogic(long rtcHandle, int dpId);
	
	// Invokes a native timer callback.
	private native int nCallTimerProc(short timerId, long ptrCallback, long ptrData);

	/* implementation of static callbacks invoked by native rtclib */

	//
	// static Timer Callback function.
	// this is called from rtc lib.
	private static short cbStartTimer(short oldId, int timeout, long timerCallback, long pData) throws Exception {
		if(DEBUG_START_TIMER)System.out.println(">>> cbStartTimer("+timeout+", 0x"+Long.toHexString(timerCallback)+", 0x" + Long.toHexString(pData)+") from "+Thread.currentThread().getName());
		// The id is returned as short, so ids above 0x7FFF reach native code as negative values
		// that later masks restore. INVALID_TIMER_ID (0) means no timer was started.
		int id = rtcTimer.startTimer(oldId, timeout, timerCallback, pData);
		if(DEBUG_START_TIMER)System.out.println("<<< cbStartTimer() -> allocated timerID "+id);
		return (short)id;
	}

	/**
	 * Kill and cancel an rtclib timer.
	 */
	private static void cbKillTimer(short timerId) {
		if(DEBUG_KILL_TIMER)System.out.println(">>> cbKillTimer("+timerId+") from " + Thread.currentThread().getName());
		// Masking undoes the sign of a short id, so -1 becomes 0xFFFF.
		rtcTimer.killTimer(timerId & 0xFFFF);
		if(DEBUG_KILL_TIMER)System.out.println("<<< cbKillTimer("+timerId+") returning in native.");
	}
	
	/** Called from rtclib when a datapoint is updated. */
	private static void cbDPUpdated(long rtcHandle, int dpInd, byte senderId, boolean condition, long pTag) {
		if(DEBUG_DP_UPDATED) System.out.println(">>> cbDPUpdated(h:0x" + Long.toHexString(rtcHandle) + ", dp:" + dpInd + ", sender:" + senderId + ", cond:" + condition + ", tag:" + pTag + ") from " + Thread.currentThread().getName());
		// The listener is looked up under rtcHandles and runs after that lock is released.
		// Listener exceptions are logged and not passed back to native code.
		DPChangedListener listener = null;
		synchronized(rtcHandles) {
			final RtcWrapper rtObj = (RtcWrapper)rtcHandles.get(rtcHandle);
			if(Logger.isDebugOn(3))
				Logger.debug(3, "[cbDPUpdated] rtcHandles.get() -> "+rtObj);
			if(rtObj!=null) {
				listener = rtObj.dpListener;
			}
		}
		if(listener!=null) {
			try {
				listener.DPUpdated(dpInd, senderId, condition, pTag);
			}
			catch(Exception ex) {
				Logger.error(3,"dpListener caused an exception!", ex);
			}
		}
		if(DEBUG_DP_UPDATED) System.out.println("<<< cbDPUpdated(dp:"+dpInd+") returning in native.");
	}

	/**
	 * Used for testing the native lib.
	 */
	public static void main(String[] args) throws Exception {
		RtcParams params = new RtcParams();
		
		// Opens 500 handles, then each round re-initializes three neighbours (round 0 uses rtc[0]
		// to rtc[2]), holds them about 1000 seconds and deinitializes them. rtcInit on an open
		// wrapper deinitializes it first.
		RtcWrapper[] rtc = new RtcWrapper[500];
		for(int i=0; i < rtc.length; i++) {
			rtc[i]=new RtcWrapper(null);
			rtc[i].rtcInit(params.getConfig());
		}
		
		for(int c=0; c<100; c++) {
			rtc[(c+0)%rtc.length].rtcInit(params.getConfig());
			Thread.sleep(1000);
			rtc[(c+1)%rtc.length].rtcInit(params.getConfig());
			Thread.sleep(1000);
			rtc[(c+2)%rtc.length].rtcInit(params.getConfig());
			Thread.sleep(1000*1000);
			rtc[(c+0)%rtc.length].rtcDeinit();
			Thread.sleep(1000);
			rtc[(c+1)%rtc.length].rtcDeinit();
			Thread.sleep(1000);
			rtc[(c+2)%rtc.length].rtcDeinit();
			Thread.sleep(1000);
		}
	}
}
