/*
 * Supplies table columns and values; setConnection selects the transaction whose column values
 * getValue then returns.
 */
package com.valsalia.msg.admin;

import com.valsalia.msg.Transaction;

public interface ConnectionTableSource
{
    public void setConnection(Transaction connection);
    public String[] getColumnNames();
    public int getIdColumn();

    public int getFieldType(int col);
    public boolean isEditable(int row,int col);

    public Object getValue(int col);
}
