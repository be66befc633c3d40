/*
 * Rebuilds, for each execution, the per-table condition lists a cursor uses to filter rows.
 * refreshBindings first rejects the call when the cursor is invalid or any condition named in
 * columnIndexes is false. When bindings exist, it snapshots cacheLevel0[0] and cacheLevel1[0] on
 * the first call and restores them on later calls, so appends never pile up. It then classifies
 * each bound BinaryOperation against its table, filing its value position under level 0 or level
 * 1. matchesAt later evaluates the level 1 list for one table.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;

import java.sql.SQLException;

class FilterPlan {

	/**
	 * Parameter values of the statement.
	 */
	protected Object[] values = null;

	/**
	 * Positions in values of the conditions that must all hold.
	 */
	protected int[] columnIndexes = null;

	/**
	 * [0][table position][value positions]
	 */
	protected int[][][] cacheLevel0 = null;

	/**
	 * [0][table position][value positions]
	 */
	protected int[][][] cacheLevel1 = null;

	/**
	 * [binding][table position, value position]
	 */
	protected int[][] bindings = null;

	/**
	 * When set, refreshBindings returns false without touching any list.
	 */
	protected boolean invalid = false;
	/**
	 * Holds copies of the level 0 and level 1 lists taken before any binding was appended. Null
	 * until the first refreshBindings call that has bindings.
	 */
	protected int[][][] savedCache;
	protected FieldBlock[][] fieldBlocks;
	protected boolean dirty;

	/**
	 * Returns false when the cursor cannot match at all, and true once the lists are ready for
	 * this execution.
	 */
	boolean refreshBindings(QueryState state, StorageConfig config)
			throws SQLException {
		if (invalid
				|| !allMatch(values, columnIndexes, config.cachePages,
						config.charsetName))
			return false;

		if (bindings != null) { // the first call saves the lists, later calls restore them
			if (savedCache == null)
				savedCache = new int[][][] {
					    com.valsalia.global.ArrayUtil.copyIntRows(cacheLevel0[0]),
					    com.valsalia.global.ArrayUtil.copyIntRows(cacheLevel1[0]) };
			else {
				cacheLevel0[0] = com.valsalia.global.ArrayUtil
						.copyIntRows(savedCache[0]);
				cacheLevel1[0] = com.valsalia.global.ArrayUtil
						.copyIntRows(savedCache[1]);
			}
			// Each binding names a table position and a value position, and the value there must
			// be a BinaryOperation whose left side is a column of that table.
			for (int i = 0; i < bindings.length; ++i) {
				int tableNumber = bindings[i][0];
				AbstractMetaData table = state.tables[tableNumber];
				int columnNumber = bindings[i][1];
				Object key = values[columnNumber];
				com.valsalia.aggregate.BinaryOperation compareValue = (com.valsalia.aggregate.BinaryOperation) key;
				String columnName = CursorUtil.toSqlLiteral(table,
						compareValue.left);
				int op = table.executeUpdate(compareValue.opcode, columnName,
						new Object[] { compareValue.left, config });
				int[][][] indicesToUse;
				// Only a positive classification with bit 0x80 clear goes to level 0. For example,
				// op 3 goes to level 0, while op 0x81, 0 or a negative value goes to level 1.
				if (op > 0 && (op & 0x80) == 0) {
					indicesToUse = cacheLevel0;
					// For level 0, the comparison in values is replaced by a FilterCondition built
					// from the same opcode, operands and column name.
					values[columnNumber] = new FilterCondition(0, compareValue.opcode, compareValue.left,
							compareValue.right, columnName, 0);
				} else
					indicesToUse = cacheLevel1;
				// appendInt grows the table's position list. The restore at the top of the method
				// keeps it from growing across calls.
				indicesToUse[0][tableNumber] = com.valsalia.global.ArrayUtil
						.appendInt(indicesToUse[0][tableNumber], columnNumber);
			}
		}
		return true;
	}

	/**
	 * Evaluates the level 1 conditions of table pos in slot arg_offset, and passes len as
	 * allMatch's option argument.
	 */
	protected boolean matchesAt(int arg_offset, int pos, int len, String encoding)
			throws SQLException {
		return allMatch(values, cacheLevel1[arg_offset][pos], len, encoding);
	}

	// true when every referenced value evaluates to true
	private final static boolean allMatch(Object[] values, int[] indexes, int option, String csName)
			throws SQLException {
		// A null index list means there is no condition, so the result is true.
		if (indexes != null) {
			for (int j = 0; j < indexes.length; ++j)
				if (!com.valsalia.aggregate.SqlOps.asBoolean(values[indexes[j]], option, csName))
					return false;
		}
		return true;
	}

}
