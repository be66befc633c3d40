/*
 * Wraps an OpenCursor as a keyed record set. Column lookups, counts, updates, cell reads and LOB
 * access are passed to the cursor, and columns opened from it are cached by index. findColumn asks
 * the cursor for a dotted name's index. If that fails, it falls back to two pseudo-columns and to
 * prefix rewrites built from the session's table name and the cursor alias, then hands the index
 * to getColumn. The constructor raises the cursor's reference count. releaseResources releases the
 * session and sets rowSource and the column cache to null, so the delegating methods are meant to
 * run before release.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.concurrent.Resource;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DottedName;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;

public abstract class AbstractRecordSet extends AbstractKeyIndex {

    /**
     * Sparse cache indexed by column number, grown on demand and cleared on release; being
     * transient, it is left out of serialization.
     */
    protected transient Column[] cachedColumns = null;
    protected OpenCursor rowSource;

    protected boolean isForwardOnly() throws SQLException {
        return false;
    }

    /** A record set removes deleted rows in place, so the row under the cursor is never a deleted one. */
    protected boolean isDeleted() throws SQLException {
        return false;
    }

    @Override
    protected Column getColumn(int icol) {
        // The cache grows to exactly icol + 1 slots, so a first request for column 3 allocates
        // four slots. Each column is opened from the cursor once and then reused. An
        // ArrayIndexOutOfBoundsException or a failing openIndex yields null instead of an
        // exception.
        try {
            if (cachedColumns == null)
                cachedColumns = new Column[icol + 1];
            else if (icol >= cachedColumns.length)
                cachedColumns = (Column[]) ArrayUtil.resize(cachedColumns, 0, cachedColumns.length,icol + 1);
            if (cachedColumns[icol] == null)
                cachedColumns[icol] = rowSource.openIndex(this,icol);
            return cachedColumns[icol];
        }
        catch(ArrayIndexOutOfBoundsException ex) {
            return null;
        }
        catch(SQLException ex) {
            return null;
        }
    }

    @Override
    protected Column findColumn(DottedName dottedName) throws SQLException {
        int icol = rowSource.findIndex(this,dottedName);

        // When the cursor does not know the name, the pseudo-names _rowid_ and _LockFlag_ (matched
        // without case) are tried first; asking for the lock flag also sets lockFlagRequested on
        // the result context.
        if (icol < 0) {
            if (dottedName.equalsIgnoreCase("_rowid_"))
                return createCursor();
            if (dottedName.equalsIgnoreCase("_LockFlag_")) {
                getResultContext().lockFlagRequested = true;
                return new LockFlagProperty(this);
            }
            // Retries with rewritten prefixes: with an alias present, replacePrefix(null, def) is
            // tried first; if that still fails and the alias does not equal the session's table
            // name, replacePrefix(alias, def) is tried.
            String def = rowSource.getSession().getTableName();
            if (rowSource.getAlias() != null)
                icol = rowSource.findIndex(this,dottedName.replacePrefix(null,def)); // no prefix
            if (icol < 0) // prefix is not default name
                if (!TypeConverter.valuesEqual(def,rowSource.getAlias(),true))
                    icol = rowSource.findIndex(this,dottedName.replacePrefix(rowSource.getAlias(),def)); // correct prefix
        }
        // Any non-negative index, found directly or after a rewrite, is served through the column
        // cache; otherwise the name is unknown and null is returned.
        if (icol >= 0)
            return getColumn(icol);
        else
            return null;
    }

    /**
     * State is copied from the cursor before the name is set, so the given name wins over anything
     * copyFrom set; each record set raises the cursor's reference count once.
     */
    protected AbstractRecordSet(OpenCursor rowSource, String name) {
        super(null);
        copyFrom(rowSource);
        setName(name);
        this.rowSource = rowSource;
        rowSource.incrementRefCount();
    }

    @Override
    protected abstract int readLength(int[] valueLengthHolder, ResultSet stream) throws SQLException;

    @Override
    protected int executeUpdate(int paramIndex,String typeName,Object[] object) throws SQLException {
        return rowSource.executeStatement(paramIndex,typeName,object);
    }

    @Override
    protected KeyEntry getCellValue(FilterCondition filter,int column) throws SQLException {
        // Each call opens a new cursor for the filter and column in this record set's result
        // context and finishes it with the filter's separator.
        return rowSource.openCursor(getResultContext(),filter,column).finish(filter.separator);
    }

    protected KeyEntry fetchBinding(Object[] bindarray,int[] parmtypes,int column) throws SQLException {
        return rowSource.resolveChain(getResultContext(),bindarray,parmtypes,column);
    }

    @Override
    public int getRowCount() {
        try {
            // Uses the non-full count; an SQLException is reported as 0 rows, so an error looks
            // the same as an empty set.
            return getCount(false);
        }
        catch(SQLException ex) {
            return 0;
        }
    }

    @Override
    public int getCount(boolean FullCount) throws SQLException {
        return rowSource.getSize(FullCount);
    }

    @Override
    protected int getColumnCount() throws SQLException {
        return rowSource.getRowCount();
    }

    protected void setRowLimit(int limit) throws SQLException {
        rowSource.setLimit(limit);
    }

    protected void setOwner(Object owner) {
        if (rowSource != null)
            rowSource.assignOwner(owner);
    }

    @Override
    protected void releaseResources(int releaseOptions) throws SQLException  {
        // Synchronized so that only one release runs at a time. The first call binds the result
        // buffer and then releases the session. Later calls find rowSource null and only clear the
        // cache.
        synchronized(this) {
            if (rowSource != null) {
                try {
                    rowSource.bindBuffer(getResultContext());
                    rowSource.releaseSession(releaseOptions);
                }
                finally {
                    // Set to null even when bindBuffer or releaseSession throws, so a failed
                    // release is not retried.
                    rowSource = null;
                }
            }
            cachedColumns = null;
        }
    }

    /**
     * The result context serves cell reads, bindings, the lock-flag request and release.
     */
    protected abstract AbstractRowBuffer getResultContext();

    /**
     * Whether the current record is locked (the _LockFlag_ column); a record set without record
     * locks answers false.
     */
    public boolean isLocked() throws SQLException {
        return false;
    }

    protected Resource getLobStream(Object prober,byte[] identifier) throws SQLException {
        return rowSource.acquireLock(prober,identifier);
    }

    protected boolean updateLob(Object prober,byte[] identifier) throws SQLException {
        return rowSource.matchesBytes(prober,identifier);
    }

    @Override
    protected void notifyChange(int changeType,ObjectList operands,ObjectList keyValue,int recordsUpdated,boolean senseUpdates,boolean senseDeletes) throws SQLException {
        rowSource.getSession().applyIndexFilter(this,changeType,operands,keyValue,recordsUpdated,senseUpdates,senseDeletes);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality follows the cursor: two record sets are equal when their cursors are, and any
        // other object is compared with this set's cursor directly.
        if (obj instanceof AbstractRecordSet)
            return rowSource.equals(((AbstractRecordSet) obj).rowSource);
        else
            return rowSource.equals(obj);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which is decided by the underlying cursor (none once released).
        return rowSource == null ? 0 : rowSource.hashCode();
    }
}
