/*
 * Holds a parsed CREATE TABLE or CREATE VIEW: its options, temporary flag, definition, column and
 * index lists and one extra value. The token code chooses type 3 or 2. writeSql emits one CREATE
 * TABLE row for the table and one for each column before the inherited rows.
 */
package com.valsalia.sql;

import com.valsalia.parser.ActionResult;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.ColumnMeta;

class CreateTableInfo extends SqlCommand{
	protected QualifiedName definition;
	protected boolean hasOptions;
	protected Boolean temporary;
	protected ObjectList columns;
	protected ObjectList indexes;
	protected Object extra;
	/** The CREATE token's flags: 1 TEMPORARY, 2 OR REPLACE (a view's, for BaseConnection.createView). */
	protected int flags;
	
	protected CreateTableInfo(ActionResult code, Boolean temporary, QualifiedName definition, ObjectList c, ObjectList indexes, Object value) {
		// CREATE VIEW comes through the same rule with the token code 1 and runs as type 3.
		type = code.code == 1 ? 3 : 2;
        // Any set flag bit counts as having options.
        this.hasOptions = code.flags != 0;
		this.flags = code.flags;
		this.temporary = temporary;        
		this.definition = definition;
		this.columns = c;        
		this.indexes = indexes;
		this.extra = value;
	}
	
	@Override
	protected void writeSql(ObjectList v) {
		v.add(new Object[] { "CREATE TABLE",
                             "TABLE",
                             definition,
                             name});
        // With no column list, only the table row is written.
        if ( columns != null){
        	for (int i = 0; i < columns.size(); i++) {                
	            ColumnMeta column = (ColumnMeta)columns.get(i);
	            v.add(new Object[] { "CREATE TABLE",
	                                 "COLUMN",
	                                 column,
	                                 name});
	        }
        }
		super.writeSql(v);
	}
}
