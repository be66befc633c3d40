package com.valsalia.sql;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * The driver's XA data source: connections for the database URL set on it, and XA (pooled)
 * connections whose transaction branches it keeps, finds by Xid and expires when their timeout
 * passes. Branches are looked up under this object's lock.
 */
public class HxttXADataSource implements XADataSource, ConnectionPoolDataSource, DataSource {
	private String url;
	private String user;
	private String password;
	private Properties properties = new Properties();
	private transient PrintWriter logWriter;
	private int loginTimeout;

	/**
	 * Branches by Xid key.
	 */
	private final HashMap branches = new HashMap();

	public HxttXADataSource() {
	}

	public HxttXADataSource(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Connection properties passed to the driver with every connection.
	 */
	public Properties getProperties() {
		return properties;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return getConnection(user, password);
	}

	@Override
	public Connection getConnection(String user, String password) throws SQLException {
		Properties info = new Properties();
		info.putAll(properties);
		if (user != null)
			info.put("user", user);
		if (password != null)
			info.put("password", password);
		return DriverManager.getConnection(url, info);
	}

	@Override
	public XAConnection getXAConnection() throws SQLException {
		return getXAConnection(user, password);
	}

	@Override
	public XAConnection getXAConnection(String user, String password) throws SQLException {
		PooledXAConnection connection = new PooledXAConnection(this, user, password);
		// the connection's thread rolls back branches whose timeout has passed
		Thread timer = new Thread(connection);
		timer.setDaemon(true);
		timer.start();
		return connection;
	}

	@Override
	public PooledConnection getPooledConnection() throws SQLException {
		return getXAConnection();
	}

	@Override
	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		return getXAConnection(user, password);
	}

	// ---------------------------- branches ---------------------------- //

	private static Object keyOf(Xid xid) {
		return Arrays.asList(new Object[] { Integer.valueOf(xid.getFormatId()),
				new String(xid.getGlobalTransactionId(), java.nio.charset.StandardCharsets.ISO_8859_1),
				new String(xid.getBranchQualifier(), java.nio.charset.StandardCharsets.ISO_8859_1) });
	}

	/**
	 * The branch of xid. With mustExist an unknown xid fails with XAER_NOTA; without it a known
	 * xid fails with XAER_DUPID (a new branch must not reuse one) and null is returned.
	 */
	protected synchronized TransactionBranch findBranch(Xid xid, boolean mustExist) throws XAException {
		if (xid == null)
			throw new XAException(XAException.XAER_INVAL);
		TransactionBranch t = (TransactionBranch) branches.get(keyOf(xid));
		if (mustExist) {
			if (t == null)
				throw new XAException(XAException.XAER_NOTA);
			return t;
		}
		if (t != null)
			throw new XAException(XAException.XAER_DUPID);
		return null;
	}

	protected synchronized void addBranch(TransactionBranch t) {
		branches.put(keyOf(t.xid), t);
	}

	protected synchronized void removeBranch(Xid xid) {
		if (xid != null)
			branches.remove(keyOf(xid));
	}

	/**
	 * Rolls back the active branches whose timeout is at or before now, and returns the earliest
	 * timeout still pending, or 0 when there is none.
	 */
	protected synchronized long expireBranches(long now) {
		long next = 0;
		for (Iterator it = branches.values().iterator(); it.hasNext();) {
			TransactionBranch t = (TransactionBranch) it.next();
			if (t.startTime == 0)
				continue;
			if (t.startTime <= now) {
				if (t.getState() == 0) {
					t.rollback();
					t.startTime = 0;
				}
			} else if (next == 0 || t.startTime < next) {
				next = t.startTime;
			}
		}
		return next;
	}

	/**
	 * The Xids of the prepared branches.
	 */
	protected synchronized Xid[] recoverXids() {
		ArrayList list = new ArrayList();
		for (Iterator it = branches.values().iterator(); it.hasNext();) {
			TransactionBranch t = (TransactionBranch) it.next();
			if (t.getState() == 2)
				list.add(t.xid);
		}
		return (Xid[]) list.toArray(new Xid[list.size()]);
	}

	// ---------------------------- CommonDataSource ---------------------------- //

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		this.logWriter = out;
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		this.loginTimeout = seconds;
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return loginTimeout;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("HxttXADataSource.getParentLogger() isn't supported now.");
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		try {
			return iface.cast(this);
		} catch (ClassCastException e) {
			throw com.valsalia.global.DriverRegistry.newSqlException("Unable to unwrap to " + iface.toString(), 217353);
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface != null && iface.isInstance(this);
	}
}
