package com.valsalia.sql;

/**
 * An index seen as the list of its key columns: names for matching conditions, column indexes
 * for building keys. number is the index's place among the table's indexes.
 */
public class KeyGroup {
	protected String name;
	protected int number;
	protected String[] keys;
	protected int[] keyIndexes;

	public KeyGroup(String name, int number, String[] keys, int[] keyIndexes) {
		this.name = name;
		this.number = number;
		this.keys = keys;
		this.keyIndexes = keyIndexes;
	}

	public String getName() {
		return name;
	}

	public int getIndexNumber() {
		return number;
	}

	/** Count of key columns. */
	public int size() {
		return keys.length;
	}

	public int keyCount() {
		return keys.length;
	}

	/** Position of the key column called name, or -1. */
	public int indexOfKey(String name) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null && keys[i].equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	public int positionOf(String name) {
		return indexOfKey(name);
	}

	/** Key position of the k-th key column. */
	public int keyAt(int k) {
		return k;
	}

	public int getPosition(int k) {
		return keyAt(k);
	}

	/** Table column index of the k-th key column. */
	public int getKeyIndex(int k) {
		return keyIndexes[k];
	}

	public ExpressionOptimizer createOptimizer() {
		return new ExpressionOptimizer(this, size());
	}
}
