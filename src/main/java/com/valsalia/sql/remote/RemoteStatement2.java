/*
 * Adapts a remote statement object to the JDBC Statement interface. Most methods forward their
 * arguments to the remote statement and convert a RemoteException into SQLException through
 * DriverRegistry with a fixed code. executeQuery, getResultSet and getGeneratedKeys wrap the
 * remote result in a CachedResultSet that is built together with this statement. A few members
 * never touch the remote side: getConnection returns the connection given to the constructor,
 * unwrap and isWrapperFor test this object's own class, and the close-on-completion flag lives
 * only in this object.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.DriverRegistry;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Statement that forwards each call to a remote statement object.
 */
public class RemoteStatement2 implements Statement{

    /**
     * The local connection passed in at construction. getConnection returns it as is, without any
     * remote call or closed check.
     */
    private RemoteConnectionImpl connection;
    /**
     * The target of every forwarded call. It is protected so subclasses can make further remote
     * calls on the same statement, and only the constructor sets it here.
     */
    protected RemoteStatement remoteStatement = null;

    /**
     * Neither argument is checked; a null remoteStatement only surfaces as an exception on the
     * first forwarded call.
     */
    public RemoteStatement2(RemoteConnectionImpl connection,RemoteStatement remoteStatement){
        this.connection = connection;
        this.remoteStatement = remoteStatement;
    }

