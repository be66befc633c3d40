package com.valsalia.sql.server;

import com.valsalia.sql.StoredProcedureStatement;
import com.valsalia.sql.remote.RemoteCallableStatement;

import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * RMI server wrapper around one JDBC CallableStatement: parameters and execution come from the
 * prepared-statement side, the out-parameter getters are forwarded.
 */
public class RMICallableStatementServer extends RMIPreparedStatementServer implements RemoteCallableStatement {
  private CallableStatement statement;

  public RMICallableStatementServer(CallableStatement statement) throws RemoteException {
    super(statement);
    this.statement = statement;
  }

  @Override
  public int findParameter(String name) throws RemoteException, SQLException {
    return ((StoredProcedureStatement) statement).findParameterIndex(name);
  }

  @Override
  public boolean getBoolean(int i) throws RemoteException, SQLException {
    return statement.getBoolean(i);
  }

  @Override
  public byte getByte(int i) throws RemoteException, SQLException {
    return statement.getByte(i);
  }

  @Override
  public BigDecimal getBigDecimal(int i) throws RemoteException, SQLException {
    return statement.getBigDecimal(i);
  }

  @Override
  public short getShort(int i) throws RemoteException, SQLException {
    return statement.getShort(i);
  }

  @Override
  public int getInt(int i) throws RemoteException, SQLException {
    return statement.getInt(i);
  }

  @Override
  public long getLong(int i) throws RemoteException, SQLException {
    return statement.getLong(i);
  }

  @Override
  public float getFloat(int i) throws RemoteException, SQLException {
    return statement.getFloat(i);
  }

  @Override
  public double getDouble(int i) throws RemoteException, SQLException {
    return statement.getDouble(i);
  }

  @Override
  public BigDecimal getBigDecimal(int idx, int i) throws RemoteException, SQLException {
    return statement.getBigDecimal(idx, i);
  }

  @Override
  public String getString(int i) throws RemoteException, SQLException {
    return statement.getString(i);
  }

  @Override
  public byte[] getBytes(int i) throws RemoteException, SQLException {
    return statement.getBytes(i);
  }

  @Override
  public Timestamp getTimestamp(int i) throws RemoteException, SQLException {
    return statement.getTimestamp(i);
  }

  @Override
  public Date getDate(int i) throws RemoteException, SQLException {
    return statement.getDate(i);
  }

  @Override
  public Time getTime(int i) throws RemoteException, SQLException {
    return statement.getTime(i);
  }

  @Override
  public void registerOutParameter(int i, int sqltype) throws RemoteException, SQLException {
    statement.registerOutParameter(i, sqltype);
  }

  @Override
  public void registerOutParameter(int i, int sqltype, int scale) throws RemoteException, SQLException {
    statement.registerOutParameter(i, sqltype, scale);
  }

  @Override
  public boolean wasNull() throws RemoteException, SQLException {
    return statement.wasNull();
  }

  @Override
  public Object getObject(int i) throws RemoteException, SQLException {
    return statement.getObject(i);
  }

  @Override
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws RemoteException, SQLException {
    return statement.getTimestamp(parameterIndex, cal);
  }

  @Override
  public Object getObject(int parameterIndex, Map map) throws RemoteException, SQLException {
    return statement.getObject(parameterIndex, map);
  }

  @Override
  public Ref getRef(int i) throws RemoteException, SQLException {
    return statement.getRef(i);
  }

  @Override
  public Blob getBlob(int i) throws RemoteException, SQLException {
    return statement.getBlob(i);
  }

  @Override
  public Clob getClob(int i) throws RemoteException, SQLException {
    return statement.getClob(i);
  }

  @Override
  public Array getArray(int i) throws RemoteException, SQLException {
    return statement.getArray(i);
  }

  @Override
  public Date getDate(int i, Calendar cal) throws RemoteException, SQLException {
    return statement.getDate(i, cal);
  }

  @Override
  public Time getTime(int i, Calendar cal) throws RemoteException, SQLException {
    return statement.getTime(i, cal);
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException {
    statement.registerOutParameter(parameterIndex, sqlType, typeName);
  }

  @Override
  public URL getURL(int parameterIndex) throws RemoteException, SQLException {
    return statement.getURL(parameterIndex);
  }

  @Override
  public RowId getRowId(int parameterIndex) throws RemoteException, SQLException {
    return statement.getRowId(parameterIndex);
  }

  @Override
  public NClob getNClob(int parameterIndex) throws RemoteException, SQLException {
    return statement.getNClob(parameterIndex);
  }

  @Override
  public String getNString(int parameterIndex) throws RemoteException, SQLException {
    return statement.getNString(parameterIndex);
  }

  @Override
  public Reader getCharacterStream(int parameterIndex) throws RemoteException, SQLException {
    return statement.getCharacterStream(parameterIndex);
  }

  @Override
  public Reader getNCharacterStream(int parameterIndex) throws RemoteException, SQLException {
    return statement.getNCharacterStream(parameterIndex);
  }

}
