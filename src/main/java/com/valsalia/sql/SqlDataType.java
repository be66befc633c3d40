/*
 * Describes a column's SQL type on top of ColumnInfo. It adds a free-form type name, UNIQUE,
 * COMMENT and an array dimension, and prints itself as a type declaration. A static table maps
 * each type name to a pair of kind and JDBC code. The factory methods look a parsed name up in
 * that table and choose length, precision and scale from the kind. Serialization writes the
 * default fields and then the type name, which is transient and would otherwise be lost.
 */
package com.valsalia.sql;

import com.valsalia.global.CacheMap;
import com.valsalia.global.DottedName;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ColumnMeta;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.Types;

/**
SQL数据类型.
*/
public class SqlDataType extends ColumnInfo
{
	/**
	 * Set only by the four-argument constructor and by deserialization; the ColumnInfo-style
	 * constructors leave it null.
	 */
	private transient String typeName;
	/** Column options of CREATE TABLE that the column keeps: UNIQUE, COMMENT and ARRAY[n] (-1: no size given, 0: no array). */
	private boolean unique;
	private String comment;
	private int arrayDimension;
	private static final long SERIAL_VERSION=3L;
	
	public String getTypeName()
	{
		return typeName;
	}
	
	public SqlDataType(QualifiedName prefix,int seq,String disp,int len,int prec,int scale,int radix,int nullable,String remark)
	{
		super(prefix,seq,disp,len,prec,scale,radix,nullable,remark);
	}
	
	public SqlDataType(QualifiedName prefix,int seq,String disp,ColumnMeta meta)
	{
		super(prefix,seq,disp,meta);
	}
	
	/**
	 * Length and precision both take len, so a type built with 255 reports precision 255, which
	 * toString prints.
	 */
	public SqlDataType(int sqlType,int len,int scale,String typeName)
	{
		setType(sqlType);
		setLength(len);
		setPrecision(len);
		setScale(scale);
		this.typeName=typeName;
	}
	
	public void setUnique(boolean unique)
	{
		this.unique = unique;
	}

	public boolean isUnique()
	{
		return unique;
	}

	/** COMMENT 'text' of the column: its remarks. */
	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getComment()
	{
		return comment;
	}

	public void setArrayDimension(int arrayDimension)
	{
		this.arrayDimension = arrayDimension;
	}

	public int getArrayDimension()
	{
		return arrayDimension;
	}

	/**
	 * Builds the declaration, a space, the base type name, then a size suffix: (precision) for
	 * character and binary types, and (precision,scale) for DECIMAL and NUMERIC, leaving out
	 * either part when it is negative. Example: precision 8 and scale 2 give (8,2); -1 for both
	 * gives (). If the base type name throws, it is left out.
	 */
	public String toString()
	{
		StringBuffer reply=new StringBuffer();
		
		if (getDeclaration()!=null)
		{
			reply.append(getDeclaration());
			reply.append(' ');
		}
		
		try 
		{
			reply.append(super.getTypeName());
		} 
		catch(SQLException ignore)
		{}
		
		switch(getSqlType())
		{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.BINARY:
			case Types.VARBINARY:
			{
				reply.append("("+getPrecision()+")");
			}
			break;
			
			case Types.DECIMAL:
			case Types.NUMERIC:
				//精度/刻度
			{
				reply.append("(");
				if (getPrecision()>=0)
				{
					reply.append(getPrecision());
				}
				
				if (getScale()>=0)
				{
					reply.append(",");
					reply.append(getScale());
				}
				
				reply.append(")");
			}
			break;
			
		}
		
		return reply.toString();
	}
	
	/**
	 * Returns the same object when it is already an SqlDataType; otherwise it copies the value
	 * into a new one, so the argument must then be a ColumnMeta.
	 */
	protected static SqlDataType fromBase(ColumnInfo meta)
	{
		SqlDataType reply;
		if (meta instanceof SqlDataType)
		{
			reply=(SqlDataType)meta;
		}
		else
		{
			reply=new SqlDataType();
			reply.copyFrom((ColumnMeta)meta);
		}
		
		return reply;
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		writeState(out);
	}
	
