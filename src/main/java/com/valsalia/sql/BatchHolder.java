package com.valsalia.sql;

import com.valsalia.global.FlagSet;

/**
 * A value of an in-memory index with the rows that hold it, kept in a list while they are few
 * (BatchCounter keeps them in a bitset).
 */
public class BatchHolder extends SortableValue {
	FlagSet countList;

	public BatchHolder(Object value, int row) {
		super(value);
		countList = new FlagSet(2);
		countList.add(row);
	}

	public void add(int row) {
		countList.add(row);
	}

	/** Removes row. */
	public void setIndex(int row) {
		countList.remove(row);
	}

	/** Appends the rows of value to result. */
	public static final void collectInto(FlagSet result, SortableValue value) {
		if (value instanceof BatchHolder)
			result.addAll(((BatchHolder) value).countList);
		else
			((BatchCounter) value).counts.forEachSetBit(result);
	}

	/** Appends the rows of value to result, as collectInto does. */
	public static final void collectAltInto(FlagSet result, SortableValue value) {
		collectInto(result, value);
	}
}
