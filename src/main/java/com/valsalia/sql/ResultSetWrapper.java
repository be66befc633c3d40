/*
 * Wraps a JDBC ResultSet so that each forwarding method passes its call straight to the wrapped
 * driver result set. Any SQLException from the driver is first handed to the owning
 * ConnectionWrapper through handleException and then rethrown unchanged. A call goes from the
 * caller into a wrapper method, then to the wrapped result set, and back with the driver's value;
 * only on failure does control detour through handler.handleError before the rethrow. The
 * constructor sets the three fields, the cursor and any pending row changes live only in the
 * wrapped object, and getMetaData hands its result to a MetaDataWrapper that shares the same
 * handler.
 */
package com.valsalia.sql;

import com.valsalia.global.DriverRegistry;
import java.io.InputStream;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Implements java.sql.ResultSet so it can be passed anywhere a driver result set is expected. Only
 * getStatement, getMetaData, unwrap and isWrapperFor are answered partly or wholly by this class;
 * every other method is a straight pass-through wrapped in the same report-then-rethrow block.
 */
public class ResultSetWrapper implements ResultSet {

	/**
	 * Receives every SQLException caught by a forwarding method. getMetaData also passes it into
	 * each MetaDataWrapper it builds, so metadata failures reach the same place.
	 */
	private ConnectionWrapper handler;
	/**
	 * Target of all forwarding calls; the cursor position, pending updates, warnings and closed
	 * state live here, and the wrapper keeps no copy of any of them.
	 */
	private ResultSet resultSet;
	/**
	 * Returned as is by getStatement and read nowhere else, so what callers get back is whatever
	 * object the creator passed in, not the result of asking the wrapped result set for its
	 * statement.
	 */
	private Statement statement;

	/**
	 * This constructor takes a ResultSet as an argument, and saves it off.
	 * 
	 * @param resultSet
	 *            The resultSet we are wrapping
	 */

	public ResultSetWrapper(ResultSet resultSet, ConnectionWrapper handler, Statement statement) {

		// The fields are stored without null checks. A null result set shows up as a
		// NullPointerException on the first forwarded call; that is not a SQLException, so it
		// reaches the caller without passing through handleException.
		this.resultSet = resultSet;
		this.handler = handler;
		this.statement = statement;
	};

	/**
	 * Single reporting hook used by every catch block below; being protected, a subclass can
	 * override it to change how failures are reported without touching the many forwarding
	 * methods. It runs before the rethrow, so if handleError itself throws an unchecked exception,
	 * that exception reaches the caller in place of the original SQLException.
	 */
	protected void handleException(SQLException e)
	{
		handler.handleError(e);
	}

	/**
	 * The map p2 is the type map the driver uses to turn user-defined SQL types into Java classes;
	 * it is forwarded untouched. The try/catch shape here repeats in every forwarding method: the
	 * driver's value is returned as is, a SQLException is reported and rethrown, and runtime
	 * exceptions pass straight through without being reported.
	 */
	public java.lang.Object getObject(int p1, java.util.Map p2) throws SQLException {
		try {
			return resultSet.getObject(p1, p2);
		} catch (SQLException e) {

			// Reporting must come before the throw, because nothing after the throw statement in
			// this block would run.
			handleException(e);
			// Rethrowing the same object rather than wrapping it keeps the driver's SQLState,
			// vendor error code and stack trace intact for the caller.
			throw e;

		}
	}

