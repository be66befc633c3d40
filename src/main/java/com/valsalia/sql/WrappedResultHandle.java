/*
 * Adapts a BaseStatement to ResultHandle: the name, executor, description, activity and result set
 * all come from the statement, while close deals only with the cursors held in this handle's
 * vector.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

class WrappedResultHandle implements ResultHandle {
    protected BaseStatement owner;
    protected Vector cursors = new Vector(); // <OpenCursor>

    protected WrappedResultHandle(BaseStatement owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return owner.getTableName();
    }

    @Override
    public AbstractFile getExecutor() {
        return owner.getSession();
    }

    @Override
    public String getDescription() {
        return owner.describeState();
    }

    @Override
    public boolean isActive() {
        // Active means the statement is not idle.
        return !owner.isIdle();
    }

    @Override
    public void close() throws SQLException {
        OpenCursor cursor;
        // Runs under the vector's lock and goes from the end, removing each cursor before its
        // cleanup, so an exception from cleanup leaves only the cursors not yet reached in the
        // vector.
        synchronized (cursors) {
            for (int i = cursors.size() - 1; i >= 0; i--) {
                cursor = (OpenCursor) cursors.elementAt(i);
                cursors.removeElementAt(i);
                cursor.cleanup();  //关闭游标...
            }
        }
    }

    /**返回一个 <code>ResultSet</code>对象。*/
    @Override
    public ResultSet getResultSet() throws SQLException {
        return owner.toResultSet();
    }
}// class WrappedResultHandle
