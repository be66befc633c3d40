/*
 * Answers ResultSetMetaData questions from an array of ColumnInfo, where JDBC column numbers start
 * at 1 and map to array index number minus 1. Every per-column method goes through getCol, so a
 * bad index or a null column array becomes an SQLException rather than a runtime exception. Type
 * questions are answered from the column's type code via size(), sometimes after conversion by
 * Constants.toJdbcType or JdbcValueConverter.
 */
package com.valsalia.sql.common;

import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The implementation class of ResultSetMetaData interface.
 */
public class ResultSetMetaDataImpl implements ResultSetMetaData {
    private boolean useColumnLabel;
    private ColumnInfo[] columns;

    /**
     * Example: column 0 reads index -1 and becomes "Invalid column index: 0"; with 3 columns,
     * column 4 fails the same way.
     */
    private ColumnInfo getCol(int column) throws SQLException {
        try {
            return columns[column - 1];
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            throw DriverRegistry.newSqlException("Invalid column index: " + column, 217346);
        } 
        catch (NullPointerException ex) {
            //Occurs when the columns are null.
            throw DriverRegistry.newSqlException("Failed to access a closed resultSet.", 147456);
        }

    }

    public ResultSetMetaDataImpl(boolean useColumnLabel, ColumnInfo[] columns) {
        this.useColumnLabel = useColumnLabel;
        this.columns = columns;
    }

    @Override
    public int getColumnCount() throws SQLException {
        try {
            return columns.length;
        }
        catch (NullPointerException ex) {
            throw DriverRegistry.newSqlException("Failed to access a closed resultSet.", 147456);
        }
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        return getCol(column).isAutoIncrement();
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        // Case sensitivity is equated with being a text type, judged on the JDBC type code that
        // getColumnType returns.
        return ColumnInfo.isTextType(getColumnType(column));
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        return true;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
		return getCol(column).size() == 1112;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        return getCol(column).getNullable();
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
		// Any numeric type code is reported as signed.
		return JdbcValueConverter.isNumericType(getCol(column).size());
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        return getCol(column).getDisplaySize();
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        // Label and name both come from toString, so they return the same text.
        return getCol(column).toString();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return getCol(column).toString();
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        return "dbo";
    }

    @Override
    public int getPrecision(int column) throws SQLException {
    	final ColumnInfo col = getCol(column);
        // Precision and scale come from JdbcValueConverter, given both the raw type code and the
        // column.
        return JdbcValueConverter.getPrecision(col.size(), col);
    }

    @Override
    public int getScale(int column) throws SQLException {
    	final ColumnInfo col = getCol(column);
        return JdbcValueConverter.getScale(col.size(), col);
    }
    
    @Override
    public String getTableName(int column) throws SQLException {
        String tableName = getCol(column).getCatalog();
        // A null value is turned into an empty string, so callers never get null here or from
        // getCatalogName.
        return tableName == null ? "" : tableName;
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        String tableName = getCol(column).getTableName2();
        return tableName == null ? "" : tableName;
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return Constants.toJdbcType(getCol(column).size());
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return getCol(column).getTypeName();
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        return getCol(column).isReadOnly();
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        // Writable and definitely writable are both the negation of the column's read-only flag.
        return !isReadOnly(column);
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

	@Override
	public String getColumnClassName(int column) throws SQLException {
        return getCol(column).getCacheKey();
	}

	@Override
	public Object unwrap(Class iface) throws SQLException {
		try {
			// Class.cast throws ClassCastException when this object is not an instance of iface;
			// that is rethrown as an SQLException.
			return iface.cast(this);
		}
		catch (ClassCastException ex) {
			throw DriverRegistry.newSqlException("Unable to unwrap to " + iface.toString(), 217353);
		}
	}
	
	@Override
	public boolean isWrapperFor(Class iface) throws SQLException {
		// A null iface yields false instead of an exception.
		return iface != null  &&  iface.isInstance(this);
	}
}
