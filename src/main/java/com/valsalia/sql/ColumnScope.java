package com.valsalia.sql;

/**
 * The state a subquery is planned and run with (CursorUtil.bindTableRefs): the subquery is
 * entry index of its enclosing query's subqueries (QueryState.indexes), and parent is the
 * enclosing query's state, through which references to the outer row are resolved. It is the
 * TableRef (source, index) that CursorUtil.walkExpression resolves outer references through.
 */
class ColumnScope extends TableRef {
	protected QueryState parent;

	protected ColumnScope(QueryState parent, int index) {
		super(parent, index);
		this.parent = parent;
	}
}
