/*
 * Gives remote callers read access to a JDBC ResultSetMetaData over RMI. Each method forwards its
 * call to the wrapped object, passing the column index through unchanged, and returns the answer.
 * Indexes therefore start at 1 as in JDBC, and a bad index surfaces as the driver's SQLException.
 * Because the class extends UnicastRemoteObject, it is exported when constructed, which is why the
 * constructor can throw RemoteException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class RMIResultSetMetaDataServer extends UnicastRemoteObject implements RemoteResultSetMetaData, Unreferenced {
  /**
   * Assigned once by the constructor and read by every method, so a null here makes each call
   * throw NullPointerException.
   */
  private ResultSetMetaData metaData = null;

  /**
   * The implicit UnicastRemoteObject constructor exports this object before the field is assigned.
   */
  public RMIResultSetMetaDataServer(ResultSetMetaData metaData) throws RemoteException {
    this.metaData = metaData;
  }

  @Override
  public void unreferenced() {
    // RMI calls this once no remote client holds a reference. It only asks the JVM to run garbage
    // collection and does not release the wrapped metadata.
    Runtime.getRuntime().gc();
  }

  @Override
  public int getColumnCount() throws RemoteException, SQLException {
    return metaData.getColumnCount();
  }

  @Override
  public boolean isAutoIncrement(int i) throws RemoteException, SQLException {
    return metaData.isAutoIncrement(i);
  }

  @Override
  public boolean isCaseSensitive(int i) throws RemoteException, SQLException {
    return metaData.isCaseSensitive(i);
  }

  @Override
  public boolean isSearchable(int i) throws RemoteException, SQLException {
    return metaData.isSearchable(i);
  }

  @Override
  public boolean isCurrency(int i) throws RemoteException, SQLException {
    return metaData.isCurrency(i);
  }

  @Override
  public int isNullable(int i) throws RemoteException, SQLException {
    // Returns the JDBC nullability constant for the column rather than a boolean.
    return metaData.isNullable(i);
  }

  @Override
  public boolean isSigned(int i) throws RemoteException, SQLException {
    return metaData.isSigned(i);
  }

  @Override
  public int getColumnDisplaySize(int i) throws RemoteException, SQLException {
    return metaData.getColumnDisplaySize(i);
  }

  @Override
  public String getColumnLabel(int i) throws RemoteException, SQLException {
    return metaData.getColumnLabel(i);
  }

  @Override
  public String getColumnName(int i) throws RemoteException, SQLException {
    return metaData.getColumnName(i);
  }

  @Override
  public String getSchemaName(int i) throws RemoteException, SQLException {
    return metaData.getSchemaName(i);
  }

  @Override
  public int getPrecision(int i) throws RemoteException, SQLException {
    return metaData.getPrecision(i);
  }

  @Override
  public int getScale(int i) throws RemoteException, SQLException {
    return metaData.getScale(i);
  }

  @Override
  public String getTableName(int i) throws RemoteException, SQLException {
    return metaData.getTableName(i);
  }

  @Override
  public String getCatalogName(int i) throws RemoteException, SQLException {
    return metaData.getCatalogName(i);
  }

  @Override
  public int getColumnType(int i) throws RemoteException, SQLException {
    return metaData.getColumnType(i);
  }

  @Override
  public String getColumnTypeName(int i) throws RemoteException, SQLException {
    return metaData.getColumnTypeName(i);
  }

  @Override
  public boolean isReadOnly(int i) throws RemoteException, SQLException {
    return metaData.isReadOnly(i);
  }

  @Override
  public boolean isWritable(int i) throws RemoteException, SQLException {
    return metaData.isWritable(i);
  }

  @Override
  public boolean isDefinitelyWritable(int i) throws RemoteException, SQLException {
    return metaData.isDefinitelyWritable(i);
  }

  @Override
  public String getColumnClassName(int i) throws RemoteException, SQLException {
    // Returns, as a String, the name of the Java class the driver maps this column to.
    return metaData.getColumnClassName(i);
  }
  
  @Override
  public Object unwrap(Class c) throws RemoteException,SQLException{
      // The driver's unwrapped object is returned directly, so it can reach the caller only if RMI
      // can marshal it, meaning it is serializable or itself remote.
      return metaData.unwrap(c);
  }
  
  @Override
  public boolean isWrapperFor(Class c) throws RemoteException,SQLException{
      return metaData.isWrapperFor(c);
  }
}
