package com.valsalia.sql;

import com.valsalia.concurrent.Resource;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.msg.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Cursor over a table whose rows are found by row keys (a KeyedTable such as a PDF
 * table). A KeyedRowBuffer holds the fetched rows: slots[i] is the key of row i, flags the count of
 * rows in it and currentRow the row the cursor stands on. With no row fetched (flags 0), slots[0]
 * holds the table's key before the first row (firstSentinel) or after the last one (lastSentinel);
 * readRecord steps a key by a count of rows and scanRows reads rows from a key on. Changes go to
 * the table, which writes them through or keeps them for the cursor's transaction.
 */
public class BlobStatement extends OpenCursor {
	public BlobStatement(Transaction transaction, String name, QualifiedName tableName, int mode, StorageConfig config) {
		super(transaction, name, tableName, mode, config);
	}

	/** The table. */
	public KeyedTable getBuffer() throws SQLException {
		return (KeyedTable) getSession();
	}

	/** The table, which also stores the LOB rows of pending changes. */
	public KeyedTable getLobStore() throws SQLException {
		return getBuffer();
	}

	/** The table itself, the store RowBufferTable writes its buffered rows to. */
	protected KeyedTable store() throws SQLException {
		return getBuffer();
	}

	/** The table's key that stands before the first row. */
	protected byte[] firstSentinel() throws SQLException {
		return getBuffer().getHeader();
	}

	/** The table's key that stands after the last row. */
	protected byte[] lastSentinel() throws SQLException {
		return getBuffer().getRowBuffer();
	}

	@Override
	protected Resource acquireLock(Object reason, byte[] key) throws SQLException {
		return getBuffer().waitForLock(reason, key, true, config.lockTimeout);
	}

	@Override
	protected boolean matchesBytes(Object source, byte[] key) {
		try {
			return getBuffer().matchesBytes(source, key);
		} catch (SQLException e) {
			// the table is gone, and with it every lock this cursor held
			return false;
		}
	}

	@Override
	protected void onReset() {
	}

	@Override
	protected void bindBuffer(AbstractRowBuffer buffer) {
		try {
			getBuffer().releaseBuffer(buffer);
		} catch (SQLException e) {
			// the table is gone already
		}
	}

	public void loadRows(Vector rows) throws SQLException {
		getBuffer().loadRows(rows);
	}

	public ResultSet getResultSet() throws SQLException {
		Vector rows = new Vector();
		loadRows(rows);
		return getBuffer().buildResultSet(rows, charsetName);
	}

	/** Row key of the row at recordNumber, read through header. */
	protected byte[] readBlock(byte[] header, int recordNumber) throws SQLException {
		return getBuffer().readRecord(this, header, recordNumber);
	}

	/** Record number of the row with key. */
	protected int indexOfKey(byte[] key) throws SQLException {
		return getBuffer().getRecordNumber(key);
	}

	protected void moveToFirst(KeyedRowBuffer buffer) throws SQLException {
		buffer.currentRow = 0;
		buffer.flags = 0;
		buffer.slots[0] = firstSentinel();
	}

	protected void moveToEnd(KeyedRowBuffer buffer) throws SQLException {
		buffer.currentRow = 0;
		buffer.flags = 0;
		buffer.slots[0] = lastSentinel();
	}

	/**
	 * Moves step rows from the current one; inside the fetched rows only currentRow moves, else the
	 * key step rows on is looked up and the rows from there are fetched (as many as the buffer
	 * holds when moving forward). Leaving the table puts the cursor before the first or after the
	 * last row and returns false.
	 */
	protected boolean moveCursor(KeyedRowBuffer buffer, int step) throws SQLException {
		if (step == 0)
			return buffer.flags > 0;
		int target = buffer.currentRow + step;
		if (buffer.flags > 0 && target >= 0 && target < buffer.flags) {
			buffer.currentRow = target;
			return true;
		}
		KeyedTable table = getBuffer();
		byte[] key = buffer.slots[buffer.flags > 0 ? buffer.currentRow : 0];
		if (key == null)
			key = step > 0 ? firstSentinel() : lastSentinel();
		byte[] next = table.readRecord(this, key, step);
		if (isEmptyKey(next) || java.util.Arrays.equals(next, lastSentinel()) || java.util.Arrays.equals(next, firstSentinel())) {
			if (step > 0)
				moveToEnd(buffer);
			else
				moveToFirst(buffer);
			return false;
		}
		if (table.fetchRow(this, next, buffer, step > 0 ? Math.max(1, buffer.rowCount) : 1, table.getDefaultFetchSize()))
			return true;
		if (step > 0)
			moveToEnd(buffer);
		else
			moveToFirst(buffer);
		return false;
	}

	/** Loads rows rows from the one with key on into buffer; false if there is none. */
	protected boolean seekRecord(byte[] key, KeyedRowBuffer buffer, int rows) throws SQLException {
		if (isEmptyKey(key)) {
			// no row (the null side of an outer join): the columns read null
			moveToFirst(buffer);
			return false;
		}
		return getBuffer().fetchRow(this, key, buffer, rows, getBuffer().getDefaultFetchSize());
	}

	/** Inserts the rows of source into columns; returns the count. */
	protected int readLength(int[] columns, ResultSet source) throws SQLException {
		int count = 0;
		Object[] values = new Object[columns.length];
		while (source.next()) {
			for (int j = 0; j < columns.length; j++)
				values[j] = source.getObject(j + 1);
			buildPacket(columns, values, null);
			count++;
		}
		return count;
	}

	/** Inserts a row; returns its key. */
	protected byte[] buildPacket(int[] columns, Object[] values, QueryResult result) throws SQLException {
		return getBuffer().encodeFields(this, columns, values, result, config, charsetName);
	}

	/** Updates the row with key; returns its key afterwards. */
	protected byte[] encodeValue(byte[] key, Object owner, Object[] values, Object[] oldValues, int[] columns, boolean flag) throws SQLException {
		return getBuffer().encodeRow(this, key, owner, values, oldValues, columns, flag, config, charsetName);
	}

	/** Deletes the row with key. */
	protected boolean checkValue(byte[] key, boolean flag) throws SQLException {
		return getBuffer().writeRow(this, key, flag, config, charsetName);
	}

	/** What tells deleted rows apart: the cursor itself. */
	protected BlobStatement getKeyTracker() {
		return this;
	}

	/** True if the row with key was deleted. */
	protected boolean isTracked(byte[] key) throws SQLException {
		return !isEmptyKey(key) && getBuffer().isRowDeleted(key);
	}

	/**
	 * Value of column in the current row, read once per row and column (nulls marks what was
	 * read); null while the cursor stands on no row.
	 */
	protected Object getColumnValue(KeyedRowBuffer buffer, IndexedParam column, int flags, String charset) throws SQLException {
		if (buffer.flags <= 0)
			return null;
		int row = buffer.currentRow;
		int col = column.columnIndex;
		if (!buffer.nulls[row][col]) {
			buffer.values[row][col] = getBuffer().fetchValue(buffer, column, flags, charset);
			buffer.nulls[row][col] = true;
		}
		return buffer.values[row][col];
	}

	/** True for no key. */
	protected boolean isEmptyKey(byte[] key) {
		return key == null || key.length == 0;
	}
}
