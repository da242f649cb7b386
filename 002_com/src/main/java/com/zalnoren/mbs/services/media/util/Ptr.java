/*
 * Exposes native memory helpers from the library loaded as "ptr", using int values as native
 * addresses.
 */
package com.zalnoren.mbs.services.media.util;

public final class Ptr {

	static {
		try {
			System.loadLibrary("ptr");
		} catch (Throwable t) {
			System.err.println("ERR: "+ t.getMessage());
		}
	}
	
	public static native int malloc(int size);
	public static native int memcpy(int dst, int src, int size);
	public static native int memmove(int dst, int src, int size);
	public static native void free(int ptr);
	
	/** Arrays */
	public static native void copyIn(int dst, byte arr[], int off, int size);
	public static native void copyIn(int dst, int arr[], int off, int size);
	public static native void copyOut(int src, byte arr[], int off, int size);
	public static native void copyOut(int src, int arr[], int off, int size);

	public static native void audioCopy(byte src[], byte dst[], int len);

}
