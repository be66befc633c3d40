package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Records the current row of one table while a nested-loop join walks it, so that the row can be
 * appended to that table's result list (KeyEntry.append) once the whole join row is complete.
 */
abstract class Condition {
	/** Remembers the current row of table. */
	protected abstract void record(AbstractMetaData table) throws SQLException;

	/** Forgets the recorded row. */
	protected abstract void reset();

	/** True while no row is recorded. */
	protected abstract boolean isZero();
}
