/*
 * Keeps record locks for a cached table and answers filter conditions with row sources, using
 * subclasses for storage access. Locks live in an int-keyed map whose key 0 stands for the table
 * header. lockBlock adds locks, and releaseBlock, tryReleaseRecord, releaseObject and
 * closeResource remove them. Rows are read through fetchInto into buffers that come from
 * acquireBuffer and go back through releaseBuffer. openCursor caches each result under its SQL
 * text. flushCache moves the other filtered results onto a FetchBuffer, which then receives
 * changed rows through notifyObservers.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.Resource;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CacheMap;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ResultSetImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class AbstractCachedTable extends BaseStatement {
	
	protected abstract boolean updateRow(CachedTableCursor table, int offset, Object newLen, Object[] newRow, Object[] oldRow, int[] headerCols, boolean append, StorageConfig controller, String charsetName) throws SQLException;
	protected abstract boolean setRowDeleted(CachedTableCursor table, int offset, boolean append, StorageConfig controller, String charsetName) throws SQLException;
	protected abstract boolean isDeletedAt(ByteColumnBuffer table, int offset) throws SQLException;
	protected abstract boolean isDeleted(byte[] bytes, int offset, int length) throws SQLException;

	@Override
	public AbstractFile getSession() {
		return lockManager;
	}
	
	protected AbstractFile lockManager = null;
	/**
	 * Values are Resource locks, and getHandle() on each names the connection or transaction that
	 * owns it.
	 */
	private IntHashtable blockCache = new IntHashtable(100); // locked records
	protected byte[] buffer = null; // table header buffer
	private LinkedObjectList listeners = new LinkedObjectList();
	private ObjectList observers = new ObjectList();
	/**
	 * Zero means not computed yet; computeBlockCount fills it in on first use.
	 */
	int cachedBlockCount = 0;
	private CacheMap rowCache = new CacheMap(); // used by CursorBuffer
	private CacheMap headerCache = new CacheMap(); // used by IntArrayTable
	
	/**
	 * Clears the buffer, then asks readBlock for up to pos rows starting at record offset, storing
	 * the number read in flags; returns true if at least one row came back.
	 */
	protected boolean fetchInto(Transaction trans, int offset, ByteColumnBuffer table, int pos, int expires) throws SQLException {
		try{
			table.currentRow = 0;
			table.flags = 0;
			table.invalidateRows(0, pos);
			table.flags = readBlock(trans, offset, pos, table, expires);        
			if (table.flags > 0) {
				if (table instanceof CursorBuffer) {
					((CursorBuffer)table).position = offset;
				} else {
					// Each buffered row gets its own record number: offset 10 with 3 rows read
					// gives 10, 11, 12.
					int[] keys = ((IntArrayTable)table).recordNumbers;
					for (int n = 0; n < table.flags; n++) {
						keys[n] = offset + n;
					}
				}
			} else {
				// Nothing was read, so the position is set one past getSize, which marks the end
				// of the table.
				if (table instanceof CursorBuffer) {
					((CursorBuffer)table).position = this.getSize(false, expires) + 1;
				} else {
					((IntArrayTable) table).recordNumbers[0] = this.getSize(false, expires) + 1;
				}
			}
			return table.flags > 0;
		} catch (NullPointerException ne) {
			throw DriverRegistry.newSqlException("Maybe you are trying to access a closed table " + getTableName(), 393216);
		}
	}
	
	protected abstract int getRecordSize();
	/** Starts adding a batch of rows (CachedTableCursor.loadRows). */
	protected abstract void beginBatch() throws SQLException;
	protected abstract Object decodeValue(byte[] srcBuffer, int offset, int len, ColumnMeta ca, int level, String charset) throws SQLException;
	protected abstract int readBlock(Transaction trans, int offset, int pos, ByteColumnBuffer table, int expires) throws SQLException;
	
	protected AbstractCachedTable(String name, AbstractFile session, int mode, int accessMode, int exclusive, int expires, int autoFormat) throws SQLException {
		super(name, session.getName(), mode, accessMode, exclusive, expires, autoFormat);
		lockManager = session;
	}
	
	/**
	 * Returns null when the caller already holds this record's lock or the header lock. Otherwise
	 * it waits while someone else holds the header, then opens the lock through the subclass and
	 * stores it. Any SQLException, including the timeout below, is rethrown as a lock conflict.
	 */
	protected Resource lockBlock(Object connection, int offset, boolean forRead, int timeout) throws SQLException {
		try{
			Resource lock = (Resource)blockCache.get(offset);
			if (lock == null) { // Wait until header unlocked
				int wait = 0;
				while ((lock = (Resource)blockCache.get(0)) != null) {
					if (lock.getHandle() == connection) { // Already locked by the same transaction
						return null;
					} else {
						// Waiting is counted in 5 ms steps: with timeout 20 the checks see 0, 5,
						// 10, 15, 20, 25, so the error comes after five sleeps.
						if (wait > timeout ) {
							throw DriverRegistry.newSqlException("Table " + getTableName() + " has been locked by another process", 721152);
						} else {
							wait += 5;
						}
						try{
							Thread.sleep(5);
						} catch (InterruptedException ei) {};
					}
				}
			} else if (lock.getHandle() == connection) {
				return null;
			}
			// Also reached when another owner holds this record; put then replaces that entry with
			// the new lock.
			lock = openLockedBlock(connection, offset, forRead, timeout);
			blockCache.put(offset, lock);
			return lock;
		} catch (SQLException es) {
			// Offset 0 is reported as the table header and any other offset as a record.
			throw DriverRegistry.newSqlException((offset == 0 ? "Table header " : "Record of " + offset) + " in " + getTableName() + " has been locked by another process", 721152);
		}
	}
	
	protected abstract Resource openLockedBlock(Object connection, int offset, boolean forRead, int timeout) throws SQLException;
	
	/**
	 * A null lock is ignored. The map entry is removed only if it is this lock, and the whole
	 * check runs under the map's monitor.
	 */
	protected void releaseBlock(int offset, Resource lock) throws SQLException {
		if (lock != null) {
			synchronized (blockCache) {
				Object oldLock = blockCache.remove(offset);
				if (oldLock != lock && oldLock != null) { // keep a lock that belongs to someone else
					blockCache.put(offset, oldLock);
				}
			}
			Resource.releaseOne(lock);
		}
	}
	
	/**
	 * A record also counts as locked while the header (key 0) is locked.
	 */
	protected boolean isBlockLocked(int offset) throws SQLException {
		return (blockCache.get(offset) != null || blockCache.get(0) != null);
	}
	
	/**
	 * Returns false at once if t owns the record lock, or if no record lock exists and t owns the
	 * header lock. Otherwise it polls every 5 ms and returns true if the record or header is still
	 * locked when timeout runs out; timeout 10 gives two sleeps.
	 */
	protected boolean waitForBlock(Transaction t, int offset, int timeout) throws SQLException {
		Resource lock = (Resource)blockCache.get(offset);
		if (lock == null) {
			lock = (Resource)blockCache.get(0);
			if (lock != null && lock.getHandle() == t) {
				return false;
			}
		} else if (lock.getHandle() == t) {
			return false;
		}
		
		while (isBlockLocked(offset)) {
			if (timeout <= 0) {
				return true;
			} else {
				timeout -= 5;
			}
			try{
				Thread.sleep(5);
			} catch (InterruptedException e) {};
		}
		return false;
	}
	
	@Override
	protected boolean matchesBytes(Object lockhandle, byte[] keybyte) {
		// The key bytes are read as an unsigned int record offset.
		return tryReleaseRecord(lockhandle, ByteUtil.readUnsignedArray(keybyte)) ;
	}
	
	/**
	 * Removes and releases the record lock only if connection owns it. Returns false only when the
	 * release throws, and true when there was nothing to release.
	 */
	protected boolean tryReleaseRecord(Object connection, int offset) {
		Resource lock;
		synchronized (blockCache) {
			lock = (Resource)blockCache.remove(offset);
			if (lock != null && lock.getHandle() != connection) { // not ours: put it back
				blockCache.put(offset, lock);
				lock = null;
			}
		} 
		if (lock != null) {
			try {
				Resource.releaseOne(lock);
			} catch (SQLException es) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected void closeSession(OpenCursor session) {
		// Only FilteredResult sessions are registered as listeners, so only they need removing.
		if (session instanceof FilteredResult) {
			removeListener((FilteredResult)session);
		}
	}
	
	@Override
	protected void releaseObject(Object connection) {
		if (blockCache.getCount() > 0) {
			int[] offsets = blockCache.keys();
			Resource lock = null;
			for (int i = 0; i < offsets.length; i++) {
				lock = (Resource)blockCache.get(offsets[i]);
                if (lock != null && lock.getHandle() == connection) {
                    try {
						releaseBlock(offsets[i], lock);
					} catch (SQLException es) {}
                }
			}
		}
	}
	
	@Override
	public boolean isIdle() {
		// A table holding any record or header lock is never idle.
		return super.isIdle() && blockCache.getCount() == 0;
	}
	
	@Override
	public void closeResource() throws SQLException {
		super.closeResource();
		if (blockCache.getCount() > 0) {
			Object[] caches;
			synchronized (blockCache) {
				caches = blockCache.values();
				blockCache.clear();
			}
			for (int i = 0; i < caches.length; i++) {
				try{
					Resource.releaseOne((Resource) caches[i]);
				} catch (SQLException es) {}
			}
		}
		listeners.clear();
		observers.clear();
	}
	
	@Override
	public void loadRows(Vector list) throws SQLException {
		if (!isClosed() && blockCache.getCount() > 0) {
			int[] locks;
			Object[] keys;
			synchronized (blockCache) {
				locks = blockCache.keys();
				keys = blockCache.values();
			}
			for (int i = 0; i < locks.length; i++) {
				list.addElement(new LockedRow((Resource)keys[i], this, ByteUtil.intToBytes(locks[i]), locks[i]));
			}
		}
	}
	
	@Override
	protected ResultSet buildResultSet(Vector v, String charset) throws SQLException {
		ColumnInfo[] ca = new ColumnInfo[getRowCount() + 3];
		ca[0] = new ColumnInfo(null, 0, "RECORD NUMBER", Types.INTEGER, 1, 8, 0, 0, charset);
		for (int i = 0; i < getRowCount(); i++) {
			ca[i + 1] = Column.of(getBlock(i), charset);
		}
		ca[getRowCount() + 1] = new ColumnInfo(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0, 0, charset);
		ca[getRowCount() + 2] = new ColumnInfo(null, 0, "LOCK", Types.JAVA_OBJECT, 1, 40, 0, 0, charset);
		
		ObjectList dataRows = new ObjectList(v.size());
		if (v.size() > 0) {
			CursorBuffer table = new CursorBuffer(1, getRowCount(), getRecordSize());
			for (int rowid = 0; rowid < v.size(); rowid++) {
				LockedRow ref = (LockedRow)v.elementAt(rowid);
				Object[] data = new Object[ca.length];
				data[0] = TypeConverter.boxInt(ref.recordNumber);
				// Each locked record is read into a one-row buffer; if nothing is read, its field
				// values stay null.
				if (readBlock(null, ref.recordNumber, 1, table, 0) > 0) {
					for (int j = 0; j < getRowCount(); j++) {
						data[j + 1] = decodeValue(table.data, table.currentRow * table.rowWidth, table.lengths[table.currentRow], ca[j + 1], 96, charset);
					}
				} 
				data[getRowCount() + 1] = ref.getStatus();
				data[getRowCount() + 2] = ref;
				dataRows.add(data);
			}
		}
		return new ResultSetImpl(ca, dataRows, charset);
		
	}
	
	/**
	 * The three index hooks throw by default, so openCursor fails on an indexed column unless they
	 * are overridden.
	 */
	protected IndexedValues planIndexQuery(int columnIndex, FilterCondition condition, String charset) throws SQLException {
		throw DriverRegistry.newSqlException("Inner error on query optimization with index expression", 393216);
	}
	
	protected boolean canUseIndex(int columnIndex, IndexedValues indexObj, int filterLevel, String charset) throws SQLException {
		throw DriverRegistry.newSqlException("Inner error on query optimization with index expression", 393216);
		
	}
	
	protected RowSource indexScan(int columnIndex, FilterCondition op, IndexedValues indexObj, String sql, StorageConfig controller, String charset) throws SQLException {
		throw DriverRegistry.newSqlException("Inner error on query optimization with index expression", 393216);
		
	}
	
	@Override
	protected RowSource openCursor(OpenCursor session, AbstractRowBuffer table, FilterCondition op, int filterLevel, StorageConfig controller, String charset) throws SQLException {
		ensureOpen();
		int columnIndex = objectTable.indexOf(op.name);
		Object value;
		switch (op.kind) {
			case 1:
			case 2:
				if (op.right instanceof IndexedValues) {
					value = (IndexedValues)op.right;
					break;
				}
				value = planIndexQuery(columnIndex, op, charset);
				break;
			default:
				value = FilterCondition.adjustDecimalOperand(op, BinaryOperation.computeOp(op.opcode, op.right, 96, charset), 96, charset);
				break;
		}
			// The SQL text is also the key for getCached and cacheResult.
			String sql = FilterCondition.buildSql(op, value);
			RowSource set = null;
			if (!op.negated) {
				set = getCached(sql, op.negated);
				if (set != null) {
					return set;
				}
			}
			boolean releasable = false;
			try{
				if (columnIndex == -2 || columnIndex == -1) { // pseudo columns are not indexed
					releasable = true;
					set = createValueEntry(session, columnIndex, op, value, sql, controller);
					return set;
				} else if (columnIndex < 0) {
					throw DriverRegistry.newSqlException("Inner error on query with index expression", 393216);
				}
				
				if (value instanceof IndexedValues) {
					IndexedValues indexObj = (IndexedValues)value;
					if (canUseIndex(columnIndex, indexObj, filterLevel, charset)) {
						set = indexScan(columnIndex, op, indexObj, sql, controller, charset);
					} else {
						set = ListRowSource.empty(sql);
					}
				} else {        
					// A null key array means no row can match, so an empty source is returned.
					byte[][] keys = serializeValues(columnIndex, 0, op.opcode, value, filterLevel, charset);
					if (keys == null) {
						set = ListRowSource.empty(sql);
						return set;
					}
					
					set = newCursor(columnIndex, op, keys, sql, controller, charset);
				}
				// Each candidate is loaded into table and kept only if the row is not deleted and
				// the condition holds.
				if (op.descending) {
					// re-check every candidate row against the condition
					FlagSet set1 = new FlagSet(1000);
					ByteColumnBuffer table1 = (ByteColumnBuffer)table;
					set.reset();
					while (set.hasNext()) {
						if ((fetchInto(null, set.currentInt(), table1, 1, controller.lockTimeout)) && 
								!this.isDeletedAt(table1, 0) &&
								SqlOps.asBoolean(op, filterLevel, charset)) {
									set1.add(set.currentInt());
								}
					}
					set = new ListRowSource(sql, set1, set.type);
				}
				return set;
			} finally {
				if (set != null) {
					set.cached = releasable;
				}
				if (!op.negated) {
					this.cacheResult(sql, set);
				}
			}
	}
	
	@Override
	protected Object fetchValue(AbstractRowBuffer table, RowSource set, BinaryOperation aggregate, int filterLevel, StorageConfig controller, String charset) throws SQLException {
		ByteColumnBuffer data = (ByteColumnBuffer)table;
		FlagSet fs = new FlagSet(set.size());
		set.reset();
		while (set.hasNext()) {
			if ((fetchInto(null, set.currentInt(), data, 1, controller.lockTimeout)) && 
					!this.isDeletedAt(data, 0) &&
					SqlOps.asBoolean(aggregate, filterLevel, charset)) {
						fs.add(set.currentInt());
					}
		}
		return fs;
	}
	
	protected RowSource newCursor(int columnIndex, FilterCondition op, Object[] values, String sql, StorageConfig controller, String charset) throws SQLException {
		return new ListRowSource(sql, cursor.search((IndexListener)objectTable.getValue(columnIndex), op,
				values, controller, charset), 78);
				
	}
	
	protected void copyHeader(byte[] headerData) {
		// headerData must be at least as long as buffer.
		System.arraycopy(buffer, 0, headerData, 0, buffer.length);
	}
	
	abstract protected int writeRows(CachedTableCursor term, int[] excludes, Object[] rows, QueryResult td, StorageConfig controller, String charset) throws SQLException;
	abstract public void flushDatabase(RowBlock rb) throws SQLException;
    abstract public void applyChanges(RowBlock rb, boolean forUpdate) throws SQLException;
	
	@Override
	protected void flushCache(OpenCursor session) throws SQLException {
		super.flushCache(session);
		if (listeners.size() != 0) {
			if (listeners.size() > 1 || listeners.size() == 1 && listeners.get(0) != session) {
				FetchBuffer co = new FetchBuffer(this);
				if (listeners.size() > 0) {
					addObserver(co);
					
					synchronized (listeners) {
						// Counts down from the starting size, so re-adding session at the tail
						// does not make the loop revisit it.
						for (int n = listeners.size() - 1; n >= 0; n--) {
							FilteredResult ls = (FilteredResult)listeners.removeAt(n);
							if (ls == session) {
								listeners.addLast(ls);
							} else {
								ls.setFilter(co);
								co.removeSend(ls);
							}
						}
					}
				}
			}
		}
	}
	
	protected void addListener(FilteredResult co) {
		synchronized (listeners) {
			listeners.addLast(co);
		}
	}
	
	protected void removeListener(FilteredResult co) {
		synchronized (listeners) {
			listeners.remove(co);
		}
	}
	
	
	private void addObserver(FetchBuffer co) {
		synchronized (observers) {
			observers.add(co);
		}
	}
	protected void removeObserver(Object co) {
		synchronized (observers) {
			observers.removeElement(co);
		}
	}
	
	/**
	 * The record bytes are copied once, and that one ChangeEvent is shared by all observers.
	 */
	protected void notifyObservers(int rowIndex, byte[] buf, int recordLen) {
		if (observers.size() > 0) {
			ChangeEvent oe = new ChangeEvent(rowIndex, ArrayUtil.copyRange(buf, 0, recordLen, recordLen), null);
			synchronized (observers) {
				for (int i = 0; i < observers.size(); i++) {
					((FetchBuffer)observers.get(i)).addRow(oe);
				}
			}
		}
	}
	
	/**
	 * Built lazily with a double check under headerCache's monitor.
	 */
	private int computeBlockCount() {
		if (cachedBlockCount == 0) {
			synchronized (headerCache) {
				if (cachedBlockCount == 0) {
					cachedBlockCount = 8;
					// It starts at 8 and grows while one more record still fits below 512 bytes.
					// Then, when the record size is more than 8 past a multiple of 512, it grows
					// (up to 50) until the total leaves at least 384 bytes in the last 512. Size
					// 100 gives 8, then 9 (900 % 512 = 388); size 40 gives 12.
					while ((cachedBlockCount + 1) * getRecordSize() < 512) {
						cachedBlockCount++;
					}
					while (getRecordSize() % 512 > 8 && cachedBlockCount * getRecordSize() % 512 < 384 && cachedBlockCount < 50) {
						cachedBlockCount++;
					}
				}
			}
		}
		return cachedBlockCount;		
	}
	
	/**
	 * Pooled buffers are keyed by row count, column count and record width, each packed into one
	 * char, so the buffer is reused only when all three match. A buffer taken from the pool is
	 * removed from it here.
	 */
	public ByteColumnBuffer acquireBuffer(OpenCursor session, int expectedRows) throws SQLException {
		// A non-positive request falls back to the computed block count.
		if (expectedRows <= 0) {
			expectedRows = computeBlockCount();
		}
		StringBuffer sb = new StringBuffer(3);
		// Each char keeps only the low 16 bits of its value, so larger values can share a key.
		sb.append((char) expectedRows);
		sb.append((char) getRowCount());
		sb.append((char) getRecordSize());
		String key = sb.toString();
		
		ByteColumnBuffer table;
		// TempRowStore sessions get IntArrayTable buffers from headerCache; all other sessions get
		// CursorBuffer buffers from rowCache.
		if (session instanceof TempRowStore) {
			synchronized (headerCache) {
				table = (ByteColumnBuffer)headerCache.remove(key);
				if (table == null) {
					table = new IntArrayTable(expectedRows, getRowCount(), getRecordSize());
				}
			}
		} else {
			synchronized (rowCache) {
				table = (ByteColumnBuffer)rowCache.remove(key);
				if (table == null) {
					table = new CursorBuffer(expectedRows, getRowCount(), getRecordSize());
				}
			}
		}
		
		return table;
	}
	
	/**
	 * The key is built from the buffer's own row count, column count and row width, so it matches
	 * acquireBuffer's key when these equal expectedRows, getRowCount() and getRecordSize(). The
	 * buffer's class picks the pool. When a pool holds more than 50, one entry is evicted first,
	 * and a buffer under the same key replaces the older one.
	 */
	protected void releaseBuffer(AbstractRowBuffer table) {
		if (table != null) {
			table.reset();
			StringBuffer sb = new StringBuffer(3);
			sb.append((char) table.rowCount);
			sb.append((char) table.columnCount);
			sb.append((char) ((ByteColumnBuffer)table).rowWidth);
			String key = sb.toString();
			
			if (table instanceof IntArrayTable) {
				synchronized (headerCache) {
					if (headerCache.size() > 50) {
						headerCache.evict();
					}
					headerCache.put(key, table);
				}
			} else {
				synchronized (rowCache) {
					if (rowCache.size() > 50) {
						rowCache.evict();
					}
					rowCache.put(key, table);
				}
			}
		}
	}

}
