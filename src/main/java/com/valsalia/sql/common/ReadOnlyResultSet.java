/*
 * Supplies the cursor movement and the refusals that every read-only result set shares, on top of
 * fields inherited from AbstractResultSet such as rowPosition, currentRow and resultSetType. Subclasses
 * implement only moveBy, moveBeforeFirst and moveAfterLast; first, last, next, previous, relative
 * and absolute all reduce to those three. Every update, insert, delete and cursor-name call throws
 * an SQLException, while refreshRow, cancelRowUpdates and moveToCurrentRow do nothing. Backward,
 * relative and absolute movement is refused when resultSetType is TYPE_FORWARD_ONLY, which leaves
 * next as the only way to advance.
 */
package com.valsalia.sql.common;

import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

/**
 * Base class of read-only result sets.
 *
 */
public abstract class ReadOnlyResultSet extends AbstractResultSet {

    /**
     * Throws an SQLException if attempted.
     */
    @Override
    public void updateValues(boolean[] nulls, Object[] values)
            throws SQLException {
        // Both overloads fail the same way, whatever values are passed.
        throw DriverRegistry.newSqlException("ResultSet is not updatable.", 139264);
    }

    /**
     * Throws an SQLException if attempted.
     */
    @Override
    public void insertValues(Object[] values)
            throws SQLException {
        throw DriverRegistry.newSqlException("ResultSet is not updatable.", 139264);
    }

// ---------------------------- Internal Methods --------------------------- //    
    protected abstract boolean moveBy(int offset) throws SQLException;
    
    /**
     * Callers here expect this to leave rowPosition at -1: beforeFirst skips its work when rowPosition
     * is already -1, and first expects moveBy(1) to land on index 0 afterwards.
     */
    protected abstract void moveBeforeFirst() throws SQLException;
    
    /**
     * isAfterLast treats any rowPosition at or beyond getRowCount(true) as after the last row, so
     * this must leave rowPosition there; last then steps back by one.
     */
    protected abstract void moveAfterLast() throws SQLException;
    
// --------------------------- Cursor / Row Methods ------------------------ //