	private void readObject(ObjectInputStream in) throws IOException
	{
		readState(in);
	}
	
	/**
	 * A no-argument constructor, used only by fromBase before copyFrom.
	 */
	private SqlDataType()
	{
		
	}
	
	private void writeState(ObjectOutputStream out) throws IOException 
	{
		out.defaultWriteObject();
		out.writeObject(getTypeName());
	}
	
	/**
	 * A ClassNotFoundException while reading is rethrown as an IOException with the same message.
	 */
	private void readState(ObjectInputStream in) throws IOException 
	{
		try
		{
			in.defaultReadObject();
			typeName=(String)in.readObject();
		} 
		catch(ClassNotFoundException e)
		{
			throw new IOException(e.getMessage());
		}
	}
	/**
	 * KIND_ codes are the first element of each typeTable entry, and the factories use them to
	 * decide how to fill length, precision and scale.
	 */
	public static final int KIND_NUMERIC 			= 1;
	public static final int KIND_VARLEN				= 2;	
	public static final int KIND_LONGTEXT			= 3;		
	
	
	//数值数据的精度和小数位数
	public static final int KIND_DECIMAL			= 4;	
	public static final int KIND_NUMBER				= 5;	
	
	//日期时间类型
	public static final int KIND_DATETIME			= 6;	
	
    //固定长度
    public static final int KIND_CHARFIXED			= 7;	
	
	//非常用类型
	public static final int KIND_OTHER				= 8;
	
	/**
	存储类型名和JDBC类型名的映射
	*/
	private static CacheMap typeTable = new CacheMap(64,true);
	
	//注册类型
	static
	{
		// Several names share a JDBC code, such as INT and INTEGER or LONGCHAR and LONGVARCHAR.
		// NUMBER maps to DECIMAL but has its own kind, which the factories treat differently.
		registerType("INTEGER",KIND_NUMERIC,Types.INTEGER);
		registerType("INT",KIND_NUMERIC,Types.INTEGER);
		registerType("TINYINT",KIND_NUMERIC,Types.TINYINT);
		registerType("SMALLINT",KIND_NUMERIC,Types.SMALLINT);
		registerType("BIGINT",KIND_NUMERIC,Types.BIGINT);
		registerType("REAL",KIND_NUMERIC,Types.REAL);
		registerType("DOUBLE",KIND_NUMERIC,Types.DOUBLE);
		registerType("BIT",KIND_NUMERIC,Types.BIT);
		registerType("BOOLEAN",KIND_NUMERIC,Types.BOOLEAN);
		registerType("CLOB",KIND_NUMERIC,Types.CLOB);
		registerType("BLOB",KIND_NUMERIC,Types.BLOB);
		
		//可变长度
		registerType("VARCHAR",KIND_VARLEN,Types.VARCHAR);
		registerType("BINARY",KIND_VARLEN,Types.BINARY);
		registerType("VARBINARY",KIND_VARLEN,Types.VARBINARY);
		
		//超大长度
		registerType("LONGVARCHAR",KIND_LONGTEXT,Types.LONGVARCHAR);
		registerType("LONGVARBINARY",KIND_LONGTEXT,Types.LONGVARBINARY);
		registerType("JAVA_OBJECT",KIND_LONGTEXT,Types.JAVA_OBJECT);
		
		registerType("LONGCHAR",KIND_LONGTEXT,Types.LONGVARCHAR);
		
		registerType("FLOAT",KIND_LONGTEXT,Types.FLOAT);
		
		//精度和刻度
		registerType("NUMERIC",KIND_DECIMAL,Types.NUMERIC);
		registerType("DECIMAL",KIND_DECIMAL,Types.DECIMAL);
		
		//兼容ORACLE的NUMBER类型
		registerType("NUMBER",KIND_NUMBER,Types.DECIMAL);
		
		//DATETIME
		registerType("DATE",KIND_DATETIME,Types.DATE);
		registerType("TIME",KIND_DATETIME,Types.TIME);
		registerType("TIMESTAMP",KIND_DATETIME,Types.TIMESTAMP);	
		
		//定长字符串
		registerType("CHAR",KIND_CHARFIXED,Types.VARCHAR);
        
        // CHAR and CHARACTER are stored with the VARCHAR code, but fromTypeOnly and ofPrecision
        // ignore that code for KIND_CHARFIXED and use their own.
        registerType("CHARACTER",KIND_CHARFIXED,Types.VARCHAR);
		
		registerType("OTHER",KIND_OTHER,Types.OTHER);
		
		//JSON/JSONB类型
		registerType("JSON",KIND_NUMERIC,1132);
		registerType("JSONB",KIND_NUMERIC,1133);
		
		//XML类型
		registerType("XML",KIND_NUMERIC,Types.SQLXML);
		
		//ARRAY类型
		registerType("ARRAY",KIND_NUMERIC,Types.ARRAY);
		
	}
	
