/*
 * Wraps one JDBC connection as a branch with an id shared across instances, a numeric state and an
 * Xid. commit and rollback both close the connection and drop it.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class TransactionBranch
{
  private static final transient Object LOCK = new Object();
  private static transient int idCounter = 0;
  private int id;
  private int state;
  protected Connection connection;
  protected Xid xid;
  protected long startTime;
  protected boolean readOnly;
  protected boolean active;

  /**
   * Ids run from 1 to Integer.MAX_VALUE and then start again at 1. The shared lock keeps
   * concurrent constructors from reading the same counter value.
   */
  private static int nextId()
  {
    synchronized (LOCK) {
      if (idCounter == Integer.MAX_VALUE)
        idCounter = 0;
      idCounter += 1;
      return idCounter;
    }
  }

  public TransactionBranch(Connection connection) {
    this.connection = connection;
    this.id = nextId();
    this.state = 6;
  }

  synchronized int getState() {
    return this.state;
  }

  synchronized void setState(int state) {
    this.state = state;
  }

  /**
   * State 3 is set only after commit and close succeed; if commit throws, the state and the
   * connection stay unchanged.
   */
  protected synchronized void commit() throws SQLException {
    if (this.connection != null) {
      this.connection.commit();
      close();
      this.state = 3;
    }
  }

  protected synchronized void close() {
    try {
      this.connection.close();
    }
    catch (SQLException e) {
    }
    this.connection = null;
  }

  /**
   * State 4 is set only when rollback succeeds, and the connection is closed whether it succeeds
   * or fails.
   */
  protected synchronized void rollback() {
    if (this.connection != null) {
      try {
        this.connection.rollback();
        this.state = 4;
      }
      catch (SQLException e) {
      }
      close();
    }
  }
}
