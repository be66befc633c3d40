package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ReadOnlyResultSet;

/**
 * The rows of one result followed by the rows of another (UNION ALL without materializing):
 * columns, statement and warnings come from the first. Reading forward moves each part with
 * next(), so forward-only parts serve; other moves position the part that holds the target row.
 */
class CompositeResultSet extends ReadOnlyResultSet {
	protected AbstractResultSet primary;
	protected AbstractResultSet secondary;

	// the cursor is in the second part
	private boolean onSecondary = false;

	CompositeResultSet(AbstractResultSet primary, AbstractResultSet secondary) throws SQLException {
		this.primary = primary;
		this.secondary = secondary;
		this.columnInfos = primary.getColumnInfos();
		this.statement = primary.getStatement();
		this.warnings = primary.getWarnings();
		this.resultSetType = primary.getType();
		this.rowPosition = -1;
	}

	@Override
	public String getCharSet() {
		return primary.getCharSet();
	}

	@Override
	public int getRowCount(boolean fetchAll) throws SQLException {
		return primary.getRowCount(fetchAll) + secondary.getRowCount(fetchAll);
	}

	@Override
	protected boolean moveBy(int offset) throws SQLException {
		ensureOpen();
		if (offset == 1) {
			if (!onSecondary) {
				if (primary.next()) {
					rowPosition++;
					currentRow = primary.getCurrentRow();
					return true;
				}
				onSecondary = true;
			}
			if (secondary.next()) {
				rowPosition++;
				currentRow = secondary.getCurrentRow();
				return true;
			}
			rowPosition = getRowCount(true);
			currentRow = null;
			return false;
		}
		int target = rowPosition + offset;
		if (target < 0) {
			moveBeforeFirst();
			return false;
		}
		if (target >= getRowCount(true)) {
			moveAfterLast();
			return false;
		}
		int firstCount = primary.getRowCount(true);
		if (target < firstCount) {
			onSecondary = false;
			secondary.beforeFirst();
			primary.absolute(target + 1);
			currentRow = primary.getCurrentRow();
		} else {
			onSecondary = true;
			primary.afterLast();
			secondary.absolute(target - firstCount + 1);
			currentRow = secondary.getCurrentRow();
		}
		rowPosition = target;
		return true;
	}

	@Override
	protected void moveBeforeFirst() throws SQLException {
		primary.beforeFirst();
		secondary.beforeFirst();
		onSecondary = false;
		rowPosition = -1;
		currentRow = null;
	}

	@Override
	protected void moveAfterLast() throws SQLException {
		primary.afterLast();
		secondary.afterLast();
		onSecondary = true;
		rowPosition = getRowCount(true);
		currentRow = null;
	}

	@Override
	public void close() throws SQLException {
		if (closed)
			return;
		closed = true;
		currentRow = null;
		try {
			primary.close();
		} finally {
			secondary.close();
		}
	}
}
