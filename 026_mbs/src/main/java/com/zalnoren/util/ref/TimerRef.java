package com.zalnoren.util.ref;

import com.zalnoren.util.timer.Timer;
import com.zalnoren.util.timer.TimerListener;

/**
 * Static access to the platform's timer service, set while the platform bundle runs.
 */
public class TimerRef {

	private static Timer timer;

	public static void setTimer(Timer t) {
		timer = t;
	}

	/**
	 * Calls the listener's <code>timer(event)</code> once, after the delay.
	 */
	public static void notifyAfter(TimerListener listener, long delay, int event) {
		timer.addNotifyListener(listener, Thread.NORM_PRIORITY, Timer.ONE_SHOT, delay, event);
	}
}
