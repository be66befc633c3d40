package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * DROP SCHEMA [IF EXISTS] name: drops a catalog (BaseConnection.dropCatalog).
 */
class DropCatalogStatement extends SqlCommand {
	protected Boolean ifExists;

	protected String name;
	protected DropCatalogStatement(Boolean ifExists, String name) {
		type = 14;
		this.ifExists = ifExists;
		this.name = name;
	}

	@Override
	protected void writeSql(ObjectList list) {
		list.add(new Object[] { "DROP SCHEMA", "SCHEMA", name, super.name });
		super.writeSql(list);
	}
}
