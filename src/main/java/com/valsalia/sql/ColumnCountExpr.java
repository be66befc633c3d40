package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.common.ResultSetImpl;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A subquery in a FROM list, (SELECT ...) [AS] alias: a table over the rows of the statement's
 * subquery number tableIndex (SqlCommand.refs / subqueries). bind gives it the state its subquery
 * was planned with (CursorUtil.propagateBindings), whose select list are its columns; its rows are
 * the subquery's rows once the statement has run its subqueries.
 */
class ColumnCountExpr extends AbstractRowSet {
	protected int tableIndex;

	private ColumnScope scope;

	private ResultSet resultSet;

	protected ColumnCountExpr(int tableIndex, StorageConfig config) {
		super(null, config);
		this.tableIndex = tableIndex;
	}

	protected void bind(ColumnScope scope, File tmpDir) {
		this.scope = scope;
		setColumns(scope.columns, true, config.encoding);
	}

	/** True when its subquery refers to the enclosing query's row, so it is run again for each outer row. */
	protected boolean isCorrelated() {
		return scope != null && scope.parent.indexes[scope.index].materialized;
	}

	/** True once its rows have been read. */
	protected boolean isLoaded() {
		return resultSet != null;
	}

	@Override
	protected ResultSet getResultSet() throws SQLException {
		if (resultSet == null) {
			final SubqueryValue subquery = scope.parent.indexes[scope.index];
			resultSet = new ResultSetImpl(Column.fromObjects(scope.columns, config.encoding), subquery.getRows(), config.encoding);
		}
		return resultSet;
	}

	@Override
	protected void releaseResources(int style) throws SQLException {
		super.releaseResources(style);
		if (resultSet != null) {
			try {
				resultSet.close();
			} finally {
				resultSet = null;
			}
		}
	}
}
