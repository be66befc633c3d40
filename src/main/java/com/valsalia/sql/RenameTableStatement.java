package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * TRUNCATE TABLE [IF EXISTS] name, the statement of type 23 that BaseConnection.executeByType hands to renameTable(ifExists, name).
 */
class RenameTableStatement extends SqlCommand {
	protected Boolean ifExists;

	protected QualifiedName name;
	protected RenameTableStatement(Boolean ifExists, QualifiedName name) {
		type = 23;
		this.ifExists = ifExists;
		this.name = name;
	}

	@Override
	protected void writeSql(ObjectList list) {
		list.add(new Object[] { "TRUNCATE TABLE", "TABLE", name, super.name });
		super.writeSql(list);
	}
}
