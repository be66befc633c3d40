package com.valsalia.sql;

/**
 * The last slot of a fetched row: the position bytes to find the row again (rowKey) and its
 * flags, 1 deleted, 2 updated, 4 inserted.
 */
public class RowFlagHolder {
	public byte[] rowKey;
	public int flags;

	public RowFlagHolder(byte[] rowKey, boolean deleted) {
		this.rowKey = rowKey;
		this.flags = deleted ? 1 : 0;
	}

	public static boolean hasFlag(RowFlagHolder holder, byte flag) {
		return (holder.flags & flag) != 0;
	}
}
