package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;

import java.sql.ResultSet;

/**
 * A table a query reads from memory (a result set, VALUES rows, a subquery, INFORMATION_SCHEMA):
 * params maps column names to positions (with the pseudo-columns), cursor is the result set the
 * rows come from, dispatcher and paramBuffer keep the temporary indexes built over it.
 */
abstract class ArrayStatement extends AbstractMetaData {
	protected StorageConfig config;
	protected ParameterBuffer params;
	protected ResultSet cursor;
	protected ParameterDispatcher dispatcher;
	protected ParameterBuffer paramBuffer;

	protected ArrayStatement(String name, StorageConfig config) {
		super(name);
		this.config = config;
	}
}
