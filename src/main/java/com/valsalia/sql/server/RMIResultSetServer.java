package com.valsalia.sql.server;

import com.valsalia.global.TypeConverter;
import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * RMI server wrapper around one JDBC ResultSet of a local connection. Besides the forwarded
 * ResultSet calls it hands rows out in blocks (getRows, getCurrentRow) for the client's row cache
 * and converts a cached value to another SQL type (getObject(Object, int)).
 */
public class RMIResultSetServer extends UnicastRemoteObject implements RemoteResultSet2, Unreferenced {
  private ResultSet resultSet;

  public RMIResultSetServer(ResultSet resultSet) throws RemoteException {
    this.resultSet = resultSet;
  }

  /**
   * A result set exported for a remote caller, or null when there is none.
   */
  static RemoteResultSet2 wrap(ResultSet resultSet) throws RemoteException {
    return resultSet == null ? null : new RMIResultSetServer(resultSet);
  }

  @Override
  public void unreferenced() {
    try {
      resultSet.close();
    } catch (SQLException ex) {
      // already closed or unusable; nothing more to release here
    }
    Runtime.getRuntime().gc();
  }

  @Override
  public Object[] getCurrentRow() throws RemoteException, SQLException {
    Object[] row = new Object[resultSet.getMetaData().getColumnCount()];
    for (int i = 0; i < row.length; i++) {
      row[i] = resultSet.getObject(i + 1);
    }
    return row;
  }

  /**
   * Moves the cursor by offset rows (1 is next) and reads up to count rows from there on; the
   * cursor stays on the last row read. No rows are given back once the cursor leaves the data.
   */
  @Override
  public Object[][] getRows(int offset, int count) throws RemoteException, SQLException {
    ArrayList rows = new ArrayList();
    boolean onRow = offset == 1 ? resultSet.next() : resultSet.relative(offset);
    while (onRow) {
      rows.add(getCurrentRow());
      if (rows.size() >= count) {
        break;
      }
      onRow = resultSet.next();
    }
    return (Object[][]) rows.toArray(new Object[rows.size()][]);
  }

  /**
   * Converts a value the client holds to the Java type of the given java.sql.Types code.
   */
  @Override
  public Object getObject(Object value, int sqlType) throws RemoteException, SQLException {
    switch (sqlType) {
      case Types.BIT:
        return TypeConverter.toBooleanObject(value, null);
      case Types.TINYINT:
        return Byte.valueOf(TypeConverter.toByte(value, null));
      case Types.SMALLINT:
        return Short.valueOf(TypeConverter.toShort(value, null));
      case Types.INTEGER:
        return TypeConverter.toIntegerObject(value, null);
      case Types.BIGINT:
        return TypeConverter.toLongObject(value, null);
      case Types.REAL:
        return TypeConverter.toFloatObject(value, null);
      case Types.DOUBLE:
        return TypeConverter.toDoubleObject(value, null, null);
      case Types.NUMERIC:
        return TypeConverter.toBigDecimal(value, null);
      case Types.VARCHAR:
        return TypeConverter.toStr(value, null);
      case Types.LONGVARCHAR:
        return TypeConverter.toCharArray(value, null);
      case Types.BINARY:
        return TypeConverter.toByteArray(value, null);
      case Types.DATE:
        return TypeConverter.toSqlDate(value, null, null);
      case Types.TIME:
        return TypeConverter.toSqlTime(value, null, null);
      case Types.TIMESTAMP:
        return TypeConverter.toTimestamp(value, null, null);
      default:
        return value;
    }
  }

