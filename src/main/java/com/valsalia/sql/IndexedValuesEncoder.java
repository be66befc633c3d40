/*
 * Pairs field values with their internal types and positions and renders them as text, reading the
 * three parallel arrays at the same index.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SqlOps;
import java.sql.SQLException;

public class IndexedValuesEncoder extends IndexedValues {
	/**
	 * Binary encodings, one entry per index.
	 */
	public byte[][][] encoded;

	/**
	 * Internal types of the fields.
	 */
	public int[] types = null;

	public IndexedValuesEncoder(int[] types, int[] indexes, Object[] values) {
		this.types = types;
		this.indexes = indexes;
		this.values = values;
		this.encoded = new byte[indexes.length][][];
	}

	/**
	 * Appends each field as {@code &type&index&value}.
	 */
	@Override
	public StringBuffer appendTo(StringBuffer toAddTo) {
		for (int i = 0; i < indexes.length; ++i) {
			toAddTo.append('&');
			toAddTo.append((char) types[i]);
			toAddTo.append('&');
			toAddTo.append((char) indexes[i]);
			toAddTo.append('&');
			try {
				// If converting a value to its field's type throws, the catch appends the raw
				// value instead, so later fields are still written.
				SqlOps.appendValue(toAddTo, SqlOps.convert(
						types[i], values[i], 1, null));
			} catch (SQLException nev) {
				SqlOps.appendValue(toAddTo, values[i]);
			}
		}
		return toAddTo;
	}
}
