/*
 * Wraps an arbitrary payload object as a PooledResource whose instances are kept in one static
 * ObjectCache backed by a CatalogQueryTask. The static openers build a string key, pass the
 * connection, a name and the parameters to the cache's load, and turn a TIMED_OUT result into an
 * SQLException with code 721152.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ObjectCache;
import com.valsalia.concurrent.PooledResource;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.QualifiedName;

import java.sql.SQLException;

public class CachedTable extends PooledResource {

	protected CachedTable(String key, String resource, Object payload,
			int acquireTimeoutMs, int blockTimeoutMs, int timeout)
			throws SQLException {
		super(key, resource, acquireTimeoutMs, blockTimeoutMs, timeout);
		this.payload = payload;
	}
	private Object payload;

	public Object getPayload() {
		return this.payload;
	}

	@Override
	public void closeResource() throws SQLException {
		// Releasing only drops the payload reference, so getPayload returns null afterwards.
		payload = null;
	}

	@Override
	protected ObjectCache getCache() {
		return cache;
	}

	private static transient ObjectCache cache = new ObjectCache(new CatalogQueryTask());

	public static final SubqueryResultSet openTable(BaseConnection connection,
			QualifiedName procName, ProcedureColumnsReader params)
			throws SQLException {
		// Entries are keyed by the parameters' text form, so calls whose params print the same
		// text share one cache entry.
		String key = params.toString();
		Object rv = cache.load(key, 4096, new Object[] { connection,
				procName, params }, 6, connection
				.getConfig());
		if (rv == Constants.TIMED_OUT)
			throw DriverRegistry.newSqlException(
					"Timeout Interrupted Exception: beyond "
							+ connection.getConfig().openTimeout
							+ " msecs to open a table of "
							+ procName.describe() + ".",
					721152);
		// Here the cached object is a CachedTable, wrapped with the connection's config and
		// encoding.
		return new SubqueryResultSet(procName, (CachedTable) rv, connection
				.getConfig(), connection.getConfig().encoding);
	}

	public static final SubqueryResultSet openTableByName(
			BaseConnection connection, QualifiedName tableQN, String tableName)
			throws SQLException {
		String key = tableName.toString();
		Object rv = cache.load(key, 4096, new Object[] { connection,
				tableQN, tableName }, 6, connection
				.getConfig());
		if (rv == Constants.TIMED_OUT)
			throw DriverRegistry.newSqlException(
					"Timeout Interrupted Exception: beyond "
							+ connection.getConfig().openTimeout
							+ " msecs to open a table of "
							+ tableQN.describe() + ".",
					721152);
		// Unlike openTable, the cached object is returned directly as a SubqueryResultSet.
		return (SubqueryResultSet) rv;
	}
}
