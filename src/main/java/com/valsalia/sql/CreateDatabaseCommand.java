/*
 * Command of type 8 that holds a CREATE DATABASE request with an if-not-exists flag and deferred
 * options. writeSql adds its SQL part ahead of the parts its parent adds.
 */
package com.valsalia.sql;

import com.valsalia.global.DeferredValue;
import com.valsalia.global.ObjectList;

class CreateDatabaseCommand extends SqlCommand {
	protected String databaseName;
	protected Boolean ifNotExists;
	protected DeferredValue options;

	protected CreateDatabaseCommand(Boolean ifNotExists, String databaseName, DeferredValue options) {
		type = 8;
		this.ifNotExists = ifNotExists;
		this.databaseName = databaseName;
		this.options = options;
	}

	@Override
	protected void writeSql(ObjectList parts) {
		parts.add(new Object[]{"CREATE DATABASE", "DATABASE", this.databaseName, name});
		super.writeSql(parts);
	}
}
