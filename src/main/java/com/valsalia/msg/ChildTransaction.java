/*
 * Describes a unit of work owned by a Transaction, reachable through getConnection, that carries
 * naming and statement details, reports when it has finished, and gives access to result rows.
 */
package com.valsalia.msg;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A child of a connection.
 */
public interface ChildTransaction extends GetServerInterface {
    public Transaction getConnection();

    public String getCatalog();

    public String getSchema();

    public String describe();

    public String getAlias();

    public String getStatement();

    /**
     * Transaction.findChild drops any child that returns true here.
     */
    public boolean isFinished();

    public void cleanup() throws SQLException;

    public ResultSet getResultSet() throws SQLException;

    public void loadRows(Vector encodedRows) throws SQLException;
}
