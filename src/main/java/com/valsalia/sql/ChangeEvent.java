package com.valsalia.sql;

/**
 * A row of a cached table that changed while filtered cursors read it
 * (AbstractCachedTable.notifyObservers): the row number and a copy of the row's bytes, handed to
 * each FetchBuffer like the object rows of a pending change.
 */
class ChangeEvent extends ColumnKey {
	protected byte[] data;

	protected ChangeEvent(int row, Object data, Object[] extraValues) {
		super(row, null, extraValues);
		this.data = (byte[]) data;
	}
}
