package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import com.valsalia.global.CacheMap;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.JdbcValueConverter;

/**
 * This class is used for simulating callable statement.
 */
public class StoredProcedureStatement extends PooledPreparedStatement implements CallableStatement {
	/**
	 * Holds on last received parameter value for wasNull.
	 */
	private Object lastValue = null;

	/**
	 * Constructs with given connection and partial sql query.
	 * 
	 * @param connection connection.
	 * @param sql sql query.
	 * @param resultSetType result set type.
	 * @param concurrency concurrency.
	 * @param holdability result set holdability.
	 * @throws SQLException if some database access error occurs.
	 */
	public StoredProcedureStatement(BaseConnection connection, String sql, int resultSetType
		, int concurrency, int holdability) throws SQLException {
		// The cache lives on the shared statement, so statements sharing it prepare each procedure
		// call only once; the work below runs only when the cache is missing or empty.
		super(connection, sql, resultSetType, concurrency, holdability, null);

		// Caches prepared object for quick use.
		if (sharedStatement.paramTable == null
				|| sharedStatement.paramTable.size() == 0) {
			if (sharedStatement.paramTable == null) {
				// Created lazily so that statements without any call never allocate it.
				sharedStatement.paramTable = new CacheMap(32, true);
			}

			int i;
			// Every CallStatement in the parsed batch is prepared up front, so a wrong parameter
			// count fails at construction rather than at execution.
			for (i = 0; i < sharedStatement.columns.length; i++) {
				if (sharedStatement.columns[i] instanceof CallStatement) {
					prepareCall((CallStatement) sharedStatement.columns[i]);
				}
			}
		}
	}

	/**
	 * Finds the index of the parameter with the given name.
	 * 
	 * @param name name of parameter.
	 * @return index of parameter.
	 * @throws SQLException for some error.
	 */
	public int findParameterIndex(String name) throws SQLException {
		// Resolves a name to the same index the positional setters and getters use, so every
		// by-name method here forwards through this lookup.
		return sharedStatement.findParamIndex(name);
	}

	/**
	 * Prepares and caches the statement used for the given procedure call.
	 * 
	 * @param callStatement call statement.
	 * @throws SQLException if some error occurs.
	 */
	private void prepareCall(CallStatement callStatement) throws SQLException {
		// The procedure is resolved against the connection's current catalog and schema at
		// preparation time.
		ProcedureColumnsReader procedure = connection.getProcedure(connection.getCatalog(),
				connection.getSchema(), callStatement.procedureName);
		// The declared parameter count must match the call's argument count exactly; any
		// difference is rejected before anything is cached.
		if (procedure.getParamCount() != callStatement.argumentCount()) {
			throw DriverRegistry.newSqlException("Call Stored procedure with wrong parameter count.",
					270337);
		}

		// The holder is keyed by the call statement itself, which is how executeCall finds it
		// again.
		PreparedCallHolder holder = new PreparedCallHolder(connection, this, procedure.procedureName);
		sharedStatement.paramTable.put(callStatement, holder);
	}

