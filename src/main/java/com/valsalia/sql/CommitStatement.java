/*
 * A COMMIT command that sets its type code and writes one COMMIT row before the base command's
 * rows.
 */
package com.valsalia.sql;

/**
提交语句.
*/
class CommitStatement extends SqlCommand
{
	protected CommitStatement()
	{
		type = 145;
	}
	
	/**
	填充参数
	*/
	protected void writeSql(com.valsalia.global.ObjectList r)
	{
		r.add(new Object[]{"COMMIT",null,null,name});
		super.writeSql(r);
	}
}
