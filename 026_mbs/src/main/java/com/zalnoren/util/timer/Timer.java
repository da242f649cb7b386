package com.zalnoren.util.timer;

/**
 * Calls listeners after a time. Registered as a service under this interface's name.
 */
public interface Timer {

	/** The listener is called every period until it is removed. */
	int PERIODICAL = 0;
	/** The listener is called once. */
	int ONE_SHOT = 1;

	/**
	 * @param priority the thread priority the listener is called with
	 * @param type PERIODICAL or ONE_SHOT
	 * @param period the time in ms
	 * @param event the id given back to the listener
	 */
	void addNotifyListener(TimerListener listener, int priority, int type, long period, int event);

	void removeListener(TimerListener listener, int event);
}
