package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.concurrent.Resource;
import com.valsalia.concurrent.StorageConfig;

/**
 * A table whose rows are held as objects (Object[] a row) rather than as bytes of a record
 * (AbstractCachedTable): the table behind the object-row cursors TableResultSet, TempRecordCursor
 * and FilteredResult, the pending change requests (PooledRequest) and the index build over such a
 * table (ParameterDispatcher, TableBinding). The members are the ones those callers use; each
 * table kind stores and locks its rows its own way.
 */
public abstract class RecordTable extends BaseStatement {

	protected RecordTable(String baseKey, String nameArg, int idleTtl, int mode, int objectId, int requestId,
			int cacheSize) throws SQLException {
		super(baseKey, nameArg, idleTtl, mode, objectId, requestId, cacheSize);
	}

	/** True when another connection holds a lock on the row. */
	protected abstract boolean isLocked(int row) throws SQLException;

	/** Locks the row for owner, waiting up to timeout ms; null when it can't be had. */
	protected abstract Resource acquireLock(Object owner, int row, boolean forRead, int timeout) throws SQLException;

	/** Releases owner's lock of the row whose key is rowKey; false when it can't be released. */
	protected abstract boolean releaseLock(Object owner, byte[] rowKey) throws SQLException;

	/** Reads count rows from row on into buffer; the number of rows read. */
	protected abstract int fetchRows(Transaction transaction, int row, int count, CursorBuffer buffer, int timeout)
			throws SQLException;

	/** Reads the rows from row on into the cursor's buffer (mode 1: the one row); false when none is there. */
	protected abstract boolean fetchRecord(Transaction transaction, int row, CursorBuffer buffer, int mode, int timeout)
			throws SQLException;

	/** A buffer of rows rows for the cursor. */
	protected abstract CursorBuffer getBuffer(TableResultSet cursor, int rows) throws SQLException;

	protected abstract void releaseBuffer(AbstractRowBuffer buffer);

	/** Starts a change of the table (before rows are added). */
	protected abstract void beginUpdate() throws SQLException;

	/** Adds a row with values in columns; the number of rows added. */
	protected abstract int deleteRows(TableResultSet cursor, int[] columns, Object[] values, QueryResult result,
			StorageConfig config, String charset) throws SQLException;

	/** Writes the changed values of the row; the number of rows written. */
	protected abstract int writeRows(TableResultSet cursor, int row, Object key, Object[] values, Object[] oldValues,
			int[] columns, boolean flag, StorageConfig config, String charset) throws SQLException;

	/** Marks the row deleted. */
	protected abstract boolean lockRows(TableResultSet cursor, int row, boolean flag, StorageConfig config,
			String charset) throws SQLException;

	/** The value of column in the row record. */
	protected abstract Object readValue(Object[] record, Column column, int type, String typeName) throws SQLException;

	/** True when the row record (or the row with that number) is a deleted one. */
	protected abstract boolean isNullArray(Object[] record) throws SQLException;

	protected abstract boolean isNullArray(int row) throws SQLException;

	/** True when the table holds a row with these key values. */
	protected abstract boolean contains(Object[] keyValues) throws SQLException;

	/** Writes the rows a filtered cursor changed. */
	protected abstract void flushRecords(FilteredResult cursor) throws SQLException;

	/** Undoes a pending change request (refresh: reread the row). */
	protected abstract void releaseRequest(PooledRequest request, boolean refresh) throws SQLException;

	/** Releases the lock of a pending change request. */
	protected abstract void releaseHandle(int index, Resource resource) throws SQLException;

	/** Applies a pending change request. */
	protected abstract void returnRequest(PooledRequest request) throws SQLException;
}
