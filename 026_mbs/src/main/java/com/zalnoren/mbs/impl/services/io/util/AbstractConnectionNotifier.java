package com.zalnoren.mbs.impl.services.io.util;

import java.util.Hashtable;

import javax.microedition.io.Connection;

/**
 * Base of the connections that a connection factory hands out: keeps the connection's
 * information (addresses, ports, timeout) readable by key.
 */
public abstract class AbstractConnectionNotifier {

	private final Hashtable info = new Hashtable();

	protected void setInfo(String key, Object value) {
		info.put(key, value);
	}

	public Object get(Object key) {
		return info.get(key);
	}

	/**
	 * Changes a setting of the connection; returns the value stored before.
	 */
	public abstract Object put(Object key, Object value);

	/**
	 * Called once when the connection closes.
	 */
	protected void notifyClosed() {
	}

	protected abstract String getConnectionURL();

	protected abstract Connection getConnection();
}
