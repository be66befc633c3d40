package com.valsalia.sql;

/**
 * The key operator an index scan takes for a one-column DISTINCT (CursorUtil.buildPlan), from the
 * kind the table reports for the column (AbstractMetaData.executeUpdate(1091, column, ...)):
 * kind 2 is a key that never repeats (the row id), so every key is read (1093); any other index
 * keeps only the first key of each run of equal keys (1091).
 */
final class OperatorMapper {
	private OperatorMapper() {
	}

	static int operatorFor(int kind) {
		return kind == 2 ? 1093 : 1091;
	}
}