	/**
	 * Label overloads leave the label-to-column lookup, including any case rules, to the driver;
	 * an unknown label surfaces as a driver SQLException and is reported like any other.
	 */
	public java.lang.Object getObject(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getObject(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Column indexes follow the JDBC rule of counting from 1, so index 0 or one past the last
	 * column makes the driver throw, and that failure goes through handleException before reaching
	 * the caller.
	 */
	public java.lang.Object getObject(int p1) throws SQLException {
		try {
			return resultSet.getObject(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.lang.Object getObject(java.lang.String p1, java.util.Map p2) throws SQLException {
		try {
			return resultSet.getObject(p1, p2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public boolean getBoolean(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getBoolean(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public boolean getBoolean(int p1) throws SQLException {
		try {
			return resultSet.getBoolean(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public byte getByte(int p1) throws SQLException {
		try {
			return resultSet.getByte(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public byte getByte(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getByte(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public short getShort(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getShort(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public short getShort(int p1) throws SQLException {
		try {
			return resultSet.getShort(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * For example, if column 3 holds NULL, getInt(3) returns 0 and a wasNull() call made right
	 * after returns true.
	 */
	public int getInt(int p1) throws SQLException {
		try {
			return resultSet.getInt(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public int getInt(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getInt(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public long getLong(int p1) throws SQLException {
		try {
			return resultSet.getLong(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public long getLong(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getLong(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public float getFloat(int p1) throws SQLException {
		try {
			return resultSet.getFloat(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public float getFloat(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getFloat(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public double getDouble(int p1) throws SQLException {
		try {
			return resultSet.getDouble(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public double getDouble(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getDouble(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The returned array comes straight from the driver; the wrapper neither copies nor inspects
	 * it.
	 */
	public byte[] getBytes(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getBytes(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public byte[] getBytes(int p1) throws SQLException {
		try {
			return resultSet.getBytes(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Advances the wrapped cursor and returns false once it moves past the last row. Because the
	 * wrapper tracks no position of its own, code that mixes calls on this wrapper and on the
	 * underlying result set moves one shared cursor.
	 */
	public boolean next() throws SQLException {
		try {
			return resultSet.next();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The type reported here decides whether previous, first, last, absolute and relative are
	 * allowed; on a forward-only result set the driver rejects them with a SQLException that is
	 * reported before it is rethrown.
	 */
	public int getType() throws SQLException {
		try {
			return resultSet.getType();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public boolean previous() throws SQLException {
		try {
			return resultSet.previous();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Closes only the wrapped result set; the stored statement and the handler are left as they
	 * are. Methods called after close still forward, so the driver's closed-result-set error is
	 * reported through handleException like any other failure.
	 */
	public void close() throws SQLException {
		try {
			resultSet.close();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.lang.String getString(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getString(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.lang.String getString(int p1) throws SQLException {
		try {
			return resultSet.getString(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Like the Blob, Clob, Array, stream and reader getters further down, this hands back the
	 * driver's object unwrapped, so SQLExceptions thrown later by calls on that object do not pass
	 * through handleException.
	 */
	public java.sql.Ref getRef(int p1) throws SQLException {
		try {
			return resultSet.getRef(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Ref getRef(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getRef(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Time getTime(int p1) throws SQLException {
		try {
			return resultSet.getTime(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The Calendar overloads give the driver a time zone to use when building the value from a
	 * column that carries none; the calendar is forwarded as given.
	 */
	public java.sql.Time getTime(int p1, java.util.Calendar p2) throws SQLException {
		try {
			return resultSet.getTime(p1, p2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Time getTime(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getTime(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Time getTime(java.lang.String p1, java.util.Calendar p2) throws SQLException {
		try {
			return resultSet.getTime(p1, p2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Date getDate(int p1) throws SQLException {
		try {
			return resultSet.getDate(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Date getDate(java.lang.String p1, Calendar p2) throws SQLException {
		try {
			return resultSet.getDate(p1, p2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Date getDate(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getDate(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Date getDate(int p1, java.util.Calendar p2) throws SQLException {
		try {
			return resultSet.getDate(p1, p2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public boolean first() throws SQLException {
		try {
			return resultSet.first();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The only forwarding method whose result is wrapped. Each call builds a new MetaDataWrapper
	 * around whatever the driver returns, so two calls yield two distinct wrapper objects around
	 * the metadata.
	 */
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		try {
			java.sql.ResultSetMetaData resultSetMetaData;

			resultSetMetaData = resultSet.getMetaData();
			// A null from the driver is passed back as null instead of being wrapped, so callers
			// see the same null they would get from the driver itself.
			if (resultSetMetaData == null) {
				return null;
			} else {
				return new MetaDataWrapper(resultSetMetaData, handler);
			}
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The warning chain is the driver's own; warnings are never sent to the handler, because only
	 * thrown SQLExceptions reach handleException.
	 */
	public java.sql.SQLWarning getWarnings() throws SQLException {
		try {
			return resultSet.getWarnings();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void clearWarnings() throws SQLException {
		try {
			resultSet.clearWarnings();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Fetch direction and fetch size are hints passed to the driver unchanged; the wrapper does no
	 * buffering of its own that they could affect.
	 */
	public void setFetchDirection(int p1) throws SQLException {
		try {
			resultSet.setFetchDirection(p1);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public int getFetchDirection() throws SQLException {
		try {
			return resultSet.getFetchDirection();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void setFetchSize(int p1) throws SQLException {
		try {
			resultSet.setFetchSize(p1);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return resultSet.getFetchSize();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * This gives the right answer through the wrapper because no forwarding getter makes any extra
	 * driver call, so the last column read on the wrapped result set is the one the caller just
	 * asked for.
	 */
	public boolean wasNull() throws SQLException {
		try {
			return resultSet.wasNull();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * p2 is the scale passed to the driver with the column label; the driver applies it, and this
	 * method does no rounding of its own.
	 */
	public java.math.BigDecimal getBigDecimal(java.lang.String p1, int p2) throws SQLException {
		try {
			return resultSet.getBigDecimal(p1, p2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.math.BigDecimal getBigDecimal(int p1) throws SQLException {
		try {
			return resultSet.getBigDecimal(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.math.BigDecimal getBigDecimal(int p1, int p2) throws SQLException {
		try {
			return resultSet.getBigDecimal(p1, p2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.math.BigDecimal getBigDecimal(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getBigDecimal(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Timestamp getTimestamp(int p1) throws SQLException {
		try {
			return resultSet.getTimestamp(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Timestamp getTimestamp(java.lang.String p1, java.util.Calendar p2) throws SQLException {
		try {
			return resultSet.getTimestamp(p1, p2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Timestamp getTimestamp(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getTimestamp(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Timestamp getTimestamp(int p1, java.util.Calendar p2) throws SQLException {
		try {
			return resultSet.getTimestamp(p1, p2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Blob getBlob(int p1) throws SQLException {
		try {
			return resultSet.getBlob(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Blob getBlob(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getBlob(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Clob getClob(int p1) throws SQLException {
		try {
			return resultSet.getClob(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Clob getClob(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getClob(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Array getArray(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getArray(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.sql.Array getArray(int p1) throws SQLException {
		try {
			return resultSet.getArray(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Under JDBC the returned stream must be fully read before any other column's getter is
	 * called, since that next getter call may close it; the wrapper adds no buffering that would
	 * change this.
	 */
	public java.io.InputStream getAsciiStream(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getAsciiStream(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.io.InputStream getAsciiStream(int p1) throws SQLException {
		try {
			return resultSet.getAsciiStream(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.io.InputStream getUnicodeStream(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getUnicodeStream(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.io.InputStream getUnicodeStream(int p1) throws SQLException {
		try {
			return resultSet.getUnicodeStream(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.io.InputStream getBinaryStream(int p1) throws SQLException {
		try {
			return resultSet.getBinaryStream(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.io.InputStream getBinaryStream(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getBinaryStream(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.lang.String getCursorName() throws SQLException {
		try {
			return resultSet.getCursorName();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Resolves a label to its column index. A loop can call this once and then use the faster
	 * index overloads, with a miss reported like any other SQLException.
	 */
	public int findColumn(java.lang.String p1) throws SQLException {
		try {
			return resultSet.findColumn(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.io.Reader getCharacterStream(java.lang.String p1) throws SQLException {
		try {
			return resultSet.getCharacterStream(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.io.Reader getCharacterStream(int p1) throws SQLException {
		try {
			return resultSet.getCharacterStream(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * JDBC defines this as false for a result set with no rows, so a true result also means at
	 * least one row exists.
	 */
	public boolean isBeforeFirst() throws SQLException {
		try {
			return resultSet.isBeforeFirst();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public boolean isAfterLast() throws java.sql.SQLException {
		try {
			return resultSet.isAfterLast();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public boolean isFirst() throws java.sql.SQLException {
		try {
			return resultSet.isFirst();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public boolean isLast() throws java.sql.SQLException {
		try {
			return resultSet.isLast();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void beforeFirst() throws java.sql.SQLException {
		try {
			resultSet.beforeFirst();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void afterLast() throws java.sql.SQLException {
		try {
			resultSet.afterLast();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public boolean last() throws java.sql.SQLException {
		try {
			return resultSet.last();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Returns 0 when there is no current row, for example before the first row, after the last, or
	 * on the insert row.
	 */
	public int getRow() throws java.sql.SQLException {
		try {
			return resultSet.getRow();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Negative numbers count back from the end, so absolute(-1) lands on the same row as last()
	 * and absolute(1) on the same row as first().
	 */
	public boolean absolute(int p1) throws java.sql.SQLException {
		try {
			return resultSet.absolute(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Moves by p1 rows from the current one; relative(0) leaves the cursor where it is and
	 * relative(1) behaves like next().
	 */
	public boolean relative(int p1) throws java.sql.SQLException {
		try {
			return resultSet.relative(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public int getConcurrency() throws java.sql.SQLException {
		try {
			return resultSet.getConcurrency();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Whether these row-state checks can ever report true depends on the driver's change
	 * detection; the wrapper only forwards the answer.
	 */
	public boolean rowUpdated() throws java.sql.SQLException {
		try {
			return resultSet.rowUpdated();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public boolean rowInserted() throws java.sql.SQLException {
		try {
			return resultSet.rowInserted();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public boolean rowDeleted() throws java.sql.SQLException {
		try {
			return resultSet.rowDeleted();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The update methods from here on change only the current row or the insert row inside the
	 * wrapped result set. The database itself changes only when updateRow or insertRow is called,
	 * and the driver rejects them unless getConcurrency reports an updatable result set.
	 */
	public void updateNull(int p1) throws java.sql.SQLException {
		try {
			resultSet.updateNull(p1);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateNull(java.lang.String p1) throws java.sql.SQLException {
		try {
			resultSet.updateNull(p1);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateBoolean(int p1, boolean p2) throws java.sql.SQLException {
		try {
			resultSet.updateBoolean(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateBoolean(java.lang.String p1, boolean p2) throws java.sql.SQLException {
		try {
			resultSet.updateBoolean(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateByte(java.lang.String p1, byte p2) throws java.sql.SQLException {
		try {
			resultSet.updateByte(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateByte(int p1, byte p2) throws java.sql.SQLException {
		try {
			resultSet.updateByte(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateShort(java.lang.String p1, short p2) throws java.sql.SQLException {
		try {
			resultSet.updateShort(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateShort(int p1, short p2) throws java.sql.SQLException {
		try {
			resultSet.updateShort(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateInt(int p1, int p2) throws java.sql.SQLException {
		try {
			resultSet.updateInt(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateInt(java.lang.String p1, int p2) throws java.sql.SQLException {
		try {
			resultSet.updateInt(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateLong(java.lang.String p1, long p2) throws java.sql.SQLException {
		try {
			resultSet.updateLong(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateLong(int p1, long p2) throws java.sql.SQLException {
		try {
			resultSet.updateLong(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateFloat(int p1, float p2) throws java.sql.SQLException {
		try {
			resultSet.updateFloat(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateFloat(java.lang.String p1, float p2) throws java.sql.SQLException {
		try {
			resultSet.updateFloat(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateDouble(int p1, double p2) throws java.sql.SQLException {
		try {
			resultSet.updateDouble(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateDouble(java.lang.String p1, double p2) throws java.sql.SQLException {
		try {
			resultSet.updateDouble(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateBigDecimal(int p1, java.math.BigDecimal p2) throws java.sql.SQLException {
		try {
			resultSet.updateBigDecimal(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateBigDecimal(java.lang.String p1, java.math.BigDecimal p2) throws java.sql.SQLException {
		try {
			resultSet.updateBigDecimal(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateString(int p1, java.lang.String p2) throws java.sql.SQLException {
		try {
			resultSet.updateString(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateString(java.lang.String p1, java.lang.String p2) throws java.sql.SQLException {
		try {
			resultSet.updateString(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateBytes(int p1, byte[] p2) throws java.sql.SQLException {
		try {
			resultSet.updateBytes(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateBytes(java.lang.String p1, byte[] p2) throws java.sql.SQLException {
		try {
			resultSet.updateBytes(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateDate(int p1, java.sql.Date p2) throws java.sql.SQLException {
		try {
			resultSet.updateDate(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateDate(java.lang.String p1, java.sql.Date p2) throws java.sql.SQLException {
		try {
			resultSet.updateDate(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateTime(java.lang.String p1, java.sql.Time p2) throws java.sql.SQLException {
		try {
			resultSet.updateTime(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateTime(int p1, java.sql.Time p2) throws java.sql.SQLException {
		try {
			resultSet.updateTime(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateTimestamp(java.lang.String p1, java.sql.Timestamp p2) throws java.sql.SQLException {
		try {
			resultSet.updateTimestamp(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateTimestamp(int p1, java.sql.Timestamp p2) throws java.sql.SQLException {
		try {
			resultSet.updateTimestamp(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The int p3 is the stream length in bytes handed to the driver; the long-length and no-length
	 * overloads further down follow the same forwarding pattern.
	 */
	public void updateAsciiStream(java.lang.String p1, java.io.InputStream p2, int p3) throws java.sql.SQLException {
		try {
			resultSet.updateAsciiStream(p1, p2, p3);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateAsciiStream(int p1, java.io.InputStream p2, int p3) throws java.sql.SQLException {
		try {
			resultSet.updateAsciiStream(p1, p2, p3);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateBinaryStream(java.lang.String p1, java.io.InputStream p2, int p3) throws java.sql.SQLException {
		try {
			resultSet.updateBinaryStream(p1, p2, p3);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateBinaryStream(int p1, java.io.InputStream p2, int p3) throws java.sql.SQLException {
		try {
			resultSet.updateBinaryStream(p1, p2, p3);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateCharacterStream(java.lang.String p1, java.io.Reader p2, int p3) throws java.sql.SQLException {
		try {
			resultSet.updateCharacterStream(p1, p2, p3);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateCharacterStream(int p1, java.io.Reader p2, int p3) throws java.sql.SQLException {
		try {
			resultSet.updateCharacterStream(p1, p2, p3);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * p3 is passed through as the scale or length value that JDBC defines for this overload.
	 */
	public void updateObject(java.lang.String p1, java.lang.Object p2, int p3) throws java.sql.SQLException {
		try {
			resultSet.updateObject(p1, p2, p3);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateObject(java.lang.String p1, java.lang.Object p2) throws java.sql.SQLException {
		try {
			resultSet.updateObject(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateObject(int p1, java.lang.Object p2, int p3) throws java.sql.SQLException {
		try {
			resultSet.updateObject(p1, p2, p3);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateObject(int p1, java.lang.Object p2) throws java.sql.SQLException {
		try {
			resultSet.updateObject(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Valid only while the cursor is on the insert row. The usual order is moveToInsertRow, the
	 * update calls for each column, insertRow, then moveToCurrentRow to return to the row the
	 * cursor was on before.
	 */
	public void insertRow() throws java.sql.SQLException {
		try {
			resultSet.insertRow();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Sends the pending changes of the current row to the database; it must be called before the
	 * cursor moves, or those changes are not sent.
	 */
	public void updateRow() throws java.sql.SQLException {
		try {
			resultSet.updateRow();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void deleteRow() throws java.sql.SQLException {
		try {
			resultSet.deleteRow();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Re-reads the current row from the database; called after update methods but before
	 * updateRow, it drops those pending changes.
	 */
	public void refreshRow() throws java.sql.SQLException {
		try {
			resultSet.refreshRow();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Discards pending changes to the current row; once updateRow has run there is nothing left
	 * for it to undo.
	 */
	public void cancelRowUpdates() throws java.sql.SQLException {
		try {
			resultSet.cancelRowUpdates();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Remembers the current cursor position in the driver and moves onto the row used to build a
	 * new row for insertRow.
	 */
	public void moveToInsertRow() throws java.sql.SQLException {
		try {
			resultSet.moveToInsertRow();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Returns from the insert row to the remembered position; JDBC makes this a no-op when the
	 * cursor is not on the insert row.
	 */
	public void moveToCurrentRow() throws java.sql.SQLException {
		try {
			resultSet.moveToCurrentRow();

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Has no try/catch and never calls the driver, so it cannot raise a SQLException; it returns
	 * the statement given to the constructor, including null if that is what was passed.
	 */
	public java.sql.Statement getStatement() throws java.sql.SQLException {
		return statement;
	}

	/**
	 * URL conversion is done by the driver, and a malformed value surfaces as a reported
	 * SQLException.
	 */
	public java.net.URL getURL(int p1) throws java.sql.SQLException {
		try {
			return resultSet.getURL(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.net.URL getURL(java.lang.String p1) throws java.sql.SQLException {
		try {
			return resultSet.getURL(p1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateRef(int p1, java.sql.Ref p2) throws java.sql.SQLException {
		try {
			resultSet.updateRef(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateRef(java.lang.String p1, java.sql.Ref p2) throws java.sql.SQLException {
		try {
			resultSet.updateRef(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateBlob(java.lang.String p1, java.sql.Blob p2) throws java.sql.SQLException {
		try {
			resultSet.updateBlob(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateBlob(int p1, java.sql.Blob p2) throws java.sql.SQLException {
		try {
			resultSet.updateBlob(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateClob(java.lang.String p1, java.sql.Clob p2) throws java.sql.SQLException {
		try {
			resultSet.updateClob(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateClob(int p1, java.sql.Clob p2) throws java.sql.SQLException {
		try {
			resultSet.updateClob(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateArray(java.lang.String p1, java.sql.Array p2) throws java.sql.SQLException {
		try {
			resultSet.updateArray(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateArray(int p1, java.sql.Array p2) throws java.sql.SQLException {
		try {
			resultSet.updateArray(p1, p2);

		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * Casts this wrapper rather than the wrapped result set. For example, unwrap(ResultSet.class)
	 * returns this wrapper itself, while asking for the driver's own implementation class fails.
	 * The SQLException raised on failure is built here, not caught from the driver, so it does not
	 * go through handleException.
	 */
	public Object unwrap(Class arg0) throws SQLException {
		try {
			return arg0.cast(this);
		} catch (ClassCastException cce) {

			// The message and the numeric code are passed as they stand to
			// DriverRegistry.newSqlException, and the exception it returns is thrown to the
			// caller.
			throw DriverRegistry.newSqlException("Unable to unwrap to " + arg0.toString(), 217353); //$NON-NLS-1$
		}
	}

	/**
	 * Agrees with unwrap: a class reported as true here is one that unwrap can cast this wrapper
	 * to without failing.
	 */
	public boolean isWrapperFor(Class arg0) throws SQLException {

		// A null class gets false instead of the NullPointerException that isInstance would throw.
		if (arg0 == null)
			return false;
		else
			return arg0.isInstance(this);
	}

	/**
	 * Row identifiers come from the driver unwrapped, with the same reporting on failure as the
	 * other getters.
	 */
	public RowId getRowId(int arg0) throws SQLException {
		try {
			return resultSet.getRowId(arg0);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public RowId getRowId(String arg0) throws SQLException {
		try {
			return resultSet.getRowId(arg0);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateRowId(int arg0, RowId arg1) throws SQLException {
		try {
			resultSet.updateRowId(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateRowId(String arg0, RowId arg1) throws SQLException {
		try {
			resultSet.updateRowId(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	/**
	 * Reports the wrapped result set's holdability; closing the statement is not affected by
	 * anything this wrapper does.
	 */
	public int getHoldability() throws SQLException {
		try {
			return resultSet.getHoldability();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The national-character update and getter methods below forward to the driver in the same way
	 * as their plain-character counterparts.
	 */
	public void updateNString(int arg0, String arg1) throws SQLException {
		try {
			resultSet.updateNString(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateNString(String arg0, String arg1) throws SQLException {
		try {
			resultSet.updateNString(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateNClob(int arg0, NClob arg1) throws SQLException {
		try {
			resultSet.updateNClob(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateNClob(String arg0, NClob arg1) throws SQLException {
		try {
			resultSet.updateNClob(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public NClob getNClob(int arg0) throws SQLException {
		try {
			return resultSet.getNClob(arg0);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public NClob getNClob(String arg0) throws SQLException {
		try {
			return resultSet.getNClob(arg0);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The SQLXML object is the driver's own and is returned unwrapped, like the LOB getters above.
	 */
	public SQLXML getSQLXML(int arg0) throws SQLException {
		try {
			return resultSet.getSQLXML(arg0);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public SQLXML getSQLXML(String arg0) throws SQLException {
		try {
			return resultSet.getSQLXML(arg0);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public void updateSQLXML(int arg0, SQLXML arg1) throws SQLException {
		try {
			resultSet.updateSQLXML(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateSQLXML(String arg0, SQLXML arg1) throws SQLException {
		try {
			resultSet.updateSQLXML(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public String getNString(int arg0) throws SQLException {
		try {
			return resultSet.getNString(arg0);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public String getNString(String arg0) throws SQLException {
		try {
			return resultSet.getNString(arg0);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.io.Reader getNCharacterStream(int arg0) throws SQLException {
		try {
			return resultSet.getNCharacterStream(arg0);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	public java.io.Reader getNCharacterStream(String arg0) throws SQLException {
		try {
			return resultSet.getNCharacterStream(arg0);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The long-length overloads let callers give lengths beyond the int range that the older
	 * overloads above accept.
	 */
	public void updateNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		try {
			resultSet.updateNCharacterStream(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateNCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		try {
			resultSet.updateNCharacterStream(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateAsciiStream(int arg0, InputStream arg1, long arg2) throws SQLException {
		try {
			resultSet.updateAsciiStream(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateBinaryStream(int arg0, InputStream arg1, long arg2) throws SQLException {
		try {
			resultSet.updateBinaryStream(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		try {
			resultSet.updateCharacterStream(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateAsciiStream(String arg0, InputStream arg1, long arg2) throws SQLException {
		try {
			resultSet.updateAsciiStream(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateBinaryStream(String arg0, InputStream arg1, long arg2) throws SQLException {
		try {
			resultSet.updateBinaryStream(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		try {
			resultSet.updateCharacterStream(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateBlob(int arg0, InputStream arg1, long arg2) throws SQLException {
		try {
			resultSet.updateBlob(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateBlob(String arg0, InputStream arg1, long arg2) throws SQLException {
		try {
			resultSet.updateBlob(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		try {
			resultSet.updateClob(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		try {
			resultSet.updateClob(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		try {
			resultSet.updateNClob(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateNClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		try {
			resultSet.updateNClob(arg0, arg1, arg2);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	/**
	 * Overloads without a length leave it to the driver to read the stream or reader until it
	 * ends.
	 */
	public void updateNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		try {
			resultSet.updateNCharacterStream(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateNCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		try {
			resultSet.updateNCharacterStream(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateAsciiStream(int arg0, InputStream arg1) throws SQLException {
		try {
			resultSet.updateAsciiStream(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateBinaryStream(int arg0, InputStream arg1) throws SQLException {
		try {
			resultSet.updateBinaryStream(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		try {
			resultSet.updateCharacterStream(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateAsciiStream(String arg0, InputStream arg1) throws SQLException {
		try {
			resultSet.updateAsciiStream(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateBinaryStream(String arg0, InputStream arg1) throws SQLException {
		try {
			resultSet.updateBinaryStream(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		try {
			resultSet.updateCharacterStream(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	/**
	 * Builds the Blob value from the stream on the driver side; the wrapper does not read or hold
	 * on to the stream.
	 */
	public void updateBlob(int arg0, InputStream arg1) throws SQLException {
		try {
			resultSet.updateBlob(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateBlob(String arg0, InputStream arg1) throws SQLException {
		try {
			resultSet.updateBlob(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateClob(int arg0, java.io.Reader arg1) throws SQLException {
		try {
			resultSet.updateClob(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateClob(String arg0, java.io.Reader arg1) throws SQLException {
		try {
			resultSet.updateClob(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateNClob(int arg0, java.io.Reader arg1) throws SQLException {
		try {
			resultSet.updateNClob(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	public void updateNClob(String arg0, java.io.Reader arg1) throws SQLException {
		try {
			resultSet.updateNClob(arg0, arg1);
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}

	}

	/**
	 * Reports the wrapped result set's state, since the wrapper keeps no closed flag of its own.
	 */
	public boolean isClosed() throws SQLException {
		try {
			return resultSet.isClosed();
		} catch (SQLException e) {

			handleException(e);
			throw e;

		}
	}

	/**
	 * The driver chooses the conversion to the requested class, for example getObject("id",
	 * Long.class); a type it cannot convert to is reported as a SQLException and then rethrown.
	 */
	public <T> T getObject(String p1, Class<T> p2) throws SQLException {
		try {
			return resultSet.getObject(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public <T> T getObject(int p1, Class<T> p2) throws SQLException {
		try {
			return resultSet.getObject(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}
}// end of class
