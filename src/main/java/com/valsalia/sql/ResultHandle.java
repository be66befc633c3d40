/*
 * Describes an open result by name, executor file, description and activity, and can close it or
 * expose its ResultSet.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultHandle {
	String getName();

    AbstractFile getExecutor();

	String getDescription();

	boolean isActive();

	void close() throws SQLException;

	ResultSet getResultSet() throws SQLException;
}// interface ResultHandle
