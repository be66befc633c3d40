/*
 * Adds three abstract operations to KeyEntry that subclasses use to bind a condition, read the
 * current value and compare it with table metadata.
 */
package com.valsalia.sql;

import java.sql.SQLException;

abstract class AbstractCursorPlan extends KeyEntry {
    protected AbstractCursorPlan(boolean isSequential, int initialSize) { super(isSequential, initialSize); }
    protected abstract void append(Condition condition);
    protected abstract Object last() throws SQLException;
    protected abstract int compare(Object left, AbstractMetaData right) throws SQLException;
}
