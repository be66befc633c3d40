/*
 * Carries a query outcome as a single value, as a column with its rows, or as per-column types and
 * positions; callers fill the public fields directly.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ResultSetImpl;

import java.sql.ResultSet;

/**
 * 保存查询结果。可能返回单值、列对象、结果集。
 */
public class QueryResult {
	public Object value;

	public ColumnInfo column;

	public ObjectList rows;

	public int[] columnTypes;

	public int[] positions;

	public QueryResult() {
	}// QueryResult()

	public QueryResult(Object returnValue) {
		value = returnValue;
	}// QueryResult()

	/**
	 * Returns false for a null result as well as for a null value.
	 */
	public static boolean hasValue(QueryResult result) {
		return result != null && result.value != null;
	}// hasValue()

	/**返回rs*/
	public ResultSet toResultSet() {
		// Returns no result set when there are no rows; otherwise the single column description is
		// wrapped around all the rows.
		if (rows == null) {
			return null;
		}
		return new ResultSetImpl(new ColumnInfo[] { column }, rows, null);
	}// toResultSet()

}// class QueryResult
