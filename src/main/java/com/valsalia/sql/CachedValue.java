/*
 * Wraps one raw value and caches a resolved result for each row of an AbstractRowBuffer layout. The row
 * used is the layout's currentRow at the time of each call. resolve converts through SqlOps only
 * the first time for a row, until resetLoaded clears that row's flag, and store fills the row
 * directly.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.JdbcValueConverter;
import java.io.Serializable;
import java.sql.SQLException;

final class CachedValue implements DeferredValue, RowListener, Serializable {

    AbstractRowBuffer layout;
    public Object values[];
    public boolean loaded[];
    private Object value;

    protected CachedValue(Object obj, AbstractRowBuffer rowbuffer2) {
        values = null;
        loaded = null;
        value = null;
        setRaw(obj);
        setLayout(rowbuffer2);
    }

    private void setLayout(AbstractRowBuffer rowbuffer2) {
        layout = rowbuffer2;
        // Both arrays are sized by rowCount once, when the layout is set.
        values = new Object[layout.rowCount];
        loaded = new boolean[layout.rowCount];
    }

    public void rowChanged(int i) {
        loaded[i] = false;
    }

    public void store(Object obj) {
        values[layout.currentRow] = obj;
        loaded[layout.currentRow] = true;
    }

    @Override
    public Object evaluate(int i, String s)
            throws SQLException {
        if (!loaded[layout.currentRow]) {
            values[layout.currentRow] = SqlOps.resolveValue(getRaw(), i, s);
            loaded[layout.currentRow] = true;
        }
        return values[layout.currentRow];
    }

    @Override
    public Object clone() {
        // The copy is built from the raw value alone, so the per-row cache is not carried over.
        return TypeConverter.copyValue(getRaw());
    }

    public Object getRaw() {
        return value;
    }

    public void setRaw(Object obj) {
        value = obj;
    }

    @Override
    public int getSqlType() {
        if (value != null) {
            return JdbcValueConverter.getSqlType(value);
        } else {
            // This fixed value is returned whenever the raw value is null.
            return -80298029;
        }
    }

    @Override
    public String toString() {
        if (value != null) {
            return value.toString();
        } else {
            return getClass().getName() + "@" + Integer.toHexString(hashCode());
        }
    }

    @Override
    public int getLength(int i)
            throws SQLException {
        return SqlOps.valueLength(getRaw(), i);
    }

    @Override
    public StringBuffer appendTo(StringBuffer stringbuffer) {
        return SqlOps.appendValue(stringbuffer, value);
    }
}
