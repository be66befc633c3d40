/*
 * Wraps a JDBC Statement so that each call is forwarded to it, while errors are reported to the
 * owning ConnectionWrapper. Most methods catch SQLException, pass it to handleError and rethrow
 * the same exception, so callers still see the driver's error. Result sets coming back from the
 * statement are wrapped in ResultSetWrapper objects that reference both the connection wrapper and
 * this proxy. The connection wrapper is fixed at construction, and getConnection returns it
 * instead of the driver's own connection.
 */
package com.valsalia.sql;

import com.valsalia.global.DriverRegistry;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class StatementProxy implements Statement {
	private boolean closed;
	/**
	 * The driver statement that every forwarding method calls; it is assigned once in the
	 * constructor.
	 */
	private Statement statement;
	/**
	 * Receives every SQLException passed to handleError, and is the object that getConnection
	 * returns.
	 */
	protected ConnectionWrapper connection;
	
	/**
	 * Neither argument is checked here; a null statement only fails, with a NullPointerException,
	 * on the first forwarded call.
	 */
	public StatementProxy(Statement statement, ConnectionWrapper connection) {
		this.connection = connection;
		this.statement = statement;
	}

	/**
	 * Every caught exception reaches the connection wrapper through this one hook, so a subclass
	 * can override it to change the reporting for all methods at once.
	 */
	protected void handleError(SQLException ex) {
		connection.handleError(ex);
	}
	
	/**
	 * The error is reported first and then rethrown, so a failed close still reaches the caller
	 * after the connection wrapper has seen it.
	 */
	public void close() throws SQLException {
		try {
			statement.close();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * isClosed, setPoolable and isPoolable forward without the error hook, so their exceptions
	 * reach the caller without the connection wrapper seeing them.
	 */
	public boolean isClosed() throws SQLException {
		return statement.isClosed();
	}

	public void setPoolable(boolean poolable) throws SQLException {
		statement.setPoolable(poolable);
	}

	public boolean isPoolable() throws SQLException {
		return statement.isPoolable();
	}

	/**
	 * Throws a driver SQLException with code 270339 when the closed flag is true, and returns
	 * normally otherwise.
	 */
	protected void checkOpen() throws SQLException {
		if (closed)
			throw DriverRegistry.newSqlException("This statement is already closed.", 270339);
	}

	public boolean execute(String s) throws SQLException {
		try {
			return statement.execute(s);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * Returns the wrapper rather than the underlying connection, so code that walks from a
	 * statement back to its connection stays inside the wrapping layer.
	 */
	public Connection getConnection() throws SQLException {
		return connection;
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return statement.getWarnings();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			statement.clearWarnings();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public ResultSet executeQuery(String s) throws SQLException {
		try {
			ResultSet rs = statement.executeQuery(s);
			// A null result set is passed through unchanged; a non-null one is wrapped with this
			// proxy as its statement, tying it to the same connection wrapper.
			return rs == null ? null : new ResultSetWrapper(rs, connection, this);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int executeUpdate(String s) throws SQLException {
		try {
			return statement.executeUpdate(s);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getMaxFieldSize() throws SQLException {
		try {
			return statement.getMaxFieldSize();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setMaxFieldSize(int max) throws SQLException {
		try {
			statement.setMaxFieldSize(max);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getMaxRows() throws SQLException {
		try {
			return statement.getMaxRows();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setMaxRows(int max) throws SQLException {
		try {
			statement.setMaxRows(max);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		try {
			statement.setEscapeProcessing(enable);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
		
	}

	public int getQueryTimeout() throws SQLException {
		try {
			return statement.getQueryTimeout();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		try {
			statement.setQueryTimeout(seconds);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void cancel() throws SQLException {
		try {
			statement.cancel();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setCursorName(String name) throws SQLException {
		try {
			statement.setCursorName(name);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
		
	}

	public ResultSet getResultSet() throws SQLException {
		try {
			ResultSet rs = statement.getResultSet();
			// This is wrapped the same way as in executeQuery, so each call builds a new wrapper
			// object, even for the same driver result set.
			return rs == null ? null : new ResultSetWrapper(rs, connection, this);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getUpdateCount() throws SQLException {
		try {
			return statement.getUpdateCount();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean getMoreResults() throws SQLException {
		try {
			return statement.getMoreResults();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setFetchDirection(int direction) throws SQLException {
		try {
			statement.setFetchDirection(direction);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
		
	}

	public int getFetchDirection() throws SQLException {
		try {
			return statement.getFetchDirection();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setFetchSize(int rows) throws SQLException {
		try {
			statement.setFetchSize(rows);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return statement.getFetchSize();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getResultSetConcurrency() throws SQLException {
		try {
			return statement.getResultSetConcurrency();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getResultSetType() throws SQLException {
		try {
			return statement.getResultSetType();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void addBatch(String sql) throws SQLException {
		try {
			statement.addBatch(sql);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void clearBatch() throws SQLException {
		try {
			statement.clearBatch();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * The driver's update-count array is returned as it is; a BatchUpdateException is a
	 * SQLException, so it is reported and rethrown like any other.
	 */
	public int[] executeBatch() throws SQLException {
		try {
			return statement.executeBatch();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		try {
			return statement.execute(sql, columnIndexes);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return statement.execute(sql, autoGeneratedKeys);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		try {
			return statement.execute(sql, columnNames);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		try {
			return statement.executeUpdate(sql, columnIndexes);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return statement.executeUpdate(sql, autoGeneratedKeys);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		try {
			return statement.executeUpdate(sql, columnNames);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean getMoreResults(int current) throws SQLException {
		try {
			return statement.getMoreResults(current);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			ResultSet rs = statement.getGeneratedKeys();
			return rs == null ? null : new ResultSetWrapper(rs, connection, this);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getResultSetHoldability() throws SQLException {
		try {
			return statement.getResultSetHoldability();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * This casts the proxy itself, not the wrapped statement, so unwrap(Statement.class) returns
	 * the proxy; for a type the proxy does not implement, the ClassCastException becomes a driver
	 * SQLException with code 217353.
	 */
	public Object unwrap(Class iface) throws SQLException {
		try {
			return iface.cast(this);
		} catch (ClassCastException e) {
			throw DriverRegistry.newSqlException("Unable to unwrap to " + iface.toString(), 217353);
		}
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		// A null iface yields false instead of throwing, and as in unwrap only this proxy's own
		// types count, never the wrapped statement's.
		return (iface != null && iface.isInstance(this));
	}

	public void closeOnCompletion() throws SQLException {
		try {
			// This is forwarded like the other calls, so the driver statement decides when it
			// closes after its results are done.
			statement.closeOnCompletion();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean isCloseOnCompletion() throws SQLException {
		try {
			return statement.isCloseOnCompletion();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}
}
