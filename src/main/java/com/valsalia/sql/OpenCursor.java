/*
 * Base for an open table cursor that belongs to a transaction and forwards its reads, sizes and
 * index lookups to one BaseStatement session. The session is shared through a reference count.
 * releaseSession closes it only when the count falls to zero, then notifies the owning connection.
 * Every forwarding call goes through getSession, which throws once the session is gone. Subclasses
 * react to openings, closings and session call-count changes through onReset. findOrCreateIndex
 * builds temporary indexes on demand and caches them both by spec and by expression text.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.Resource;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.CacheMap;
import com.valsalia.global.Clock;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.ChildTransaction;
import com.valsalia.msg.QualifiedName;

import java.sql.SQLException;

public abstract class OpenCursor extends QualifiedName implements ChildTransaction {
	private final static transient Object LOCK = new Object();

	/**
	 * Seeded from the monotonic clock and masked to a non-negative value, so ids differ across
	 * runs.
	 */
	private static transient int idCounter = (int) Clock.monotonicMillis() & 0x7fffffff;

	/**
	 * Ids never go below 1: at Integer.MAX_VALUE the counter resets to 0, and the increment then
	 * returns 1.
	 */
	private static int nextId() {
		synchronized (LOCK) {
			if (idCounter == Integer.MAX_VALUE)
				idCounter = 0;
			return ++idCounter;
		}
	}

	private int id;
	/**
	 * Copied from the owner's isolationMode when there is an owner, else 0. The Object[] form of
	 * equals compares against it.
	 */
	private int handle;

	protected StorageConfig config;

	/**
	 * Defaults to the config's charset name and is passed on as the encoding for cursor and index
	 * opens.
	 */
	protected String charsetName = null;
	protected Transaction owner;
	private int flag;
	private BaseStatement session;
	/**
	 * Guards session and refCount. Reading and clearing the session happen under it, while closing
	 * happens outside it.
	 */
	private Object sessionLock = new Object();
	private int refCount = 0;
	protected ParameterDispatcher indexes;
	protected CacheMap indexCache;
	private int version = 0;
	private int limit;
	protected Object lockOwner;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public com.valsalia.msg.Transaction getConnection() {
		return owner == null ? null : owner.connection;
	}

	@Override
	public com.valsalia.msg.ServerConnection getServer() {
		return owner == null ? null : owner.connection.getServer();
	}

	/**
	 * Zeroing the count first makes releaseSession's decrement reach -1, so the session is
	 * released whatever references remain.
	 */
	@Override
	public void cleanup() throws SQLException {
		refCount = 0;
		releaseSession(-1);
	}

	@Override
	public boolean isFinished() {
		synchronized (sessionLock) {
			return session == null || session.isIdle();
		}
	}

	@Override
	public String getStatement() {
		try {
			return session.describeState();
		} catch (NullPointerException e) {
			return "CLOSED";
		}
	}

	public int getType() {
		return handle;
	}

	protected OpenCursor(Transaction owner, String dottedName, QualifiedName info, int flag, StorageConfig config) {
		super(null);
		// Name details are copied from info, and the dotted name then overrides the name.
		copyFrom(info);
		setName(dottedName);
		this.id = nextId();
		this.handle = owner == null ? 0 : owner.isolationMode;
		this.setFlag(flag);
		this.config = config;
		charsetName = config.charsetName;
		this.owner = owner;
	}

	public void setCharsetName(String value) {
		charsetName = value;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public Transaction getTransaction() {
		return owner;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Every forwarding method below goes through here and fails with error 393216 once the session
	 * has been released.
	 */
	public BaseStatement getSession() throws SQLException {
		synchronized (sessionLock) {
			if (session != null) {
				return session;
			}
		}
		throw DriverRegistry.newSqlException("Failed to access table " + getTableName() + " for it has been closed.",
				393216);
	}

	public void setSession(BaseStatement session) {
		this.session = session;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof OpenCursor) {
			// Two cursors are equal when they share the same session object, including when both
			// sessions are null.
			return session == ((OpenCursor) obj).session;
		} else if (obj instanceof Object[]) {
			Object[] arg = (Object[]) obj;
			// The array form must be {Integer handle, QualifiedName, AbstractFile}. It matches on
			// handle, on the table name ignoring case, and on the session's file.
			if (session != null && arg.length == 3 && arg[0] instanceof Integer && (arg[1] instanceof QualifiedName)
					&& (arg[2] instanceof AbstractFile)) {
				try {
					return handle == ((Integer) arg[0]).intValue() && getTableName().equalsIgnoreCase(((QualifiedName) arg[1]).getTableName())
							&& session.getSession().equals(arg[2]);
				} catch (NullPointerException ex) {
					return false;
				}
			}
		}
		return false;
	}

	protected int executeStatement(int opcode, String types, Object[] temp) throws SQLException {
		return getSession().executeStatement(opcode, types, temp);
	}

	protected RowSource openCursor(AbstractRowBuffer rootPage, FilterCondition queryId, int matchMode) throws SQLException {
		return getSession().openCursor(this, rootPage, queryId, matchMode, config, charsetName);
	}

	protected KeyEntry resolveChain(AbstractRowBuffer rootPage, Object[] bindingId, int[] queryId, int matchMode)
			throws SQLException {
		return getSession().resolveChain(this, rootPage, bindingId, queryId, matchMode, config, charsetName);
	}

	public int getSize(boolean forUpload) throws SQLException {
		int size = getSession().getSize(forUpload, config.lockWait);
		return limit > 0 && size > limit ? limit : size;
	}

	/** Caps the rows the cursor reads (the trial row cap, CursorUtil.limitRows); 0 reads all. */
	protected void setLimit(int limit) {
		this.limit = limit;
	}

	/** The owner of the row locks this cursor takes (a SELECT ... FOR UPDATE result set). */
	protected void assignOwner(Object lockOwner) {
		this.lockOwner = lockOwner;
	}

	protected boolean isWithinLimit(int pageSize) throws SQLException {
		return getSession().isWithinLimit(pageSize, config);
	}

	/** True for a row number from 1 to the table's row count. */
	protected boolean isRowInRange(int row) throws SQLException {
		return row >= 1 && row <= getSize(false);
	}

	protected int getRowCount() throws SQLException {
		return getSession().getRowCount();
	}

	protected int getRefCount() {
		synchronized (sessionLock) {
			return refCount;
		}
	}

	protected void incrementRefCount() {
		synchronized (sessionLock) {
			++refCount;
		}
	}

	protected void notifySession(Object reason) {
		if (session != null)
			session.releaseObject(reason);
	}

	@Override
	protected void finalize() throws SQLException {
		cleanup();
		owner = null;
	}

	// Releases the session once the last reference is gone.
	protected void releaseSession(int flag) throws SQLException {
		BaseStatement s2 = null;
		synchronized (sessionLock) {
			--refCount;
			if (refCount > 0)
				return;
			if (session == null)
				return;
			// The session is cleared under the lock so that only one caller closes it. The close
			// itself runs after the lock is released.
			s2 = session;
			session = null;
		}
		if (s2 != null) {
			try {
				s2.closeSession(this);
				s2.release(getFlag(), flag);
			} finally {
				// The owner's connection is notified with code 301 even when closing the session
				// throws.
				if (owner != null) {
					owner.connection.doTransaction(301, this);
				}
			}
		}
	}

	protected void sessionOp(int type) throws SQLException {
		getSession().prepare(type);
	}

	public void onOpen() {
		onReset();
	}

	public void onClose() {
		onReset();
	}

	protected int findIndex(AbstractRecordSet names, DottedName indexName) throws SQLException {
		return getSession().findIndex(names, indexName);
	}

	protected Column openIndex(AbstractRecordSet names, int pageSize) throws SQLException {
		return getSession().openIndex(names, pageSize, charsetName);
	}

	protected abstract Resource acquireLock(Object reason, byte[] keyWrapper) throws SQLException;

	protected abstract boolean matchesBytes(Object source, byte[] keyWrapper) throws SQLException;

	protected abstract void onReset();

	protected abstract void bindBuffer(AbstractRowBuffer buffer);

	protected int defaultSize() {
		return 2000;
	}

	// Looks an index up by its definition or its expression text, building it on a miss.
	public synchronized IndexListener findOrCreateIndex(IndexSpec spec) throws SQLException {
		// The dispatcher and cache are created lazily. The method's lock on this stops two threads
		// from each creating their own.
		if (indexes == null) {
			indexes = new ParameterDispatcher(this, 0);
			indexCache = new CacheMap();
		}
		IndexListener index = (IndexListener) indexCache.get(spec);
		if (index == null) {
			StringBuffer fs = new StringBuffer();
			SqlOps.appendValue(fs, spec.expression);
			if (spec.condition != null) {
				fs.append(" AND ");
				SqlOps.appendValue(fs, spec.condition);
			}
			// The text key is the index expression, followed by " AND " and the filter expression
			// when there is one.
			String fs2 = fs.toString();
			index = (IndexListener) indexCache.get(fs2);
			if (index != null) {
				indexCache.put(spec, index);
			} else {
				String s = SqlOps.toSqlString(spec.expression);
				Object expr = SelectParser.parseSelectItem(1, s, config.cachePages,
						config.charsetName);
				// Without a filter, a plain event is built. With a filter, a DataStatement is
				// built whose header holds the filter text and its parsed condition.
				if (spec.condition == null) {
					index = ParameterDispatcher.createEvent(4, expr, config);
				} else {
					DataStatement lr = ParameterDispatcher.createListener(4, s, expr, config);
					if (spec.condition != null) {
						lr.spec.conditionExpr = SqlOps.toSqlString(spec.condition);
						lr.spec.condition = SelectParser.parseSelectItem(1, lr.spec.conditionExpr,
								config.cachePages, config.charsetName);
					}
					index = lr;
				}
				// The new index's key columns and sort orders are resolved against the dispatcher
				// before it is registered as a listener.
				CursorUtil.resolveIndexColumns(indexes.delegate, this, "temporary index",
						indexes, index, index.getKeyColumns(), index.getSortOrders());
				synchronized (indexes) {
					indexes.listeners.add(index);
				}
				// Stored under both keys so that later lookups by either the spec or the text hit.
				indexCache.put(spec, index);
				indexCache.put(fs2, index);
			}
		}
		return index;
	}

	protected void incrementVersion() {
		++version;
	}

	protected void setVersion(int newVersion) {
		version = newVersion;
	}

	/**
	 * Calls onReset and resyncs whenever the session's call count has moved away from the stored
	 * version. With no session, the method does nothing.
	 */
	protected void refreshVersion() {
		try {
			if (session.getVersion() != version) {
				onReset();
				version = session.getVersion();
			}
		} catch (NullPointerException ex) {
		}
	}

}
