package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * The indexes of one table. entries remembers, for each table (or cursor) an index expression was
 * resolved against, the version or column it was bound to and the listener, so that the binding
 * can be found again.
 */
public abstract class ListCache {
	protected ObjectList entries = new ObjectList(8);

	/** Notes that listener was bound to owner at version (a table version or a column index). */
	public synchronized void addToCache(Object owner, int version, Object listener) {
		if (entries != null)
			entries.add(new Object[] { owner, Integer.valueOf(version), listener });
	}

	public abstract void close() throws SQLException;
}
