/*
 * Carries a result's column descriptions and name; concurrency defaults to read-only and is
 * transient.
 */
package com.valsalia.sql.remote;

import com.valsalia.sql.common.ColumnInfo;

import java.sql.ResultSet;

public class RemoteResultData {

	ColumnInfo[] columns;
	String name;
	transient int concurrency = ResultSet.CONCUR_READ_ONLY;

    public RemoteResultData(){

    }
}
