/*
 * Keeps the table of pending timers requested by the native RTC library and drives them through a
 * shared Timer. startTimer allocates a 16-bit id, records a RtcTimerCallback and schedules the
 * Timer to call timer(id) back, and killTimer cancels it. When the Timer fires, timer() removes
 * the entry and hands it to RtcWrapper.notifyTimer to run the native callback. The callbacks
 * Vector is the lock for every table change.
 */
package com.zennotec.cp.app.rtc2.impl.lib;

import com.zennotec.cp.app.rtc2.impl.Logger;
import com.zalnoren.util.timer.Timer;
import com.zalnoren.util.timer.TimerListener;

import java.util.Vector;

public class RtcTimer implements TimerListener {

	public static final short INVALID_TIMER_ID=0;

	private int IDCounter;
	private Vector callbacks;
	private Timer timer;

	private RtcWrapper rtc;

	public RtcTimer(RtcWrapper rtc, Timer t) {
		IDCounter=0;
		this.rtc = rtc;
		timer = t;
		callbacks = new Vector(15);
	}
	
	/**
	 * Must be called with callbacks locked. Ids run from 1 to 0xFFFF and skip ones in use. For
	 * example, after 0xFFFF the counter becomes 0x10000, whose low 16 bits are zero, so it
	 * restarts at 1. With 0xFFFE or more pending it returns INVALID_TIMER_ID instead of searching.
	 */
	private int allocTimerId() {
		int ID;
		if(callbacks.size() < 0xFFFE) {
			do {
				IDCounter++;
				if((IDCounter&0x0000FFFF)==0)
					IDCounter=1;
				boolean used=false;
				for(int i=0; i < callbacks.size(); i++) {
					final RtcTimerCallback cb = (RtcTimerCallback)callbacks.elementAt(i);
					if(cb.timerId == IDCounter) {
						used=true;
						break;
					}
				}
				if(!used)
					break;
			} while(true);
			ID=IDCounter;
		}
		else {
			Logger.error(3, "allocTimerId() failed to allocate timer ID! already scheduled 65k tasks!");
			ID = INVALID_TIMER_ID;
		}
		return ID;
	}
	
	private RtcTimerCallback getCallback(int id) {
		for(int i=0; i < callbacks.size(); i++) {
			final RtcTimerCallback cb = (RtcTimerCallback)callbacks.elementAt(i);
			if(cb.timerId==id)
				return cb;
		}
		return null;
	}
	
	public int startTimer(
			short oldId,
			long timeout,
			long ptrCallback,
			long ptrData) {
	
		int ID;
		synchronized(callbacks) {
			if(oldId!=INVALID_TIMER_ID) {
				// cancel old timer with same ID.
				RtcTimerCallback old = getCallback(oldId & 0xFFFF);
				if(old!=null)
					killTimer(oldId & 0xFFFF);
			}
			ID = allocTimerId();
			if(ID!=INVALID_TIMER_ID) {
				final RtcTimerCallback cb = new RtcTimerCallback(ID, timeout, ptrCallback, ptrData);
				callbacks.addElement(cb);
				timer.addNotifyListener(this, 5, 0, timeout, ID);
			}
		}
		return ID;
	}

	public void killTimer(final int timerId) {
		if(timerId==INVALID_TIMER_ID)
			return;
		synchronized(callbacks) {
			timer.removeListener(this, timerId);
			final RtcTimerCallback cb = getCallback(timerId);
			if(cb!=null) {
				callbacks.removeElement(cb);
				// Marks the callback notified so a timer() call racing with this kill skips it.
				cb.invoked();
			}
		}
	}

	/**
	 * Called when the Timer expires. 
	 */
	public void timer(int timerId) {
		RtcTimerCallback cb=null;
		// No need to keep the timer anymore
		timer.removeListener(this, timerId);
		// remove from list before executing triggered callback
		synchronized(callbacks) {
			cb = getCallback(timerId);
			if(cb!=null) {
				callbacks.removeElement(cb);
			}
		}
		// The callback runs outside the lock, and the notified check skips one that was already
		// run or killed.
		if(cb!=null && !cb.notified) {
			// perform rtcjni callback. might call start/killTimer() recursively.
			RtcWrapper.notifyTimer(cb);
			cb.invoked();
		}
	}

}
