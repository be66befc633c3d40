package com.valsalia.sql;

/**
 * Told when a row of an AbstractRowBuffer was replaced, so what it derived from the row is dropped.
 */
public interface RowListener {
	void rowChanged(int row);
}
