/*
 * Declares the remote prepared-statement calls a client can make over Java RMI. Parameter types,
 * scales and values travel together as three arrays in setParameters and in each execute call.
 * Queries return a RemoteResultSet2 stub.
 */
package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

public interface RemotePreparedStatement
    extends RemoteStatement
{
  /**
   * Same three arrays as the execute methods below, but runs nothing.
   */
  void setParameters(byte[] prmtype,byte[] prmscale,Object[] parms) throws RemoteException, SQLException;
  RemoteResultSet2 executeQuery(byte[] prmtype, byte[] prmscale, Object[] parms) throws
      RemoteException, SQLException;
  public int executeUpdate(byte[] prmtype,byte[] prmscale,Object[] parms) throws RemoteException,SQLException;
  public boolean execute(byte[] prmtype, byte[] prmscale, Object[] parms) throws RemoteException, SQLException;
  void clearParameters() throws RemoteException, SQLException;
  /**
   * Returns a remote metadata stub, while getParameterMetaData returns a plain JDBC
   * ParameterMetaData.
   */
  public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;
  public void addBatch() throws RemoteException, SQLException;
  public ParameterMetaData getParameterMetaData() throws RemoteException, SQLException;
}
