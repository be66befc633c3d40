package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * The base of every parsed statement. type is the code BaseConnection.executeByType dispatches
 * on; name and sqlText are set when the statement's semicolon is reduced; refs and subqueries are
 * the subqueries registered at the statement's level (their SELECT parts, and their values
 * evaluated while the statement runs).
 * writeSql adds the statement's description rows {kind, object kind, object, name}, one a
 * referenced object, as InformationSchemaTable lists them.
 */
abstract class SqlCommand {
	protected int type;

	protected String name;

	protected String sqlText;

	protected SubqueryRef[] refs;

	protected SubqueryValue[] subqueries;

	protected void writeSql(ObjectList list) {
		// The subqueries of the statement describe their own tables after the statement's rows.
		if (refs != null) {
			for (int i = 0; i < refs.length; i++) {
				refs[i].subQuery.writeSql(list);
			}
		}
	}
}
