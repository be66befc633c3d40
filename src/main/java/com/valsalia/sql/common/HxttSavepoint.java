/*
 * The java.sql.Savepoint a connection hands out: the id and name of the engine's savepoint
 * (sql.TransactionSavepoint), by which rollback and release find it again.
 */
package com.valsalia.sql.common;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint of a connection's transaction.
 */
public class HxttSavepoint implements Savepoint, Serializable {
    private final int id;

    private final String name;

    public HxttSavepoint(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int getSavepointId() throws SQLException {
        return id;
    }

    @Override
    public String getSavepointName() throws SQLException {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
