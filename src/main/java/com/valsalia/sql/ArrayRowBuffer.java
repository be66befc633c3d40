package com.valsalia.sql;

/**
 * Holds already fetched rows together with their positions.
 */
class ArrayRowBuffer extends AbstractTableBase {
	/** Row positions. */
	protected transient int[] positions;
	/** The already fetched rows, one {@code Object[]} of column values per row. */
	protected transient Object[][] rows;
	/** Traversal node of the query; released on {@link #close(int)}. */
	protected transient QueryNode cursor;
	/** Row source handle; nulled on {@link #close(int)}. */
	protected transient com.valsalia.aggregate.ColumnValue dataSource;

	/**
	 * Takes ownership of already fetched rows.
	 *
	 * @param state the query state
	 * @param full the row positions
	 * @param rows the values of the rows
	 */
	protected ArrayRowBuffer(QueryState state, int[] full, Object[][] rows,
			QueryNode traverse, com.valsalia.aggregate.ColumnValue dataSource) {
		this.statementData = state;
		this.positions = full;
		this.rows = rows;
		this.cursor = traverse;
		this.dataSource = dataSource;
	}

	@Override
	protected void release(int state) {
		super.release(state);
		this.positions = null;
		this.rows = null;
		// A second close finds the cursor already null and does not release it again.
		if(cursor != null) {
			cursor.release(state);
			cursor = null;
		}
		this.dataSource = null;
	}
}
