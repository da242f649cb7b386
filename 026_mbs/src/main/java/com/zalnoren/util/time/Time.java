package com.zalnoren.util.time;

public class Time {

	/**
	 * @return a millisecond tick that never goes back
	 */
	public static long getTick() {
		return System.nanoTime() / 1000000L;
	}
}
