package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * DROP INDEX [IF EXISTS] name (BaseConnection.dropIndex).
 */
class DropIndexStatement extends SqlCommand {
	protected Boolean ifExists;

	protected QualifiedName name;
	protected DropIndexStatement(Boolean ifExists, QualifiedName name) {
		type = 19;
		this.ifExists = ifExists;
		this.name = name;
	}

	@Override
	protected void writeSql(ObjectList list) {
		list.add(new Object[] { "DROP INDEX", "INDEX", name, super.name });
		super.writeSql(list);
	}
}
