package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;
import com.valsalia.parser.ActionResult;

/**
 * INSERT INTO table [(columns)] VALUES ... | SELECT ..., and REPLACE / MERGE table [(columns)]
 * SELECT ...: the target table, the optional column names and the row source (a list of value
 * rows, a SelectQuery or a parameter), which CursorUtil.prepareInsert turns into an ArrayRowBuffer.
 */
class InsertNode extends SqlCommand {
	protected QualifiedName tableName;

	protected ObjectList columnNames;

	protected Object source;

	protected InsertNode(QualifiedName tableName, ObjectList columnNames, Object source) {
		type = 62;
		this.tableName = tableName;
		this.columnNames = columnNames;
		this.source = source;
	}

	protected InsertNode(ActionResult insertToken, QualifiedName tableName, ObjectList columnNames, SelectQuery source) {
		this(tableName, columnNames, source);
	}

	@Override
	protected void writeSql(ObjectList list) {
		list.add(new Object[] { "INSERT", "TABLE", tableName, name });
		if (columnNames != null) {
			for (int i = 0; i < columnNames.size(); i++) {
				list.add(new Object[] { "INSERT", "COLUMN", columnNames.get(i), name });
			}
		}
		super.writeSql(list);
	}
}
