/*
 * Condition whose count is the index a table cursor reports when record is called; reset sets it
 * to zero, and isZero tests for that.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class RowCountCondition extends Condition {
	int count;

	@Override
	protected void record(AbstractMetaData cl) throws SQLException {
		this.count = cl.getIndex();
	}

	@Override
	protected void reset() {
		this.count = 0;
	}

	@Override
	protected boolean isZero() {
		return this.count == 0;
	}

}
