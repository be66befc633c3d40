/*
 * Chains set operations onto a parent query: each entry pairs an operation code with an operand,
 * and appendSql writes the parent first, then for each entry a four-item marker array followed by
 * the operand's own SQL, recursing through nested UnionQuery objects.
 */
package com.valsalia.sql;

import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;

class UnionQuery {
	protected Object parent;
	protected FlagSet opTypes;
	protected ObjectList operands;

	protected UnionQuery(final Object parent, final int type, final Object operand) {
		this.parent = parent;
		opTypes = new FlagSet(5);
		operands = new ObjectList(5);
		// The lists start with the constructor's operand as their first entry.
		addOperand(type, operand);
	}// UnionQuery()

	protected void addOperand(final int opType, final Object operand) {
		opTypes.add(opType);
		operands.add(operand);
	}// addOperand()

	protected void appendSql(final ObjectList sql, final String prefix) {
		// A parent that is neither kind contributes nothing.
		if (parent instanceof UnionQuery) {
			((UnionQuery) parent).appendSql(sql, prefix);
		} else if (parent instanceof SelectQuery) {
			((SelectQuery) parent).writeSql(sql);
		}

		String msg;
		for (int i = 0; i < opTypes.size(); i++) {

			// 1013 and 1015 select INTERSECT and EXCEPT; any other code is written as UNION.
			switch(opTypes.get(i)) {
			case 1013:
				msg = "INTERSECT";
				break;
			case 1015:
				msg = "EXCEPT";
				break;
			default:
				msg = "UNION";
			}

			sql.add(new Object[] { "SELECT", "UNION", msg, prefix });
			Object item = operands.get(i);
			if (item instanceof UnionQuery) {
				((UnionQuery) item).appendSql(sql, prefix);
			} else if (item instanceof SelectQuery) {
				((SelectQuery) item).writeSql(sql);
			}
		}
	}// appendSql(
}// class UnionQuery