    /**
     * Throws a SQLException since a read-only result set has no cursor name.
     *
     * @return never
     *
     * @exception SQLException always.
     */
    @Override
    public String getCursorName() throws SQLException {
        throw DriverRegistry.newSqlException("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
    }

    /**
     * Throws an SQLException if attempted.
     * 
     * Not allowed on CONCUR_READ_ONLY ResultSet objects.
     *
     * @exception SQLException always.
     */
    @Override
    public void insertRow() throws SQLException {
        throw DriverRegistry.newSqlException("Can't call ResultSet.insertRow() because it is not updatable.", 139264);
    }

    /**
     * Throws an SQLException if attempted.
     * 
     * Not allowed on CONCUR_READ_ONLY ResultSet objects.
     *
     * @exception SQLException always.
     */
    @Override
    public void deleteRow() throws SQLException {
        throw DriverRegistry.newSqlException("Can't call ResultSet.deleteRow() because it is not updatable.", 139264);
    }

    /**
     * Does nothing.
     */
    @Override
    public void refreshRow() throws SQLException {
        // do nothing;
    }

    /**
     * Throws an SQLException if attempted.
     * 
     * Not allowed on CONCUR_READ_ONLY ResultSet objects.
     *
     * @exception SQLException always.
     */
    @Override
    public void updateRow() throws SQLException {
        throw DriverRegistry.newSqlException("Can't call ResultSet.updateRow() because it is not updatable.", 139264);
    }

    /**
     * Does nothing.
     */
    @Override
    public void cancelRowUpdates() throws SQLException {
    }

    /**
     * Throws an SQLException if attempted.
     * 
     * Not allowed on CONCUR_READ_ONLY ResultSet objects.
     *
     * @exception SQLException always.
     */
    @Override
    public void moveToInsertRow() throws SQLException {
        throw DriverRegistry.newSqlException("Can't use ResultSet.moveToInsertRow() when it is not updatable.", 139264);
    }

    /**
     * Does nothing.
     */
    @Override
    public void moveToCurrentRow() throws SQLException {
        //Does nothing;
    }


    /**
     * Moves the cursor before the first row.
     */
    @Override
    public void beforeFirst() throws SQLException {
        // When the cursor is already before the first row the call returns at once, so it succeeds
        // even on a forward-only set; only an actual move is refused.
        if ( rowPosition != -1 ) {
            if(resultSetType == TYPE_FORWARD_ONLY)
                throw DriverRegistry.newSqlException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.", 139264);

            clearWarnings();
            moveBeforeFirst();
            currentRow = null;
        }
    }

    @Override
    public void afterLast() throws SQLException {
        // Unlike beforeFirst, this check runs even when the cursor is already after the last row.
        if(resultSetType == TYPE_FORWARD_ONLY)
            throw DriverRegistry.newSqlException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.", 139264);
        
        clearWarnings();
        moveAfterLast();
        currentRow = null;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        return rowPosition >= getRowCount(true);
    }

    /**
     * Reports whether the cursor is on the last row.
     */
    @Override
    public boolean isLast() throws SQLException {
        // Without this guard an empty set would report a last row, since rowPosition -1 equals 0 - 1.
        if (rowPosition < 0) return false;

        return (rowPosition == getRowCount(true) - 1);
    }

    @Override
    public boolean first() throws SQLException {
        if(resultSetType == TYPE_FORWARD_ONLY)
            throw DriverRegistry.newSqlException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        
        // Resetting and then stepping one row makes the result independent of the current
        // position; on an empty set moveBy(1) finds no row and returns false.
        moveBeforeFirst();

        return moveBy(1);
    }

    @Override
    public boolean last() throws SQLException {
        if(resultSetType == TYPE_FORWARD_ONLY)
            throw DriverRegistry.newSqlException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
            
        moveAfterLast();

        return moveBy(-1);
    }

    /**
     * Next row.
     */
    @Override
    public boolean next() throws SQLException {
        // Runs on every result type, since it only moves forward.
        clearWarnings();
        
        return moveBy(1);
    }

    /**
     * Moves back to the previous row. Throws an SQLException if invoked on a
     * TYPE_FORWARD_ONLY result set.
     */
    @Override
    public boolean previous() throws SQLException {
        if(resultSetType == TYPE_FORWARD_ONLY)
            throw DriverRegistry.newSqlException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.", 139264);

        
        clearWarnings();

        return moveBy(-1);
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        if(resultSetType == TYPE_FORWARD_ONLY) {
            throw DriverRegistry.newSqlException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
        
        clearWarnings();

        return moveBy(rows);
    }

    // -------------------------- Setter Methods ----------------------------- //

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw DriverRegistry.newSqlException("ResultSet is not updatable.", 139264);
    }

    @Override
    public int getConcurrency() throws SQLException {
        return CONCUR_READ_ONLY;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        return false;
    }
    
    @Override
    public boolean absolute(int row) throws SQLException {
        if(resultSetType == TYPE_FORWARD_ONLY) {
            throw DriverRegistry.newSqlException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
        // Row 0 is rejected before any move, since rows are numbered from 1 and -1 means the last
        // row.
        if(row == 0) {
            throw DriverRegistry.newSqlException("Row is 0 in ResultSet.absolute(int row).", 139264);
        }

        clearWarnings();

        //zero-based index of the target row; a negative row counts from the end.
        int row_final_ordinal = -(1);
        // With 5 rows: row 2 gives ordinal 1; row -1 gives -1 + 5 - 1 + 1 = 4, the last row; row
        // -5 gives 0; row -6 gives -1 and row 7 gives 6, which leave the cursor before first and
        // after last.
        if(row > 0)
            row_final_ordinal += row;
        else
            row_final_ordinal += getRowCount(true) + row +1;

        //then just like the relative, relative to current index.
        if(row_final_ordinal >= 0  &&  row_final_ordinal < getRowCount(true))
            return moveBy(row_final_ordinal - rowPosition);
        
        // Out-of-range targets move the cursor off the ends without reading a row and report
        // false.
        if (row_final_ordinal < 0) moveBeforeFirst();
        else moveAfterLast();
        
        return false;
    }
}
