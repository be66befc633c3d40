package com.valsalia.sql;

import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * The <em>alter table</em> statement.
 */
class AlterTableStatement extends SqlCommand {
	/** Name of the table to modify. */
	protected QualifiedName table;
	/** Options to modify on the table. */
	protected IntHashtable options;
	protected Boolean autoCommit;

	protected AlterTableStatement(Boolean autoCommit, QualifiedName table,
			IntHashtable options) {
		// Command type 5 marks this statement as alter table for the shared SqlCommand handling.
		type = 5;
		this.autoCommit = autoCommit;
		this.table = table;
		this.options = options;
	}

	@Override
	protected void writeSql(ObjectList command) {
		// The table entry is added before the entries the superclass appends.
		command.add(new Object[] { "ALTER TABLE", "TABLE", table, name });

		super.writeSql(command);
	}
}
