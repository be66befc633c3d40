/*
 * Statement data that also keeps the query state it was built from and an index.
 */
package com.valsalia.sql;

class TableRef extends StatementData {
	protected QueryState source;
	protected int index;

	protected TableRef(QueryState source, int index) {
		super(source);
		this.source = source;
		this.index = index;
	}
}