	/**
	 * Stores the kind and the JDBC code as a two-element array keyed by the name.
	 */
	private static void registerType(String name,int kind,int sqlType)
	{
		typeTable.put(name,new int[]{kind,sqlType});
	}
	
	/**
	查找已注册的类型.
	@param typeName 类型名
	@return 返回一个整型数组,第一个成员是KIND_XXXX种类值,第二个成员是SQLTYPE值
	*/
	public static int[] lookupType(String typeName)
	{
		// The factories treat a null entry as an unknown name.
		return (int[])typeTable.get(typeName);
	}
	
	/**
	API(1):只指定类型，总是返回SqlDataType
	*/
	protected static SqlDataType fromTypeOnly(DottedName typeName) throws SQLException 
	{
		// Without precision, the kind picks defaults: length 0 for numeric, long and date-time
		// kinds, 255 for variable-length kinds, -1 for both precision and scale for DECIMAL, and
		// INTEGER for NUMBER. An unregistered name, or KIND_OTHER, falls through to a fixed code
		// and keeps the name as typeName.
		int[] reply = (int[])typeTable.get(typeName);
		if (reply!=null)
		{
			switch(reply[0])
			{
			case KIND_NUMERIC :
			case KIND_LONGTEXT :
			case KIND_DATETIME :
			{
				return new SqlDataType(reply[1],0,0,null);
			}
			
			case KIND_VARLEN :
			{
				return new SqlDataType(reply[1],255,0,null);
			}
			
			case KIND_DECIMAL:
			{
				return new SqlDataType(reply[1],-1,-1,null);
			}
			
			case KIND_NUMBER:
			{
				return new SqlDataType(Types.INTEGER,0,0,null);
			}
			
			case KIND_CHARFIXED:
			{
				return new SqlDataType(1115, 0, 0, null);
			}
			}
		}
		
		return new SqlDataType(-80298029, 0,0, typeName.getName());
	}
	
	/**
	API(2):fromTypeAndPrecision()的时候,不允许精度/刻度都指定
	*/
	protected static SqlDataType ofPrecision(DottedName typeName,int precision) throws SQLException 
	{
		// Precision becomes both length and precision for variable, long, DECIMAL and fixed-width
		// character kinds, the last as CHAR. Any other kind, or an unregistered name, is a syntax
		// error.
		int[] reply = (int[])typeTable.get(typeName);
		if (reply!=null)
		{
			switch(reply[0])
			{
			
			case KIND_VARLEN :
			case KIND_LONGTEXT:
			{
				return new SqlDataType(reply[1],precision,0,null);
			}
			case KIND_DECIMAL:
			{
				// The scale is set to zero. DECIMAL(8) gets scale 0, which
				// toString prints as "(8,0)".
				return new SqlDataType(reply[1],precision,0,null);
			}
			
			case KIND_NUMBER:
			{
				//如果是KIND_NUMBER类型,兼容ORA按精度选择整数类型
				int sqlType;
				// NUMBER(p) becomes an integer type by precision: below 5 gives SMALLINT, up to 10
				// gives INTEGER, and above that gives BIGINT. Example: NUMBER(9) gives INTEGER and
				// NUMBER(12) gives BIGINT.
				if (precision<3)
				{
					sqlType = Types.SMALLINT;
				}
				else
				if (precision<5)
				{
					sqlType = Types.SMALLINT;
				}
				else
				if (precision<=10)
				{
					sqlType = Types.INTEGER;	
				}
				else
				{
					sqlType = Types.BIGINT;
				}
				
				return new SqlDataType(sqlType,0,0,null);
			}
			
			case KIND_CHARFIXED:
			{
				return new SqlDataType(Types.CHAR, precision, 0, null);
			}

			}
		}
		
		throw com.valsalia.global.DriverRegistry.newSqlException("Syntax Error: type "+typeName+"("+precision+") is  incorrect",270336);
	}
	
