package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.DeferredValue;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.JdbcValueConverter;

import java.sql.SQLException;

/**
 * A column of an open table or row set, usable as an expression: its value is read from the
 * source that owns it, for the source's current row.
 */
public class Column extends ColumnInfo implements DeferredValue
{
	private transient ColumnValueSource core;

	/**
	 * A column described by desc, at position ordinal of table, reporting sqlType.
	 */
	public Column(ColumnValueSource core, QualifiedName table, int ordinal, String name, ColumnMeta desc, int sqlType)
	{
		super(table, ordinal, name, desc);
		this.core = core;
		setType(sqlType);
	}

	/**
	 * A column described by meta under a label and an alias (display name).
	 */
	public Column(ColumnValueSource core, QualifiedName table, int ordinal, String label, ColumnMeta meta, String alias)
	{
		super(table, ordinal, meta.getDeclaration(), meta);
		this.core = core;
		setLabel(label);
		if (alias != null)
			setDisplayName(alias);
	}

	public Column(ColumnValueSource core, QualifiedName table, int ordinal, String name, int type, int nullable, int length,
			int precision, int scale, String label)
	{
		super(table, ordinal, name, type, nullable, length, precision, scale, label);
		this.core = core;
	}

	public ColumnValueSource getCore()
	{
		return core;
	}

	public void setCore(ColumnValueSource core)
	{
		this.core = core;
	}

	public String getName()
	{
		return getDeclaration();
	}

	public int position()
	{
		return getOrdinal();
	}

	public int getSqlType()
	{
		return size();
	}

	public int getColumnIndex()
	{
		return getOrdinal();
	}

	public int getIndex()
	{
		return getOrdinal();
	}

	/**
	 * The display name when it differs from the column name, else null.
	 */
	public String getAlias()
	{
		String display = getDisplayName();
		return display == null || display.equals(getName()) ? null : display;
	}

	public String getRemarks()
	{
		return null;
	}

	/** The default value, when one is declared. */
	public Object getDefault()
	{
		return isValueSet() ? getValue() : null;
	}

	/** COLUMN_SIZE of the metadata: the precision of numbers, the length of text. */
	public int getColumnSize()
	{
		return JdbcValueConverter.getPrecision(size(), this);
	}

	public String getTableAlias()
	{
		return getTable() == null ? null : getTable().getAlias();
	}

	public String getCatalogName()
	{
		return getTable() == null ? null : getTable().getCatalog();
	}

	public String getSchemaName()
	{
		return getTable() == null ? null : getTable().getSchema();
	}

	/** The name of the table the column belongs to (the key its table is registered under). */
	@Override
	public String getTableName()
	{
		return getTable() == null ? super.getTableName() : getTable().getName();
	}

	/** The table qualifier the column was written with. */
	public String getTableReference()
	{
		return getTable() == null ? null : getTable().getDisplayName();
	}

	/**
	 * Binds a column reference to the column it names: the reference takes that column's
	 * description and reads its values from the same source.
	 */
	public void bindTo(ColumnMeta column)
	{
		copyFrom(column);
		if (column instanceof Column)
			core = ((Column) column).core;
	}

	/** True for the _rowid_ pseudo column. */
	public boolean isRowId()
	{
		return "_rowid_".equalsIgnoreCase(getName());
	}

	/**
	 * The name a column reference is looked up by.
	 */
	public String getPath()
	{
		return getDeclaration();
	}

	/**
	 * A detached description of a result column: a copy of a column description, or one built
	 * from an expression (its text as name, its type and size).
	 */
	public static ColumnInfo of(Object column, String charset)
	{
		if (column instanceof ColumnInfo)
		{
			ColumnInfo copy = new ColumnInfo();
			copy.copyFrom((ColumnInfo) column);
			return copy;
		}
		if (column instanceof ColumnMeta)
			return new ColumnInfo(null, 0, ((ColumnMeta) column).getDeclaration(), (ColumnMeta) column);
		// a column reference stands for the table column it is bound to, shown under its alias
		if (column instanceof com.valsalia.aggregate.Cell && ((com.valsalia.aggregate.Cell) column).getValue() instanceof ColumnInfo)
		{
			ColumnInfo bound = of(((com.valsalia.aggregate.Cell) column).getValue(), charset);
			if (((com.valsalia.aggregate.Cell) column).getName() != null)
				bound.setDisplayName(((com.valsalia.aggregate.Cell) column).getName());
			return bound;
		}
		String name = column instanceof DeferredValue ? column.toString() : String.valueOf(column);
		int type = JdbcValueConverter.getSqlType(column);
		if (type == -80298029 || type == java.sql.Types.NULL)
			type = java.sql.Types.VARCHAR;
		int length;
		try
		{
			length = SqlOps.valueLength(column, 0);
		}
		catch (SQLException e)
		{
			length = 0;
		}
		ColumnInfo info = new ColumnInfo(null, 0, name, type, java.sql.ResultSetMetaData.columnNullableUnknown, length, 0, 0, name);
		// an expression is shown under the alias the parser gave it, as a column reference is
		if (column instanceof com.valsalia.aggregate.Cell && ((com.valsalia.aggregate.Cell) column).getName() != null)
			info.setDisplayName(((com.valsalia.aggregate.Cell) column).getName());
		return info;
	}

	public static ColumnInfo[] fromObjects(Object[] columns, String charset)
	{
		ColumnInfo[] infos = new ColumnInfo[columns.length];
		for (int i = 0; i < columns.length; i++)
			infos[i] = of(columns[i], charset);
		return infos;
	}

	/** The columns of a result set's metadata, as columns of table (CREATE TABLE ... AS ? with a ResultSet). */
	public static ColumnInfo[] fromMetaData(QualifiedName table, java.sql.ResultSetMetaData metaData, String charset) throws SQLException
	{
		ColumnInfo[] infos = new ColumnInfo[metaData.getColumnCount()];
		for (int i = 0; i < infos.length; i++)
		{
			int length = metaData.getPrecision(i + 1);
			if (length <= 0)
				length = metaData.getColumnDisplaySize(i + 1);
			infos[i] = new ColumnInfo(table, i, metaData.getColumnName(i + 1), metaData.getColumnType(i + 1),
				metaData.isNullable(i + 1), length, metaData.getPrecision(i + 1), metaData.getScale(i + 1),
				metaData.getColumnLabel(i + 1));
		}
		return infos;
	}

	public Object evaluate(int type, String typeName) throws SQLException
	{
		return core.getColumnValue(this, type, typeName);
	}

	public int getLength(int flags) throws SQLException
	{
		int length = SqlOps.fixedLength(size());
		return length > 0 ? length : getLength();
	}
}
