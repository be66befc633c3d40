package com.valsalia.sql;

class ResultHolder extends AbstractTableBase {
	/** Result that is dropped when this holder is closed. */
	protected transient FilterPlan result = null;

	/**
	 * @param state the query state
	 * @param result the held result
	 */
	protected ResultHolder(QueryState state, FilterPlan result) {
		this.statementData = state;
		this.result = result;
	}

	@Override
	protected void release(int state) {
		// Runs the superclass close first, then drops the held result.
		super.release(state);
		this.result = null;
	}
}
