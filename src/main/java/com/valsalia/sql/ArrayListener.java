package com.valsalia.sql;

/**
 * An in-memory index for listener kinds that keep their values in memory.
 */
class ArrayListener extends SortedIndexFilter {
	protected final int kind;

	protected ArrayListener(int kind, Object source) {
		super(source);
		this.kind = kind;
	}
}
