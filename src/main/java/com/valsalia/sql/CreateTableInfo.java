package com.valsalia.sql;

import com.valsalia.parser.ActionResult;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.ColumnMeta;

/**
 * Command type 2. hasOptions is true when the parser result carried any flags. columns may be
 * null, and then only the table row is listed.
 */
class CreateTableInfo extends SqlCommand{
	protected QualifiedName definition;
	protected boolean hasOptions;
	protected Boolean temporary;
	protected ObjectList columns;
	protected ObjectList indexes;
	protected Object extra;
	
	protected CreateTableInfo(ActionResult code, Boolean temporary, QualifiedName definition, ObjectList c, ObjectList indexes, Object value) {
		commandType = 2;        
        this.hasOptions = code.flags != 0;
		this.temporary = temporary;        
		this.definition = definition;
		this.columns = c;        
		this.indexes = indexes;
		this.extra = value;
	}
	
	@Override
	protected void addRows(ObjectList v) {
		// Lists one TABLE row and then one COLUMN row per column, in declaration order, before the
		// inherited rows.
		v.add(new Object[] { "CREATE TABLE",
                             "TABLE",
                             definition,
                             comment});
        if ( columns != null){
        	for (int i = 0; i < columns.size(); i++) {                
	            ColumnMeta column = (ColumnMeta)columns.get(i);
	            v.add(new Object[] { "CREATE TABLE",
	                                 "COLUMN",
	                                 column,
	                                 comment});
	        }
        }
		super.addRows(v);
	}
}
