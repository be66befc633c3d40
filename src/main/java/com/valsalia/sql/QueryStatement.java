/*
 * Implements the JDBC Statement by delegating execution to BaseConnection. SQL text is turned into
 * a StatementState by getCachedStatement, and executeCore runs it through executeSingle when it
 * has one column or executeStatements otherwise. The update counts and result sets produced are
 * queued in results, which getResultSet, getUpdateCount and getMoreResults read at currentResult.
 * Single executions hand the state back with executeAsync, while batches close it with a timeout.
 * Each statement takes an id from a counter shared by all statements, and close clears the queued
 * results and unregisters the statement from its connection.
 */
package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectList;
import com.valsalia.global.FlagSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ResultSetImpl;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;

public class QueryStatement implements Statement {
	protected BaseConnection connection = null;
	/**
	 * Outcomes of the latest execution, in production order: Number update counts and ResultSet
	 * objects. closeResults and getMoreResults remove entries from it, so positions shift and
	 * currentResult is relative to what remains.
	 */
	protected ObjectList results = new ObjectList(10);
	/**
	 * SQL strings queued by addBatch and consumed by executeBatch.
	 */
	protected ObjectList batchStatements = new ObjectList(10);
	/**
	 * Stored only; no limit is applied by this driver.
	 */
	protected int maxFieldSize = 0;
	/**
	 * Held as a long but set from an int; getMaxRows reports 0 for any value above
	 * Integer.MAX_VALUE.
	 */
	protected long maxRows = 0;

	private int fetchSize = 0;
	private int fetchDirection = ResultSet.FETCH_FORWARD;
	private int queryTimeout = 0;

	private int concurrency = ResultSet.CONCUR_READ_ONLY;
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
	/**
	 * Shared by all statements, so each id is handed out under one lock.
	 */
	private static final transient Object idLock = new Object();
	private static transient int idCounter = 0;
	private int id;

	/**
	 * Ids run from 1 to Integer.MAX_VALUE and then restart. With the counter at Integer.MAX_VALUE,
	 * it is reset to 0 and 1 is returned, so 0 and negative ids never occur.
	 */
	private static int nextId() {
		synchronized (idLock) {
			if (idCounter == Integer.MAX_VALUE) {
				idCounter = 0;
			}
			return ++idCounter;
		}
	}

	public int getId() {
		return id;
	}

	/**
	 * Scans from newest to oldest, skipping update counts, and returns the first result set whose
	 * id matches; returns null when none matches.
	 */
	public AbstractResultSet findResultById(int index) {
		AbstractResultSet delegate = null;
		synchronized (this.results) {
			for (int i = this.results.size() - 1; i >= 0; i--) {
				Object item = this.results.get(i);
				if (item instanceof AbstractResultSet) {
					if (((AbstractResultSet) item).getId() == index) {
						return (AbstractResultSet) item;
					}
				}
			}
		}
		return delegate;
	}

	/**
	 * Return the current Calendar instance.
	 * 
	 * @return the current Calendar instance.
	 */
	protected Calendar getCalendar() {
		if (connection != null) {
			return connection.getCalendar();
		}
		return null;
	}

	/**
	 * Each option is validated first, and an unsupported value throws with code 139299. The id is
	 * drawn only after all checks pass, so a rejected construction uses no id.
	 */
	protected QueryStatement(BaseConnection connection, int type, // resultSetType
			int concurrency, int holdability) throws SQLException {
		this.connection = connection;
		this.resultSetType = this.checkResultSetType(type);
		this.concurrency = this.checkConcurrency(concurrency);
		this.holdability = this.checkHoldability(holdability);
		this.id = nextId();
	}

	private int checkResultSetType(int type) throws SQLException {
		switch (type) {
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			return type;
		default:
			throw ErrorFactory.newSqlException("Invalid resultSet type: " + type, 139299);
		}
	}

	private int checkConcurrency(int concurrency) throws SQLException {
		switch (concurrency) {
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			return concurrency;
		default:
			throw ErrorFactory.newSqlException("Invalid resultSet concurrency: " + concurrency, 139299);
		}
	}

