package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;

import java.sql.SQLException;

/**
 * A table that applies a join condition between itself and another table of the query on its own
 * (CursorUtil.resolveBranches leaves such a condition out of the lookup and filter maps).
 */
interface RowFilter {
	boolean accepts(BinaryOperation condition) throws SQLException;
}
