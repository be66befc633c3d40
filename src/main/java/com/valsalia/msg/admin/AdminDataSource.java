/*
 * Adapts a ServerAccessor to ConnectionTableSource: column names, types and the id column come
 * straight from the accessor, and getValue asks it for a column of the current connection.
 * setConnection must be called before getValue, as ConnectionTableModel.getValueAt does for each
 * cell.
 */
package com.valsalia.msg.admin;

import com.valsalia.msg.Transaction;
import com.valsalia.msg.server.ServerAccessor;

public class AdminDataSource implements ConnectionTableSource
{
    private ServerAccessor source;
    protected Transaction connection;
    public AdminDataSource(ServerAccessor source)
    {
        this.source = source;
    }

    public void setConnection(Transaction connection)
    {
        this.connection = connection;
    }

    public String[] getColumnNames()
    {
        return source.getColumnNames();
    }

    public int getIdColumn()
    {
        return source.getIdColumn();
    }

    public Object getValue(int col)
    {
        return source.fetchValue(connection, col);
    }

    public boolean isEditable(int row, int col)
    {
        return false;
    }

    public int getFieldType(int col)
    {
        return source.getColumnType(col);
    }

}
