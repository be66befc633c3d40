package com.valsalia.sql;

import com.valsalia.concurrent.Resource;
import com.valsalia.sql.common.TextSource;

import java.sql.SQLException;

/**
 * A row lock a table holds, as the admin monitor lists it: the lock, the table, the row key and
 * the record number.
 */
public class LockedRow implements TextSource {
	public final Resource lock;
	public final BaseStatement table;
	public final byte[] rowid;
	public final int recordNumber;

	public LockedRow(Resource lock, BaseStatement table, byte[] rowid, int recordNumber) {
		this.lock = lock;
		this.table = table;
		this.rowid = rowid;
		this.recordNumber = recordNumber;
	}

	/** Who holds the lock. */
	public String getStatus() {
		Object holder = lock == null ? null : lock.getHandle();
		return String.valueOf(holder);
	}

	/** Releases the lock for its holder (the monitor's "Release Select Record Lock"). */
	public void reset() throws SQLException {
		table.matchesBytes(lock.getHandle(), rowid);
	}

	public String toString() {
		return table.getTableName() + ":" + recordNumber;
	}
}
