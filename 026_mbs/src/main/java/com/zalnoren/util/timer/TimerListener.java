package com.zalnoren.util.timer;

public interface TimerListener {

	/**
	 * @param event the event id given when the listener was added
	 */
	void timer(int event);
}
