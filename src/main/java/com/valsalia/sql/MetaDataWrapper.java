/*
 * Wraps a driver's ResultSetMetaData and forwards every call to it. When a call throws
 * SQLException, the exception goes to the ConnectionWrapper's handleError and is then rethrown
 * unchanged. The connection therefore learns of each failure while the caller still receives it.
 * Results pass through as the wrapped metadata gives them. unwrap and isWrapperFor forward without
 * this error step.
 */
package com.valsalia.sql;

public class MetaDataWrapper implements java.sql.ResultSetMetaData
{
	private java.sql.ResultSetMetaData metaData;
	private ConnectionWrapper errorReporter;
	public MetaDataWrapper(java.sql.ResultSetMetaData metaData,ConnectionWrapper errorReporter)
	{
		this.metaData=metaData;
		this.errorReporter=errorReporter;
	}
	/**
	 * Only notifies the connection wrapper; each caller rethrows the same exception afterwards.
	 */
	protected void reportError(java.sql.SQLException e)
	{
		errorReporter.handleError(e);
	}
	/**
	 * JDBC numbers columns from 1; the index reaches the wrapped metadata unchanged.
	 */
	public boolean isReadOnly(int columnIndex)throws java.sql.SQLException
	{
		try
		{
			return metaData.isReadOnly(columnIndex);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	/**
	 * Takes no column index; errors are reported the same way as in the other methods.
	 */
	public int getColumnCount()throws java.sql.SQLException
	{
		try
		{
			return metaData.getColumnCount();
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public boolean isAutoIncrement(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.isAutoIncrement(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public boolean isCaseSensitive(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.isCaseSensitive(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public boolean isSearchable(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.isSearchable(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public boolean isCurrency(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.isCurrency(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	/**
	 * Returns the JDBC nullability code (columnNoNulls, columnNullable or columnNullableUnknown)
	 * as given.
	 */
	public int isNullable(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.isNullable(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public boolean isSigned(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.isSigned(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public int getColumnDisplaySize(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getColumnDisplaySize(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	/**
	 * In JDBC the label is the title suggested for display, such as an AS alias; getColumnName
	 * gives the column's own name.
	 */
	public String getColumnLabel(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getColumnLabel(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public String getColumnName(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getColumnName(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public String getSchemaName(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getSchemaName(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public int getPrecision(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getPrecision(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public int getScale(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getScale(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public String getTableName(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getTableName(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public String getCatalogName(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getCatalogName(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	/**
	 * Returns a java.sql.Types code.
	 */
	public int getColumnType(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getColumnType(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public String getColumnTypeName(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getColumnTypeName(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	/**
	 * In JDBC, isWritable means a write may succeed, while isDefinitelyWritable below means it
	 * will.
	 */
	public boolean isWritable(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.isWritable(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	public boolean isDefinitelyWritable(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.isDefinitelyWritable(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
	/**
	 * Names the Java class that getObject returns for this column.
	 */
	public String getColumnClassName(int column)throws java.sql.SQLException
	{
		try
		{
			return metaData.getColumnClassName(column);
		}
		catch(java.sql.SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	/**
	 * These two do no error reporting and answer for the wrapped metadata, not for this wrapper.
	 */
	public Object unwrap(Class iface) throws java.sql.SQLException
	{
		return metaData.unwrap(iface);
	}
	public boolean isWrapperFor(Class iface) throws java.sql.SQLException
	{
		return metaData.isWrapperFor(iface);
	}

}
