/*
 * Virtual table chosen by name in open. TABLES and COLUMNS load the connection's DatabaseMetaData
 * rows once. SQL parses the text given by an SQL_COMMAND equality in the WHERE clause.
 * notifyChange takes that condition out of the query's conditions. getResultSet parses the text,
 * turns each statement's writeSql output into seven-column rows and caches them until the text
 * changes. advance calls getResultSet first so a missing condition fails there, and
 * releaseResources closes the cached result.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.aggregate.ColumnValue;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ResultSetImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <CODE>InformationSchemaTable</CODE>返回SQL语句的解析信息。
 * 如：<CODE>SELECT * FROM INFORMATION_PARSER.sql WHERE SQL_COMMAND='SELECT * FROM [T_CUSTOM]'</CODE>
 */
class InformationSchemaTable extends AbstractRowSet
{
	private BaseConnection connection;
	private ColumnValue commandText;
	private ColumnInfo[] columns;
	private ResultSetImpl resultSet;
	private String lastCommand=null;// 上次解析的语句
	/**
	 * The INFORMATION_SCHEMA table of that name, or null when the schema has none (the caller then
	 * looks for an ordinary table): INFORMATION_SCHEMA.SQL is this parse table, TABLES and COLUMNS
	 * hold the rows of DatabaseMetaData.getTables and getColumns for the whole database.
	 */
	protected static InformationSchemaTable open(BaseConnection connection,com.valsalia.msg.QualifiedName name)throws SQLException
	{
		ResultSet rows=null;
		// Names compare ignoring case; TABLES and COLUMNS fetch every table or column, and any
		// name other than SQL returns null.
		if("TABLES".equalsIgnoreCase(name.getName()))
			rows=connection.getMetaData().getTables(null,null,"%",null);
		else if("COLUMNS".equalsIgnoreCase(name.getName()))
			rows=connection.getMetaData().getColumns(null,null,"%","%");
		else if(!"SQL".equalsIgnoreCase(name.getName()))
			return null;
		// For SQL rows stays null, so the table keeps the seven parse columns from the
		// constructor; a metadata table swaps in its result's columns.
		InformationSchemaTable table=new InformationSchemaTable(connection,name.getName(),connection.getConfig());
		if(rows!=null)
		{
			table.resultSet=(ResultSetImpl)rows;
			// AbstractRowSet moves through its rows with relative(), which a forward-only result refuses.
			table.resultSet.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
			table.setColumns(table.resultSet.getColumnInfos(),false,connection.getConfig().charSet);
		}
		return table;
	}
	protected InformationSchemaTable(BaseConnection connection,String tableName,StorageConfig cfg)throws SQLException
	{
		super(tableName,cfg);
		this.connection=connection;
		String encoding=cfg.charSet;
		// Positions 0 to 6 match the slots r[0] to r[6] that getResultSet fills.
		ColumnInfo[] cols={
			new ColumnInfo(null,0,"SQL_TYPE",Types.VARCHAR,1,24,0,0,encoding),
			new ColumnInfo(null,1,"OBJECT_TYPE",Types.VARCHAR,1,16,0,0,encoding),
			new ColumnInfo(null,2,"OBJECT_NAME",Types.VARCHAR,1,16,0,0,encoding),
			new ColumnInfo(null,3,"SQL_COMMAND",Types.VARCHAR,1,128,0,0,encoding),
			new ColumnInfo(null,4,"OBJECT_ALIAS",Types.VARCHAR,1,16,0,0,encoding),
			new ColumnInfo(null,5,"TABLE_SCHEMA",Types.VARCHAR,1,16,0,0,encoding),
			new ColumnInfo(null,6,"REMARKS",Types.VARCHAR,1,128,0,0,encoding),
		};
		this.columns=cols;
		super.setColumns(columns,false,encoding);
	}
	@Override
	protected int executeUpdate(int mode,String sql,Object[] arguments)throws SQLException
	{
		// Writes are ignored and report zero rows.
		return 0;
	}
	@Override
	protected void notifyChange(int mode,ObjectList compareConditions,ObjectList collectedParameters,int stmtType,boolean hasReuseableCmd,boolean printDebugInfo)throws SQLException
	{
		//遍历compareConditions，查找SQL_COMMAND = ?
		for(int i=0;i<compareConditions.size();i++)
		{
			// Only the first equality with SQL_COMMAND on one side and a value on the other is
			// used; it is removed from both lists at the same position, so the two lists must stay
			// aligned.
			BinaryOperation comapred=(BinaryOperation)compareConditions.get(i);
			if(comapred.opcode==1036)//等于的情况
			{
				if(comapred.left instanceof Cell&&((Cell)comapred.left).getSource().equalsIgnoreCase("SQL_COMMAND")&&comapred.right instanceof ColumnValue)
				{
					compareConditions.removeAt(i);
					collectedParameters.removeAt(i);
					commandText=(ColumnValue)comapred.right;//只要一个comparedCondition=SQL_COMMAND就可以了
					break;
				}
				else if(comapred.right instanceof Cell&&((Cell)comapred.right).getSource().equalsIgnoreCase("SQL_COMMAND")&&comapred.left instanceof ColumnValue)
				{
					compareConditions.removeAt(i);
					collectedParameters.removeAt(i);
					commandText=(ColumnValue)comapred.left;//只要一个comparedCondition=SQL_COMMAND就可以了
					break;
				}
			}
		}
		// Fails if no such condition was found (a metadata table holds its rows already).
		if(commandText==null&&resultSet==null)throw DriverRegistry.newSqlException("INFORMATION_PARSER.sql need an SQL_COMMAND = ? condition in WHERE clause",270337);
	}
	
