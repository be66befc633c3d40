/*
 * Package-private holder of plain fields with no behaviour of its own.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Cell;

class ConnectByClause {
	boolean enabled;
	Object key;
	Object value;
	FilterCondition source;
	Cell reader;
}
