/*
 * Table model showing one row per connection transaction from a
 * ConnectionTransactionListInterface. Columns and cell values come from a ConnectionTableSource,
 * and every cell is read-only.
 */
package com.valsalia.msg.admin;

import com.valsalia.msg.Transaction;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ConnectionTableModel extends DefaultTableModel
{
    ConnectionTransactionListInterface connectionList = null;
    ConnectionTableSource data = null;

    public ConnectionTableModel(ConnectionTransactionListInterface connectionList,
                                ConnectionTableSource data)
    {
        this.connectionList = connectionList;
        this.data = data;
    }

    public int getRowCount()
    {
        // A missing list or vector gives zero rows rather than an error.
        if (connectionList != null && connectionList.getConnections() != null)
            return (connectionList.getConnections().size());
        else
            return (0);

    }

    public int getColumnCount()
    {
        return (data.getColumnNames().length);
    }

    public String getColumnName(int col)
    {
        return (data.getColumnNames()[col]);
    }

    public int getFieldType(int col)
    {
        return data.getFieldType(col);
    }

    public int getIdColumn()
    {
        return data.getIdColumn();
    }

    public boolean isEditable(int row, int col)
    {
        return (false);
    }

    public Object getValueAt(int row, int col)
    {
        Vector connections = connectionList.getConnections();
        Transaction connection = null;
        synchronized (connections)
        {
            // The row is read under the vector's lock and checked against its current size, since
            // the list may shrink between getRowCount and this call. A row past the end yields the
            // string "-1".
            if (connections.size() > row)
                connection = (Transaction) connections.elementAt(row);
        }
        if (connection != null)
        {
            // The source is pointed at this row's connection before the value is read, because
            // getValue works on whatever connection was set last.
            data.setConnection(connection);
            return (data.getValue(col));
        }
        else
            return ("-1");
    }

    public boolean isCellEditable (int row, int col)
    {
        return false;
    }
}
