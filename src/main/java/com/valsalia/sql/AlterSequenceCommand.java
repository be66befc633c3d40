/*
 * Command of type 9 that records an ALTER SEQUENCE on a sequence table and its row map. writeSql
 * adds this command's SQL part ahead of the parts its parent adds.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

class AlterSequenceCommand extends SqlCommand {
	protected QualifiedName sequenceTable;
	protected IntHashtable sequenceRow;

	protected AlterSequenceCommand(QualifiedName sequenceTable, IntHashtable sequenceRow) {
		type = 9;
		this.sequenceTable = sequenceTable;
		this.sequenceRow = sequenceRow;
	}

	@Override
	protected void writeSql(ObjectList parts) {
		parts.add(new Object[]{"ALTER SEQUENCE", "TABLE", this.sequenceTable, name});
		super.writeSql(parts);
	}
}