	/**
	API(3):fromTypeAndPrecisionScale()的时候,精度/刻度都指定
	*/
	protected static SqlDataType ofPrecisionScale(DottedName typeName,int precision,int scale) throws SQLException 
	{
		// Only NUMBER and DECIMAL-kind names accept both precision and scale, and every
		// non-integer result is typed DECIMAL, NUMERIC included.
		int[] reply = (int[])typeTable.get(typeName);
		if (reply!=null)
		{
			switch(reply[0])
			{
			// NUMBER(p,0) maps to an integer type as in ofPrecision; a nonzero scale falls into
			// the DECIMAL case. Example: NUMBER(12,0) gives BIGINT, and NUMBER(12,2) gives DECIMAL
			// with precision 12 and scale 2.
			case KIND_NUMBER:
			{
				//KIND_NUMBER类型，需要兼容ORACLE的NUMBER类型
				if (scale==0)
				{
					//如果是KIND_NUMBER类型,兼容ORA按精度选择整数类型
					int sqlType;
					if (precision<3)
					{
						sqlType = Types.SMALLINT;
					}
					else
					if (precision<5)
					{
						sqlType = Types.SMALLINT;
					}
					else
					if (precision<=10)
					{
						sqlType = Types.INTEGER;	
					}
					else
					{
						sqlType = Types.BIGINT;
					}
					
					return new SqlDataType(sqlType,0,0,null);
				}
				//NOBREAK!!!
			}
			
			case KIND_DECIMAL:
			{
				//指定了精度和刻度的情况下,直接返回
				return new SqlDataType(Types.DECIMAL,precision,scale,null);
			}

			}
		}
		
		throw com.valsalia.global.DriverRegistry.newSqlException("Syntax Error: type "+typeName+"("+precision+","+scale+") is  incorrect",270336);
	}
	
	/**
	API(4):fromType()的方式,不允许有精度和刻度
	@param name 类型名
	@param type 存入typeName的字符串
	@param isTemporal 若是true,只接受KIND_DATETIME类型;否则只接受KIND_OTHER类型
	*/
	protected static SqlDataType ofNamed(DottedName name,String type,boolean isTemporal) throws SQLException 
	{
		// The type string is kept as typeName with zero length. Any other kind, or an unregistered
		// name, raises a syntax error.
		int[] reply = (int[])typeTable.get(name);
		if (reply!=null && ((reply[0]==KIND_OTHER && !isTemporal)||(reply[0]==KIND_DATETIME && isTemporal)))
		{
			return new SqlDataType(reply[1],0,0,type);
		}
		else
		{
			throw com.valsalia.global.DriverRegistry.newSqlException("Syntax Error: type "+name+"("+type+") is  incorrect",270336);	
		}
	}
	
	/**
	API(5):是OTHER类型,并且必须带一个长度参数
	*/
	protected static SqlDataType ofNamedPrecision(DottedName name,String type,int precision) throws SQLException
	{
		// Only KIND_OTHER names are accepted; precision becomes both length and precision, and
		// type is kept as typeName.
		int[] reply = (int[])typeTable.get(name);
		if (reply!=null)
		{
			switch(reply[0])
			{
			case KIND_OTHER:
			{
				return new SqlDataType(reply[1],precision,0,type);
			}
			
			}
		}
		
		throw com.valsalia.global.DriverRegistry.newSqlException("Syntax Error: type "+name+"("+type+") is  incorrect",270336);
	}
}
