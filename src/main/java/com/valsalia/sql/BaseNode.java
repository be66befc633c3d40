package com.valsalia.sql;

/**
 * A result a statement opened (a query node, a buffered row set): it holds the query state it
 * was opened with, and close releases what it holds.
 */
abstract class BaseNode {
	protected QueryState statementData;

	/** Releases the node; mode is the cursor status passed down to the tables. */
	protected void release(int mode) {
		if (statementData != null) {
			statementData.release(mode);
			statementData = null;
		}
	}
}
