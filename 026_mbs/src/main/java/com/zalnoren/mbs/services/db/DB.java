package com.zalnoren.mbs.services.db;

import java.io.IOException;

/**
 * A tree of named nodes, each with an optional typed value, kept across restarts. Paths are the
 * node names from the root; a null name ends the path. Value types: 0 none, 2 String, 3 int,
 * 4 long, 5 double, 10 Boolean, 20 an object that writes itself with
 * <code>writeObject(OutputStream)</code> and reads itself back with
 * <code>readObject(InputStream)</code>.
 */
public interface DB {

	void lock() throws IOException;

	void unlock() throws IOException;

	/**
	 * @return the node, which is not valid when the path is not present
	 */
	DBNode getNode(String[] path) throws IOException;

	boolean isPresent(String[] path) throws IOException;

	/**
	 * @return the type of the node's value, -1 when the path is not present
	 */
	int getType(String[] path) throws IOException;

	/**
	 * Removes the node and everything under it.
	 */
	void delete(String[] path) throws IOException;

	/**
	 * Sets the value, creating the path as needed.
	 */
	void setValue(String[] path, Object value, byte type) throws IOException;

	void setValue(String[] path, int value) throws IOException;

	void setValue(String[] path, long value) throws IOException;

	void setValue(String[] path, double value) throws IOException;

	/**
	 * @return the value, or null when the path is not present
	 */
	Object getValue(String[] path) throws IOException;

	/**
	 * Fills the target from a value of type 20.
	 */
	void getValue(String[] path, Object target) throws IOException;

	int getIntValue(String[] path) throws IOException;

	double getDoubleValue(String[] path) throws IOException;

	/**
	 * @param keyType the type of the names, 2 (String)
	 * @return the names of the node's children
	 */
	String[] list(String[] path, byte keyType) throws IOException;
}
