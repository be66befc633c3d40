/*
 * Implements a client-side JDBC Connection by forwarding nearly every call to a RemoteConnection
 * stub. Any RemoteException is turned into an SQLException with code 655616 through
 * DriverRegistry.toSqlException. Statements, prepared statements, callable statements and metadata
 * from the stub are wrapped in local classes that also receive this connection. Savepoints,
 * warnings, arrays, structs and type maps are returned as the stub gives them. A closed flag
 * shared by close and isClosed makes sure the owner receives doTransaction(201, this) at most
 * once. Client-info setters report failure as SQLClientInfoException, and the LOB and SQLXML
 * factories throw without calling the stub.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.sql.common.AbstractConnection;

import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The owner field used by close and isClosed is inherited, not declared in this class.
 */
public class RemoteConnectionImpl extends AbstractConnection implements Connection
{
  /**
   * Target of every forwarded call; set by the constructor and set to null again by finalize.
   */
  private com.valsalia.sql.remote.RemoteConnection remoteConnection=null;
  /**
   * Becomes true in close or when the remote side reports closed in isClosed; no shown code ever
   * sets it back to false.
   */
  private boolean closed=false;
  private int fetchSize=1;
  /**
   * Adds nothing to the collector; this connection contributes no listeners.
   */
  @Override
  public void collectListeners(Vector collector)
  {
  }
  /**
   * co must not be null, since co.properties is read while calling the superclass constructor.
   */
  public RemoteConnectionImpl(RemoteConnection con,ConnectionConfig co,TransactionCodes ownert)
  {
    super(co,co.properties,ownert);
    remoteConnection=con;
  }
  public Statement createStatement()
      throws SQLException
  {
    try
    {
      // The stub's statement is wrapped together with this connection rather than returned as it
      // is.
      return new RemoteStatement2(this,
                                  remoteConnection.createStatement());
    }
    catch (RemoteException e)
    {
      // Same conversion and code as in every other forwarded method of this class, except the
      // client-info setters.
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    try
    {
      return new RemotePreparedStatementImpl(this,remoteConnection.prepareStatement(sql));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public CallableStatement prepareCall(String sql) throws SQLException
  {
    try
    {
      // Callable statements get their own wrapper class, distinct from the one for prepared
      // statements.
      return new RemoteCallableStatement3(
          this,
          remoteConnection.prepareCall(sql));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public String nativeSQL(String sql) throws SQLException
  {
    try
    {
      return remoteConnection.nativeSQL(sql);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }

  }

  public void setAutoCommit(boolean autoCommit) throws SQLException
  {
    try
    {
      remoteConnection.setAutoCommit(autoCommit);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public boolean getAutoCommit() throws SQLException
  {
    try
    {
      return remoteConnection.getAutoCommit();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void commit() throws SQLException
  {
    try
    {
      remoteConnection.commit();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void rollback() throws SQLException
  {
    try
    {
      remoteConnection.rollback();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void close() throws SQLException
  {
    if (!this.closed)
    {
      // The flag is set before the remote call, so a close that throws is not tried again; a
      // second close call does nothing.
      this.closed=true;
      try
      {
        // Whether this succeeds or throws, the finally block still tells the owner, so the owner
        // is notified even when the remote close fails.
        remoteConnection.close();
      }
      catch (RemoteException e)
      {
        throw DriverRegistry.toSqlException(e,655616);
      }
      finally
      {
        // notify the owner about the closed connection
        if(owner!=null)
          owner.doTransaction(201, this);
      }
    }
  }

  /**
   * Swallows any SQLException from close, then drops the stub; if close already ran, the close
   * call here does nothing.
   */
  protected void finalize()
  {
    try
    {
      this.close();
    }
    catch (SQLException e)
    {
    }
    remoteConnection=null;
  }

  public boolean isClosed() throws SQLException
  {
    try
    {
      // The stub is asked only while the local flag is false; once the flag is true the cached
      // value is returned with no remote call.
      if(!this.closed)
      {
        this.closed=remoteConnection.isClosed();
        // Uses the same code 201 as close, and close skips its own notification once the flag is
        // true, so the owner hears of the closing only once.
        if(this.closed&&owner!=null)
          owner.doTransaction(201, this);
      }
      return this.closed;
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public DatabaseMetaData getMetaData() throws SQLException
  {
    try
    {
      // Metadata is wrapped with this connection, like the statements.
      return new RemoteDatabaseMetaData(this,
                                        remoteConnection.getMetaData());
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void setReadOnly(boolean readOnly) throws SQLException
  {
    try
    {
      remoteConnection.setReadOnly(readOnly);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public boolean isReadOnly() throws SQLException
  {
    try
    {
      return remoteConnection.isReadOnly();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void setCatalog(String catalog) throws SQLException
  {
    try
    {
      remoteConnection.setCatalog(catalog);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public String getCatalog() throws SQLException
  {
    try
    {
      return remoteConnection.getCatalog();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void setTransactionIsolation(int level) throws SQLException
  {
    try
    {
      remoteConnection.setTransactionIsolation(level);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public int getTransactionIsolation() throws SQLException
  {
    try
    {
      return remoteConnection.getTransactionIsolation();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public SQLWarning getWarnings() throws SQLException
  {
    try
    {
      return remoteConnection.getWarnings();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void clearWarnings() throws SQLException
  {
    try
    {
      remoteConnection.clearWarnings();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public Map getTypeMap() throws SQLException
  {
    try
    {
      // Raw Map passed straight through from the stub, with no copy made here.
      return remoteConnection.getTypeMap ();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void setTypeMap(Map map) throws SQLException
  {
    try
    {
      remoteConnection.setTypeMap (map);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int
                                            resultSetConcurrency) throws
      SQLException
  {
    try
    {
      return new RemotePreparedStatementImpl(this,
                                             remoteConnection.prepareStatement(
          sql,
          resultSetType,
          resultSetConcurrency));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException
  {
    try
    {
      return new RemoteStatement2(
          this,
          remoteConnection.
          createStatement(resultSetType,
                          resultSetConcurrency));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws
      SQLException
  {
    try
    {
      return new RemoteCallableStatement3(
          this,
          remoteConnection.prepareCall(sql, resultSetType, resultSetConcurrency));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void setHoldability(int holdability) throws SQLException
  {
    try
    {
      remoteConnection.setHoldability (holdability);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public int getHoldability() throws SQLException
  {
    try
    {
      return remoteConnection.getHoldability ();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public Savepoint setSavepoint() throws SQLException
  {
    try
    {
      // The Savepoint comes straight from the stub and is not wrapped, so later rollback and
      // releaseSavepoint calls pass that same object back.
      return remoteConnection.setSavepoint ();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public Savepoint setSavepoint(String name) throws SQLException
  {
    try
    {
      return remoteConnection.setSavepoint (name);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void rollback(Savepoint savepoint) throws SQLException
  {
    try
    {
      remoteConnection.rollback (savepoint);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException
  {
    try
    {
      remoteConnection.releaseSavepoint (savepoint);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                   int resultSetHoldability) throws SQLException
  {
    try
    {
      return new RemoteStatement2(
          this,
          remoteConnection.
          createStatement(resultSetType,
                          resultSetConcurrency,resultSetHoldability));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int
                                            resultSetConcurrency, int
                                            resultSetHoldability) throws
      SQLException
  {
    try
    {
      return new RemotePreparedStatementImpl(this,remoteConnection.prepareStatement(sql,resultSetType,resultSetConcurrency,resultSetHoldability));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int
                                       resultSetConcurrency, int
                                       resultSetHoldability) throws
      SQLException
  {
    try
    {
      return new RemoteCallableStatement3(this, remoteConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws
      SQLException
  {
    try
    {
      return new RemotePreparedStatementImpl(this,remoteConnection.prepareStatement(sql,autoGeneratedKeys));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws
      SQLException
  {
    try
    {
      return new RemotePreparedStatementImpl(this,remoteConnection.prepareStatement(sql,columnIndexes));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws
      SQLException
  {
    try
    {
      return new RemotePreparedStatementImpl(this,remoteConnection.prepareStatement(sql,columnNames));
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,
                                          655616);
    }
  }

  public Object unwrap(Class iface) throws SQLException
  {
    try
    {
      // Only this object can be unwrapped; the stub is never returned. A failed cast becomes an
      // SQLException with code 217353.
      return iface.cast(this);
    }
    catch (ClassCastException e)
    {
      throw DriverRegistry.formatMessage("Unable to unwrap to " + iface.toString(),217353);
    }
  }

  public boolean isWrapperFor(Class iface) throws SQLException
  {
    // Returns false for a null iface instead of throwing.
    return(iface!=null&&iface.isInstance(this));
  }

  public String getClientInfo(String name) throws SQLException
  {
    try
    {
      return remoteConnection.getClientInfo(name);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,655616);
    }
  }

  public Properties getClientInfo() throws SQLException
  {
    try
    {
      return remoteConnection.getClientInfo();
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,655616);
    }
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException
  {
    try
    {
      remoteConnection.setClientInfo(name,value);
    }
    catch (RemoteException e)
    {
      // setClientInfo may throw only SQLClientInfoException, so the RemoteException text, the SQL
      // state for 655616, that vendor code and an empty map of failed properties are packed into
      // one.
      throw new SQLClientInfoException(e.toString(), DriverRegistry.sqlStateFor(655616), 655616, new HashMap());
    }
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException
  {
    try
    {
      remoteConnection.setClientInfo(properties);
    }
    catch (RemoteException e)
    {
      throw new SQLClientInfoException(e.toString(), DriverRegistry.sqlStateFor(655616), 655616, new HashMap());
    }
  }

  public Clob createClob() throws SQLException
  {
    // Fails at once with code 40960 without contacting the stub; the three methods below do the
    // same.
    throw DriverRegistry.formatMessage("Connection.createClob() isn't supported now.",40960);
  }

  public Blob createBlob() throws SQLException
  {
    throw DriverRegistry.formatMessage("Connection.createBlob() isn't supported now.",40960);
  }

  public NClob createNClob() throws SQLException
  {
    throw DriverRegistry.formatMessage("Connection.createNClob() isn't supported now.",40960);
  }

  public SQLXML createSQLXML() throws SQLException
  {
    throw DriverRegistry.formatMessage("Connection.createSQLXML() isn't supported now.",40960);
  }

  public boolean isValid(int timeout) throws SQLException
  {
    try
    {
      // The timeout is passed on unchanged; any range check happens on the remote side.
      return remoteConnection.isValid(timeout);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,655616);
    }
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    try
    {
      // The Array is returned as the stub gives it, unlike statements, which are wrapped.
      return remoteConnection.createArrayOf(typeName,elements);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,655616);
    }
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    try
    {
      return remoteConnection.createStruct(typeName,attributes);
    }
    catch (RemoteException e)
    {
      throw DriverRegistry.toSqlException(e,655616);
    }
  }
}
