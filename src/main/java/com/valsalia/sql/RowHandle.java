package com.valsalia.sql;

import com.valsalia.concurrent.Resource;

/**
 * A lock on one row of a table, the region of the given size at the given position. The table
 * keeps it under the rowid while its owner holds it; releasing it frees nothing else.
 */
public class RowHandle extends Resource {
	private final long position;
	private final long size;

	public RowHandle(Object owner, long position, long size, boolean exclusive) {
		super(owner);
		this.position = position;
		this.size = size;
	}

	@Override
	public long getPosition() {
		return position;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	protected void release() {
	}
}
