/*
 * Numeric codes for lifecycle states (100 to 104) and actions (200 to 203 and 300 to 301), each
 * with a negated _FAILED twin, together with the doTransaction call through which objects pass
 * codes on to an owner.
 */
package com.valsalia.msg;

import java.sql.SQLException;

/**
 * A set of status codes and actions applicable to connections, threads and
 * children.
 */
public interface TransactionCodes {
	/**
	 * Together with MIN_CODE, bounds a range that every code defined here falls within.
	 */
	final int MAX_CODE = 999;

	final int MIN_CODE = -999;

	final int STARTING = 100;

	final int STARTING_FAILED = -STARTING;

	final int RUNNING = STARTING + 1;

	final int RUNNING_FAILED = -RUNNING;

	final int STOPPING = STARTING + 2;

	final int STOPPING_FAILED = -STOPPING;

	final int STOPPED = STARTING + 3;

	final int STOPPED_FAILED = -STOPPED;

	final int RESTARTING = STARTING + 4;

	final int RESTARTING_FAILED = -RESTARTING;

	final int UPDATE_TIME = 200;

	final int UPDATE_TIME_FAILED = -UPDATE_TIME;

	final int CLEAR_CHILDREN = UPDATE_TIME + 1;

	final int CLEAR_CHILDREN_FAILED = -CLEAR_CHILDREN;

	final int CLOSE_CONNECTION = UPDATE_TIME + 2;

	final int CLOSE_CONNECTION_FAILED = -CLOSE_CONNECTION;

	final int ABORT = UPDATE_TIME + 3;

	final int ABORT_FAILED = -ABORT;

	final int ADD_CHILD = UPDATE_TIME + 100;

	final int ADD_CHILD_FAILED = -ADD_CHILD;

	final int REMOVE_CHILD = UPDATE_TIME + 101;

	final int REMOVE_CHILD_FAILED = -REMOVE_CHILD;

	/**
	 * Transaction handles UPDATE_TIME and the child codes itself before passing any code on to its
	 * owner.
	 */
	public void doTransaction(int code, GetServerInterface param) throws SQLException;
}