	private int checkHoldability(int holdability) throws SQLException {
		switch (holdability) {
		case ResultSet.HOLD_CURSORS_OVER_COMMIT:
		case ResultSet.CLOSE_CURSORS_AT_COMMIT:
			return holdability;
		default:
			throw ErrorFactory.newSqlException("Invalid resultSet holdability: " + holdability, 139299);
		}
	}

	// /////////////////////INTERFACE Statement//////////////////////////

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		// Kind 63 asks for a result set. When the statement yields only an update count,
		// executeCore nulls the result and this method returns null.
		this.ensureOpen();
		return (ResultSet) this.executeStatement(63, sql, null);
	}

	@Override
	public int executeUpdate(final String sql) throws SQLException {
		this.ensureOpen();
		return this.executeUpdateInternal(sql, Boolean.TRUE);
	}

	/**
	 * Runs the queued SQL in order, each with its own cached state and a fresh QueryResult, and
	 * collects update counts. A null count becomes 0. Counts queued after the first results entry
	 * are also appended, so a statement yielding counts 3 and 2 adds both. On the first failure, a
	 * BatchUpdateException carries the counts gathered so far with the cause chained. The batch is
	 * cleared on every exit.
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		this.ensureOpen();
		try {
			// A negative cacheTimeout falls back to 1000, which is passed to close for each state.
			int timeout = this.connection.getConfig().cacheTimeout;
			if (timeout < 0) {
				timeout = 1000;
			}
			FlagSet updateCounts = new FlagSet(this.batchStatements.size());
			for (int i = 0; i < this.batchStatements.size(); i++) {
				String sql = (String) batchStatements.get(i);
				try {
					StatementState cni = null;
					cni = this.connection.getCachedStatement(sql, this.escapeProcessing);
					try {
						Object obj = this.executeCore(65, cni, new QueryResult());
						updateCounts.add(obj == null ? 0 : ((Number) obj).intValue());
					} finally {
						cni.close(timeout);
					}
					if (this.results.size() > 1) {
						for (int j = 1; j < this.results.size(); j++) {
							Object tmp = this.results.get(j);
							if (tmp instanceof java.lang.Number) {
								updateCounts.add(((Number) tmp).intValue());
							}
						}
					}
				} catch (SQLException ex) {
					BatchUpdateException batchException = new BatchUpdateException(ex.toString(),
							ex.getSQLState(), ex.getErrorCode(), updateCounts.toArray());
					batchException.setNextException(ex);
					throw batchException;
				}
			}
			return updateCounts.toArray();
		} finally {
			this.clearBatch();
		}
	}

	/**
	 * Close all open result set if holdability is CLOSE_CURSORS_AT_COMMIT.
	 * 
	 * @throws SQLException
	 *             if an error occurs
	 */
	void clearResultsAtCommit() throws SQLException {
		if (this.holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			this.clearResults();
		}
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		this.ensureOpen();
		// Kind -80298029 accepts either outcome; the method returns true only when the outcome
		// returned is a result set.
		return this.executeStatement(-80298029, sql, null) instanceof ResultSet;
	}

	/**
	 * currentResult is reset to 0 even when closing a result set fails.
	 */
	private void clearResults() throws SQLException {
		synchronized (this.results) {
			try {
				this.closeResults(this.results.size());
			} finally {
				this.currentResult = 0;
			}
		}
	}

	/**
	 * Removes up to maxResults entries from the front and closes the result sets among them. Every
	 * close is attempted, and failures are chained newest first. With failures on the first and
	 * third entries, the third's exception is thrown with the first's behind it.
	 */
	private void closeResults(int maxResults) throws SQLException {
		SQLException chain = null;
		synchronized (this.results) {
			while (maxResults > 0 && this.results.size() > 0) {
				Object tmp = this.results.remove(0);
				if (tmp instanceof ResultSet) {
					try {
						((ResultSet) tmp).close();
					} catch (SQLException ex) {
						ex.setNextException(chain);
						chain = ex;
					}
				}
				--maxResults;
			}
		}
		if (chain != null) {
			throw chain;
		}
	}

	/**
	 * Utility method. Executes the statement and returns the requested result,
	 * which may be null.
	 * 
	 * @param requestReturn
	 *            The kind of result requested: 63 for a result set, 65 for an
	 *            update count, -80298029 for either.
	 * @param sql
	 *            The statement to execute.
	 * @param configuration
	 *            Either null, Boolean.TRUE to return generated keys, or an
	 *            array of column indexes or names identifying the generated
	 *            keys.
	 */
	private Object executeStatement(final int requestReturn, final String sql, Object configuration)
			throws SQLException {
		// The state is handed back through executeAsync even when execution throws, together with
		// the isPoolable flag.
		final StatementState cni = this.connection.getCachedStatement(sql, this.escapeProcessing);
		try {
			return this.executeWith(requestReturn, cni, configuration);
		} finally {
			this.connection.executeAsync(cni, this.isPoolable());
		}
	}

	/**
	 * Executes an update and returns its update count, or 0 when there is none.
	 */
	protected int executeUpdateInternal(final String sql, Object configuration)
			throws SQLException {
		Object result = this.executeStatement(65, sql, configuration);
		if (result == null) {
			return 0;
		}
		return ((Number) result).intValue();
	}

	/**
	 * Returns all results of the statement as an array.
	 */
	protected Object[] executeForResults(final int requestReturn, final String sql, Object configuration)
			throws SQLException {
		// Returns a snapshot of every queued count and result set, not only the requested kind.
		this.ensureOpen();
		final StatementState cni = this.connection.getCachedStatement(sql, this.escapeProcessing);
		try {
			this.executeWith(requestReturn, cni, configuration);
			return this.results.toArray();
		} finally {
			this.connection.executeAsync(cni, this.isPoolable());
		}
	}

	protected Object executeWith(int requestReturn, StatementState cni, Object configuration)
			throws SQLException {
		// Each execution gets a fresh QueryResult that wraps the key configuration.
		QueryResult runResult = new QueryResult(configuration);
		return this.executeCore(requestReturn, cni, runResult);
	}

	/**
	 * Clears and closes earlier results first. With one column, its count or result set goes into
	 * the results list, and the return value is nulled unless it matches the requested kind (63
	 * for a result set, 65 for a count, -80298029 for either). With several columns, every
	 * produced item is collected even when execution throws. The first matching item is returned,
	 * and for -80298029 the first result set or count is returned.
	 */
	protected Object executeCore(final int requestReturn,
			final StatementState cni, QueryResult runResult) throws SQLException {
		// Earlier result sets are closed and currentResult is reset, so results hold only this
		// execution's outcomes.
		this.clearResults();
		Object result = null;
		if (cni.columns.length == 1) {
			result = this.connection.executeSingle(this, requestReturn, cni, runResult);
			if (result instanceof java.lang.Number) {
				synchronized (this.results) {
					this.results.add(result);
					// When runResult has rows, a result set built from them is queued right after
					// the count. getGeneratedKeys relies on this order: [5, keys] at index 0
					// becomes [keys] once getMoreResults removes the 5, and getResultSet then
					// returns keys.
					if (runResult.rows != null) {
						this.results.add(runResult.toResultSet());
					}
				}
				if (requestReturn != 65 && requestReturn != -80298029) {
					result = null;
				}
			} else if (result instanceof ResultSet) {
				synchronized (this.results) {
					this.results.add(result);
				}
				if (requestReturn != 63 && requestReturn != -80298029) {
					result = null;
				}
			}
		} else {
			ObjectList columns = new ObjectList();
			try {
				// The finally block queues whatever items were produced even if executeStatements
				// throws. Partial result sets therefore stay reachable and are closed by the next
				// clearResults, while the exception still propagates.
				this.connection.executeStatements(columns, this, requestReturn, cni, runResult);
			} finally {
				if (columns.size() > 0) {
					Object returnItem = null;
					for (int i = 0; i < columns.size(); i++) {
						returnItem = columns.get(i);
						if (returnItem instanceof ResultSet) {
							synchronized (this.results) {
								this.results.add(returnItem);
							}
							if (result == null && (requestReturn == 63 || requestReturn == -80298029)) {
								result = returnItem;
							}
						} else if (returnItem instanceof java.lang.Number) {
							synchronized (this.results) {
								this.results.add(returnItem);
								if (runResult.rows != null) {
									this.results.add(runResult.toResultSet());
								}
							}
							if (result == null && (requestReturn == 65 || requestReturn == -80298029)) {
								result = returnItem;
							}
						}
					}
					// Reached only when no collected item was a result set or count; the last item
					// is returned as it is.
					if (result == null && requestReturn == -80298029) {
						result = returnItem;
					}
				}
			}
		}
		return result;
	}

	protected String getSqlText() throws SQLException {
		this.ensureOpen();
		return this.connection.getDefaultCatalog();
	}

	/**
	 * The statement's own flag is checked before the connection, so a closed statement reports
	 * code 270339 even when its connection is closed too.
	 */
	protected void ensureOpen() throws SQLException {
		if (this.closed) {
			throw ErrorFactory.newSqlException("This statement is already closed.", 270339);
		}
		this.connection.checkOpen();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return this.closed;
	}

	@Override
	public void close() throws SQLException {
		// closed is set before clearing, so a failing result-set close still leaves the statement
		// closed, and unregisterStatement runs either way. Repeat calls do nothing.
		if (!this.closed) {
			this.closed = true;
			try {
				this.clearResults();
			} finally {
				this.connection.unregisterStatement(this);
			}
		}
	}

	@Override
	public java.sql.ResultSet getResultSet() throws SQLException {
		synchronized (this.results) {
			if (this.results.size() > this.currentResult) {
				Object tmp = this.results.get(this.currentResult);
				if (tmp instanceof ResultSet) {
					return (ResultSet) tmp;
				}
			}
		}
		return null;
	}

	@Override
	public int getUpdateCount() throws SQLException {
		synchronized (this.results) {
			if (this.results.size() > this.currentResult) {
				Object tmp = this.results.get(this.currentResult);
				if (tmp instanceof Number) {
					return ((Number) tmp).intValue();
				}
			}
		}
		return -1;
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return this.getMoreResults(Statement.CLOSE_CURRENT_RESULT);
	}

	/**
	 * CLOSE_ALL_RESULTS closes the entries up to and including the current one and restarts at 0:
	 * [rs0, 7, rs2] at index 1 becomes [rs2] at index 0, and true is returned.
	 * CLOSE_CURRENT_RESULT removes the current entry, so the next entry slides into its place. Any
	 * other action, KEEP_CURRENT_RESULT included, only advances the index.
	 */
	@Override
	public boolean getMoreResults(int action) throws SQLException {
		if (action == Statement.CLOSE_ALL_RESULTS) {
			try {
				this.closeResults(this.currentResult + 1);
			} finally {
				this.currentResult = 0;
			}
		} else if (action == Statement.CLOSE_CURRENT_RESULT) {
			synchronized (this.results) {
				if (this.results.size() > this.currentResult) {
					Object tmp = this.results.remove(this.currentResult);
					if (tmp instanceof ResultSet) {
						((ResultSet) tmp).close();
					}
				}
			}
			// this one was already deleted from the results
		} else {
			++this.currentResult;
		}
		return this.getResultSet() != null;
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return this.maxFieldSize;
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		if (max < 0) {
			throw ErrorFactory.newSqlException("Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used " + max + ".", 139299);
		}
		this.maxFieldSize = max;
	}

	@Override
	public int getMaxRows() throws SQLException {
		if (this.maxRows <= Integer.MAX_VALUE) {
			return (int) this.maxRows;
		} else {
			return 0;
		}
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		if (max < 0) {
			throw ErrorFactory.newSqlException("Error: max>=0 in Statement.setMaxRows(int max), but you have used " + max + ".", 139299);
		}
		this.maxRows = max;
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		this.escapeProcessing = enable;
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return this.queryTimeout;
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		if (seconds < 0) {
			throw ErrorFactory.newSqlException(
					"Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used " + seconds + ".",
					139299);
		}
		this.queryTimeout = seconds;
	}

	@Override
	public void cancel() throws SQLException {
		this.clearResults();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return this.warnings;
	}

	protected void addWarning(final SQLWarning warning) {
		// The first warning heads the chain, and later warnings are appended through
		// setNextWarning.
		if (this.warnings == null) {
			this.warnings = warning;
		} else {
			this.warnings.setNextWarning(warning);
		}
	}

	@Override
	public void clearWarnings() throws SQLException {
		this.warnings = null;
	}

	@Override
	public void setCursorName(final String cursorName) throws SQLException {
		// A null name is stored as an empty string.
		if (cursorName == null)
			this.cursorName = "";
		else
			this.cursorName = cursorName;
	}

	/**
	 * @see java.sql.Statement#setFetchDirection(int)
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		// Each accepted direction is stored as FETCH_FORWARD, so getFetchDirection reports
		// FETCH_FORWARD whatever was set. Other values throw with code 217353.
		switch (direction) {
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
			this.fetchDirection = ResultSet.FETCH_FORWARD;
			break;
		default:
			throw ErrorFactory.newSqlException(
					"Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
					217353);
		}
	}

	/**
	 * @see java.sql.Statement#getFetchDirection()
	 */
	@Override
	public int getFetchDirection() throws SQLException {
		return this.fetchDirection;
	}

	/**
	 * @see java.sql.Statement#setFetchSize(int)
	 */
	@Override
	public void setFetchSize(int rows) throws SQLException {
		if (rows < 0) {
			throw ErrorFactory.newSqlException(
					"Error: rows>=0 in Statement.setFetchSize(int rows), but you have used " + rows + ".",
					139299);
		}
		this.fetchSize = rows;
	}

	/**
	 * @see java.sql.Statement#getFetchSize()
	 */
	@Override
	public int getFetchSize() throws SQLException {
		return this.fetchSize;
	}

	/**
	 * @see java.sql.Statement#getResultSetConcurrency()
	 */
	@Override
	public int getResultSetConcurrency() throws SQLException {
		return this.concurrency;
	}

	/**
	 * @see java.sql.Statement#getResultSetType()
	 */
	@Override
	public int getResultSetType() throws SQLException {
		return this.resultSetType;
	}

	/**
	 * Set only by close and never cleared; ensureOpen checks it.
	 */
	private boolean closed = false;

	static final int CLOSE_CURRENT_RESULT = 1;

	static final int KEEP_CURRENT_RESULT = 2;

	static final int CLOSE_ALL_RESULTS = 3;

	/** Whether escape processing is enabled. */
	private boolean escapeProcessing = false;
	/** Warning for this statement, null if no warnings have occurred. */
	private SQLWarning warnings = null;
	/** Cursor name. */
	String cursorName;
	/**
	 * Index of the current result.
	 */
	private int currentResult = 0;

	/**
	 * @see java.sql.Statement#addBatch(String)
	 */
	@Override
	public void addBatch(String sql) throws SQLException {
		// null SQL is ignored without an error.
		if (sql != null) {
			this.batchStatements.add(sql);
		}
	}

	/**
	 * @see java.sql.Statement#clearBatch()
	 */
	@Override
	public void clearBatch() throws SQLException {
		// Also called by executeBatch on every exit, success or failure.
		this.batchStatements.clear();
	}

	/**
	 * @see java.sql.Statement#getConnection()
	 */
	@Override
	public Connection getConnection() throws SQLException {
		return this.connection;
	}

	@Override
	protected void finalize() throws SQLException {
		// Pooling is turned off before close. If close throws, the references below are not
		// dropped.
		this.poolable = false;
		this.close();
		this.connection = null;
		this.results = null;
		this.batchStatements = null;
		this.warnings = null;
	}

	static final int RETURN_GENERATED_KEYS = 1;

	static final int SUCCESS_NO_INFO = -2;

	/**
	 * Value of <code>Statement.executeBatch</code>'s return.
	 */
	static final int EXECUTE_FAILED = -3;

	static final int NO_GENERATED_KEYS = 2;

	/** @see java.sql.Statement#getGeneratedKeys() */
	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		// Advances with getMoreResults, which closes and removes the current entry, and returns
		// the result set that is then current. Otherwise it returns an empty one-column
		// GENERATED_KEY result set bound to this statement. Either way, calling it consumes the
		// current result.
		ResultSet result = null;
		if (this.getMoreResults()) {
			result = this.getResultSet();
		}

		if (result == null) {
			ColumnInfo[] columns = new ColumnInfo[] { new ColumnInfo(null, 0, "GENERATED_KEY", 4, 0, 11, 0, 0, null) };
			ObjectList rows = new ObjectList(1);
			result = new ResultSetImpl(columns, rows, null);
			((ResultSetImpl) result).setStatement(this);
		}
		return result;
	}

	/** @see java.sql.Statement#executeUpdate(String,int) */
	@Override
	public int executeUpdate(final String sql, final int autoGeneratedKeys) throws SQLException {
		this.ensureOpen();
		// Only RETURN_GENERATED_KEYS asks for keys; any other value passes no configuration.
		return this.executeUpdateInternal(sql, autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE : null);
	}

	/** @see java.sql.Statement#executeUpdate(String,int[]) */
	@Override
	public int executeUpdate(String sql, int columns[]) throws SQLException {
		this.ensureOpen();
		// The column indexes pass through unchanged as the key configuration, as the names do in
		// the String[] overload.
		Object configuration = columns;
		return this.executeUpdateInternal(sql, configuration);
	}

	/** @see java.sql.Statement#executeUpdate(String,String[]) */
	@Override
	public int executeUpdate(String sql, String columns[]) throws SQLException {
		this.ensureOpen();
		Object configuration = columns;
		return this.executeUpdateInternal(sql, configuration);
	}

	/** @see java.sql.Statement#execute(String,int) */
	@Override
	public boolean execute(final String sql, final int autoGeneratedKeys) throws SQLException {
		this.ensureOpen();
		return this.executeStatement(-80298029, sql, autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE : null) instanceof ResultSet;
	}

	/** @see java.sql.Statement#execute(String,int[]) */
	@Override
	public boolean execute(final String sql, final int columns[]) throws SQLException {
		this.ensureOpen();
		Object configuration = columns;
		return this.executeStatement(-80298029, sql, configuration) instanceof ResultSet;
	}

	/** @see java.sql.Statement#execute(String,String[]) */
	@Override
	public boolean execute(final String sql, final String columns[]) throws SQLException {
		this.ensureOpen();
		Object configuration = columns;
		return this.executeStatement(-80298029, sql, configuration) instanceof ResultSet;
	}

	/**
	 * @see java.sql.Statement#getResultSetHoldability()
	 */
	@Override
	public int getResultSetHoldability() throws SQLException {
		return this.holdability;
	}

	// ////////////////////java.sql.Wrapper implementation//////////////////////

	/**
	 * @see java.sql.Wrapper#unwrap(java.lang.Class)
	 */
	@Override
	public Object unwrap(Class iface) throws SQLException {
		// Class.cast fails when this statement is not an instance of iface, and that failure is
		// reported as a SQLException with code 217353.
		try {
			return iface.cast(this);
		} catch (ClassCastException cce) {
			throw ErrorFactory.newSqlException("Unable to unwrap to " + iface.toString(), 217353);
		}
	}

	/**
	 * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
	 */
	@Override
	public boolean isWrapperFor(Class iface) throws SQLException {
		// A null interface yields false rather than an exception.
		return iface != null && iface.isInstance(this);
	}

	private boolean poolable = false;

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		// The flag is passed to executeAsync after each single execution.
		this.ensureOpen();
		this.poolable = poolable;
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return this.poolable;
	}

	private boolean closeOnCompletion = false;

	@Override
	public void closeOnCompletion() throws SQLException {
		this.ensureOpen();
		this.closeOnCompletion = true;
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		this.ensureOpen();
		return this.closeOnCompletion;
	}
}
