/*
 * Supplies the connection transactions that ConnectionTableModel shows, one per row.
 */
package com.valsalia.msg.admin;

import com.valsalia.msg.Transaction;

import java.util.Vector;

public interface ConnectionTransactionListInterface
{
    public Vector getConnections();
    public Transaction getConnectionTranction(int idx);

}
