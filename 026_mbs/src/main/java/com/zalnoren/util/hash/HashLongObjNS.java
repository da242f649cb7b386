package com.zalnoren.util.hash;

/**
 * Not synchronized open hash table from long keys to objects. The slots are public: a slot is
 * empty when its value is null.
 */
public class HashLongObjNS {

	public long[] keys;
	public Object[] values;
	private int size;

	public HashLongObjNS(int capacity) {
		keys = new long[Math.max(capacity, 2) * 2];
		values = new Object[keys.length];
	}

	public Object put(long key, Object value) {
		if ((size + 1) * 2 > keys.length) {
			rehash(keys.length * 2);
		}
		int i = slot(key);
		Object old = values[i];
		if (old == null) {
			size++;
		}
		keys[i] = key;
		values[i] = value;
		return old;
	}

	public Object get(long key) {
		return values[slot(key)];
	}

	public Object remove(long key) {
		int i = slot(key);
		Object old = values[i];
		if (old != null) {
			values[i] = null;
			keys[i] = 0;
			size--;
			rehash(keys.length);
		}
		return old;
	}

	public void removeAll() {
		keys = new long[keys.length];
		values = new Object[keys.length];
		size = 0;
	}

	private int slot(long key) {
		int i = (int) ((key & 0x7FFFFFFFFFFFFFFFL) % keys.length);
		while (values[i] != null && keys[i] != key) {
			i = (i + 1) % keys.length;
		}
		return i;
	}

	private void rehash(int length) {
		long[] oldKeys = keys;
		Object[] oldValues = values;
		keys = new long[length];
		values = new Object[length];
		size = 0;
		for (int i = 0; i < oldKeys.length; i++) {
			if (oldValues[i] != null) {
				put(oldKeys[i], oldValues[i]);
			}
		}
	}
}
