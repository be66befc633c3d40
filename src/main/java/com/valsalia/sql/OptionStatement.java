package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * CREATE SYNONYM [ALL] [names] alias FOR table. No connection executes it: executeByType reports
 * its type 11 as unsupported.
 */
class OptionStatement extends SqlCommand {
	protected Boolean all;

	protected QualifiedName table;

	protected String alias;

	protected ObjectList names;

	protected OptionStatement(Boolean all, QualifiedName table, String alias, ObjectList names) {
		type = 11;
		this.all = all;
		this.table = table;
		this.alias = alias;
		this.names = names;
	}

	@Override
	protected void writeSql(ObjectList list) {
		list.add(new Object[] { "CREATE SYNONYM", "TABLE", table, name });
		super.writeSql(list);
	}
}
