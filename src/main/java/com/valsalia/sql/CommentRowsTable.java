/*
 * Represents a COMMENT command with type 156; writeSql adds a row naming the object before the
 * inherited rows.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class CommentRowsTable extends SqlCommand{
    protected CommentRowsTable(){
        type = 156;
    }
	@Override
	protected void writeSql(ObjectList v) {
		v.add(new Object[] { "COMMENT",
                             null,
                             null,
                             name});
		super.writeSql(v);    
	}
}
