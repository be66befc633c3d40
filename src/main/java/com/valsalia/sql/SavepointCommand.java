/*
 * A command of type 148 that adds a SAVEPOINT entry with its savepoint name before the inherited
 * SQL output.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class SavepointCommand extends SqlCommand {
	String savepointName;
	
	protected SavepointCommand(String name) {
		type = 148;
		savepointName = name;
	}
	
	protected void writeSql(ObjectList list) {
		list.add(new Object[] {"SAVEPOINT", "SAVEPOINT", savepointName, name});
		super.writeSql(list);
	}
}
