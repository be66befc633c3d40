package com.valsalia.sql;

/**
 * Where a result set gets its rows from while it fetches them block by block: the query node and
 * its state, the values of its select list, the row limit (TOP / LIMIT), the share of rows kept
 * for TOP n PERCENT, the rows skipped first (OFFSET), the fetch size and the filter applied to
 * fetched rows.
 */
abstract class CursorSource {
	protected QueryNode node;
	/** The join plan of the node. */
	protected FilterPlan cursor;
	protected StatementData parameters;
	protected Object[] values;
	protected int rowLimit;
	protected int fetchSize;
	protected int percent = 100;
	protected int startOffset;
	protected Object cursorFilter;
	/** The index the rows are read through, or null. */
	protected Object index;
	/** Rows fetched so far. */
	protected int rowCount;
	/** Select items not re-resolved per row (the aggregates, folded by the aggregate functions), and the conditions each row must meet. */
	protected boolean[] directFlags;
	protected Object[] conditions;
	/** The query has parameters that are resolved per execution. */
	protected boolean hasParams;

	protected CursorSource(QueryNode node, StatementData parameters, Object[] values, int rowLimit, int fetchSize) {
		this.node = node;
		this.cursor = node != null ? node.owner : null;
		this.parameters = parameters;
		this.values = values;
		this.rowLimit = rowLimit;
		this.fetchSize = fetchSize;
		if (parameters != null) {
			this.directFlags = parameters.aggregateFlags;
			this.conditions = parameters.havingConditions;
		}
	}

	/** Releases the query state the rows came from. */
	protected void release() {
		if (parameters != null) {
			parameters.release(-1);
			parameters = null;
		}
		node = null;
	}
}
