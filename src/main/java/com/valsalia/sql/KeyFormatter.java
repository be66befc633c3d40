/*
 * Holds comparison values for indexed columns along with an operation type, and renders them as a
 * text key. appendTo writes '&', the type as a char, and then for each column '&', the column
 * number as a char, '&' and the value passed through BinaryOperation.computeOp with the type. When
 * that computation throws, the raw value is written instead.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SqlOps;

import java.sql.SQLException;

public class KeyFormatter extends IndexedValues {
	public int type;
	public byte[][] keyBytes;

	public KeyFormatter(int type, int[] column, Object[] value) {
		super();
		this.indexes = column;
		this.type = type;
		values = value;
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		sb.append('&');
		sb.append((char) type);
		for (int i = 0; i < indexes.length; i++) {
			sb.append('&');
			sb.append((char) indexes[i]);
			sb.append('&');
			try {
				// A SQLException from the computation is not passed on, and the raw value is
				// written in its place.
				Object bv = BinaryOperation
						.computeOp(type, values[i], 1, null);
				SqlOps.appendValue(sb, bv);
			} catch (SQLException ex) {
				SqlOps.appendValue(sb, values[i]);
			}
		}
		return sb;
	}
}
