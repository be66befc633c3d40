/*
 * Keeps a set of indexes in step with row writes. Each public write or update first opens one
 * resource per distinct storage file among the indexes, then applies a per-index step to every
 * index in list order. On a SQLException it reverses that step on the indexes already handled, and
 * it releases the resources in every case. The per-index work loads the record bytes into the
 * shared buffer, skips the index when its condition is false, resolves the index expression, calls
 * matchesRange or matchesValue and syncs the index storage. flushIndexes rebuilds selected index
 * files from rowSets through sessions, and close drops both arrays, so flushIndexes can only run
 * before close.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.Resource;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectList;
import java.sql.SQLException;

public class IndexUpdater extends ListCache {
	/**
	 * Indexes walked by the write and update methods, in this order. Entries are cast to
	 * AbstractIndex for locking and to TablePage for the per-index steps, so each entry must be
	 * both.
	 */
	protected ObjectList handles = new ObjectList(20);
	/**
	 * Shared record buffer: the per-index steps lock it while loading bytes and evaluating, so two
	 * callers can't interleave records in it.
	 */
	public RecordLoader buffer = null;

	/**
	 * Per-index files, addressed by the same numbers as rowSets; close closes and drops them.
	 */
	protected RandomAccessStorage sessions[] = null;
	public AbstractFile locks[] = null;
	public transient TablePage rowSets[][] = null;

	/**
	 * Sessions are closed one at a time and each slot is nulled after its close. locks is dropped
	 * only when sessions was set. If a close throws, the later sessions stay open and both arrays
	 * stay in place.
	 */
	@Override
	public synchronized void close() throws SQLException {
		this.rowSets = null;
		if (this.sessions != null) {
			for (int i = 0; i < this.sessions.length; i++) {
				if (this.sessions[i] != null) {
					this.sessions[i].close();
					this.sessions[i] = null;
				}
			}
			this.sessions = null;
			this.locks = null;
		}
	}

	/**
	 * Each number in updates selects a rowSets row and its session, and rows with no pages are
	 * skipped. Otherwise the file is truncated and rebuilt: with TablePage.create when the first
	 * page's evaluate(key) returns non-null, else with only a page header from the first page's
	 * offset, key type and key length.
	 */
	public final void flushIndexes(int updates[], int rowid, String key) throws SQLException {
		for (int i = 0; i < updates.length; i++) {
			int theIndex = updates[i];
			if (this.rowSets[theIndex].length > 0) {
				this.sessions[theIndex].truncate(0L);
				if (this.rowSets[theIndex][0] instanceof TablePage) {
					this.sessions[theIndex].truncate(0L);
					if (this.rowSets[theIndex][0].evaluate(key) != null) {
						TablePage.create(this.sessions[theIndex], false, this.rowSets[theIndex], key);
					} else {
						TablePage.writePageHeader(this.rowSets[theIndex][0].offset, this.sessions[theIndex], false,
								this.rowSets[theIndex][0], false, this.rowSets[theIndex][0].getKeyType(),
								this.rowSets[theIndex][0].keyLength, key);
					}
				}
			}

		}
	}

	/**
	 * Opens at most one resource per distinct storage object, compared by identity, and returns
	 * them aligned with indexes. The slot of an index that shares an earlier index's storage stays
	 * null. Example: for A, B, C where C shares A's storage, the result is [openA, openB, null].
	 * If an open fails, the resources already opened are released before the exception is
	 * rethrown. Callers pass their lockId as rowid.
	 */
	private Resource[] beginTransactions(ObjectList indexes, int rowid) throws SQLException {
		Resource locks[] = new Resource[indexes.size()];
		for (int i = 0; i < indexes.size(); i++) {
			RandomAccessStorage resourceFile = ((AbstractIndex) indexes.get(i)).storage();
			int j = 0;
			for (; j < i; j++) {
				if (locks[j] != null) {
					RandomAccessStorage indexResourceFile = ((AbstractIndex) indexes.get(j)).storage();
					if (resourceFile == indexResourceFile) {
						break;
					}
				}
			}
			// only the first index sharing a file opens it
			if (j == i) {
				try {
					locks[i] = ((AbstractIndex) indexes.get(i)).openIndex(false, rowid);
				} catch (SQLException ex) {
					Resource.releaseAll(locks);
					throw ex;
				}
			}
		}
		return locks;
	}

	public void writeRecord(final int rowid, final byte[] oldRecord, final int oldOff, final int oldLen,
			final int headerOff, final int lockId, final String key) throws SQLException {
		writeAll(rowid, this.handles, oldRecord, oldOff, oldLen, headerOff, lockId, key);
	}

	/**
	 * Applies updateIndex with the given record to each index. If index i fails, indexes 0..i-1
	 * get writeRecordIndex with the same record to reverse the step; index i itself is not touched
	 * again. Failures during the reversal are chained behind the original exception, which is the
	 * one rethrown.
	 */
	private synchronized void writeAll(final int rowid, ObjectList indexes, final byte[] oldRecord, final int oldOff,
			final int oldLen, final int headerOff, final int lockId, final String key)
			throws SQLException {
		Resource[] locks = beginTransactions(indexes, lockId);
		int i = 0;
		try {
			for (; i < indexes.size(); i++) {
				TablePage index = (TablePage) indexes.get(i);
				updateIndex(index, rowid, oldRecord, oldOff, oldLen, headerOff, key);
			}
		} catch (SQLException ex) {// rollback
			SQLException clonedSqlException = ex;
			for (int j = 0; j < i; j++) {
				TablePage index = (TablePage) indexes.get(j);
				try {
					writeRecordIndex(index, rowid, oldRecord, oldOff, oldLen, headerOff, key);
				} catch (SQLException ex2) {
					clonedSqlException.setNextException(ex2);
					clonedSqlException = ex2;
				}
			}
			throw ex;// and throw original sqlexception
		} finally {
			Resource.releaseAll(locks);
		}
	}

	public void writeRecords(int rowid, byte[] records, int recOff, int recLen, int lockId, int headerOffset,
			String key) throws SQLException {
		writeAllRecords(this.handles, rowid, records, recOff, recLen, lockId, headerOffset, key);
	}

	/**
	 * Mirror of writeAll: writeRecordIndex is the forward step and updateIndex is the reversal for
	 * the indexes already done.
	 */
	private synchronized void writeAllRecords(ObjectList indexes, int rowid, byte[] records, int recOff, int recLen,
			int lockId, int headerOffset, String key) throws SQLException {
		Resource[] locks = beginTransactions(indexes, lockId);
		int i = 0;
		try {
			for (; i < indexes.size(); i++) {
				TablePage index = (TablePage) indexes.get(i);
				writeRecordIndex(index, rowid, records, recOff, recLen, headerOffset, key);
			}
		} catch (SQLException ex) {// rollback
			SQLException chainException = ex;
			for (int j = 0; j < i; j++) {
				TablePage index = (TablePage) indexes.get(j);
				try {
					updateIndex(index, rowid, records, recOff, recLen, headerOffset, key);
				} catch (SQLException ex2) {
					chainException.setNextException(ex2);
					chainException = ex2;
				}
			}
			throw ex; // and throw original sqlexception
		} finally {
			Resource.releaseAll(locks);
		}
	}

	/**
	 * Returns false without touching the index when its condition is false for this record.
	 * Loading the record and evaluating the condition and expression all happen under the buffer
	 * lock, so the value comes from this record before another thread can overwrite the buffer.
	 * The index is then changed with matchesRange under its own lock, and its storage is synced.
	 */
	private boolean writeRecordIndex(TablePage index, int rowid, byte[] records, int recOff, int recLen,
			int headerOffset, String key) throws SQLException {
		Object where = index.condition;
		Object value = null;
		synchronized (buffer) {
			buffer.writeBytes(rowid, records, recOff, recLen);
			if (where != null) {
				if (!SqlOps.asBoolean(where, headerOffset, key)) {
					return false;
				}
			}
			value = SqlOps.resolveValue(index.expression, headerOffset, key);
		}
		synchronized (index) {
			boolean updated = index.matchesRange(value, rowid, headerOffset, key);
			index.storage().sync();
			return updated;
		}
	}

	/**
	 * Same as writeRecordIndex except that the index step is matchesValue; the rollback paths use
	 * the two methods as each other's reversal.
	 */
	private boolean updateIndex(TablePage index, int rowid, byte[] records, int recOff, int recLen, int headerOffset,
			String key) throws SQLException {
		Object where = index.condition;
		Object value = null;
		synchronized (buffer) {
			buffer.writeBytes(rowid, records, recOff, recLen);
			if (where != null) {
				if (!SqlOps.asBoolean(where, headerOffset, key)) {
					return false;
				}
			}
			value = SqlOps.resolveValue(index.expression, headerOffset, key);
		}
		synchronized (index) {
			boolean updated = index.matchesValue(value, rowid, headerOffset, key);
			index.storage().sync();
			return updated;
		}
	}

	public void updateRecord(final int rowid, final byte[] oldRecord, final int oldOff, final int oldLen,
			final byte[] newRecord, final int newOff, final int newLen, final int lockId, final int headerOff,
			final String key) throws SQLException {
		updateAll(this.handles, rowid, oldRecord, oldOff, oldLen, newRecord, newOff, newLen, lockId, headerOff,
				key);
	}

	public synchronized void updateAll(ObjectList indexes, int rowid, byte[] oldRecord, int oldOff, int oldLen,
			byte[] newRecord, int newOff, int newLen, int lockId, int headerOff, String key)
			throws SQLException {
		// For the indexes already done, the rollback applies updateIndex to the new record and
		// then writeRecordIndex to the old one. Each failure is chained onto the exception that is
		// thrown.
		Resource[] locks = beginTransactions(indexes, lockId);
		int i = 0;
		try {
			for (; i < indexes.size(); i++) {
				TablePage index = (TablePage) indexes.get(i);
				// Each index first has the old record's key deleted and then the new record's key
				// inserted; a failure in either step is wrapped per index, and indexes handled
				// earlier in the loop are undone.
				updateRecordAndIndex(index, rowid, oldRecord, oldOff, oldLen, newRecord, newOff, newLen, headerOff,
						key);
			}
		} catch (SQLException ex) {// rollback
			for (int j = 0; j < i; j++) {
				TablePage index = (TablePage) indexes.get(j);
				try {
					updateIndex(index, rowid, newRecord, newOff, newLen, headerOff, key);
					writeRecordIndex(index, rowid, oldRecord, oldOff, oldLen, headerOff, key);
				} catch (SQLException ex2) {
					ex.setNextException(ex2);
				}
			}
			throw ex;
		} finally {
			Resource.releaseAll(locks);
		}
	}

	/**
	 * deleted becomes true only after the old-record step succeeds, so the old record is
	 * re-applied with writeRecordIndex only when that step ran. Any failure is rethrown wrapped in
	 * a new exception (code 143360). Its next exception is the original, with any re-apply failure
	 * behind it.
	 */
	private void updateRecordAndIndex(TablePage index, int rowid, byte[] oldRecord, int oldOff, int oldLen,
			byte[] newRecord, int newOff, int newLen, int headerOff, String key) throws SQLException {
		boolean deleted = false;
		try {
			updateIndex(index, rowid, oldRecord, oldOff, oldLen, headerOff, key);
			deleted = true;
			writeRecordIndex(index, rowid, newRecord, newOff, newLen, headerOff, key);
		} catch (SQLException ex) {
			if (deleted) {
				try {
					writeRecordIndex(index, rowid, oldRecord, oldOff, oldLen, headerOff, key);
				} catch (SQLException ex2) {
					ex.setNextException(ex2);
				}
			}
			SQLException chainException = ErrorFactory
					.newSqlException("Failed to update Record " + rowid + " because of corrupted index file:" + ex.getMessage(), 143360);
			chainException.setNextException(ex);
			throw chainException;
		}
	}
}
