// Stand-in for Qt Jambi 4's QtJambiObject: the Java side of a native object.
package com.trolltech.qt;

import java.util.concurrent.atomic.AtomicLong;

public abstract class QtJambiObject extends QSignalEmitter {

	private static final AtomicLong IDS = new AtomicLong();

	private volatile long nativeId = IDS.incrementAndGet();

	/**
	 * 0 once the object is disposed.
	 */
	public final long nativeId() {
		return nativeId;
	}

	public void dispose() {
		nativeId = 0;
	}
}
