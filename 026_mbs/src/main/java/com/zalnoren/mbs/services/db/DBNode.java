package com.zalnoren.mbs.services.db;

import java.io.IOException;

/**
 * A node of a {@link DB}, walked through its children and siblings in the order they were added.
 */
public interface DBNode {

	/**
	 * @return false when the node is not present (any more)
	 */
	boolean isValid();

	/**
	 * @return the first child, null when there is none
	 */
	DBNode firstChild();

	/**
	 * @return the next sibling, null when there is none
	 */
	DBNode next();

	String getName();

	int getType();

	Object getValue();

	void getValue(Object target) throws IOException;

	long getLongValue() throws IOException;

	void delete() throws IOException;
}
