/*
 * Models a CALL statement: it holds the procedure value, its name and the argument values, and
 * writes one CALL row before the base command writes its own.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ColumnValue;
import com.valsalia.global.ObjectList;

/**
存储过程调用语句,如CALL procedure_name(arg0,arg1,...)
*/
class CallStatement extends SqlCommand
{
	ColumnValue procedure;
	String procedureName;
	
	ColumnValue[] arguments;
	
	protected CallStatement(ColumnValue procedure, String procedureName, ObjectList arguments)
	{
		type = 150;
		this.procedure = procedure;
		this.procedureName = procedureName;
		
		// With a null argument list, arguments stays null and argumentCount reports zero.
		if (arguments!=null)
		{
			this.arguments = new ColumnValue[arguments.size()];
			arguments.toArray(this.arguments);
		}
	}
	
	
	protected int argumentCount()
	{
		return (arguments==null ? 0 : arguments.length);
	}
	
	/**
	填充参数
	*/
	protected void writeSql(com.valsalia.global.ObjectList r)
	{
		r.add(new Object[]{"CALL","PROCEDURE",procedureName,name});
		super.writeSql(r);
	}
}
