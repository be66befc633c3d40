package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * DELETE FROM table [WHERE condition]: the table and the AND-ed conditions of the WHERE clause,
 * which CursorUtil.prepareSelect plans into a ResultHolder.
 */
class SelectDescriptor extends SqlCommand {
	protected QualifiedName tableName;

	protected ObjectList condition;

	protected SelectDescriptor(QualifiedName tableName, Object condition) {
		type = 66;
		this.tableName = tableName;
		this.condition = SqlOps.flattenOperand(condition, 1042);
	}

	@Override
	protected void writeSql(ObjectList list) {
		list.add(new Object[] { "DELETE", "TABLE", tableName, name });
		super.writeSql(list);
	}
}
