package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteCallableStatement;
import com.valsalia.sql.remote.RemoteConnection;
import com.valsalia.sql.remote.RemoteDatabaseMetaData2;
import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteStatement;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

/**
 * RMI server wrapper around a connection that the server opened locally on its database. The
 * statements and metadata it creates go back as exported RMI server objects.
 */
public class RMIConnectionServer extends UnicastRemoteObject implements RemoteConnection, Unreferenced {
  private Connection connection;

  public RMIConnectionServer(Connection connection) throws RemoteException {
    this.connection = connection;
  }

  @Override
  public void unreferenced() {
    try {
      connection.close();
    } catch (SQLException e) {
      // the client is gone; nothing more can be done with the connection
    }
    Runtime.getRuntime().gc();
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws RemoteException, SQLException {
    return connection.createArrayOf(typeName, elements);
  }

  @Override
  public RemoteStatement createStatement() throws RemoteException, SQLException {
    return new RMIStatementServer(connection.createStatement());
  }

  @Override
  public RemotePreparedStatement prepareStatement(String sql) throws RemoteException, SQLException {
    return new RMIPreparedStatementServer(connection.prepareStatement(sql));
  }

  @Override
  public RemoteCallableStatement prepareCall(String sql) throws RemoteException, SQLException {
    return new RMICallableStatementServer(connection.prepareCall(sql));
  }

  @Override
  public String nativeSQL(String sql) throws RemoteException, SQLException {
    return connection.nativeSQL(sql);
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws RemoteException, SQLException {
    connection.setAutoCommit(autoCommit);
  }

  @Override
  public boolean getAutoCommit() throws RemoteException, SQLException {
    return connection.getAutoCommit();
  }

  @Override
  public void commit() throws RemoteException, SQLException {
    connection.commit();
  }

  @Override
  public void rollback() throws RemoteException, SQLException {
    connection.rollback();
  }

  @Override
  public void close() throws RemoteException, SQLException {
    connection.close();
  }

  @Override
  public boolean isClosed() throws RemoteException, SQLException {
    return connection.isClosed();
  }

  @Override
  public RemoteDatabaseMetaData2 getMetaData() throws RemoteException, SQLException {
    return new RMIDatabaseMetaDataServer(connection.getMetaData());
  }

  @Override
  public void setReadOnly(boolean readOnly) throws RemoteException, SQLException {
    connection.setReadOnly(readOnly);
  }

  @Override
  public boolean isReadOnly() throws RemoteException, SQLException {
    return connection.isReadOnly();
  }

  @Override
  public void setCatalog(String catalog) throws RemoteException, SQLException {
    connection.setCatalog(catalog);
  }

  @Override
  public String getCatalog() throws RemoteException, SQLException {
    return connection.getCatalog();
  }

  @Override
  public void setTransactionIsolation(int level) throws RemoteException, SQLException {
    connection.setTransactionIsolation(level);
  }

  @Override
  public int getTransactionIsolation() throws RemoteException, SQLException {
    return connection.getTransactionIsolation();
  }

  @Override
  public SQLWarning getWarnings() throws RemoteException, SQLException {
    return connection.getWarnings();
  }

  @Override
  public void clearWarnings() throws RemoteException, SQLException {
    connection.clearWarnings();
  }

  @Override
  public RemoteCallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException {
    return new RMICallableStatementServer(connection.prepareCall(sql, resultSetType, resultSetConcurrency));
  }

  @Override
  public void setTypeMap(Map map) throws RemoteException, SQLException {
    connection.setTypeMap(map);
  }

  @Override
  public Map getTypeMap() throws RemoteException, SQLException {
    return connection.getTypeMap();
  }

  @Override
  public RemotePreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException {
    return new RMIPreparedStatementServer(connection.prepareStatement(sql, resultSetType, resultSetConcurrency));
  }

  @Override
  public RemoteStatement createStatement(int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException {
    return new RMIStatementServer(connection.createStatement(resultSetType, resultSetConcurrency));
  }

  @Override
  public void setHoldability(int holdability) throws RemoteException, SQLException {
    connection.setHoldability(holdability);
  }

  @Override
  public int getHoldability() throws RemoteException, SQLException {
    return connection.getHoldability();
  }

  @Override
  public Savepoint setSavepoint() throws RemoteException, SQLException {
    return connection.setSavepoint();
  }

  @Override
  public Savepoint setSavepoint(String name) throws RemoteException, SQLException {
    return connection.setSavepoint(name);
  }

  @Override
  public void rollback(Savepoint savepoint) throws RemoteException, SQLException {
    connection.rollback(savepoint);
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws RemoteException, SQLException {
    connection.releaseSavepoint(savepoint);
  }

  @Override
  public RemoteStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws RemoteException, SQLException {
    return new RMIStatementServer(connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
  }

  @Override
  public RemotePreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws RemoteException, SQLException {
    return new RMIPreparedStatementServer(connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
  }

  @Override
  public RemoteCallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws RemoteException, SQLException {
    return new RMICallableStatementServer(connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
  }

  @Override
  public RemotePreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
    return new RMIPreparedStatementServer(connection.prepareStatement(sql, autoGeneratedKeys));
  }

  @Override
  public RemotePreparedStatement prepareStatement(String sql, int[] columnIndexes) throws RemoteException, SQLException {
    return new RMIPreparedStatementServer(connection.prepareStatement(sql, columnIndexes));
  }

  @Override
  public RemotePreparedStatement prepareStatement(String sql, String[] columnNames) throws RemoteException, SQLException {
    return new RMIPreparedStatementServer(connection.prepareStatement(sql, columnNames));
  }

  @Override
  public boolean isValid(int timeout) throws RemoteException, SQLException {
    return connection.isValid(timeout);
  }

  @Override
  public void setClientInfo(String name, String value) throws RemoteException, SQLClientInfoException {
    connection.setClientInfo(name, value);
  }

  @Override
  public void setClientInfo(Properties properties) throws RemoteException, SQLClientInfoException {
    connection.setClientInfo(properties);
  }

  @Override
  public String getClientInfo(String name) throws RemoteException, SQLException {
    return connection.getClientInfo(name);
  }

  @Override
  public Properties getClientInfo() throws RemoteException, SQLException {
    return connection.getClientInfo();
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws RemoteException, SQLException {
    return connection.createStruct(typeName, attributes);
  }

}
