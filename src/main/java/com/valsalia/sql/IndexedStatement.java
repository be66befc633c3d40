package com.valsalia.sql;

/**
 * Rows of a query that were sorted or grouped into a result handle first: lobStream keeps the
 * cursor and the row arrays to build the handle from, resultSet the key list it is built through,
 * indexes the column positions read back, dirty tells that rows were counted only.
 */
class IndexedStatement extends CursorSource {
	protected ResourcePair lobStream;
	protected com.valsalia.aggregate.RowEncoder resultSet;
	protected com.valsalia.aggregate.SortedRowStore resultHandle;
	protected int[] indexes;
	protected boolean dirty;
	protected int options;

	protected IndexedStatement(QueryNode node, StatementData parameters, Object[] values, int rowLimit, int fetchSize, int options) {
		super(node, parameters, values, rowLimit, fetchSize);
		this.options = options;
	}
}
