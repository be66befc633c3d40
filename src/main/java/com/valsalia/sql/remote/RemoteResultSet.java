package com.valsalia.sql.remote;

import com.valsalia.global.DriverRegistry;
import com.valsalia.sql.common.AbstractResultSet;

import java.sql.SQLException;
import java.util.Map;

/**
 * The client's ResultSet over a result that stays open on the server (the socket transport).
 * Rows come in blocks of fetchSize (default 100) through the result's agent, so moving forward
 * inside a block costs no call; any other move positions the server's cursor first. Changes are
 * sent as whole rows (changed flags plus values).
 */
public class RemoteResultSet extends AbstractResultSet {

	private static final int DEFAULT_FETCH = 100;

	private RemoteAgent agent;
	private BaseStatement owner;
	private RemoteResultData header;

	// the cached block of rows and the 0-based row number of its first row
	private Object[][] rows = null;
	private int windowStart = 0;
	// the server cursor's 0-based row number; -2 when unknown
	private int serverRow = -1;
	// the row count once the end has been seen, else -1
	private int rowCount = -1;

	// pending changes of the current row or of the insert row
	private Object[] pending = null;
	private boolean[] changed = null;
	private boolean onInsertRow = false;
	private Object[] savedRow = null;

	protected RemoteResultSet(RemoteAgent agent, BaseStatement owner, RemoteResultData header, int fetchSize) throws SQLException {
		this.agent = agent;
		this.owner = owner;
		this.statement = owner;
		this.header = header;
		this.columnInfos = header.columns;
		this.resultSetType = owner.getResultSetType();
		initFetchSize(fetchSize);
	}

	private int blockSize() throws SQLException {
		int n = getFetchSize();
		return n > 0 ? n : DEFAULT_FETCH;
	}

	/**
	 * Makes row target (0-based) current; false, with no current row, past either end.
	 */
	private boolean moveTo(int target) throws SQLException {
		ensureOpen();
		clearPending();
		if (target < 0) {
			beforeFirst();
			return false;
		}
		if (rows != null && target >= windowStart && target < windowStart + rows.length) {
			rowPosition = target;
			currentRow = rows[target - windowStart];
			return true;
		}
		if (rowCount >= 0 && target >= rowCount) {
			afterEnd();
			return false;
		}
		int block = blockSize();
		Object[][] fetched;
		if (serverRow == target - 1)
			fetched = agent.fetchRows(1, block);
		else if (serverRow == target)
			fetched = agent.fetchRows(0, block);
		else if (agent.absolute(target + 1))
			fetched = agent.fetchRows(0, block);
		else
			fetched = new Object[0][];
		if (fetched == null || fetched.length == 0) {
			serverRow = -2;
			if (rowCount < 0 || rowCount > target)
				rowCount = target;
			afterEnd();
			return false;
		}
		rows = fetched;
		windowStart = target;
		serverRow = target + fetched.length - 1;
		// A short block ends at the last row; the server cursor went past it.
		if (fetched.length < block) {
			rowCount = target + fetched.length;
			serverRow = -2;
		}
		rowPosition = target;
		currentRow = rows[0];
		return true;
	}

	private void afterEnd() {
		rowPosition = rowCount >= 0 ? rowCount : rowPosition + 1;
		currentRow = null;
	}

