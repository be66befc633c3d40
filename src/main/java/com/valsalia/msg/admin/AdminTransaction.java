/*
 * A Transaction that closes once and reports the close to its owner; it contributes no listeners.
 */
package com.valsalia.msg.admin;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.TransactionCodes;

import java.sql.SQLException;
import java.util.Vector;

class AdminTransaction extends Transaction
{
    public AdminTransaction(int transactionId, int connectionId, ConnectionConfig config, TransactionCodes owner)
    {
        super(transactionId, connectionId,config,owner);
    }

    public boolean isClosed() throws SQLException
    {
        return closed;
    }

    private boolean closed=false;
    public void close() throws SQLException
    {
        // Later calls return at once, so code 201 is sent at most once, and only when an owner is
        // set.
        if(closed)
            return;
        closed=true;
        if(owner!=null)
            doTransaction(201,this);
    }

    public void collectListeners(Vector ret)
    {
    }

}
