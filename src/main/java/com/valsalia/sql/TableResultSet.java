/*
 * Cursor over a RecordTable session that turns row positions into fetches on the table. It keeps a
 * buffered block of rows so that steps inside the block need no fetch. In cache mode 4096 it also
 * keeps single fetched rows in rowCache, keyed by row number. writeRows and lockRow drop that
 * row's cached entry, and onReset clears the whole cache, so those rows are fetched again.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import com.valsalia.concurrent.Resource;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Clock;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntHashtable;
import com.valsalia.msg.QualifiedName;

public class TableResultSet extends OpenCursor {
	private IntHashtable rowCache = new IntHashtable();

	protected TableResultSet(Transaction transaction, String sql, QualifiedName table, int type, StorageConfig config) {
		super(transaction, sql, table, type, config);
	}

	protected RecordTable getTableImpl() throws SQLException {
		return (RecordTable)this.getSession();
	}

	protected boolean isRowValid(int row) throws SQLException {
		// Negative rows are never valid. For any other row, validity is the table's isLocked
		// answer.
		return row < 0 ? false : this.getTableImpl().isLocked(row);
	}

	@Override
	protected Resource acquireLock(Object key, byte[] bytes) throws SQLException {
		// The row number is read from the key bytes. Out-of-range rows and lock failures both
		// yield null rather than an exception.
		int rowIndex = ByteUtil.readUnsignedArray(bytes);
		if (this.isRowInRange(rowIndex)) {
			try {
				return this.getTableImpl().acquireLock(key, rowIndex, false, config.lockTimeout);
			} catch (SQLException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	protected boolean matchesBytes(Object key, byte[] bytes) throws SQLException {
		return this.getTableImpl().releaseLock(key, bytes);
	}

	@Override
	public void loadRows(Vector vector) throws SQLException {
		// A finished cursor adds no rows.
		if (!this.isFinished()) {
			this.getTableImpl().loadRows(vector);
		}
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		Vector rows = new Vector<>();
		this.loadRows(rows);
		return this.getTableImpl().buildResultSet(rows, charsetName);
	}

	protected boolean moveCursor(AbstractRowBuffer result, int step) throws SQLException {
		CursorBuffer cursor = (CursorBuffer) result;
		// Stepping forward from the last known row first calls getSize(true). Error 721152 from
		// that call is ignored, so the move can still proceed.
		if (step == 1 && this.getRowIndex(cursor) == this.getSize(false)) {
			try {
				this.getSize(true);
			} catch (SQLException e) {
				if (e.getErrorCode() != 721152) {
					throw e;
				}
			}
		}

		// stay inside the buffered block when the target row is already loaded
		int target = ((ArrayCursor)cursor).position + step;
		((ArrayCursor)cursor).position -= cursor.currentRow;
		// After currentRow is subtracted, position is the block's first row. For example, position
		// 13 with currentRow 2 gives a block start of 11; with 5 buffered rows and step 1, target
		// 14 lies within 11 to 15, so currentRow becomes 3 without a fetch.
		if (target < ((ArrayCursor)cursor).position + cursor.rowCount && ((ArrayCursor)cursor).position <= target) {
			cursor.currentRow = target - ((ArrayCursor)cursor).position;
			((ArrayCursor)cursor).position = target;
			return true;
		} else {
			return this.positionCursor(target, cursor, cursor.flags);
		}
	}

	protected boolean positionCursor(int row, AbstractRowBuffer result, int mode) throws SQLException {
		CursorBuffer cursor = (CursorBuffer) result;
		// Rows below 1 reset the cursor to an empty block and return false.
		if (row < 1) {
			this.resetCursor(cursor);
			return false;
		} else {
			// In mode 4096 rowCache is checked after refreshVersion. Fetch results are cached only
			// for fetch mode 1, and only when exactly one row came back.
			if (config.cacheMode == 4096) {
				this.refreshVersion();
				CursorBuffer cached = (CursorBuffer)this.rowCache.get(row);
				if (cached != null) {
					cursor.copyFrom(cached);
					return true;
				}

				if (mode == 1) {
					boolean fetched = this.getTableImpl().fetchRecord(this.owner, row, cursor, mode, config.lockTimeout);
					// single fetched rows are cached by row number
					if (cursor.rowCount == 1) {
						CursorBuffer newRow = this.getTableImpl().getBuffer(this, 1);
						newRow.copyFrom(cursor);
						// Once the cache holds more than config.cacheSize entries, it is emptied
						// entirely before adding, rather than evicting single entries.
						if (this.rowCache.getCount() > this.config.cacheSize) {
							this.rowCache.clear();
						}

						// Keyed by the buffer's own row number, which setRowPosition later uses to
						// remove the entry.
						this.rowCache.put(newRow.getRowNumber(0), newRow);
					}

					return fetched;
				}
			}

			return this.getTableImpl().fetchRecord(this.owner, row, cursor, mode, config.lockTimeout);
		}
	}

	protected int loadRows(int[] columns, ResultSet set) throws SQLException {
		// Reads each row of set by column position and passes it to the table's deleteRows,
		// returning how many rows were passed. When config.calendar is set, java.sql.Date, Time
		// and other Date values are each adjusted through their own Clock method, with adjust
		// false.
		RecordTable table = this.getTableImpl();
		table.beginUpdate();
		int count = 0;
		Object[] values = new Object[columns.length];
		boolean adjust = false;
		Calendar calendar = config.calendar;

		while(set.next()) {
			for(int col = 0; col < columns.length; ++col) {
				Object value = set.getObject(col + 1);
				if (value instanceof Date && calendar != null) {
					if (value instanceof java.sql.Date) {
						value = Clock.adjustDate((java.sql.Date)value, calendar, adjust);
					} else if (value instanceof Time) {
						value = Clock.adjustTime((Time)value, calendar, adjust);
					} else {
						value = Clock.adjustTimestamp((Date)value, calendar, adjust);
					}
				}

				values[col] = value;
			}

			table.deleteRows(this, columns, values, null, this.config, this.charsetName);
			++count;
		}

		return count;
	}

	protected int updateRows(int[] columns, Object[] values, QueryResult result) throws SQLException {
		RecordTable table = this.getTableImpl();
		table.beginUpdate();
		return table.deleteRows(this, columns, values, result, this.config, this.charsetName);
	}

	protected int writeRows(int row, Object key, Object[] values, Object[] extraValues, int[] indexes, boolean flag) throws SQLException {
		// Drops the row's cached copy before writing, so a later read fetches the new contents.
		this.setRowPosition(row);
		return this.getTableImpl().writeRows(this, row, key, values, extraValues, indexes, flag, this.config, this.charsetName);
	}

	protected boolean lockRow(int row, boolean flag) throws SQLException {
		// Drops the row's cached copy before locking, for the same reason as writeRows.
		this.setRowPosition(row);
		return this.getTableImpl().lockRows(this, row, flag, this.config, this.charsetName);
	}

	protected Object readCell(CursorBuffer cursor, IndexedParam param, int type, String typeName) throws SQLException {
		// Row index 0 means there is no current row, so the result is null.
		if (this.getRowIndex(cursor) == 0) {
			return null;
		} else {
			try {
				// The nulls matrix works as a per-cell loaded flag: it becomes true once a value
				// is read, so each cell is decoded from its record at most once.
				if (!cursor.nulls[cursor.currentRow][param.columnIndex]) {
					cursor.values[cursor.currentRow][param.columnIndex] = this.getTableImpl().readValue(cursor.records[cursor.currentRow], param, type, typeName);
					cursor.nulls[cursor.currentRow][param.columnIndex] = true;
				}

				return cursor.values[cursor.currentRow][param.columnIndex];
			} catch (NullPointerException e) {
				throw DriverRegistry.newSqlException("Maybe you are trying to access a closed table " + this.describe(), 393216);
			}
		}
	}

	protected int getRowIndex(AbstractRowBuffer cursor) throws SQLException {
		return ((ArrayCursor)cursor).position;
	}

	protected void resetCursor(AbstractRowBuffer cursor) throws SQLException {
		((ArrayCursor)cursor).position = 0;
		cursor.currentRow = 0;
		cursor.rowCount = 0;
	}

	protected void beforeFirst(AbstractRowBuffer cursor) throws SQLException {
		((ArrayCursor)cursor).position = this.getSize(false) + 1;
		cursor.currentRow = 0;
		cursor.rowCount = 0;
	}

	@Override
	protected void bindBuffer(AbstractRowBuffer buffer) {
		// Errors while handing the buffer back to the table are ignored.
		try {
			this.getTableImpl().releaseBuffer(buffer);
		} catch (SQLException e) {
		}

	}

	protected void setRowPosition(int row) {
		this.rowCache.remove(row);
	}

	@Override
	protected void onReset() {
		this.rowCache.clear();
	}
}
