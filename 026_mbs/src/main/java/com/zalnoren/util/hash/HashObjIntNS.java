package com.zalnoren.util.hash;

import java.util.NoSuchElementException;

/**
 * Not synchronized open hash table from objects to int values.
 */
public class HashObjIntNS {

	private Object[] keys;
	private int[] values;
	private int size;

	public HashObjIntNS(int capacity) {
		keys = new Object[Math.max(capacity, 2) * 2];
		values = new int[keys.length];
	}

	public void put(Object key, int value) {
		if ((size + 1) * 2 > keys.length) {
			rehash(keys.length * 2);
		}
		int i = slot(key);
		if (keys[i] == null) {
			size++;
		}
		keys[i] = key;
		values[i] = value;
	}

	/**
	 * @throws NoSuchElementException when the key is absent
	 */
	public int get(Object key) {
		int i = slot(key);
		if (keys[i] == null) {
			throw new NoSuchElementException(String.valueOf(key));
		}
		return values[i];
	}

	public void remove(Object key) {
		int i = slot(key);
		if (keys[i] != null) {
			keys[i] = null;
			size--;
			rehash(keys.length);
		}
	}

	private int slot(Object key) {
		int i = (key.hashCode() & 0x7FFFFFFF) % keys.length;
		while (keys[i] != null && !keys[i].equals(key)) {
			i = (i + 1) % keys.length;
		}
		return i;
	}

	private void rehash(int length) {
		Object[] oldKeys = keys;
		int[] oldValues = values;
		keys = new Object[length];
		values = new int[length];
		size = 0;
		for (int i = 0; i < oldKeys.length; i++) {
			if (oldKeys[i] != null) {
				put(oldKeys[i], oldValues[i]);
			}
		}
	}
}
