package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * DROP VIEW [IF EXISTS] name: removes a view definition (BaseConnection.dropView).
 */
class DropViewStatement extends SqlCommand {
	protected Boolean ifExists;

	protected QualifiedName name;
	protected DropViewStatement(Boolean ifExists, QualifiedName name) {
		type = 21;
		this.ifExists = ifExists;
		this.name = name;
	}

	@Override
	protected void writeSql(ObjectList list) {
		list.add(new Object[] { "DROP VIEW", "VIEW", name, super.name });
		super.writeSql(list);
	}
}