	@Override
	public boolean advance(int delta)throws SQLException
	{
		// AbstractRowSet counts the rows quietly, so a missing SQL_COMMAND condition is reported here.
		getResultSet();
		return super.advance(delta);
	}
	
	@Override
	protected ResultSet getResultSet()throws SQLException
	{
		if(commandText==null)
		{
			// Without a WHERE clause notifyChange never ran, so the missing condition is reported here.
			if(resultSet==null)throw DriverRegistry.newSqlException("INFORMATION_PARSER.sql need an SQL_COMMAND = ? condition in WHERE clause",270337);
			return resultSet;
		}
		//语句变化时丢弃缓存的结果
		String sql=(String)commandText.evaluate(96,null);
		// Example: two reads with the same text reuse the parsed rows; a different text drops them
		// and parses again.
		if(lastCommand!=null&&!lastCommand.equals(sql))
		{
			lastCommand=null;
			resultSet=null;
		}
		if(resultSet==null)
		{
			StatementList p=connection.parseStatement(sql);
			lastCommand=sql;
			// 创建ResultSet对象
			ObjectList cache=new ObjectList();
			// Example: a ReleaseSavepointCommand for savepoint sp writes {"RELEASE
			// SAVEPOINT","SAVEPOINT","sp",name}, giving SQL_TYPE "RELEASE SAVEPOINT", OBJECT_TYPE
			// "SAVEPOINT", OBJECT_NAME "sp" through the last branch, and SQL_COMMAND its name.
			for(int k=0;k<p.statements.size();k++)
			{
				SqlCommand a=(SqlCommand)p.statements.get(k);
				ObjectList v=new ObjectList();
				a.writeSql(v);
				for(int j=0;j<v.size();j++)
				{
					Object[] vv=(Object[])v.get(j);
					Object[] r=new Object[7];
					r[0]=vv[0];
					r[1]=vv[1];
					r[3]=vv[3];
					// The object in slot 2 decides OBJECT_NAME and, for some kinds, OBJECT_ALIAS,
					// TABLE_SCHEMA or REMARKS; any other object is stored as it is.
					if(vv[2] instanceof QualifiedName)
					{
						QualifiedName n=(QualifiedName)vv[2];
						r[2]=n.describe();
						r[4]=n.getAlias();
						r[5]=n.getSchema();
					}
					else if(vv[2] instanceof ColumnMeta)
					{
						r[2]=((ColumnMeta)vv[2]).getName();
					}
					else if(vv[2] instanceof IndexSpec)
					{
						IndexSpec n=(IndexSpec)vv[2];
						r[2]=n.getName(null);
						r[6]=n.remarks;
					}
					else if(vv[2] instanceof DottedName)
					{
						DottedName n=(DottedName)vv[2];
						r[2]=n.getName();
					}
					else if(vv[2] instanceof Cell)
					{
						Cell cell=(Cell)vv[2];
						r[2]=cell.getSource().getName();
						r[4]=cell.getName();
					}
					else if(vv[2] instanceof TransactionOptions)
					{
						TransactionOptions trans=(TransactionOptions)vv[2];
						String iso;
						// Levels other than the four named ones, TRANSACTION_NONE included, show
						// as NONE.
						switch(trans.isolationLevel)
						{
							case Connection.TRANSACTION_READ_UNCOMMITTED:
								iso="READ_UNCOMMITTED";
								break;
							case Connection.TRANSACTION_READ_COMMITTED:
								iso="READ_COMMITTED";
								break;
							case Connection.TRANSACTION_REPEATABLE_READ:
								iso="REPEATABLE_READ";
								break;
							case Connection.TRANSACTION_SERIALIZABLE:
								iso="SERIALIZABLE";
								break;
							default:
								iso="NONE";
						}
						r[2]=iso;
						
					}
					else
					{
						r[2]=vv[2];
					}
					// A fifth element fills REMARKS, replacing an IndexSpec's remarks.
					if(vv.length==5)
					{
						r[6]=vv[4];
					}
					cache.add(r);
				}
			}
			resultSet=new ResultSetImpl(columns,cache,connection.getConfig().charSet);
			// Made scrollable, as in open, because AbstractRowSet moves with relative().
			resultSet.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		}
		return resultSet;
	}
	
	@Override
	protected void releaseResources(int contextIndex)throws SQLException
	{
		super.releaseResources(contextIndex);
		// Close errors are ignored and the result is dropped either way; the connection is cleared
		// only when a result was held.
		if(this.resultSet!=null)
		{
			try
			{
				this.resultSet.close();
			}
			catch(SQLException e)
			{
			}
			finally
			{
				this.resultSet=null;
			}
			this.connection=null;
		}
	}
}
