/*
 * Holds one pooled request's row arrays, mode and resource handle for a TableResultSet, and hands
 * itself back to that result set's table implementation to revert, apply or release.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class PooledRequest extends AbstractRowHolder {
	public int index;
    public TableResultSet manager;
    
    public PooledRequest(TableResultSet manager, com.valsalia.concurrent.Resource handle,
    		int cursorType, int cmdIndex, Object[] selectRow, Object[] pkRow, int mode,
    		int commandId, String searchKey) {
    	this.manager = manager;
        resource = handle;
        kind = cursorType;
        index = cmdIndex;
        voidRow = selectRow;
        rowValues = pkRow;
        this.mode = mode;
        // The command id is offset by 2000, so command id 5 gives a code of 2005.
        this.code = commandId + 2000;
        description = searchKey;
    }

    public void revert(boolean refresh) throws SQLException {
    	manager.getTableImpl().releaseRequest(this, refresh);
    }

	public void release() throws SQLException {
        if (resource != null) {
        	manager.getTableImpl().releaseHandle(index, resource);
            // Clearing the handle makes any later release call do nothing.
            resource = null;
        }
    }

    public void apply() throws SQLException {
    	manager.getTableImpl().returnRequest(this);
    }
}
