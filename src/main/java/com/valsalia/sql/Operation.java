package com.valsalia.sql;

import com.valsalia.concurrent.Resource;

import java.sql.SQLException;

/**
 * One change a transaction keeps until it commits or rolls back: kind is the change (62 removes
 * a row), resource the lock the change holds on its row, mode and code the cursor mode and
 * statement code it was made under, description the text it was made by. apply writes the change
 * through to the table; revert undoes it (on a failed commit with true, on a rollback with
 * false); release gives the row lock back.
 */
abstract class Operation {
	public Resource resource;
	public int kind;
	public int mode;
	public int code;
	public String description;

	public abstract void apply() throws SQLException;

	public abstract void revert(boolean failedCommit) throws SQLException;

	public abstract void release() throws SQLException;
}
