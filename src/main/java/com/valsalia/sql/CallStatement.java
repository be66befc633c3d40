package com.valsalia.sql;

import com.valsalia.global.DeferredValue;
import com.valsalia.global.ObjectList;

/**
存储过程调用语句,如CALL procedure_name(arg0,arg1,...)
*/
class CallStatement extends SqlCommand
{
	DeferredValue procedure;
	String procedureName;
	
	DeferredValue[] arguments;
	
	protected CallStatement(DeferredValue procedure, String procedureName, ObjectList arguments)
	{
		type = 150;
		this.procedure = procedure;
		this.procedureName = procedureName;
		
		// Null arguments leave the array null, and argumentCount then reports 0.
		if (arguments!=null)
		{
			this.arguments = new DeferredValue[arguments.size()];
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
	protected void fillParams(com.valsalia.global.ObjectList r)
	{
		// Row layout: keyword, object kind, procedure name, statement id.
		r.add(new Object[]{"CALL","PROCEDURE",procedureName,id});
		super.fillParams(r);
	}
}