  @Override
  public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
    return new RMIResultSetMetaDataServer(resultSet.getMetaData());
  }

  @Override
  public byte[] getAsciiStream(int columnIndex) throws RemoteException, SQLException {
    return readBytes(resultSet.getAsciiStream(columnIndex));
  }

  @Override
  public byte[] getBinaryStream(int columnIndex) throws RemoteException, SQLException {
    return readBytes(resultSet.getBinaryStream(columnIndex));
  }

  @Override
  public char[] getCharacterStream(int columnIndex) throws RemoteException, SQLException {
    Reader in = resultSet.getCharacterStream(columnIndex);
    if (in == null) {
      return null;
    }
    try {
      CharArrayWriter out = new CharArrayWriter();
      in.transferTo(out);
      return out.toCharArray();
    } catch (IOException ex) {
      throw new SQLException(ex.toString());
    }
  }

  private static byte[] readBytes(InputStream in) throws SQLException {
    if (in == null) {
      return null;
    }
    try {
      return in.readAllBytes();
    } catch (IOException ex) {
      throw new SQLException(ex.toString());
    }
  }

  @Override
  public void updateCharacterStream(int columnIndex, char[] x) throws RemoteException, SQLException {
    resultSet.updateCharacterStream(columnIndex, x == null ? null : new CharArrayReader(x), x == null ? 0 : x.length);
  }

  @Override
  public void updateBinaryStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
    resultSet.updateBinaryStream(columnIndex, x == null ? null : new ByteArrayInputStream(x), x == null ? 0 : x.length);
  }

  @Override
  public void updateAsciiStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
    resultSet.updateAsciiStream(columnIndex, x == null ? null : new ByteArrayInputStream(x), x == null ? 0 : x.length);
  }

  @Override
  public void readObject(ObjectInputStream in) throws RemoteException, IOException, ClassNotFoundException {
    in.defaultReadObject();
  }

  @Override
  public void writeObject(ObjectOutputStream out) throws RemoteException, IOException {
    out.defaultWriteObject();
  }

  @Override
  public boolean next() throws RemoteException, SQLException {
    return resultSet.next();
  }

  @Override
  public void close() throws RemoteException, SQLException {
    resultSet.close();
  }

  @Override
  public boolean wasNull() throws RemoteException, SQLException {
    return resultSet.wasNull();
  }

  @Override
  public String getString(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getString(columnIndex);
  }

  @Override
  public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getBoolean(columnIndex);
  }

  @Override
  public byte getByte(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getByte(columnIndex);
  }

  @Override
  public short getShort(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getShort(columnIndex);
  }

  @Override
  public int getInt(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getInt(columnIndex);
  }

  @Override
  public long getLong(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getLong(columnIndex);
  }

  @Override
  public float getFloat(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getFloat(columnIndex);
  }

  @Override
  public double getDouble(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getDouble(columnIndex);
  }

  @Override
  public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getBytes(columnIndex);
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getBigDecimal(columnIndex);
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException {
    return resultSet.getBigDecimal(columnIndex, scale);
  }

  @Override
  public Date getDate(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getDate(columnIndex);
  }

  @Override
  public Time getTime(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getTime(columnIndex);
  }

  @Override
  public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getTimestamp(columnIndex);
  }

  @Override
  public SQLWarning getWarnings() throws RemoteException, SQLException {
    return resultSet.getWarnings();
  }

  @Override
  public void clearWarnings() throws RemoteException, SQLException {
    resultSet.clearWarnings();
  }

  @Override
  public String getCursorName() throws RemoteException, SQLException {
    return resultSet.getCursorName();
  }

  @Override
  public Object getObject(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getObject(columnIndex);
  }

  @Override
  public int findColumn(String columnName) throws RemoteException, SQLException {
    return resultSet.findColumn(columnName);
  }

  @Override
  public Array getArray(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getArray(columnIndex);
  }

  @Override
  public Blob getBlob(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getBlob(columnIndex);
  }

  @Override
  public Clob getClob(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getClob(columnIndex);
  }

  @Override
  public Ref getRef(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getRef(columnIndex);
  }

  @Override
  public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException {
    return resultSet.getObject(columnIndex, map);
  }

  @Override
  public Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException {
    return resultSet.getDate(columnIndex, cal);
  }

  @Override
  public Time getTime(int columnIndex, Calendar cal) throws RemoteException, SQLException {
    return resultSet.getTime(columnIndex, cal);
  }

  @Override
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws RemoteException, SQLException {
    return resultSet.getTimestamp(columnIndex, cal);
  }

  @Override
  public void moveToCurrentRow() throws RemoteException, SQLException {
    resultSet.moveToCurrentRow();
  }

  @Override
  public void moveToInsertRow() throws RemoteException, SQLException {
    resultSet.moveToInsertRow();
  }

  @Override
  public void cancelRowUpdates() throws RemoteException, SQLException {
    resultSet.cancelRowUpdates();
  }

  @Override
  public void refreshRow() throws RemoteException, SQLException {
    resultSet.refreshRow();
  }

  @Override
  public void deleteRow() throws RemoteException, SQLException {
    resultSet.deleteRow();
  }

  @Override
  public void updateRow() throws RemoteException, SQLException {
    resultSet.updateRow();
  }

  @Override
  public void insertRow() throws RemoteException, SQLException {
    resultSet.insertRow();
  }

  @Override
  public void updateObject(int columnIndex, Object value, int scale) throws RemoteException, SQLException {
    resultSet.updateObject(columnIndex, value, scale);
  }

  @Override
  public void updateObject(int columnIndex, Object x) throws RemoteException, SQLException {
    resultSet.updateObject(columnIndex, x);
  }

  @Override
  public void updateTimestamp(int columnIndex, Timestamp value) throws RemoteException, SQLException {
    resultSet.updateTimestamp(columnIndex, value);
  }

  @Override
  public void updateTime(int columnIndex, Time value) throws RemoteException, SQLException {
    resultSet.updateTime(columnIndex, value);
  }

  @Override
  public void updateDate(int columnIndex, Date value) throws RemoteException, SQLException {
    resultSet.updateDate(columnIndex, value);
  }

  @Override
  public void updateString(int columnIndex, String value) throws RemoteException, SQLException {
    resultSet.updateString(columnIndex, value);
  }

  @Override
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws RemoteException, SQLException {
    resultSet.updateBigDecimal(columnIndex, x);
  }

  @Override
  public void updateDouble(int columnIndex, double x) throws RemoteException, SQLException {
    resultSet.updateDouble(columnIndex, x);
  }

  @Override
  public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException {
    resultSet.updateFloat(columnIndex, x);
  }

  @Override
  public void updateLong(int columnIndex, long x) throws RemoteException, SQLException {
    resultSet.updateLong(columnIndex, x);
  }

  @Override
  public void updateInt(int columnIndex, int x) throws RemoteException, SQLException {
    resultSet.updateInt(columnIndex, x);
  }

  @Override
  public void updateShort(int columnIndex, short x) throws RemoteException, SQLException {
    resultSet.updateShort(columnIndex, x);
  }

  @Override
  public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException {
    resultSet.updateByte(columnIndex, x);
  }

  @Override
  public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException {
    resultSet.updateBytes(columnIndex, x);
  }

  @Override
  public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException {
    resultSet.updateBoolean(columnIndex, x);
  }

  @Override
  public void updateNull(int columnIndex) throws RemoteException, SQLException {
    resultSet.updateNull(columnIndex);
  }

  @Override
  public boolean rowDeleted() throws RemoteException, SQLException {
    return resultSet.rowDeleted();
  }

  @Override
  public boolean rowInserted() throws RemoteException, SQLException {
    return resultSet.rowInserted();
  }

  @Override
  public boolean rowUpdated() throws RemoteException, SQLException {
    return resultSet.rowUpdated();
  }

  @Override
  public int getConcurrency() throws RemoteException, SQLException {
    return resultSet.getConcurrency();
  }

  @Override
  public int getType() throws RemoteException, SQLException {
    return resultSet.getType();
  }

  @Override
  public int getFetchSize() throws RemoteException, SQLException {
    return resultSet.getFetchSize();
  }

  @Override
  public void setFetchSize(int rows) throws RemoteException, SQLException {
    resultSet.setFetchSize(rows);
  }

  @Override
  public int getFetchDirection() throws RemoteException, SQLException {
    return resultSet.getFetchDirection();
  }

  @Override
  public void setFetchDirection(int direction) throws RemoteException, SQLException {
    resultSet.setFetchDirection(direction);
  }

  @Override
  public boolean previous() throws RemoteException, SQLException {
    return resultSet.previous();
  }

  @Override
  public boolean relative(int rows) throws RemoteException, SQLException {
    return resultSet.relative(rows);
  }

  @Override
  public boolean absolute(int row) throws RemoteException, SQLException {
    return resultSet.absolute(row);
  }

  @Override
  public int getRow() throws RemoteException, SQLException {
    return resultSet.getRow();
  }

  @Override
  public boolean last() throws RemoteException, SQLException {
    return resultSet.last();
  }

  @Override
  public boolean first() throws RemoteException, SQLException {
    return resultSet.first();
  }

  @Override
  public void afterLast() throws RemoteException, SQLException {
    resultSet.afterLast();
  }

  @Override
  public void beforeFirst() throws RemoteException, SQLException {
    resultSet.beforeFirst();
  }

  @Override
  public boolean isLast() throws RemoteException, SQLException {
    return resultSet.isLast();
  }

  @Override
  public boolean isFirst() throws RemoteException, SQLException {
    return resultSet.isFirst();
  }

  @Override
  public boolean isAfterLast() throws RemoteException, SQLException {
    return resultSet.isAfterLast();
  }

  @Override
  public boolean isBeforeFirst() throws RemoteException, SQLException {
    return resultSet.isBeforeFirst();
  }

  @Override
  public URL getURL(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getURL(columnIndex);
  }

  @Override
  public void updateRef(int columnIndex, Ref value) throws RemoteException, SQLException {
    resultSet.updateRef(columnIndex, value);
  }

  @Override
  public void updateBlob(int columnIndex, Blob value) throws RemoteException, SQLException {
    resultSet.updateBlob(columnIndex, value);
  }

  @Override
  public void updateClob(int columnIndex, Clob value) throws RemoteException, SQLException {
    resultSet.updateClob(columnIndex, value);
  }

  @Override
  public void updateArray(int columnIndex, Array value) throws RemoteException, SQLException {
    resultSet.updateArray(columnIndex, value);
  }

  @Override
  public int getHoldability() throws RemoteException, SQLException {
    return resultSet.getHoldability();
  }

  @Override
  public NClob getNClob(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getNClob(columnIndex);
  }

  @Override
  public boolean isClosed() throws RemoteException, SQLException {
    return resultSet.isClosed();
  }

}
