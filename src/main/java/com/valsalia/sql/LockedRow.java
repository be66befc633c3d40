package com.valsalia.sql;

import com.valsalia.concurrent.Resource;

/**
 * A row lock a table holds, as the admin monitor lists it: the lock, the table, the row key and
 * the record number.
 */
public class LockedRow {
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

	public String toString() {
		return table.getTableName() + ":" + recordNumber;
	}
}
