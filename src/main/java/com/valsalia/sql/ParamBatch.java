package com.valsalia.sql;

/**
 * Rows read straight from the tables of a query: paramValues[i][i] is the row list of table i
 * (the join stages), batchCount the table the fetch goes on with, partitions the column groups of
 * each table, lobs the aggregate functions the rows are folded into (reset before the first block).
 */
class ParamBatch extends CursorSource {
	protected KeyEntry[][] paramValues;
	protected int[][] partitions;
	protected int batchCount;
	protected com.valsalia.aggregate.AggregateFunction[] lobs;

	protected ParamBatch(QueryNode node, StatementData parameters, Object[] values, int rowLimit, int fetchSize) {
		super(node, parameters, values, rowLimit, fetchSize);
	}
}
