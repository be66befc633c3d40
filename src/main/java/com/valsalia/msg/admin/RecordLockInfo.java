/*
 * Describes a record lock held by a Transaction, as a qualified name with catalog and schema and
 * the table name stored as the alias. It finishes once: cleanup marks it closed and reports code
 * 301 to its transaction. After that isFinished is true and getStatement reads CLOSED.
 */
package com.valsalia.msg.admin;

import com.valsalia.msg.ChildTransaction;
import com.valsalia.msg.QualifiedName;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.Transaction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class RecordLockInfo extends QualifiedName implements ChildTransaction
{
    public RecordLockInfo(int lockId,String catalog, String schema, String name, String tableName,
        Transaction connection)
    {
        super(name);
        this.lockId=lockId;
        setAlias(tableName);
        setCatalog(catalog);
        setSchema(schema);
        this.connection=connection;
    }
    private Transaction connection;

    public Transaction getConnection()
    {
        return connection;
    }

    public String getStatement()
    {
        return closed?"CLOSED":"OPEN";
    }

    public ServerConnection getServer()
    {
        // Resolves the server through the owning transaction, so the lock needs a non-null
        // connection.
        return connection.getServer();
    }

    private int lockId;

    public int getId()
    {
        return lockId;
    }

    public boolean isFinished()
    {
        return closed;
    }

    private boolean closed = false;

    public void cleanup() throws SQLException
    {
        // Repeated calls return at once, so the transaction hears code 301 only once.
        if(closed)
            return;
        closed=true;
        connection.doTransaction(301,this);
    }

    public ResultSet getResultSet() throws SQLException
    {
        throw new UnsupportedOperationException("Method getRecordLocks() not yet implemented.");
    }

    public void loadRows(Vector rows) throws SQLException
    {
        throw new UnsupportedOperationException("Method setRecordLocks() not yet implemented.");
    }

}
