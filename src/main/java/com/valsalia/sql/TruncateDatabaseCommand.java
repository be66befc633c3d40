/*
 * Represents a TRUNCATE DATABASE command with command type 16. writeTo adds a row with the verb,
 * object kind, database name and options, then lets the superclass add its own rows.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class TruncateDatabaseCommand extends SqlCommand { 
	protected Boolean flag;
	protected String databaseName;
	
	protected TruncateDatabaseCommand(Boolean flag,String db) {
		type = 16;
		this.flag=flag;
		databaseName=db;
	}
	
	@Override
	protected void writeSql(ObjectList list) {
		list.add(new Object[] {"TRUNCATE DATABASE", "DATABASE",databaseName, name });
		super.writeSql(list);
	}
}
