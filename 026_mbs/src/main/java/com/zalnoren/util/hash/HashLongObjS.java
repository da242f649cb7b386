package com.zalnoren.util.hash;

/**
 * Synchronized open hash table from long keys to objects; the table itself is the lock.
 */
public class HashLongObjS extends HashLongObjNS {

	public HashLongObjS(int capacity, double loadFactor) {
		super((int) (capacity * loadFactor));
	}

	public synchronized Object put(long key, Object value) {
		return super.put(key, value);
	}

	public synchronized Object get(long key) {
		return super.get(key);
	}

	public synchronized Object remove(long key) {
		return super.remove(key);
	}

	public synchronized void removeAll() {
		super.removeAll();
	}
}
