package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import com.valsalia.global.DriverRegistry;

/**
 * The Connection a PooledXAConnection hands out. Each call borrows the connection the XA
 * connection currently serves: the branch's connection while a global transaction is active on
 * it, else its own physical connection. Inside a global transaction the transaction manager alone
 * ends the work, so commit, rollback, savepoints and auto-commit are refused there.
 */
public class GlobalTransactionConnection extends ConnectionWrapper {
	private PooledXAConnection xaConnection;
	private boolean globalTx = false;

	public GlobalTransactionConnection(AbstractPooledConnection pool, PooledXAConnection xaConnection) {
		super(null, pool);
		this.xaConnection = xaConnection;
	}

	protected void setGlobalTx(boolean globalTx) {
		this.globalTx = globalTx;
	}

	@Override
	protected Connection getDelegate() throws SQLException {
		Connection c = xaConnection == null ? null : xaConnection.borrowConnection(this);
		if (c == null)
			throw DriverRegistry.newSqlException("This connection is already closed.", 32771);
		return c;
	}

	@Override
	protected void closeInternal(boolean notify) throws SQLException {
		if (xaConnection == null)
			return;
		super.closeInternal(notify);
		xaConnection = null;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return xaConnection == null;
	}

	private void checkLocalTx(String method) throws SQLException {
		getDelegate();
		if (globalTx)
			throw DriverRegistry.newSqlException("Connection." + method + " can't be called in a global transaction.", 139299);
	}

	@Override
	public void commit() throws SQLException {
		checkLocalTx("commit()");
		super.commit();
	}

	@Override
	public void rollback() throws SQLException {
		checkLocalTx("rollback()");
		super.rollback();
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		checkLocalTx("rollback(Savepoint savepoint)");
		super.rollback(savepoint);
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		checkLocalTx("setSavepoint()");
		return super.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		checkLocalTx("setSavepoint(String name)");
		return super.setSavepoint(name);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (autoCommit)
			checkLocalTx("setAutoCommit(true)");
		super.setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		getDelegate();
		return !globalTx && super.getAutoCommit();
	}
}
