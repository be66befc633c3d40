/*
 * Provides JDBC callable-statement support on top of the prepared-statement class, reading OUT
 * parameter values from a remote agent one call at a time. Each index-based getter fetches the raw
 * value through the agent, passes it through wrapResult, stores the result in the single
 * currentValue field that wasNull reads, and then converts it with TypeConverter or
 * JdbcValueConverter using the statement's character set. Every name-based getter, setter and
 * registration first asks the agent to turn the name into an index and then runs the index-based
 * method. OUT registration only marks the index as set. Statement values are set through the
 * index-based setters inherited from the superclass.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.JdbcValueConverter;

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

/**
 * Each instance holds one currentValue slot shared by every getter, so the result of wasNull
 * always refers to whichever getter ran last on this statement.
 */
public class RemoteCallableStatement2 extends PreparedStatementImpl implements
		CallableStatement {

	public RemoteCallableStatement2(RemoteAgent remoteObj,
			RemoteConnection2 conn, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability, int fetchSize)
			throws SQLException {
		super(remoteObj, conn, resultSetType, resultSetConcurrency,
				resultSetHoldability, fetchSize, null);
	}

	/**
	 * currentValue is cleared before the superclass close runs, so it is already null even if
	 * super.close throws, and wasNull then reports true.
	 */
	public void	close()	throws SQLException {
		currentValue = null;
		super.close();
	}

	/**
	 * Every name-based method goes through this lookup, so a closed statement fails on
	 * checkNotClosed before any name is sent to the agent. The name is resolved on each call and
	 * never cached here, so repeated named calls ask the agent each time.
	 */
	private int getParameterIndex(String parameterName) throws SQLException {
		checkNotClosed();
		return agent.getPropertyInt(parameterName);
	}

	// Fetches an OUT parameter value and keeps it for wasNull()
	private Object fetchValue(int parameterIndex) throws SQLException {
		checkNotClosed();
		currentValue = agent.fetchValue(parameterIndex);
		// wrapResult runs after the raw fetch and its result is what gets stored, so wasNull()
		// reports null for the converted value, not the raw remote one.
		currentValue = wrapResult(currentValue);
		return currentValue;
	}

	/**
	 * Starts as null, so wasNull called before any getter reports true. Each fetchValue call
	 * overwrites it, and close resets it.
	 */
	private Object currentValue = null;

	/**
	 * Only marks the index as set. sqlType is not stored or passed on here, so the value a getter
	 * returns is shaped by wrapResult and TypeConverter, not by the registered type.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		markParamSet(parameterIndex);
	}

	/**
	 * The scale is dropped and the two-argument form is used, so this has the same effect as
	 * registering without a scale.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * This reads the value stored by the most recent fetch, not by the most recent successful
	 * conversion. For example, getArray on a parameter holding a String throws, but currentValue
	 * still holds that String, so wasNull returns false afterwards.
	 */
	public boolean wasNull() throws SQLException {
		return currentValue == null;
	}

	/**
	 * The fetch runs first and sets currentValue. Only after that does TypeConverter turn the
	 * wrapped value into a String using the statement's character set.
	 */
	public String getString(int parameterIndex) throws SQLException {
		return TypeConverter.toStr(fetchValue(parameterIndex), getCharSet());
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		return TypeConverter.toBooleanValue(fetchValue(parameterIndex), getCharSet());
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return TypeConverter.toByte(fetchValue(parameterIndex), getCharSet());
	}

	public short getShort(int parameterIndex) throws SQLException {
		return TypeConverter.toShort(fetchValue(parameterIndex), getCharSet());
	}

	/**
	 * Like the other primitive getters, this converts the wrapped value with TypeConverter, so the
	 * result depends on the converter and not on the type registered for the parameter.
	 */
	public int getInt(int parameterIndex) throws SQLException {
		return TypeConverter.toInt(fetchValue(parameterIndex), getCharSet());

	}

	public long getLong(int parameterIndex) throws SQLException {
		return TypeConverter.toLong(fetchValue(parameterIndex), getCharSet());

	}

	public float getFloat(int parameterIndex) throws SQLException {
		return TypeConverter.toFloatPrimitive(fetchValue(parameterIndex), getCharSet());
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return TypeConverter.toDoublePrimitive(fetchValue(parameterIndex), getCharSet(), null);
	}

	/**
	 * Unlike the one-argument getBigDecimal, this passes the caller's scale to the converter along
	 * with the fetched value.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		return TypeConverter.toScaledBigDecimal(fetchValue(parameterIndex), scale, getCharSet());
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return TypeConverter.toByteArray(fetchValue(parameterIndex), getCharSet());
	}

	/**
	 * Uses the statement's default calendar from getCalendar and then follows the same path as the
	 * calendar overload.
	 */
	public Date getDate(int parameterIndex) throws SQLException {
		return getDate(parameterIndex, getCalendar());
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return getTime(parameterIndex, getCalendar());
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return getTimestamp(parameterIndex, getCalendar());
	}

	/**
	 * Returns the wrapped value with no TypeConverter step, so the caller sees exactly what
	 * wrapResult produced.
	 */
	public Object getObject(int parameterIndex) throws SQLException {
		return fetchValue(parameterIndex);
	}

	/**
	 * The calendar goes to TypeConverter along with the character set; the date and time overloads
	 * below call the matching TypeConverter methods with the same argument layout.
	 */
	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		return TypeConverter.toTimestampWithCalendar(fetchValue(parameterIndex), cal, getCharSet(), null, true);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return TypeConverter.toSqlDateWithCalendar(fetchValue(parameterIndex), cal, getCharSet(), null, true);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return TypeConverter.toSqlTimeWithCalendar(fetchValue(parameterIndex), cal, getCharSet(), null, true);
	}

	/**
	 * Marks the index directly rather than going through the two-argument overload; sqlType and
	 * typeName are both unused.
	 */
	public void registerOutParameter(int paramIndex, int sqlType, String typeName)
			throws SQLException {
		markParamSet( paramIndex );
	}

	/**
	 * A null value gives null, and an Array instance is returned as it is. Any other object raises
	 * an SQLException whose message names its class and text; no conversion is tried.
	 */
	public Array getArray(int parameterIndex) throws SQLException {
		Object value = fetchValue(parameterIndex);
		if ( value == null ){
			return null;
		}else if (value instanceof Array) {
			return (Array) value;
		}else{
			throw DriverRegistry.newSqlException("Failed to get a java.sql.Array object from "
					+ value.getClass().getName() + ": " + value, 139264);
		}
	}

	/**
	 * The Clob, Blob, URL, NClob and Reader getters use JdbcValueConverter instead of
	 * TypeConverter, but they take the same fetched value and character set.
	 */
	public Clob getClob(int parameterIndex) throws SQLException {
		return JdbcValueConverter.toClob(fetchValue(parameterIndex), getCharSet());
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		return JdbcValueConverter.toBlob(fetchValue(parameterIndex), getCharSet());
	}

	/**
	 * Follows the same three cases as getArray: null gives null, a Ref is returned unchanged, and
	 * anything else raises an SQLException.
	 */
	public Ref getRef(int parameterIndex) throws SQLException {
		Object value = fetchValue(parameterIndex);
		if ( value == null ){
			return null;
		}else if (value instanceof Ref) {
			return (Ref) value;
		}else{
			throw DriverRegistry.newSqlException("Failed to get a java.sql.Ref value "
					+ " from " + value.getClass().getName() + ": " + value, 139264);
		}
	}

	/**
	 * The type map is not used, so this returns the same wrapped value as getObject(int).
	 */
	public Object getObject(int i, Map map) throws SQLException {
		return fetchValue(i);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return TypeConverter.toBigDecimal(fetchValue(parameterIndex), getCharSet());
	}

	/**
	 * The named registration forms resolve the name once and then run the matching index-based
	 * overload, so they add the lookup cost and the closed check and nothing else.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		registerOutParameter(getParameterIndex(parameterName), sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		registerOutParameter(getParameterIndex(parameterName), sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		registerOutParameter(getParameterIndex(parameterName), sqlType, typeName);
	}

	public URL getURL(int parameterIndex) throws SQLException {
		return JdbcValueConverter.toUrl( fetchValue( parameterIndex ), getCharSet() );
	}

	/**
	 * The named setters resolve the name through the agent and pass the value unchanged to the
	 * index-based setter inherited from the superclass.
	 */
	public void setURL(String parameterName, URL val) throws SQLException {
		setURL(getParameterIndex(parameterName), val);
	}

	public void setNull( String parameterName, int sqlType) throws SQLException {
		setNull(getParameterIndex(parameterName), sqlType);
	}

	public void setBoolean( String parameterName, boolean x ) throws SQLException {
		setBoolean(getParameterIndex(parameterName), x);
	}

	public void setByte( String parameterName, byte x) throws SQLException {
		setByte(getParameterIndex(parameterName), x);
	}

	public void setShort( String parameterName, short x) throws SQLException {
		setShort(getParameterIndex(parameterName), x);
	}

	public void setInt( String parameterName, int x ) throws SQLException {
		setInt(getParameterIndex(parameterName), x);
	}

	public void setLong( String parameterName, long x ) throws SQLException {
		setLong(getParameterIndex(parameterName), x);
	}

	public void setFloat( String parameterName, float x) throws SQLException {
		setFloat(getParameterIndex(parameterName), x);
	}

	public void setDouble( String parameterName, double x) throws SQLException {
		setDouble(getParameterIndex(parameterName), x);
	}

	public void setBigDecimal( String parameterName, BigDecimal x) throws SQLException   {
		setBigDecimal(getParameterIndex(parameterName), x);
	}

	public void setString( String parameterName, String x ) throws SQLException   {
		setString(getParameterIndex(parameterName), x);
	}

	public void setBytes( String parameterName, byte[] x) throws SQLException   {
		setBytes(getParameterIndex(parameterName), x);
	}

	/**
	 * Passes the default calendar to the named three-argument setDate, so the name is looked up
	 * only once, inside that overload.
	 */
	public void setDate( String parameterName, Date x ) throws SQLException  {
		setDate(parameterName, x, getCalendar());
	}

	public void setTime( String parameterName, Time x ) throws SQLException  {
		setTime(parameterName, x, getCalendar());
	}

	public void setTimestamp( String parameterName, Timestamp x) throws SQLException {
		setTimestamp(parameterName, x, getCalendar());
	}

	/**
	 * The int-length and long-length stream overloads both pass the length unchanged to the
	 * index-based setter of the same shape.
	 */
	public void setAsciiStream( String parameterName, InputStream x, int length) throws SQLException {
		setAsciiStream(getParameterIndex(parameterName), x, length);
	}

	public void setBinaryStream( String parameterName, InputStream x,int length) throws SQLException {
		setBinaryStream(getParameterIndex(parameterName), x, length);
	}

	public void setObject( String parameterName, Object x, int targetSqlType, int scale )throws SQLException {
		setObject(getParameterIndex(parameterName), x, targetSqlType, scale);
	}

	public void setObject( String parameterName, Object x, int targetSqlType ) throws SQLException {
		setObject(getParameterIndex(parameterName), x, targetSqlType);
	}

	public void setObject( String parameterName, Object x ) throws SQLException {
		setObject(getParameterIndex(parameterName), x);
	}

	public void setCharacterStream( String parameterName,Reader reader, int length) throws SQLException {
		setCharacterStream(getParameterIndex(parameterName), reader, length);
	}

	public void setDate( String parameterName, Date x, Calendar cal) throws SQLException {
		setDate(getParameterIndex(parameterName), x, cal);
	}

	public void setTime( String parameterName, Time x, Calendar cal) throws SQLException {
		setTime(getParameterIndex(parameterName), x, cal);
	}

	public void setTimestamp( String parameterName, Timestamp x, Calendar cal) throws SQLException {
		setTimestamp(getParameterIndex(parameterName), x, cal);
	}

	public void setNull (String parameterName, int sqlType, String typeName) throws SQLException {
		setNull(getParameterIndex(parameterName), sqlType, typeName);
	}

	/**
	 * The named getters run the index-based getter after the lookup, so each one also refreshes
	 * currentValue and follows the same null and conversion rules.
	 */
	public String getString( String parameterName) throws SQLException {
		return getString(getParameterIndex(parameterName));
	}

	public boolean getBoolean( String parameterName) throws SQLException {
		return getBoolean(getParameterIndex(parameterName));
	}

	public byte getByte( String parameterName) throws SQLException {
		return getByte(getParameterIndex(parameterName));

	}

	public short getShort( String parameterName) throws SQLException {
		return getShort(getParameterIndex(parameterName));
	}

	public int getInt( String parameterName) throws SQLException {
		return getInt(getParameterIndex(parameterName));

	}

	public long getLong( String parameterName) throws SQLException {
		return getLong(getParameterIndex(parameterName));
	}

	public float getFloat( String parameterName) throws SQLException {
		return getFloat(getParameterIndex(parameterName));
	}

	public double getDouble( String parameterName) throws SQLException {
		return getDouble(getParameterIndex(parameterName));
	}

	public byte[] getBytes( String parameterName) throws SQLException {
		return getBytes(getParameterIndex(parameterName));
	}

	public Date getDate( String parameterName) throws SQLException {
		return getDate(getParameterIndex(parameterName));
	}

	public Time getTime( String parameterName) throws SQLException {
		return getTime(getParameterIndex(parameterName));
	}

	public Timestamp getTimestamp( String parameterName) throws SQLException {
		return getTimestamp(getParameterIndex(parameterName));
	}

	public Object getObject( String parameterName) throws SQLException {
		return getObject(getParameterIndex(parameterName));
	}

	public BigDecimal getBigDecimal( String parameterName) throws SQLException {
		return getBigDecimal(getParameterIndex(parameterName));
	}

	/**
	 * The map is passed through, but the index-based overload ignores it.
	 */
	public Object getObject( String parameterName, Map map) throws SQLException {
		return getObject(getParameterIndex(parameterName), map);
	}

	public Ref getRef( String parameterName) throws SQLException {
		return getRef(getParameterIndex(parameterName));
	}

	public Blob getBlob( String parameterName) throws SQLException {
		return getBlob(getParameterIndex(parameterName));
	}

	public Clob getClob( String parameterName) throws SQLException {
		return getClob(getParameterIndex(parameterName));
	}

	public Array getArray( String parameterName) throws SQLException {
		return getArray(getParameterIndex(parameterName));
	}

	public Date getDate( String parameterName, Calendar cal) throws SQLException {
		return getDate(getParameterIndex(parameterName), cal);
	}

	public Time getTime( String parameterName, Calendar cal) throws SQLException {
		return getTime(getParameterIndex(parameterName), cal);
	}

	public Timestamp getTimestamp( String parameterName, Calendar cal) throws SQLException {
		return getTimestamp(getParameterIndex(parameterName), cal);
	}

	public URL getURL(String parameterName) throws SQLException {
		return getURL(getParameterIndex(parameterName));
	}

	/**
	 * Always throws an SQLException, whatever the index; no value is fetched and currentValue is
	 * left unchanged.
	 */
	public RowId getRowId( int parameterIndex ) throws SQLException {
		throw DriverRegistry.newSqlException("CallableStatement.getRowId(int parameterIndex) isn't " +
				"supported now.", 40960);
	}

	/**
	 * The name is resolved before the unconditional throw, so on a closed statement the closed
	 * check fails first.
	 */
	public RowId getRowId( String parameterName ) throws SQLException {
		return getRowId( getParameterIndex(parameterName) );
	}

	public void setRowId( String parameterName, RowId x ) throws SQLException  {
		setRowId(getParameterIndex(parameterName), x);
	}

	public void setNString( String parameterName, String value ) throws SQLException  {
		setNString(getParameterIndex(parameterName), value);
	}

	public void setNCharacterStream(String parameterName, Reader value, long length ) throws SQLException  {
		setNCharacterStream(getParameterIndex(parameterName), value, length);
	}

	public void setNClob( String parameterName, NClob value) throws SQLException   {
		setNClob(getParameterIndex(parameterName), value);
	}

	public void setClob(String parameterName, Reader reader,long length) throws SQLException   {
		setClob(getParameterIndex(parameterName), reader, length);
	}

	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		setBlob(getParameterIndex(parameterName), inputStream, length);
	}

	public void setNClob( String parameterName, Reader reader, long length) throws SQLException   {
		setNClob(getParameterIndex(parameterName), reader, length);
	}

	/**
	 * NClob values go through JdbcValueConverter.toNClob using the statement character set, in the
	 * same way getClob uses toClob.
	 */
	public NClob getNClob( int parameterIndex ) throws SQLException {
		return JdbcValueConverter.toNClob(fetchValue(parameterIndex), getCharSet());
	}

	public NClob getNClob( String parameterName ) throws SQLException {
		return getNClob(getParameterIndex(parameterName));
	}

	public void setSQLXML(String parameterName, SQLXML value) throws SQLException {
		setSQLXML(getParameterIndex(parameterName), value);
	}

	/**
	 * Always throws an SQLException without fetching, so wasNull keeps reporting the previous
	 * fetch.
	 */
	public SQLXML getSQLXML( int parameterIndex ) throws SQLException {
		throw DriverRegistry.newSqlException("CallableStatement.getSQLXML(" +
				" parameterIndex) isn't supported now.", 40960);
	}

	public SQLXML getSQLXML( String parameterName ) throws SQLException {
		return getSQLXML(getParameterIndex(parameterName));
	}

	/**
	 * Uses the same TypeConverter.toStr conversion as getString, so the two return the same text
	 * for a given parameter.
	 */
	public String getNString( int parameterIndex ) throws SQLException {
		return TypeConverter.toStr(fetchValue(parameterIndex), getCharSet());
	}

	public String getNString( String parameterName ) throws SQLException {
		return getNString(getParameterIndex(parameterName));
	}

	/**
	 * Uses the same conversion as getCharacterStream; both build a Reader from the fetched value
	 * with the statement character set.
	 */
	public Reader getNCharacterStream( int parameterIndex ) throws SQLException {
		return JdbcValueConverter.toCharReader(fetchValue(parameterIndex), getCharSet());
	}

	public Reader getNCharacterStream( String parameterName ) throws SQLException {
		return getNCharacterStream(getParameterIndex(parameterName));
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return JdbcValueConverter.toCharReader(fetchValue(parameterIndex), getCharSet());
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		return getCharacterStream(getParameterIndex(parameterName));
	}

	public void setBlob( String parameterName, Blob value) throws SQLException {
		setBlob(getParameterIndex(parameterName), value);
	}

	public void setClob( String parameterName, Clob value )throws SQLException {
		setClob(getParameterIndex(parameterName), value);
	}

	public void setAsciiStream(String parameterName, InputStream x, long length)
			throws SQLException {
		setAsciiStream(getParameterIndex(parameterName), x, length);
	}

	public void setBinaryStream( String parameterName, InputStream x,long length) throws SQLException {
		setBinaryStream(getParameterIndex(parameterName), x, length);
	}

	public void setCharacterStream(
			String parameterName,Reader reader, long length) throws SQLException {
		setCharacterStream(getParameterIndex(parameterName), reader, length);
	}

	public void setAsciiStream( String parameterName, InputStream x) throws SQLException {
		setAsciiStream(getParameterIndex(parameterName), x);
	}

	public void setBinaryStream( String parameterName, InputStream x)
			throws SQLException {
		setBinaryStream(getParameterIndex(parameterName), x);
	}

	public void setCharacterStream(String parameterName,Reader reader) throws SQLException {
		setCharacterStream(getParameterIndex(parameterName), reader);
	}

	public void setNCharacterStream( String parameterName,Reader value) throws SQLException  {
		setNCharacterStream(getParameterIndex(parameterName), value);
	}

	public void setClob(String parameterName, Reader reader) throws SQLException  {
		setClob(getParameterIndex(parameterName), reader);
	}

	public void setBlob( String parameterName, InputStream inputStream) throws SQLException {
		setBlob(getParameterIndex(parameterName), inputStream);
	}

	public void setNClob( String parameterName, Reader reader ) throws SQLException  {
		setNClob(getParameterIndex(parameterName), reader);
	}

	/**
	 * No conversion is done. Class.cast returns null for a null value and throws
	 * ClassCastException, not SQLException, when the type does not match. For example, an Integer
	 * value requested as String.class throws.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return type.cast(getObject(parameterIndex));
	}

	/**
	 * Calls getObject(int) directly after the lookup, so the result is the same wrapped value and
	 * the cast follows the same rules as the index overload.
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return type.cast(getObject(getParameterIndex(parameterName)));
	}
}
