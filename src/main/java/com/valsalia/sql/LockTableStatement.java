package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * LOCK TABLE name: locks a table for the connection until UNLOCK TABLE (CursorUtil.lockTables).
 */
class LockTableStatement extends SqlCommand {
	protected QualifiedName tableName;
	protected LockTableStatement(QualifiedName tableName) {
		type = 12;
		this.tableName = tableName;
	}

	@Override
	protected void writeSql(ObjectList list) {
		list.add(new Object[] { "LOCK TABLE", "TABLE", tableName, name });
		super.writeSql(list);
	}
}
