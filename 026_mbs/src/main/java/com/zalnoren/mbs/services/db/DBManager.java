package com.zalnoren.mbs.services.db;

import java.io.File;
import java.io.IOException;

/**
 * Hands out named custom DBs. Registered as a service under this interface's name.
 */
public interface DBManager {

	/**
	 * @return the DB of that name, kept under the storage root
	 */
	DB getCustomDB(String name) throws IOException;

	/**
	 * @return the DB of that name, kept in the given file
	 */
	DB getCustomDB(String name, File location) throws IOException;

	void ungetCustomDB(String name) throws IOException;

	void ungetCustomDB(DB db) throws IOException;
}
