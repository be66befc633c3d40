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
	/** Which select items hold an aggregate, and the aggregate functions of the query. */
	protected boolean[] aggregateFlags;
	protected com.valsalia.global.ObjectList aggregates;
	/** Select items that span every table (an array item such as t.*). */
	protected boolean[] arrayFlags;
	/** Columns that must be DISTINCT or GROUP BY columns, checked after the plan is built. */
	protected ObjectList checkedColumns = new ObjectList(4);
	/** CONNECT BY / START WITH of the query, or null. */
	protected ConnectByClause connectBy;
	/** GROUP BY expressions by text, null when there are none. */
	protected com.valsalia.global.ChangeTracker expandTracker;
	/** Filter applied to fetched rows, or null. */
	protected Object filter;
	protected Object[] havingConditions;
	/** Positions of named select items. */
	protected com.valsalia.global.ChangeTracker nameIndex;
	/** The enclosing column scope of a nested query, or null. */
	protected ColumnScope parentRef;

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