	/**
	 * Executes call statement.
	 * 
	 * @param callStatement call statement.
	 * @param types types of execution.
	 * @return the result of stored procedure call.
	 * @throws SQLException if some error occurs.
	 */
	protected Object executeCall(CallStatement callStatement, int types) throws SQLException {
		// The holder was stored by prepareCall in the constructor; a call statement that was never
		// prepared gives a null holder here.
		PreparedCallHolder holder = (PreparedCallHolder) sharedStatement.paramTable
				.get(callStatement);

		// Arguments, when present, occupy consecutive columns of the current row starting at the
		// first argument's offset.
		if (callStatement.arguments != null) {
			// With an offset of 3 and two parameters, columns 3 and 4 of the current row feed
			// parameters 1 and 2.
			int offset = callStatement.arguments[0].getColumnIndex();

			// Sets parameters for call statement from insert data.
			holder.statement.setObject(1, null);
			int col;
			// The copy width comes from the inner statement's parameter row, not from this
			// statement's row length.
			for (col = 0; col < holder.statement.sharedStatement.cursorBuffer.byteRows[0].length; col++) {
				// Flags and values are copied side by side so that the inner row stays
				// consistent with the source row.
				holder.statement.sharedStatement.cursorBuffer.byteRows[0][col] = sharedStatement.cursorBuffer
						.byteRows[sharedStatement.cursorBuffer.index][offset + col];
				holder.statement.sharedStatement.cursorBuffer.objectRows[0][col] = sharedStatement.cursorBuffer.objectRows[sharedStatement.cursorBuffer.index][offset
						+ col];
			}
		}

		// The call runs with a fresh QueryResult on the inner statement's own shared state, not on
		// this statement's state.
		Object result = connection.executeSingle(holder.statement, types,
			holder.statement.sharedStatement, new QueryResult());
		if (callStatement.arguments != null) {
			// Sets data from out parameters into insert columns of result set.
			int offset = callStatement.arguments[0].getColumnIndex();

			// Only the values (not the flags) are written back into the current row, at the same
			// offsets the arguments were read from.
			for (int col = 0; col < holder.statement.sharedStatement.cursorBuffer.byteRows[0].length; col++) {
				sharedStatement.cursorBuffer.objectRows[sharedStatement.cursorBuffer.index][offset + col] = holder.statement.sharedStatement.cursorBuffer.objectRows[0][col];
			}
		}

		// A call with a return slot also places the execution result at the procedure's offset in
		// the current row.
		if (callStatement.procedure != null) {
			// Sets return value of procedure into insert column of result set.
			int offset = callStatement.procedure.getColumnIndex();

			sharedStatement.cursorBuffer.objectRows[sharedStatement.cursorBuffer.index][offset] = result;
		}

		return result;
	}

	/**
	 * @see Statement#close().
	 */
	public void close() throws SQLException {
		// The last value is cleared after the parent closes, so wasNull reports true on a closed
		// statement.
		super.close();
		lastValue = null;
	}

	/**
	 * Gets column value and judge whether the value is null.
	 * 
	 * @param index index of column.
	 * @return Column value.
	 * @throws SQLException if some error occurs.
	 */
	protected Object getColumnValue(int index) throws SQLException {
		// Index of columns of a result is base 1, so -1.
		try {
			// Each read records its value so that wasNull can answer for the most recent get call;
			// index 1 maps to array slot 0.
			lastValue = (getParamValues())[index - 1];
			return lastValue;
		} catch (NullPointerException e1) {
			// A missing parameter array is reported as having no current data row instead of
			// surfacing a NullPointerException.
			throw DriverRegistry.newSqlException("Please move the cursor to a data row first!",
					139264);
		} catch (ArrayIndexOutOfBoundsException e) {
			// An index below 1 or beyond the parameter count lands here.
			throw DriverRegistry.newSqlException("Invalid column index: " + index,
					139299);
		}
	}

	/**
	 * @see CallableStatement#registerOutParameter(int, int).
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		// Out parameters are only marked pending; the SQL type is not recorded, so values come
		// back in whatever type the call produced.
		markParamPending(parameterIndex);
	}

	/**
	 * @see CallableStatement#registerOutParameter(int, int, int).
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		// The scale is ignored and registration falls back to the plain form.
		this.registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * @see CallableStatement#wasNull().
	 */
	public boolean wasNull() throws SQLException {
		// This reflects only the value read by the last getter on this statement, whichever
		// parameter it was.
		return lastValue == null;
	}

