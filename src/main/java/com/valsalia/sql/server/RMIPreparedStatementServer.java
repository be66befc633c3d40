/*
 * Exposes a JDBC PreparedStatement to remote callers over RMI: each execute call first applies
 * parameters sent as three parallel arrays, then runs the wrapped statement. setParameters walks
 * the arrays and, for every slot marked as set, passes the value to setParameterByType. That
 * method picks the JDBC setter from a one-byte type code and casts the value to the class the
 * setter takes. Query results and result metadata go back wrapped in further RMI server objects.
 * The same statement is also given to the superclass, so general statement calls act on it too.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Parameters are applied just before each execute, and JDBC keeps set values on the statement
 * until they are overwritten or removed with clearParameters.
 */
public class RMIPreparedStatementServer extends RMIStatementServer implements RemotePreparedStatement, Unreferenced {
  /**
   * Typed as PreparedStatement so the parameter setters and the no-argument execute methods are
   * reachable; it is the same object passed to the superclass.
   */
  private PreparedStatement statement;

  public RMIPreparedStatementServer(PreparedStatement statement) throws RemoteException {
    super(statement);
    this.statement = statement;
  }

  // Only parameters whose state is 2 (set) are applied to the statement.
  @Override
  public void setParameters(byte[] dataTypes, byte[] types, Object[] values) throws RemoteException, SQLException {
    // A null dataTypes array applies no parameters. The loop is bounded by dataTypes alone, so
    // types and values must be at least as long.
    if (dataTypes != null) {
      for (int i = 0; i < dataTypes.length; i++) {
        if (dataTypes[i] == 2) {
          // JDBC parameter indexes start at 1, so array slot 0 becomes parameter 1; for example,
          // slot 2 sets parameter 3.
          setParameterByType(i + 1, types[i], values[i]);
        }
      }
    }
  }

  /**
   * A value of the wrong class for its code raises ClassCastException, and a null value for a
   * primitive code fails on unboxing.
   */
  private void setParameterByType(int index, byte type, Object value) throws SQLException {
    switch (type) {
    case 1:
      statement.setBoolean(index, (Boolean) value);
      break;
    case 2:
      statement.setByte(index, (Byte) value);
      break;
    case 3:
      statement.setShort(index, (Short) value);
      break;
    case 4:
      statement.setInt(index, (Integer) value);
      break;
    case 5:
      statement.setFloat(index, (Float) value);
      break;
    case 6:
      statement.setLong(index, (Long) value);
      break;
    case 7:
      statement.setDouble(index, (Double) value);
      break;
    case 8:
      statement.setBigDecimal(index, (BigDecimal) value);
      break;
    case 9:
      statement.setString(index, (String) value);
      break;
    case 10:
      statement.setBytes(index, (byte[]) value);
      break;
    case 11:
      // Code 11 accepts either a bare Date or a two-element array of Date and Calendar, with the
      // Calendar handed to the driver alongside the date.
      if (value instanceof Date)
        statement.setDate(index, (java.sql.Date) value);
      else {
        Object[] objects = (Object[]) value;
        statement.setDate(index, (Date) objects[0], (Calendar) objects[1]);
      }
      break;
    case 12:
      if (value instanceof Time)
        statement.setTime(index, (java.sql.Time) value);
      else {
        Object[] objects = (Object[]) value;
        Object[] objs = (Object[]) value;
        statement.setTime(index, (Time) objs[0], (Calendar) objs[1]);
      }
      break;
    case 13:
      byte[] buf = (byte[]) value;
      // The bytes are wrapped in a stream whose declared length is the whole array, so the driver
      // reads every byte.
      statement.setAsciiStream(index, new ByteArrayInputStream(buf), buf.length);
      break;
    case 14:
      if (value instanceof Timestamp)
        statement.setTimestamp(index, (java.sql.Timestamp) value);
      else {
        Object[] objects = (Object[]) value;
        statement.setTimestamp(index, (Timestamp) objects[0], (Calendar) objects[1]);
      }
      break;
    case 15:
      buf = (byte[]) value;
      statement.setBinaryStream(index, new ByteArrayInputStream(buf), buf.length);
      break;
    case 16:
      // The setObject overload is chosen by array length: one element is the value alone, two add
      // a target SQL type, and three also add a scale or length.
      Object[] objects = (Object[]) value;
      if (objects.length == 1) {
        statement.setObject(index, objects[0]);
      }
      else if (objects.length == 2) {
        statement.setObject(index, objects[0], (Integer) objects[1]);
      }
      else {
        statement.setObject(index, objects[0], (Integer) objects[1], (Integer) objects[2]);
      }
      break;
    case 19:
      statement.setArray(index, (Array) value);
      break;
    case 20:
      statement.setClob(index, (Clob) value);
      break;
    case 21:
      statement.setBlob(index, (Blob) value);
      break;
    case 0:
      // A bare Integer is the SQL type; otherwise a two-element array carries the SQL type and a
      // type name.
      if (value instanceof Integer)
        statement.setNull(index, (Integer) value);
      else {
        objects = (Object[]) value;
        statement.setNull(index, (Integer) objects[0], (String) objects[1]);
      }
      break;
    case 22:
      statement.setRef(index, (Ref) value);
      break;
    case 27:
      char[] chars = (char[]) value;
      statement.setCharacterStream(index, new CharArrayReader(chars), chars.length);
      break;
    case 28:
      statement.setURL(index, (URL) value);
      break;
    case 29:
      objects = (Object[]) value;
      // The length may arrive as any Number and is narrowed to int; for example, a Long of 10
      // becomes 10.
      statement.setNCharacterStream(index, (Reader) objects[0], ((Number) objects[1]).intValue());
      break;
    case 30:
      statement.setNClob(index, (NClob) value);
      break;
    // Codes without a case, such as 17 or 23, leave the parameter as it was.
    default:
    }
  }

  @Override
  public RemoteResultSet2 executeQuery(byte[] dataTypes, byte[] types, Object[] values) throws RemoteException, SQLException {
    setParameters(dataTypes, types, values);
    // The driver's result set is wrapped in a new RMI server object, so the caller receives a
    // remote reference rather than the driver's object.
    return new RMIResultSetServer(statement.executeQuery());
  }

  @Override
  public int executeUpdate(byte[] dataTypes, byte[] types, Object[] values) throws RemoteException, SQLException {
    setParameters(dataTypes, types, values);
    return statement.executeUpdate();
  }

  @Override
  public void clearParameters() throws RemoteException, SQLException {
    statement.clearParameters();
  }

  @Override
  public boolean execute(byte[] dataTypes, byte[] types, Object[] values) throws RemoteException, SQLException {
    setParameters(dataTypes, types, values);
    return statement.execute();
  }

  @Override
  public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
    // The metadata is wrapped the same way, in an RMIResultSetMetaDataServer.
    return new RMIResultSetMetaDataServer(statement.getMetaData());
  }

  @Override
  public void addBatch() throws RemoteException, SQLException {
    // The batch entry takes whatever parameters are currently on the statement, so a caller sets
    // them with setParameters before calling this.
    statement.addBatch();
  }
    
    @Override
    public ParameterMetaData getParameterMetaData() throws RemoteException, SQLException {
        // Unlike getMetaData, this returns the driver's object itself rather than a wrapper.
        return statement.getParameterMetaData();
    }

}
