package com.zalnoren.util.hash;

/**
 * Not synchronized open hash table from int keys to objects. The slots are public: a slot is
 * empty when its value is null.
 */
public class HashIntObjNS {

	public int[] keys;
	public Object[] values;
	private int size;

	public HashIntObjNS(int capacity) {
		keys = new int[Math.max(capacity, 2) * 2];
		values = new Object[keys.length];
	}

	public Object put(int key, Object value) {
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

	public Object get(int key) {
		return values[slot(key)];
	}

	public Object remove(int key) {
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
		keys = new int[keys.length];
		values = new Object[keys.length];
		size = 0;
	}

	private int slot(int key) {
		int i = (key & 0x7FFFFFFF) % keys.length;
		while (values[i] != null && keys[i] != key) {
			i = (i + 1) % keys.length;
		}
		return i;
	}

	private void rehash(int length) {
		int[] oldKeys = keys;
		Object[] oldValues = values;
		keys = new int[length];
		values = new Object[length];
		size = 0;
		for (int i = 0; i < oldKeys.length; i++) {
			if (oldValues[i] != null) {
				put(oldKeys[i], oldValues[i]);
			}
		}
	}
}