    /**
     * The SQL text is sent unchanged, and the remote result is wrapped in a CachedResultSet
     * together with this statement.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        try {
            return new CachedResultSet(this, remoteStatement.executeQuery(sql));
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    /**
     * Returns the remote row count unchanged. No local state changes, so a later getResultSet or
     * getUpdateCount asks the remote side again.
     */
    public int executeUpdate(String sql) throws SQLException {
        try {
            return remoteStatement.executeUpdate(sql);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    /**
     * The boolean comes from the remote execute and, following JDBC, tells the caller whether to
     * read the first result with getResultSet or getUpdateCount.
     */
    public boolean execute(String sql) throws SQLException {
        try {
            return remoteStatement.execute(sql);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    /**
     * Closing happens only on the remote side. This wrapper keeps no closed flag, so isClosed also
     * asks the remote statement.
     */
    public void close() throws SQLException {
        try {
            remoteStatement.close();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public ResultSet getResultSet() throws SQLException {
        try {
            // A null from the remote side means the current result is not a result set, so null
            // is returned as is; otherwise the remote result is wrapped.
            RemoteResultSet2 rs = remoteStatement.getResultSet();
            return rs == null ? null : new CachedResultSet(this, rs);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int getUpdateCount() throws SQLException {
        try {
            return remoteStatement.getUpdateCount();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    /**
     * Advances the remote statement's current result. A following getResultSet call then fetches
     * and wraps that new result.
     */
    public boolean getMoreResults() throws SQLException {
        try {
            return remoteStatement.getMoreResults();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int getMaxFieldSize() throws SQLException {
        try {
            return remoteStatement.getMaxFieldSize();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public void setMaxFieldSize(int max) throws SQLException {
        try {
            remoteStatement.setMaxFieldSize(max);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int getMaxRows() throws SQLException {
        try {
            return remoteStatement.getMaxRows();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public void setMaxRows(int max) throws SQLException {
        try {
            remoteStatement.setMaxRows(max);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        try {
            remoteStatement.setEscapeProcessing(enable);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int getQueryTimeout() throws SQLException {
        try {
            return remoteStatement.getQueryTimeout();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        try {
            remoteStatement.setQueryTimeout(seconds);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    /**
     * Sent as an ordinary remote call, so a RemoteException here becomes an SQLException like any
     * other failure.
     */
    public void cancel() throws SQLException {
        try {
            remoteStatement.cancel();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    /**
     * The warning chain is exactly what the remote call returns, since this wrapper keeps no
     * warnings of its own.
     */
    public SQLWarning getWarnings() throws SQLException {
        try {
            return remoteStatement.getWarnings();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            remoteStatement.clearWarnings();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public void setCursorName(String name) throws SQLException {
        try {
            remoteStatement.setCursorName(name);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public void setFetchDirection(int direction) throws SQLException {
        try {
            remoteStatement.setFetchDirection(direction);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return remoteStatement.getFetchDirection();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public void setFetchSize(int rows) throws SQLException {
        try {
            remoteStatement.setFetchSize(rows);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return remoteStatement.getFetchSize();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int getResultSetConcurrency() throws SQLException {
        try {
            return remoteStatement.getResultSetConcurrency();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int getResultSetType() throws SQLException {
        try {
            return remoteStatement.getResultSetType();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    /**
     * The batch is queued on the remote statement, not locally, so addBatch, clearBatch and
     * executeBatch all act on the remote queue.
     */
    public void addBatch(String sql) throws SQLException {
        try {
            remoteStatement.addBatch(sql);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public void clearBatch() throws SQLException {
        try {
            remoteStatement.clearBatch();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    /**
     * The update-count array is passed back exactly as the remote side builds it.
     */
    public int[] executeBatch() throws SQLException {
        try {
            return remoteStatement.executeBatch();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public boolean getMoreResults(int current) throws SQLException {
        try {
            return remoteStatement.getMoreResults(current);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    /**
     * The generated keys from the remote statement are wrapped in a CachedResultSet, as
     * executeQuery's result is.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        try {
            return new CachedResultSet(this, remoteStatement.getGeneratedKeys());
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return remoteStatement.executeUpdate(sql, autoGeneratedKeys);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int executeUpdate(String sql, int columnIndexes[]) throws SQLException {
        try {
            return remoteStatement.executeUpdate(sql, columnIndexes);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int executeUpdate(String sql, String columnNames[]) throws SQLException {
        try {
            return remoteStatement.executeUpdate(sql, columnNames);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return remoteStatement.execute(sql, autoGeneratedKeys);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public boolean execute(String sql, int columnIndexes[]) throws SQLException {
        try {
            return remoteStatement.execute(sql, columnIndexes);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public boolean execute(String sql, String columnNames[]) throws SQLException {
        try {
            return remoteStatement.execute(sql, columnNames);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

    public int getResultSetHoldability() throws SQLException {
        try {
            return remoteStatement.getResultSetHoldability();
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
        }
    }

	/**
	 * Unwrapping is done locally by casting this object. unwrap(Statement.class) returns this
	 * wrapper. A type it does not implement, such as String.class, fails the cast and is reported
	 * as an SQLException that names the requested class and carries its own error code.
	 */
	@Override
	public Object unwrap(Class iface) throws SQLException {
		try{
			return iface.cast(this);
		}catch(ClassCastException e){
            throw DriverRegistry.newSqlException("Unable to unwrap to "+iface.toString(),
                217353);
		}
	}

	/**
	 * A local type test that never calls the remote side. A null iface returns false instead of
	 * throwing, and Statement.class returns true.
	 */
	@Override
	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface!=null && iface.isInstance(this);
	}

	/**
	 * The closed state is read from the remote statement, so this wrapper reports whatever the
	 * remote object says.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		try{
			return remoteStatement.isClosed();
		}catch(RemoteException e){
			throw DriverRegistry.toSqlException(e,655616);
		}
	}

	/**
	 * The pool hint is stored on the remote statement, and isPoolable reads it back from there.
	 */
	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		try{
			remoteStatement.setPoolable(poolable);
		}catch(RemoteException e){
			throw DriverRegistry.toSqlException(e,655616);
		}
	}

	@Override
	public boolean isPoolable() throws SQLException {
		try{
			return remoteStatement.isPoolable();
		}catch(RemoteException e){
			throw DriverRegistry.toSqlException(e,655616);
		}
	}

	/**
	 * Kept only in this object. Setting it makes no remote call, and within this class only
	 * isCloseOnCompletion reads it.
	 */
	private boolean closeOnCompletion = false;

	public void closeOnCompletion() throws SQLException {
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return closeOnCompletion;
	}
}
