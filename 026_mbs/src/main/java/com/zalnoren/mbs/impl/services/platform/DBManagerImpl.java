package com.zalnoren.mbs.impl.services.platform;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.db.DBManager;

/**
 * Custom DBs by name, each kept in <code>&lt;root&gt;/&lt;name&gt;.db</code> unless a location is given.
 * A DB stays open while it is got more often than ungot.
 */
class DBManagerImpl implements DBManager {

	private final File root;
	private final Hashtable dbs = new Hashtable();

	DBManagerImpl(File root) {
		this.root = root;
	}

	public DB getCustomDB(String name) throws IOException {
		return getCustomDB(name, new File(root, name + ".db"));
	}

	public synchronized DB getCustomDB(String name, File location) throws IOException {
		DBImpl db = (DBImpl) dbs.get(name);
		if (db == null) {
			db = new DBImpl(name, location);
			dbs.put(name, db);
		}
		db.refs++;
		return db;
	}

	public synchronized void ungetCustomDB(String name) {
		DBImpl db = (DBImpl) dbs.get(name);
		if (db != null && --db.refs <= 0) {
			dbs.remove(name);
		}
	}

	public void ungetCustomDB(DB db) {
		ungetCustomDB(((DBImpl) db).name);
	}
}
