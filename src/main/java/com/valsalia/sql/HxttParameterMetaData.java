package com.valsalia.sql;

import com.valsalia.global.DriverRegistry;
import com.valsalia.sql.common.JdbcValueConverter;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The parameters of a prepared statement: their number, and the type of the value each one holds
 * (VARCHAR until a value is set); a parameter written by name reports that name.
 */
public class HxttParameterMetaData implements ParameterMetaData {
	private final int count;
	private final Object[] values;
	private final String[] names;

	public HxttParameterMetaData(int count, Object[] values, String[] names) {
		this.count = count;
		this.values = values;
		this.names = names;
	}

	private int check(int param) throws SQLException {
		if (param < 1 || param > count)
			throw DriverRegistry.newSqlException("Invalid parameter index: " + param, 139299);
		return param - 1;
	}

	private Object valueOf(int param) throws SQLException {
		int i = check(param);
		return values == null || i >= values.length ? null : values[i];
	}

	public String getParameterName(int param) throws SQLException {
		int i = check(param);
		return names == null || i >= names.length ? null : names[i];
	}

	@Override
	public int getParameterCount() throws SQLException {
		return count;
	}

	@Override
	public int isNullable(int param) throws SQLException {
		check(param);
		return parameterNullableUnknown;
	}

	@Override
	public boolean isSigned(int param) throws SQLException {
		return JdbcValueConverter.isNumericType(getParameterType(param));
	}

	@Override
	public int getPrecision(int param) throws SQLException {
		check(param);
		return 0;
	}

	@Override
	public int getScale(int param) throws SQLException {
		check(param);
		return 0;
	}

	@Override
	public int getParameterType(int param) throws SQLException {
		Object value = valueOf(param);
		if (value == null)
			return Types.VARCHAR;
		return JdbcValueConverter.getSqlType(value);
	}

	@Override
	public String getParameterTypeName(int param) throws SQLException {
		return JdbcValueConverter.getTypeName(getParameterType(param));
	}

	@Override
	public String getParameterClassName(int param) throws SQLException {
		return JdbcValueConverter.getClassName(getParameterType(param));
	}

	@Override
	public int getParameterMode(int param) throws SQLException {
		check(param);
		return parameterModeIn;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		try {
			return iface.cast(this);
		} catch (ClassCastException cce) {
			throw DriverRegistry.newSqlException("Unable to unwrap to " + iface.toString(), 217353);
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface != null && iface.isInstance(this);
	}
}
