/*
 * Keeps a connection's transaction state: an ordered log of operations, the open cursors, named
 * savepoints, deferred releases and a small result cache. addOperation appends to the log. commit
 * applies the log in order for the read-committed, repeatable-read and serializable modes and then
 * releases resources, while rollback and rollbackTo revert a tail of the log in reverse.
 * Savepoints record the sizes of the log and of the cursor list, which rollbackRange uses to trim
 * both. Deferred operations run at the end of every commit.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CacheMap;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

public class Transaction {
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_ROLLING_BACK = 2;

	/**
	 * Set to STATE_ACTIVE by commit and STATE_ROLLING_BACK by rollbackRange, and reset to
	 * STATE_IDLE in their finally blocks.
	 */
	public int state;
	protected com.valsalia.msg.Transaction connection;
	public boolean autoCommit = true;
	public boolean readOnly = false;
	/**
	 * Starts at 0, which is Connection.TRANSACTION_NONE, and forms part of the key findStatement
	 * matches.
	 */
	public int isolationMode = 0;
	/** ResultSet holdability of the connection's statements (Connection.setHoldability). */
	public int holdability = java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
	public int savepointCounter = 1;

	/**
	 * Open cursors in registration order; savepoints store its size so that a rollback can release
	 * the cursors opened after them.
	 */
	private ObjectList statements = new ObjectList();
	/**
	 * Undo log, applied forward by commit and reverted backward by rollbackRange.
	 */
	protected ObjectList operations = new ObjectList();
	private ObjectList savepoints = new ObjectList();
	private ObjectList deferredOperations = new ObjectList();
	private CacheMap resultCache = new CacheMap(50, true);

	public Transaction(com.valsalia.msg.Transaction connection) {
		this.connection = connection;
	}

	@Override
	protected void finalize() {
		releaseAll();
	}

	/**
	 * Resets and releases every cursor whatever its reference count, ignoring failures, then
	 * empties the cursor, operation, savepoint and result lists; deferred operations are left
	 * untouched.
	 */
	protected void releaseAll() {
		if (statements.size() > 0)
			for (int i = statements.size() - 1; i >= 0; i--) {
				OpenCursor cursor = (OpenCursor) statements.getElement(i);
				cursor.onReset();
				try {
					cursor.releaseSession(0);
				} catch (SQLException x) {
				}
			}
		statements.clear();
		operations.clear();
		savepoints.clear();
		resultCache.clear();
	}

	public void addOperation(Operation operation) throws SQLException {
		operations.add(operation);
	}

	protected void registerStatement(OpenCursor cursor) {
		synchronized (statements) {
			statements.add(cursor);
		}
	}

	/**
	 * Looks a cursor up by a key made of the current isolation mode, the table name and the table;
	 * returns null when nothing matches.
	 */
	protected OpenCursor findStatement(QualifiedName tableName, AbstractFile table) {
		OpenCursor cursor;
		synchronized (statements) {
			int index = statements.findIndex(new Object[] { new Integer(isolationMode),
					tableName, table });
			cursor = index < 0 ? null : (OpenCursor) statements.get(index);
		}
		return cursor;
	}

	/**
	 * Closes each cursor. Those with a reference count of at most 1 are removed and their sessions
	 * released, and the rest stay registered; walking from the end keeps removeAt from shifting
	 * entries not yet visited.
	 */
	private void releaseUnused() {
		synchronized (statements) {
			for (int i = statements.size() - 1; i >= 0; i--) {
				OpenCursor cursor = (OpenCursor) statements.get(i);
				cursor.onClose();
				if (cursor.getRefCount() <= 1) {
					statements.removeAt(i);
					try {
						cursor.releaseSession(0);
					} catch (SQLException x) {
					}
				}
			}
		}
	}

	/**
	 * Works like releaseUnused but resets instead of closing, and only touches cursors at index
	 * and above.
	 */
	private void releaseFrom(int index) {
		synchronized (statements) {
			for (int i = statements.size() - 1; i >= index; i--) {
				OpenCursor cursor = (OpenCursor) statements.get(i);
				cursor.onReset();
				if (cursor.getRefCount() <= 1) {
					statements.removeAt(i);
					try {
						cursor.releaseSession(0);
					} catch (SQLException x) {
					}
				}
			}
		}
	}

	protected void commit() throws SQLException {
		this.state = STATE_ACTIVE;
		try {
			int j;
			Operation o = null;
			// Any mode other than the four listed, including the initial 0, matches no case, so
			// only the cleanup after the switch runs.
			switch (isolationMode) {
			case java.sql.Connection.TRANSACTION_READ_COMMITTED:
			case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
			case java.sql.Connection.TRANSACTION_SERIALIZABLE:
				// rowNumDB and data hold an operation's row reference from before apply.
				// Afterwards, later entries of the same class and table that still hold that old
				// reference are pointed at the one the operation now holds. For example, if a
				// RowBlock was at 5 and holds 9 after apply, a later RowBlock on the same table
				// with caseIndex 5 becomes 9.
				int rowNumDB = 0;
				byte[] data = null;
				for (j = 0; j < operations.size(); j++) {
					o = (Operation) operations.get(j);
					if (o.kind == 62)
						if (o instanceof RowBlock)
							rowNumDB = ((RowBlock) o).caseIndex;
						else if (o instanceof LobRow)
							data = ((LobRow) o).data;
						else
							rowNumDB = ((PooledRequest) o).index;
					try {
						o.apply();
						if (o.kind == 62)
							// adjust row index of saved operations
							if (o instanceof RowBlock) {
								RowBlock rb = (RowBlock) o;
								((TempRowStore) rb.table).removeRow(rowNumDB, rb);
								for (int i = j + 1; i < operations.size(); i++) {
									if (!(operations.get(i) instanceof RowBlock))
										continue;
									RowBlock orb = (RowBlock) operations.get(i);
									if (orb.caseIndex == rowNumDB && orb.table == rb.table)
										orb.caseIndex = rb.caseIndex;
								}
							} else if (o instanceof LobRow) {
								LobRow lr = (LobRow) o;
								((RowBufferTable) lr.owner).removeRecord(data, lr);
								for (int i = j + 1; i < operations.size(); i++) {
									if (!(operations.get(i) instanceof LobRow))
										continue;
									LobRow olr = (LobRow) operations.get(i);
									if (ArrayUtil.arrayEquals(olr.data, data)
											&& olr.owner == lr.owner)
										olr.data = lr.data;
								}
							} else {
								PooledRequest lp = (PooledRequest) o;
								((TempRecordCursor) lp.manager).evictRecord(rowNumDB,
										lp);
								for (int i = j + 1; i < operations.size(); i++) {
									if (!(operations.get(i) instanceof PooledRequest))
										continue;
									PooledRequest olp = (PooledRequest) operations.get(i);
									if (olp.index == rowNumDB && olp.manager == lp.manager)
										olp.index = lp.index;
								}
							}
					} catch (SQLException e) {
						// rollback
						SQLException head = e;
						// Earlier operations are reverted last to first with revert(true),
						// excluding the one that failed. Each revert failure is chained ahead of
						// the previous head, and the thrown exception wraps the whole chain. The
						// log is not cleared, because the cleanup after the switch is skipped.
						for (int i = j - 1; i >= 0; i--) {
							o = (Operation) operations.get(i);
							try {
								o.revert(true);
							} catch (SQLException exi) {
								exi.setNextException(head);
								head = exi;
							}
						}
						SQLException rote = DriverRegistry.newSqlException("commit failed:"
								+ head.getMessage(), 262144);
						rote.setNextException(head);
						throw rote;
					}
				}
			// The three modes above fall through to here with no break, so after applying they
			// also release every operation holding a resource, last to first, and ignore failures.
			case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
				for (int i = operations.size() - 1; i >= 0; i--) {
					o = (Operation) operations.get(i);
					if (o.resource != null)
						try {
							o.release();
						} catch (SQLException x) {
						}
				}
				break;
			}
			this.releaseUnused();
			this.operations.clear();
			this.savepoints.clear();
		} finally {
			// Runs even when commit throws, so the state returns to idle and deferred operations
			// still execute.
			this.state = STATE_IDLE;
			this.runDeferred();
		}
	}

	/**
	 * Records the sizes of the log and the cursor list so that rollbackTo reverts only later work;
	 * a savepoint with the same name is removed first, while a null name removes nothing.
	 */
	protected TransactionSavepoint setSavepoint(String name) throws SQLException {
		if (name != null)
			this.savepoints.removeByName(name);
		TransactionSavepoint point = new TransactionSavepoint(name, this.operations.size(),
				this.statements.size());
		this.savepoints.add(point);
		return point;
	}

	protected void releaseSavepoint(String name) throws SQLException {
		if (!this.savepoints.removeByName(name))
			throw DriverRegistry.newSqlException("savepoint " + name + " not found",
					262144);
	}

	protected void rollback() throws SQLException {
		// Reverts the whole log, drops every savepoint and examines all cursors; with an empty
		// log, endPos is -1 and nothing is reverted.
		rollbackRange(0, this.operations.size() - 1, 0, 0);
	}

	protected void rollbackTo(String point) throws SQLException {
		int index = this.savepoints.findIndex(point);
		if (index < 0)
			throw DriverRegistry.newSqlException("savepoint " + point + " not found",
					262144);
		TransactionSavepoint savepoint = (TransactionSavepoint) this.savepoints.get(index);
		// Reverts the operations recorded after the savepoint and keeps that savepoint and the
		// ones before it.
		rollbackRange(savepoint.operationCount, this.operations.size() - 1, index + 1,
				savepoint.cursorCount);
	}

	/**
	 * @param startPos
	 *            rollback from (incl.)
	 * @param endPos
	 *            rollback to (incl.)
	 * @param savepointPos
	 *            position in savepoints after which savepoints will be
	 *            discarded; 0 to discard all savepoints
	 */
	private void rollbackRange(int startPos, int endPos, int savepointPos,
			int cursorPos) throws SQLException {
		// Every operation in range is reverted with revert(false) even when some fail. The
		// failures are chained and thrown as one exception only after the log, savepoints and
		// cursors have been trimmed. Example: with 7 operations and a savepoint at index 1 that
		// recorded 4, operations 6, 5 and 4 are reverted, 4 remain, and savepoints 0 and 1 are
		// kept.
		this.state = STATE_ROLLING_BACK;
		SQLException head = null;
		try {
			Operation o;
			for (int i = endPos; i >= startPos; i--) {
				o = (Operation) this.operations.getElement(i);
				try {
					o.revert(false);
				} catch (SQLException e) {
					e.setNextException(head);
					head = e;
				}
			}
			// the undone operations leave the list, so that no later rollback undoes them again
			while (this.operations.size() > startPos)
				this.operations.removeAt(this.operations.size() - 1);
			if (savepointPos == 0)
				this.savepoints.clear();
			else
				while (this.savepoints.size() > savepointPos)
					this.savepoints.removeAt(this.savepoints.size() - 1);
			this.releaseFrom(cursorPos);
			if (head != null) {
				SQLException rote = DriverRegistry.newSqlException("rollback failed:"
						+ head.getMessage(), 262144);
				rote.setNextException(head);
				throw rote;
			}
		} finally {
			this.state = STATE_IDLE;
		}
	}

	/**
	 * Queues a DeferredOperation, which runDeferred releases when the next commit ends.
	 */
	public void addDeferred(OpenCursor cursor, Object oRow, byte[] oPartial)
			throws SQLException {
		DeferredOperation dop = new DeferredOperation(cursor, oRow, oPartial);
		synchronized (this.deferredOperations) {
			this.deferredOperations.add(dop);
		}
	}

	private void runDeferred() {
		// Checking the size outside the lock skips locking when nothing is queued.
		if (deferredOperations.size() > 0)
			synchronized (this.deferredOperations) {
				// Runs in reverse order of addition; failures are ignored and the list is
				// cleared afterwards.
				for (int i = deferredOperations.size() - 1; i >= 0; i--)
					try {
						((DeferredOperation) deferredOperations.getElement(i))
								.release();
					} catch (SQLException x) {
					}
				deferredOperations.clear();
			}
	}

	/**
	 * Stores the value keyed by its getRow() result; getCachedResult reads it back by the same
	 * location.
	 */
	public void cacheResult(ColumnValue cache) throws SQLException {
		this.resultCache.put(cache.getRow(), cache);
	}

	protected ColumnValue getCachedResult(DottedName location) {
		return (ColumnValue) this.resultCache.get(location);
	}

}
