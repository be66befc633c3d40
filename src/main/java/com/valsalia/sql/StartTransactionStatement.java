/*
 * Represents a START TRANSACTION command with transaction options; writeSql emits its keywords,
 * the options and the name, then the parent's output.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class StartTransactionStatement extends SqlCommand {
	TransactionOptions isolation;

	protected StartTransactionStatement(TransactionOptions isolation) {
		type = 136;
		this.isolation = isolation;
	}

	@Override
	protected void writeSql(ObjectList sql) {
		sql.add(new Object[] { "START TRANSACTION", "TRANSACTION", isolation,
				name });
		super.writeSql(sql);
	}
}
