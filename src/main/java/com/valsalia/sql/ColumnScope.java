package com.valsalia.sql;

/**
 * The state a subquery is planned and run with (CursorUtil.bindTableRefs): the subquery is
 * entry index of its enclosing query's subqueries (QueryState.indexes), and parent is the
 * enclosing query's state, through which references to the outer row are resolved.
 */
class ColumnScope extends StatementData {
	protected QueryState parent;

	protected int index;

	protected ColumnScope(QueryState parent, int index) {
		super(parent);
		this.parent = parent;
		this.index = index;
	}
}
