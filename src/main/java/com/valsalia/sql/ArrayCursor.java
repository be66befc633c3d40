package com.valsalia.sql;

/**
 * A block of rows that a table hands over as objects: values and records, no row bytes.
 */
public class ArrayCursor extends CursorBuffer {
	public ArrayCursor(int rows, int columns) {
		super(rows, columns, 0);
	}
}
