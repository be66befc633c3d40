package com.valsalia.sql;

import com.valsalia.aggregate.RowEncoder;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DeferredValue;

import java.sql.SQLException;

/**
 * The byte layout of one row of a sorted store (SortedRowStore) for ORDER BY, GROUP BY and
 * DISTINCT: first the sort key, one field a key value of the list fields (all values when it is
 * null; field i at offsets[i], lengths[i] bytes,
 * written by SortedRowStore.transformField as types[i]; truncated fields hold a long value
 * through the store's codec), then trailerSize bytes of row positions, then the encoder's
 * aggregate data. columnIndexes[i] is the key value of field i, nulls[v] the descending flag of
 * key value v. groupMap[depth] lists the fields that can be computed once the table at that depth
 * of sortIndex stands on its row (tables[v] is the last table key value v reads; one outside
 * sortIndex waits for the last depth).
 */
class RowBuffer {
	/** Width of a field written through the store's codec: a length byte and up to 19 bytes, or a reference. */
	private static final int CODEC_FIELD = 20;

	protected byte[] data;
	protected int totalLength;
	protected boolean[] truncated;
	protected int[] offsets;
	protected int[] lengths;
	protected int[] types;
	protected int trailerSize;
	protected int[] columnIndexes;
	protected int[][] groupMap;
	protected boolean[] nulls;
	protected Object[] values;

	protected RowBuffer(int[] sortIndex, Object[] values, boolean[] descending, int[] tables, int[] fields,
			int trailerSize, RowEncoder encoder, Boolean cached, boolean noKeys, int flags) throws SQLException {
		this.values = values == null ? new Object[0] : values;
		int n = fields != null ? fields.length : this.values.length;
		this.nulls = descending != null ? descending : new boolean[this.values.length];
		this.trailerSize = trailerSize;
		columnIndexes = new int[n];
		types = new int[n];
		lengths = new int[n];
		offsets = new int[n];
		truncated = new boolean[n];
		int depths = sortIndex == null || sortIndex.length == 0 ? 1 : sortIndex.length;
		int[][] byDepth = new int[depths][];
		for (int i = 0; i < n; i++) {
			int v = fields != null ? fields[i] : i;
			columnIndexes[i] = v;
			Object value = this.values[v];
			int type = value instanceof DeferredValue ? ((DeferredValue) value).getSqlType() : java.sql.Types.VARCHAR;
			int length = value instanceof DeferredValue ? ((DeferredValue) value).getLength(flags) : 0;
			types[i] = type;
			switch (type) {
			case java.sql.Types.TINYINT:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.INTEGER:
				lengths[i] = 4;
				break;
			case java.sql.Types.BIGINT:
			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
			case java.sql.Types.DOUBLE:
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
				lengths[i] = 8;
				break;
			case java.sql.Types.BOOLEAN:
			case java.sql.Types.BIT:
				lengths[i] = 1;
				break;
			default:
				// text, numbers kept as text, binary: a fixed field when short, else the codec
				if (length > 0 && length <= 255) {
					lengths[i] = length;
				} else {
					lengths[i] = CODEC_FIELD;
					truncated[i] = true;
				}
			}
			offsets[i] = totalLength;
			totalLength += lengths[i];
			int depth = depths - 1;
			if (tables != null && v < tables.length && sortIndex != null) {
				int at = ArrayUtil.indexOf(sortIndex, 0, sortIndex.length, tables[v]);
				if (at >= 0) {
					depth = at;
				}
			}
			byDepth[depth] = ArrayUtil.appendInt(byDepth[depth], i);
		}
		groupMap = byDepth;
		data = new byte[totalLength + trailerSize + (encoder == null ? 0 : encoder.totalLength)];
	}
}