	/**
	 * @see CallableStatement#getString(int).
	 */
	public String getString(int parameterIndex) throws SQLException {
		// The SQL text is passed along, presumably for conversion error messages.
		return TypeConverter.toStr(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getBoolean(int).
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return TypeConverter.toBooleanValue(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getByte(int).
	 */
	public byte getByte(int parameterIndex) throws SQLException {
		return TypeConverter.toByte(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getShort(int).
	 */
	public short getShort(int parameterIndex) throws SQLException {
		return TypeConverter.toShort(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getInt(int).
	 */
	public int getInt(int parameterIndex) throws SQLException {
		return TypeConverter.toInt(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getLong(int).
	 */
	public long getLong(int parameterIndex) throws SQLException {
		return TypeConverter.toLong(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getFloat(int).
	 */
	public float getFloat(int parameterIndex) throws SQLException {
		return TypeConverter.toFloatPrimitive(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getDouble(int).
	 */
	public double getDouble(int parameterIndex) throws SQLException {
		return TypeConverter.toDoublePrimitive(getColumnValue(parameterIndex), getSqlText(), null);
	}

	/**
	 * @see CallableStatement#getBigDecimal(int, int).
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		// The scale is applied by the converter to the raw parameter value.
		return TypeConverter.toScaledBigDecimal(getColumnValue(parameterIndex), scale, getSqlText());
	}

	/**
	 * @see CallableStatement#getBytes(int).
	 */
	public byte[] getBytes(int parameterIndex) throws SQLException {
		return TypeConverter.toByteArray(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getDate(int).
	 */
	public Date getDate(int parameterIndex) throws SQLException {
		// The no-calendar date and time getters all fall back to the statement's default calendar.
		return getDate(parameterIndex, getCalendar());
	}

	/**
	 * @see CallableStatement#getTime(int).
	 */
	public Time getTime(int parameterIndex) throws SQLException {
		return getTime(parameterIndex, getCalendar());
	}

	/**
	 * @see CallableStatement#getTimestamp(int).
	 */
	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return getTimestamp(parameterIndex, getCalendar());
	}

	/**
	 * @see CallableStatement#getObject(int).
	 */
	public Object getObject(int parameterIndex) throws SQLException {
		// The raw stored value is returned without conversion.
		return getColumnValue(parameterIndex);
	}

	/**
	 * @see CallableStatement#getTimestamp(int, Calendar).
	 */
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		return TypeConverter.toTimestampWithCalendar(getColumnValue(parameterIndex), cal,
				getSqlText(), null, true);
	}

	/**
	 * @see CallableStatement#getDate(int, Calendar).
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return TypeConverter.toSqlDateWithCalendar(getColumnValue(parameterIndex), cal, getSqlText(),
				null, true);
	}

	/**
	 * @see CallableStatement#getTime(int, Calendar).
	 */
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return TypeConverter.toSqlTimeWithCalendar(getColumnValue(parameterIndex), cal, getSqlText(),
				null, true);
	}

	/**
	 * @see CallableStatement#registerOutParameter(int, int, String).
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		// The type name is ignored, the same as the SQL type.
		markParamPending(parameterIndex);
	}

	/**
	 * @see CallableStatement#getArray(int).
	 */
	public Array getArray(int parameterIndex) throws SQLException {
		Object value = getColumnValue(parameterIndex);

		// A null stays null; any non-Array value is rejected, with its class and value in the
		// message.
		if (value == null) {
			return null;
		} else if (value instanceof Array) {
			return (Array) value;
		} else {
			throw DriverRegistry.newSqlException("Failed to get a java.sql.Array object from "
					+ value.getClass().getName() + ": " + value, 139264);
		}
	}

	/**
	 * Gets CLOB with given sequence number.
	 * 
	 * @param index sequence number of CLOB column.
	 * @return a Clob handle.
	 * @throws SQLException if some error occurs.
	 */
	public java.sql.Clob getClob(int index) throws SQLException {
		return JdbcValueConverter.toClob(getColumnValue(index), getSqlText());
	}

	/**
	 * Gets BLOB with given sequence number.
	 * 
	 * @param index sequence number of BLOB column.
	 * @return a Blob handle.
	 * @throws SQLException if some error occurs.
	 */
	public java.sql.Blob getBlob(int index) throws SQLException {
		return JdbcValueConverter.toBlob(getColumnValue(index), getSqlText());
	}

	/**
	 * @see CallableStatement#getRef(int).
	 */
	public Ref getRef(int parameterIndex) throws SQLException {
		Object value = getColumnValue(parameterIndex);
		// The same rule as getArray: null passes through and only an actual Ref is accepted.
		if (value == null) {
			return null;
		} else if (value instanceof Ref) {
			return (Ref) value;
		} else {
			throw DriverRegistry.newSqlException("Failed to get a java.sql.Ref value  from "
					+ value.getClass().getName() + ": " + value, 139264);
		}
	}

	/**
	 * @see CallableStatement#getObject(int, Map).
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException {
		// The type map is ignored, so the result matches getObject(int).
		return getColumnValue(parameterIndex);
	}

	/**
	 * @see CallableStatement#getBigDecimal(int).
	 */
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return TypeConverter.toBigDecimal(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#registerOutParameter(String, int).
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		this.registerOutParameter(findParameterIndex(parameterName), sqlType);
	}

	/**
	 * @see CallableStatement#registerOutParameter(String, int, int).
	 */
	public void registerOutParameter(String parameterName, int sqlType, int scale)
			throws SQLException {
		this.registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
	}

	/**
	 * @see CallableStatement#registerOutParameter(String, int, String).
	 */
	public void registerOutParameter(String parameterName, int sqlType, String typeName)
			throws SQLException {
		this.registerOutParameter(findParameterIndex(parameterName), sqlType, typeName);
	}

	/**
	 * @see CallableStatement#getURL(int).
	 */
	public URL getURL(int parameterIndex) throws SQLException {
		return JdbcValueConverter.toUrl(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#setURL(String, URL).
	 */
	public void setURL(String parameterName, URL val) throws SQLException {
		setURL(findParameterIndex(parameterName), val);
	}

	/**
	 * @see CallableStatement#setNull(String, int).
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType);
	}

	/**
	 * @see CallableStatement#setBoolean(String, boolean).
	 */
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		setBoolean(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setByte(String, byte).
	 */
	public void setByte(String parameterName, byte x) throws SQLException {
		setByte(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setShort(String, short).
	 */
	public void setShort(String parameterName, short x) throws SQLException {
		setShort(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setInt(String, int).
	 */
	public void setInt(String parameterName, int x) throws SQLException {
		setInt(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setLong(String, long).
	 */
	public void setLong(String parameterName, long x) throws SQLException {
		setLong(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setFloat(String, float).
	 */
	public void setFloat(String parameterName, float x) throws SQLException {
		setFloat(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setDouble(String, double).
	 */
	public void setDouble(String parameterName, double x) throws SQLException {
		setDouble(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setBigDecimal(String, BigDecimal).
	 */
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		setBigDecimal(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setString(String, String).
	 */
	public void setString(String parameterName, String x) throws SQLException {
		setString(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setBytes(String, byte[]).
	 */
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		setBytes(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setDate(String, Date).
	 */
	public void setDate(String parameterName, Date x) throws SQLException {
		// The default calendar is attached here, and the named overload with a calendar then
		// resolves the index.
		setDate(parameterName, x, this.getCalendar());
	}

	/**
	 * @see CallableStatement#setTime(String, Time).
	 */
	public void setTime(String parameterName, Time x) throws SQLException {
		setTime(parameterName, x, this.getCalendar());
	}

	/**
	 * @see CallableStatement#setTimestamp(String, Timestamp).
	 */
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		setTimestamp(parameterName, x, this.getCalendar());
	}

	/**
	 * @see CallableStatement#setAsciiStream(String, InputStream, int).
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		setAsciiStream(this.findParameterIndex(parameterName), x, length);
	}

	/**
	 * @see CallableStatement#setBinaryStream(String, InputStream, int).
	 */
	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		setBinaryStream(this.findParameterIndex(parameterName), x, length);
	}

	/**
	 * @see CallableStatement#setObject(String, Object, int, int).
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale)
			throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType, scale);
	}

	/**
	 * @see CallableStatement#setObject(String, Object, int).
	 */
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType);
	}

	/**
	 * @see CallableStatement#setObject(String, Object).
	 */
	public void setObject(String parameterName, Object x) throws SQLException {
		setObject(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setCharacterStream(String, Reader, int).
	 */
	public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), x, length);
	}

	/**
	 * @see CallableStatement#setDate(String, Date, Calendar).
	 */
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		setDate(findParameterIndex(parameterName), x, cal);
	}

	/**
	 * @see CallableStatement#setTime(String, Time, Calendar).
	 */
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		setTime(findParameterIndex(parameterName), x, cal);
	}

	/**
	 * @see CallableStatement#setTimestamp(String, Timestamp, Calendar).
	 */
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		setTimestamp(findParameterIndex(parameterName), x, cal);
	}

	/**
	 * @see CallableStatement#setNull(String, int, String).
	 */
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType, typeName);
	}

	/**
	 * @see CallableStatement#getString(String).
	 */
	public String getString(String parameterName) throws SQLException {
		return getString(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getBoolean(String).
	 */
	public boolean getBoolean(String parameterName) throws SQLException {
		return getBoolean(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getByte(String).
	 */
	public byte getByte(String parameterName) throws SQLException {
		return getByte(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getShort(String).
	 */
	public short getShort(String parameterName) throws SQLException {
		return getShort(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getInt(String).
	 */
	public int getInt(String parameterName) throws SQLException {
		return getInt(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getLong(String).
	 */
	public long getLong(String parameterName) throws SQLException {
		return getLong(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getFloat(String).
	 */
	public float getFloat(String parameterName) throws SQLException {
		return getFloat(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getDouble(String).
	 */
	public double getDouble(String parameterName) throws SQLException {
		return getDouble(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getBytes(String).
	 */
	public byte[] getBytes(String parameterName) throws SQLException {
		return getBytes(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getDate(String).
	 */
	public Date getDate(String parameterName) throws SQLException {
		return getDate(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getTime(String).
	 */
	public Time getTime(String parameterName) throws SQLException {
		return getTime(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getTimestamp(String).
	 */
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return getTimestamp(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getObject(String).
	 */
	public Object getObject(String parameterName) throws SQLException {
		return getObject(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getBigDecimal(String).
	 */
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return getBigDecimal(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getObject(String, Map).
	 */
	public Object getObject(String parameterName, Map map) throws SQLException {
		return getObject(findParameterIndex(parameterName), map);
	}

	/**
	 * @see CallableStatement#getRef(String).
	 */
	public Ref getRef(String parameterName) throws SQLException {
		return getRef(findParameterIndex(parameterName));
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return getBlob(findParameterIndex(parameterName));
	}

	public Clob getClob(String parameterName) throws SQLException {
		return getClob(findParameterIndex(parameterName));
	}

	public Array getArray(String parameterName) throws SQLException {
		return getArray(findParameterIndex(parameterName));
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return getDate(findParameterIndex(parameterName), cal);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return getTime(findParameterIndex(parameterName), cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return getTimestamp(findParameterIndex(parameterName), cal);
	}

	public URL getURL(String parameterName) throws SQLException {
		return getURL(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getRowId(int).
	 */
	public RowId getRowId(int parameterIndex) throws SQLException {
		// Unsupported in every case, so the by-name variant below fails in the same way once the
		// name resolves.
		throw DriverRegistry.newSqlException("CallableStatement.getRowId(int parameterIndex) isn't supported now.",
				40960);
	}

	/**
	 * @see CallableStatement#getRowId(String).
	 */
	public RowId getRowId(String parameterName) throws SQLException {
		return getRowId(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#setRowId(String, RowId).
	 */
	public void setRowId(String parameterName, RowId x) throws SQLException {
		setRowId(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setNString(String, String).
	 */
	public void setNString(String parameterName, String value) throws SQLException {
		setNString(findParameterIndex(parameterName), value);
	}

	/**
	 * @see CallableStatement#setNCharacterStream(String, Reader, long).
	 */
	public void setNCharacterStream(String parameterName, Reader value, long length)
			throws SQLException {
		setNCharacterStream(findParameterIndex(parameterName), value, length);
	}

	/**
	 * @see CallableStatement#setNClob(String, NClob).
	 */
	public void setNClob(String parameterName, NClob value) throws SQLException {
		setNClob(findParameterIndex(parameterName), value);
	}

	/**
	 * @see CallableStatement#setClob(String, Reader, long).
	 */
	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		setClob(findParameterIndex(parameterName), reader, length);
	}

	/**
	 * @see CallableStatement#setBlob(String, InputStream, long).
	 */
	public void setBlob(String parameterName, InputStream inputStream, long length)
			throws SQLException {
		setBlob(findParameterIndex(parameterName), inputStream, length);
	}

	/**
	 * @see CallableStatement#setNClob(String, Reader, long).
	 */
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		setNClob(findParameterIndex(parameterName), reader, length);
	}

	/**
	 * @see CallableStatement#getNClob(int).
	 */
	public NClob getNClob(int parameterIndex) throws SQLException {
		return JdbcValueConverter.toNClob(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getNClob(String).
	 */
	public NClob getNClob(String parameterName) throws SQLException {
		return getNClob(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#setSQLXML(String, SQLXML).
	 */
	public void setSQLXML(String parameterName, SQLXML value) throws SQLException {
		setSQLXML(findParameterIndex(parameterName), value);
	}

	/**
	 * @see CallableStatement#getSQLXML(int).
	 */
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		// Always throws; getSQLXML(String) forwards here after resolving the name.
		throw DriverRegistry.newSqlException("CallableStatement.getSQLXML( parameterIndex) isn't supported now.",
				40960);
	}

	/**
	 * @see CallableStatement#getSQLXML(String).
	 */
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return getSQLXML(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getNString(int).
	 */
	public String getNString(int parameterIndex) throws SQLException {
		// Read the same way as getString; no national-character handling is applied.
		return TypeConverter.toStr(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getNString(String).
	 */
	public String getNString(String parameterName) throws SQLException {
		return getNString(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getNCharacterStream(int).
	 */
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		// Shares its conversion with getCharacterStream.
		return JdbcValueConverter.toCharReader(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getNCharacterStream(String).
	 */
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return getNCharacterStream(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#getCharacterStream(int).
	 */
	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return JdbcValueConverter.toCharReader(getColumnValue(parameterIndex), getSqlText());
	}

	/**
	 * @see CallableStatement#getCharacterStream(String).
	 */
	public Reader getCharacterStream(String parameterName) throws SQLException {
		return getCharacterStream(findParameterIndex(parameterName));
	}

	/**
	 * @see CallableStatement#setBlob(String, Blob).
	 */
	public void setBlob(String parameterName, Blob x) throws SQLException {
		setBlob(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setClob(String, Clob).
	 */
	public void setClob(String parameterName, Clob x) throws SQLException {
		setClob(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setAsciiStream(String, InputStream, long).
	 */
	public void setAsciiStream(String parameterName, InputStream x, long length)
			throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x, length);
	}

	/**
	 * @see CallableStatement#setBinaryStream(String, InputStream, long).
	 */
	public void setBinaryStream(String parameterName, InputStream x, long length)
			throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x, length);
	}

	/**
	 * @see CallableStatement#setCharacterStream(String, Reader, long).
	 */
	public void setCharacterStream(String parameterName, Reader x, long length)
			throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), x, length);
	}

	/**
	 * @see CallableStatement#setAsciiStream(String, InputStream).
	 */
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setBinaryStream(String, InputStream).
	 */
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setCharacterStream(String, Reader).
	 */
	public void setCharacterStream(String parameterName, Reader x) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setNCharacterStream(String, Reader).
	 */
	public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
		setNCharacterStream(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setClob(String, Reader).
	 */
	public void setClob(String parameterName, Reader x) throws SQLException {
		setClob(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setBlob(String, InputStream).
	 */
	public void setBlob(String parameterName, InputStream x) throws SQLException {
		setBlob(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#setNClob(String, Reader).
	 */
	public void setNClob(String parameterName, Reader x) throws SQLException {
		setNClob(findParameterIndex(parameterName), x);
	}

	/**
	 * @see CallableStatement#getObject(int, Class).
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		if (type == null)
			throw DriverRegistry.newSqlException("Type can't be null.", 139264);
		Object value = getColumnValue(parameterIndex);
		if (value != null && !type.isInstance(value)) {
			if (type == String.class)
				value = getString(parameterIndex);
			else if (type == Integer.class)
				value = Integer.valueOf(getInt(parameterIndex));
			else if (type == Long.class)
				value = Long.valueOf(getLong(parameterIndex));
			else if (type == Short.class)
				value = Short.valueOf(getShort(parameterIndex));
			else if (type == Byte.class)
				value = Byte.valueOf(getByte(parameterIndex));
			else if (type == Double.class)
				value = Double.valueOf(getDouble(parameterIndex));
			else if (type == Float.class)
				value = Float.valueOf(getFloat(parameterIndex));
			else if (type == Boolean.class)
				value = Boolean.valueOf(getBoolean(parameterIndex));
			else if (type == BigDecimal.class)
				value = getBigDecimal(parameterIndex);
			else if (type == byte[].class)
				value = getBytes(parameterIndex);
			else if (type == Date.class)
				value = getDate(parameterIndex);
			else if (type == Time.class)
				value = getTime(parameterIndex);
			else if (type == Timestamp.class)
				value = getTimestamp(parameterIndex);
			else if (type == Clob.class)
				value = getClob(parameterIndex);
			else if (type == Blob.class)
				value = getBlob(parameterIndex);
		}
		try {
			return type.cast(value);
		} catch (ClassCastException e) {
			throw DriverRegistry.newSqlException("Can't convert parameter " + parameterIndex + " to " + type.getName(), 139264);
		}
	}

	/**
	 * @see CallableStatement#getObject(String, Class).
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return getObject(findParameterIndex(parameterName), type);
	}
}