	private void checkScrollable() throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY)
			throw DriverRegistry.newSqlException("The resultSet is TYPE_FORWARD_ONLY.", 139264);
	}

	private void clearPending() {
		pending = null;
		changed = null;
		if (onInsertRow) {
			onInsertRow = false;
			currentRow = savedRow;
		}
	}

	// ------------------------------ moving ------------------------------ //

	public boolean next() throws SQLException {
		if (currentRow == null && rowCount >= 0 && rowPosition >= rowCount)
			return false;
		return moveTo(rowPosition + 1);
	}

	public boolean previous() throws SQLException {
		checkScrollable();
		return moveTo(rowPosition - 1);
	}

	public boolean first() throws SQLException {
		checkScrollable();
		return moveTo(0);
	}

	public boolean last() throws SQLException {
		checkScrollable();
		if (rowCount < 0)
			return absolute(-1);
		return moveTo(rowCount - 1);
	}

	public boolean absolute(int row) throws SQLException {
		checkScrollable();
		if (row > 0)
			return moveTo(row - 1);
		if (row == 0) {
			beforeFirst();
			return false;
		}
		ensureOpen();
		clearPending();
		// From the end: the server places its cursor and reports the row number.
		boolean on = agent.absolute(row);
		int pos = agent.getRowNumber() - 1;
		if (!on || pos < 0) {
			serverRow = -2;
			beforeFirst();
			return false;
		}
		if (row == -1)
			rowCount = pos + 1;
		serverRow = pos;
		rows = null;
		return moveTo(pos);
	}

	public boolean relative(int offset) throws SQLException {
		checkScrollable();
		return moveTo(rowPosition + offset);
	}

	public void beforeFirst() throws SQLException {
		ensureOpen();
		if (rowPosition >= 0 || currentRow != null)
			checkScrollable();
		clearPending();
		rowPosition = -1;
		currentRow = null;
		if (serverRow != -1) {
			agent.beforeFirst();
			serverRow = -1;
		}
	}

	public void afterLast() throws SQLException {
		checkScrollable();
		if (rowCount < 0)
			last();
		afterEnd();
	}

	public boolean isAfterLast() throws SQLException {
		return currentRow == null && rowCount >= 0 && rowPosition >= rowCount && rowCount > 0;
	}

	public boolean isBeforeFirst() throws SQLException {
		return rowPosition < 0 && (rowCount > 0 || rowCount < 0 && !isEmptyResult());
	}

	private boolean isEmptyResult() throws SQLException {
		if (rows != null && rows.length > 0)
			return false;
		return rowCount == 0;
	}

	public boolean isLast() throws SQLException {
		if (currentRow == null)
			return false;
		if (rowCount < 0 && rowPosition == windowStart + rows.length - 1)
			return agent.isLast();
		return rowPosition == rowCount - 1;
	}

	public int getRowCount(boolean fetchAll) throws SQLException {
		if (rowCount < 0 && fetchAll) {
			int saved = rowPosition;
			if (resultSetType == TYPE_FORWARD_ONLY)
				return rows == null ? 0 : windowStart + rows.length;
			last();
			moveTo(saved);
		}
		return rowCount >= 0 ? rowCount : rows == null ? 0 : windowStart + rows.length;
	}

	// ------------------------------ state ------------------------------ //

	public void close() throws SQLException {
		if (closed)
			return;
		closed = true;
		rows = null;
		currentRow = null;
		agent.stop();
	}

	public int getConcurrency() throws SQLException {
		return header.concurrency;
	}

	public String getCursorName() throws SQLException {
		return header.name;
	}

	/**
	 * The charset values are converted with (the connection's).
	 */
	public String getCharSet() {
		try {
			return owner.getCharSet();
		} catch (SQLException e) {
			return null;
		}
	}

	public Object getObject(int columnIndex, Map map) throws SQLException {
		return getObject(columnIndex);
	}

	public Object getObject(String columnLabel, Map map) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	// ------------------------------ changes ------------------------------ //

	private void checkUpdatable() throws SQLException {
		ensureOpen();
		if (header.concurrency != CONCUR_UPDATABLE)
			throw DriverRegistry.newSqlException("The resultSet is CONCUR_READ_ONLY.", 139264);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		checkUpdatable();
		if (columnIndex < 1 || columnIndex > columnInfos.length)
			throw DriverRegistry.newSqlException("Invalid column index: " + columnIndex, 217346);
		if (!onInsertRow && currentRow == null)
			throw DriverRegistry.newSqlException("Please move the cursor to a data row first!", 139264);
		if (pending == null) {
			pending = new Object[columnInfos.length];
			changed = new boolean[columnInfos.length];
		}
		pending[columnIndex - 1] = x;
		changed[columnIndex - 1] = true;
	}

	public void updateValues(boolean[] flags, Object[] values) throws SQLException {
		agent.updateRow(flags, values);
		Object[] row = currentRow.clone();
		for (int i = 0; i < row.length; i++)
			if (flags[i])
				row[i] = values[i];
		currentRow = row;
		rows[rowPosition - windowStart] = row;
	}

	public void insertValues(Object[] values) throws SQLException {
		agent.insertRow(values);
	}

	public void updateRow() throws SQLException {
		checkUpdatable();
		if (onInsertRow || currentRow == null)
			throw DriverRegistry.newSqlException("Please move the cursor to a data row first!", 139264);
		if (pending != null) {
			boolean[] flags = changed;
			Object[] values = pending;
			pending = null;
			changed = null;
			// The server cursor must stand on this row.
			if (serverRow != rowPosition) {
				agent.absolute(rowPosition + 1);
				serverRow = rowPosition;
			}
			updateValues(flags, values);
		}
	}

	public void insertRow() throws SQLException {
		checkUpdatable();
		if (!onInsertRow)
			throw DriverRegistry.newSqlException("Please move the cursor to the insert row first!", 139264);
		Object[] values = pending == null ? new Object[columnInfos.length] : pending;
		pending = null;
		changed = null;
		insertValues(values);
		// The cached rows no longer tell the row count.
		rowCount = -1;
	}

	public void deleteRow() throws SQLException {
		checkUpdatable();
		if (onInsertRow || currentRow == null)
			throw DriverRegistry.newSqlException("Please move the cursor to a data row first!", 139264);
		if (serverRow != rowPosition)
			agent.absolute(rowPosition + 1);
		agent.deleteRow();
		rows = null;
		serverRow = -2;
		if (rowCount > 0)
			rowCount--;
		currentRow = null;
	}

	public void refreshRow() throws SQLException {
		ensureOpen();
		if (currentRow == null)
			throw DriverRegistry.newSqlException("Please move the cursor to a data row first!", 139264);
		int target = rowPosition;
		rows = null;
		if (serverRow != target && !agent.absolute(target + 1))
			return;
		serverRow = target;
		moveTo(target);
	}

	public void cancelRowUpdates() throws SQLException {
		ensureOpen();
		if (onInsertRow)
			throw DriverRegistry.newSqlException("The cursor is on the insert row.", 139264);
		pending = null;
		changed = null;
	}

	public void moveToInsertRow() throws SQLException {
		checkUpdatable();
		if (!onInsertRow) {
			savedRow = currentRow;
			onInsertRow = true;
			currentRow = new Object[columnInfos.length];
		}
		pending = null;
		changed = null;
	}

	public void moveToCurrentRow() throws SQLException {
		ensureOpen();
		clearPending();
	}

	public boolean rowUpdated() throws SQLException {
		return agent.rowUpdated();
	}

	public boolean rowInserted() throws SQLException {
		return agent.rowInserted();
	}

	public boolean rowDeleted() throws SQLException {
		return agent.rowDeleted();
	}
}
