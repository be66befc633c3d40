/*
 * Client-side CallableStatement that hands each JDBC call to a remote statement object reached
 * through java.rmi. Every index-based getter and registerOutParameter call casts the inherited
 * remoteStatement field to RemoteCallableStatement and forwards the call unchanged. Any
 * RemoteException is turned into a SQLException by DriverRegistry.toSqlException, always with the
 * same code 655616. Name-based methods first resolve the name to an index through
 * findParameterIndex, which is itself a remote call. They then delegate to the index-based method,
 * either one defined here or a setter inherited from RemotePreparedStatementImpl. Under JDBC, out
 * parameters are registered before the statement executes and read back with the getters
 * afterwards.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.DriverRegistry;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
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

/**
 * The class keeps no state of its own. Everything it needs lives in fields inherited from
 * RemotePreparedStatementImpl, chiefly remoteStatement, which every forwarding method below reads.
 */
public class RemoteCallableStatement3 extends RemotePreparedStatementImpl
		implements CallableStatement {

	/**
	 * The connection and the remote callable statement both go to the superclass. The methods
	 * below cast the inherited remoteStatement back to RemoteCallableStatement, so if that field
	 * holds any other type, each forwarding call fails with ClassCastException rather than
	 * SQLException.
	 */
	public RemoteCallableStatement3(RemoteConnectionImpl conn,
			RemoteCallableStatement stmt) {
		// No further setup happens here, so a new instance is ready for the name-based and
		// index-based calls as soon as the superclass constructor returns.
		super(conn, stmt);
	}

	/**
	 * The type is only recorded on the remote statement; nothing is checked locally. A bad index
	 * or type is reported by the remote side and comes back either as its own SQLException or as a
	 * RemoteException wrapped below.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		try {
			((RemoteCallableStatement) remoteStatement).registerOutParameter(
					parameterIndex, sqlType);
		} catch (RemoteException e) {
			// Each RemoteException in this class is converted with the same code 655616, so
			// callers cannot tell from the code which operation failed. Only the wrapped cause
			// carries the detail.
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * Same as the two-argument form, but the scale is also sent, for numeric out parameters whose
	 * decimal places matter.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		try {
			((RemoteCallableStatement) remoteStatement).registerOutParameter(
					parameterIndex, sqlType, scale);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * The null flag is answered by the remote statement, so it reflects the last getter that
	 * actually reached the remote side. That includes the name-based getters, because they end in
	 * the same remote calls.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		try {
			// The remote side is asked each time. No flag is cached here, so calling wasNull twice
			// costs two round trips.
			return ((RemoteCallableStatement) remoteStatement).wasNull();
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * Index-based getters return exactly what the remote stub returns. No conversion, wrapping or
	 * null handling happens in this class.
	 */
	@Override
	public String getString(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getString(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public boolean getBoolean(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getBoolean(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public byte getByte(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getByte(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public short getShort(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getShort(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public int getInt(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getInt(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public long getLong(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getLong(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public float getFloat(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getFloat(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public double getDouble(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getDouble(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * The caller's scale is passed through unchanged. Any rounding or truncation to that scale is
	 * done by the remote statement, not here.
	 */
	@Override
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getBigDecimal(parameterIndex,
					scale);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public byte[] getBytes(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getBytes(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public Date getDate(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getDate(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public Time getTime(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getTime(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getTimestamp(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * The returned object's runtime type is chosen by the remote side. The typed getObject
	 * overloads at the end of the class rely on that type when they cast.
	 */
	@Override
	public Object getObject(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getObject(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * This form carries a user-defined or named SQL type name along with the type code. The name
	 * is forwarded as given, with no local validation.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType,
			String typeName) throws SQLException {
		try {
			((RemoteCallableStatement) remoteStatement).registerOutParameter(
					parameterIndex, sqlType, typeName);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * The Calendar is handed to the remote call together with the index, so any time-zone
	 * adjustment is done on the remote side.
	 */
	@Override
	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getTimestamp(parameterIndex,
					cal);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getDate(parameterIndex, cal);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getTime(parameterIndex, cal);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * Array, Clob, Blob and Ref results are returned as the remote stub delivers them. Whether
	 * they stay usable after the statement closes depends on what the remote side returned.
	 */
	@Override
	public Array getArray(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getArray(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public Clob getClob(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getClob(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public Blob getBlob(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getBlob(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public Ref getRef(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getRef(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * The raw Map of type mappings is forwarded as is. The remote side decides how its entries are
	 * applied.
	 */
	@Override
	public Object getObject(int i, Map map) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getObject(i, map);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getBigDecimal(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * Named registration resolves the name first and then reuses the index-based method. As a
	 * result, a name lookup failure and a registration failure both surface as SQLException with
	 * code 655616.
	 */
	@Override
	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType);
	}

	/**
	 * Turns a parameter name into the index used by every name-based method in this class. It
	 * keeps no cache, so each named call repeats this remote lookup. For example, getInt("total")
	 * first asks the remote side for the index of "total". If that is 2, it then calls getInt(2),
	 * which makes a second remote call.
	 */
	private int findParameterIndex(String parameterName) throws SQLException {
		try {
			// The returned index is used without any check here. Whatever the remote side returns
			// for an unknown name is passed on to the index-based call, unless the lookup itself
			// throws.
			return ((RemoteCallableStatement) remoteStatement)
					.findParameter(parameterName);
		} catch (RemoteException e) {
			// A lookup that fails in transport is reported the same way as a failed get or set,
			// with code 655616.
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType,
				typeName);
	}

	@Override
	public URL getURL(int parameterIndex) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getURL(parameterIndex);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * Named setters all follow one pattern: resolve the name remotely, then call the inherited
	 * index-based setter. The lookup therefore runs even when that setter would go on to reject
	 * the value.
	 */
	@Override
	public void setURL(String parameterName, URL x) throws SQLException {
		setURL(findParameterIndex(parameterName), x);
	}

	@Override
	public void setNull(String parameterName, int sqlType) throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType);
	}

	@Override
	public void setBoolean(String paramString, boolean x) throws SQLException {
		setBoolean(findParameterIndex(paramString), x);
	}

	@Override
	public void setByte(String paramString, byte x) throws SQLException {
		setByte(findParameterIndex(paramString), x);
	}

	@Override
	public void setShort(String paramString, short x) throws SQLException {
		setShort(findParameterIndex(paramString), x);
	}

	@Override
	public void setInt(String paramString, int x) throws SQLException {
		setInt(findParameterIndex(paramString), x);
	}

	@Override
	public void setLong(String parameterName, long x) throws SQLException {
		setLong(findParameterIndex(parameterName), x);
	}

	@Override
	public void setFloat(String parameterName, float x) throws SQLException {
		setFloat(findParameterIndex(parameterName), x);
	}

	@Override
	public void setDouble(String parameterName, double x) throws SQLException {
		setDouble(findParameterIndex(parameterName), x);
	}

	@Override
	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		setBigDecimal(findParameterIndex(parameterName), x);
	}

	@Override
	public void setString(String parameterName, String x) throws SQLException {
		setString(findParameterIndex(parameterName), x);
	}

	@Override
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		setBytes(findParameterIndex(parameterName), x);
	}

	@Override
	public void setDate(String parameterName, Date x) throws SQLException {
		setDate(findParameterIndex(parameterName), x);
	}

	@Override
	public void setTime(String parameterName, Time x) throws SQLException {
		setTime(findParameterIndex(parameterName), x);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp x)
			throws SQLException {
		setTimestamp(findParameterIndex(parameterName), x);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x, length);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x, length);
	}

	@Override
	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType, scale);
	}

	@Override
	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType);
	}

	@Override
	public void setObject(String parameterName, Object x) throws SQLException {
		setObject(findParameterIndex(parameterName), x);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), reader, length);
	}

	@Override
	public void setDate(String parameterName, Date x, Calendar cal)
			throws SQLException {
		setDate(findParameterIndex(parameterName), x, cal);
	}

	@Override
	public void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {
		setTime(findParameterIndex(parameterName), x, cal);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {
		setTimestamp(findParameterIndex(parameterName), x, cal);
	}

	@Override
	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType, typeName);
	}

	/**
	 * Named getters also resolve and then delegate, so each one makes at least two remote calls:
	 * the lookup and the index-based read.
	 */
	@Override
	public String getString(String parameterName) throws SQLException {
		return getString(findParameterIndex(parameterName));
	}

	@Override
	public boolean getBoolean(String parameterName) throws SQLException {
		return getBoolean(findParameterIndex(parameterName));
	}

	@Override
	public byte getByte(String parameterName) throws SQLException {
		return getByte(findParameterIndex(parameterName));
	}

	@Override
	public short getShort(String parameterName) throws SQLException {
		return getShort(findParameterIndex(parameterName));
	}

	@Override
	public int getInt(String parameterName) throws SQLException {
		return getInt(findParameterIndex(parameterName));
	}

	@Override
	public long getLong(String parameterName) throws SQLException {
		return getLong(findParameterIndex(parameterName));
	}

	@Override
	public float getFloat(String parameterName) throws SQLException {
		return getFloat(findParameterIndex(parameterName));
	}

	@Override
	public double getDouble(String parameterName) throws SQLException {
		return getDouble(findParameterIndex(parameterName));
	}

	@Override
	public byte[] getBytes(String parameterName) throws SQLException {
		return getBytes(findParameterIndex(parameterName));
	}

	@Override
	public Date getDate(String parameterName) throws SQLException {
		return getDate(findParameterIndex(parameterName));
	}

	@Override
	public Time getTime(String parameterName) throws SQLException {
		return getTime(findParameterIndex(parameterName));
	}

	@Override
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return getTimestamp(findParameterIndex(parameterName));
	}

	@Override
	public Object getObject(String parameterName) throws SQLException {
		return getObject(findParameterIndex(parameterName));
	}

	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return getBigDecimal(findParameterIndex(parameterName));
	}

	@Override
	public Object getObject(String parameterName, Map map) throws SQLException {
		return getObject(findParameterIndex(parameterName), map);
	}

	@Override
	public Ref getRef(String parameterName) throws SQLException {
		return getRef(findParameterIndex(parameterName));
	}

	@Override
	public Blob getBlob(String parameterName) throws SQLException {
		return getBlob(findParameterIndex(parameterName));
	}

	@Override
	public Clob getClob(String parameterName) throws SQLException {
		return getClob(findParameterIndex(parameterName));
	}

	@Override
	public Array getArray(String parameterName) throws SQLException {
		return getArray(findParameterIndex(parameterName));
	}

	@Override
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return getDate(findParameterIndex(parameterName), cal);
	}

	@Override
	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return getTime(findParameterIndex(parameterName), cal);
	}

	@Override
	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		return getTimestamp(findParameterIndex(parameterName), cal);
	}

	@Override
	public URL getURL(String parameterName) throws SQLException {
		return getURL(findParameterIndex(parameterName));
	}

	/**
	 * RowId values come straight from the remote stub, like the other index-based getters.
	 */
	@Override
	public RowId getRowId(int arg0) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getRowId(arg0);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * Resolves the name, then reads through the index-based getRowId above.
	 */
	@Override
	public RowId getRowId(String arg0) throws SQLException {
		return getRowId(findParameterIndex(arg0));
	}

	@Override
	public void setRowId(String paramString, RowId paramRowId)
			throws SQLException {
		setRowId(findParameterIndex(paramString), paramRowId);
	}

	@Override
	public void setNString(String paramString1, String paramString2)
			throws SQLException {
		setNString(findParameterIndex(paramString1), paramString2);
	}

	@Override
	public void setNCharacterStream(String paramString, Reader paramReader,
			long paramLong) throws SQLException {
		setNCharacterStream(findParameterIndex(paramString), paramReader,
				paramLong);
	}

	@Override
	public void setNClob(String paramString, NClob paramNClob)
			throws SQLException {
		setNClob(findParameterIndex(paramString), paramNClob);
	}

	@Override
	public void setClob(String paramString, Reader paramReader, long paramLong)
			throws SQLException {
		setClob(findParameterIndex(paramString), paramReader, paramLong);
	}

	@Override
	public void setBlob(String paramString, InputStream paramInputStream,
			long paramLong) throws SQLException {
		setBlob(findParameterIndex(paramString), paramInputStream, paramLong);
	}

	@Override
	public void setNClob(String paramString, Reader paramReader, long paramLong)
			throws SQLException {
		setNClob(findParameterIndex(paramString), paramReader, paramLong);
	}

	/**
	 * NClob results are forwarded from the remote stub unchanged.
	 */
	@Override
	public NClob getNClob(int arg0) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getNClob(arg0);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public NClob getNClob(String arg0) throws SQLException {
		return getNClob(findParameterIndex(arg0));
	}

	@Override
	public void setSQLXML(String paramString, SQLXML paramSQLXML)
			throws SQLException {
		setSQLXML(findParameterIndex(paramString), paramSQLXML);
	}

	/**
	 * No remote call is made. Every call to this overload throws a SQLException with code 40960,
	 * whatever the index.
	 */
	@Override
	public SQLXML getSQLXML(int arg0) throws SQLException {
		// The message names the index-based overload even when the call came in through the
		// name-based form.
		throw DriverRegistry
				.newSqlException(
						"CallableStatement.getSQLXML( parameterIndex) isn't supported now.",
						40960);
	}

	/**
	 * The name is resolved before the unsupported error is raised. An unknown name therefore fails
	 * with the lookup's SQLException and code 655616, while a known name fails with code 40960.
	 */
	@Override
	public SQLXML getSQLXML(String arg0) throws SQLException {
		return getSQLXML(findParameterIndex(arg0));
	}

	/**
	 * Like getString, this reads the national-character value from the remote side with no local
	 * conversion.
	 */
	@Override
	public String getNString(int arg0) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getNString(arg0);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public String getNString(String arg0) throws SQLException {
		return getNString(findParameterIndex(arg0));
	}

	/**
	 * The Reader is created by the remote statement and returned as is. Reads on it depend on that
	 * object, not on this class.
	 */
	@Override
	public Reader getNCharacterStream(int arg0) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getNCharacterStream(arg0);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public Reader getNCharacterStream(String arg0) throws SQLException {
		return getNCharacterStream(findParameterIndex(arg0));
	}

	/**
	 * The character-stream getter has the same forwarding and error path as the NChar variant
	 * above.
	 */
	@Override
	public Reader getCharacterStream(int arg0) throws SQLException {
		try {
			return ((RemoteCallableStatement) remoteStatement).getCharacterStream(arg0);
		} catch (RemoteException e) {
			throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	@Override
	public Reader getCharacterStream(String arg0) throws SQLException {
		return getCharacterStream(findParameterIndex(arg0));
	}

	/**
	 * The Blob, Clob and stream setters by name all use the inherited index-based setters after
	 * one lookup. Any length argument passes through unchanged.
	 */
	@Override
	public void setBlob(String paramString, Blob paramBlob) throws SQLException {
		setBlob(findParameterIndex(paramString), paramBlob);
	}

	@Override
	public void setClob(String paramString, Clob paramClob) throws SQLException {
		setClob(findParameterIndex(paramString), paramClob);
	}

	@Override
	public void setAsciiStream(String paramString, InputStream paramInputStream,
			long paramLong) throws SQLException {
		setAsciiStream(findParameterIndex(paramString), paramInputStream,
				paramLong);
	}

	@Override
	public void setBinaryStream(String paramString,
			InputStream paramInputStream, long paramLong) throws SQLException {
		setBinaryStream(findParameterIndex(paramString), paramInputStream,
				paramLong);
	}

	@Override
	public void setCharacterStream(String paramString, Reader paramReader,
			long paramLong) throws SQLException {
		setCharacterStream(findParameterIndex(paramString), paramReader,
				paramLong);
	}

	/**
	 * The stream forms without a length also only resolve the name. How much of the stream is read
	 * is left to the inherited setter.
	 */
	@Override
	public void setAsciiStream(String paramString, InputStream paramInputStream)
			throws SQLException {
		setAsciiStream(findParameterIndex(paramString), paramInputStream);
	}

	@Override
	public void setBinaryStream(String paramString,
			InputStream paramInputStream) throws SQLException {
		setBinaryStream(findParameterIndex(paramString), paramInputStream);
	}

	@Override
	public void setCharacterStream(String paramString, Reader paramReader)
			throws SQLException {
		setCharacterStream(findParameterIndex(paramString), paramReader);
	}

	@Override
	public void setNCharacterStream(String paramString, Reader paramReader)
			throws SQLException {
		setNCharacterStream(findParameterIndex(paramString), paramReader);
	}

	@Override
	public void setClob(String paramString, Reader paramReader)
			throws SQLException {
		setClob(findParameterIndex(paramString), paramReader);
	}

	@Override
	public void setBlob(String paramString, InputStream paramInputStream)
			throws SQLException {
		setBlob(findParameterIndex(paramString), paramInputStream);
	}

	@Override
	public void setNClob(String paramString, Reader paramReader)
			throws SQLException {
		setNClob(findParameterIndex(paramString), paramReader);
	}

	/**
	 * Typed read built on the untyped getObject, so it costs one remote call. No conversion is
	 * attempted; only a Java cast is applied.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		// Class.cast returns null for a null result. A value of another type throws
		// ClassCastException, not SQLException. For example, if the remote side returns Integer 5,
		// getObject(1, Integer.class) gives 5, but getObject(1, Long.class) throws. A primitive
		// class such as int.class throws for any non-null value, because Class.cast never accepts
		// a value for a primitive class.
		return type.cast(getObject(parameterIndex));
	}

	/**
	 * Named typed read: one remote lookup for the index, one remote read, then the same cast rules
	 * as the index-based form.
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return type.cast(getObject(parameterName));
	}
}
