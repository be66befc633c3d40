/*
 * Command for releasing a savepoint by name; writeSql adds one row of statement kind, object type,
 * savepoint name and the command's name, then whatever SqlCommand.writeSql adds.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class ReleaseSavepointCommand extends SqlCommand
{
	String savepointName;
	protected ReleaseSavepointCommand(String savepointName)
	{
		type = 148;
		this.savepointName=savepointName;
	}
	@Override
	protected void writeSql(ObjectList array)
	{
		array.add(new Object[]{"RELEASE SAVEPOINT","SAVEPOINT",savepointName,name});
		super.writeSql(array);
	}
}
