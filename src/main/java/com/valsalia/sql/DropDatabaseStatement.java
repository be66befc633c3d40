package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * DROP DATABASE [IF EXISTS] path: deletes a database file (BaseConnection.dropDatabase).
 */
class DropDatabaseStatement extends SqlCommand {
	protected Boolean ifExists;

	protected String name;
	protected DropDatabaseStatement(Boolean ifExists, String name) {
		type = 17;
		this.ifExists = ifExists;
		this.name = name;
	}

	@Override
	protected void writeSql(ObjectList list) {
		list.add(new Object[] { "DROP DATABASE", "DATABASE", name, super.name });
		super.writeSql(list);
	}
}
