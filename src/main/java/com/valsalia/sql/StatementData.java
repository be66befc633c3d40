package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * The state of one SELECT while it is planned and run: besides the open tables of QueryState,
 * the query, its select list (columns), the parameter values handed to it, the objects its
 * expressions refer to, and the named values (traceNames / traceValues) that fill unbound
 * variables.
 */
class StatementData extends QueryState {
	protected SelectQuery query;
	protected Object[] columns;
	protected Object[] parameters;
	protected ObjectList referencedObjects = new ObjectList(4);
	protected ObjectList traceNames;
	protected Object[] traceValues;
	/** The table a recursive query (WITH) reads its rows back from, or null. */
	protected TableRef workTable;
	/** Conditions of each table ([table][condition]) and the ORDER BY of the query, or null. */
	protected Object[][] conditions;
	protected Object sortOrder;

	protected StatementData(StatementState owner) {
		super(owner);
	}

	/** A new state for a query run inside source's statement, with source's named values. */
	protected StatementData(QueryState source) {
		super(source.owner);
		this.schema = source.schema;
		if (source instanceof StatementData) {
			StatementData data = (StatementData) source;
			this.traceNames = data.traceNames;
			this.traceValues = data.traceValues;
		}
	}
}
