/*
 * Client-side PreparedStatement that keeps every parameter in local arrays and hands them to a
 * remote statement object over RMI only when the statement runs or a batch entry is added. Each
 * setter turns its argument into a value that can be sent across the call, reading streams and
 * LOBs fully into arrays or strings. It then stores that value with a numeric subtype code through
 * setParameter, which fills three parallel arrays indexed by parameterIndex minus one. execute,
 * executeQuery and executeUpdate pass those arrays inside the same remote call, while addBatch
 * first pushes them with setParameters. clearParameters, clearBatch and close drop the local
 * arrays, and every RemoteException surfaces as an SQLException.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.DriverRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Timestamp;
import java.util.Calendar;

public class RemotePreparedStatementImpl
    extends RemoteStatement2
    implements java.sql.PreparedStatement {
  /**
   * The local parameter arrays are dropped before the superclass clears the batch, so the next
   * setter starts from freshly allocated arrays instead of the values left by the last addBatch.
   */
  public void clearBatch() throws SQLException {
    resetParameters();
    super.clearBatch();
  }

  /**
   * The bytes are stored exactly as setBinaryStream stores them, under subtype 15; no character
   * decoding happens on this side.
   */
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    setBinaryStream(parameterIndex, x, length);
  }

  public RemotePreparedStatementImpl(RemoteConnectionImpl conn, RemotePreparedStatement stmt) {
    super(conn, stmt);
  }

  public java.sql.ResultSet executeQuery() throws SQLException {
    try {
      // The parameter arrays travel inside this call, so no separate setParameters push is needed;
      // they are null if no setter has run since the last reset. The returned remote result is
      // wrapped in a CachedResultSet before it reaches the caller.
      return new CachedResultSet( ( (RemotePreparedStatement) remoteStatement).executeQuery(
          paramTypes, paramSubtypes, paramValues));
    }
    catch (RemoteException e) {
      throw DriverRegistry.toSqlException(e, 655616);
    }
  }

  public int executeUpdate() throws SQLException {
    try {
      return ( (RemotePreparedStatement) remoteStatement).executeUpdate(paramTypes, paramSubtypes, paramValues);
    }
    catch (RemoteException e) {
      throw DriverRegistry.toSqlException(e, 655616);
    }
  }

  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    // The slot holds the boxed SQL type code rather than a null, and subtype 0 marks it as a null
    // parameter.
    setParameter((byte) 0, parameterIndex,
                 new Integer(sqlType));
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    setParameter((byte) 1, parameterIndex,
                 x ? Boolean.TRUE : Boolean.FALSE);
  }

  public void setByte(int parameterIndex, byte x) throws SQLException {
    setParameter((byte) 2, parameterIndex, new Byte(x));
  }

  public void setShort(int parameterIndex, short x) throws SQLException {
    setParameter((byte) 3, parameterIndex, new Short(x));
  }

  public void setInt(int parameterIndex, int x) throws SQLException {
    setParameter((byte) 4, parameterIndex, new Integer(x));
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
    // setLong uses subtype 6 while setFloat uses 5, so the codes do not follow declaration order;
    // they are sent unchanged to the remote statement, so renumbering one changes how that side
    // reads the value.
    setParameter((byte) 6, parameterIndex, new Long(x));
  }

  public void setFloat(int parameterIndex, float x) throws SQLException {
    setParameter((byte) 5, parameterIndex, new Float(x));
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
    setParameter((byte) 7, parameterIndex, new Double(x));
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    setParameter((byte) 8, parameterIndex, x);
  }

  public void setString(int parameterIndex, String x) throws SQLException {
    setParameter((byte) 9, parameterIndex, x);
  }

  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    setParameter((byte) 10, parameterIndex, x);
  }

  public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
    setParameter((byte) 11, parameterIndex, x);
  }

  public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
    setParameter((byte) 12, parameterIndex, x);
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    setParameter((byte) 14, parameterIndex, x);
  }

  public void setAsciiStream(int parameterIndex, java.io.InputStream x,
                             int length) throws SQLException {
    setBinaryStream(parameterIndex, x, length);
    // setBinaryStream has already grown the arrays and stored the bytes under subtype 15, so this
    // overwrite must come after it; only the subtype changes to 13, and the byte content stays the
    // same.
    if (x != null) {
      paramSubtypes[parameterIndex - 1] = 13;
    }
  }

  public void setBinaryStream(int parameterIndex, java.io.InputStream x,
                              int len) throws SQLException {
    // A null stream is stored through setObject, as subtype 16 holding a one-element array that
    // contains null.
    if (x == null) {
      setObject(parameterIndex, null);
    }
    else if (len >= 0) {
      // With a known length the buffer is allocated at exactly len and filled in a loop, because
      // read may return fewer bytes than asked. For example, len 8 with reads of 5 and then 3 ends
      // at total 8. If the stream ends early, the buffer keeps its full length and the unread tail
      // stays zero.
      byte[] buf = new byte[len];
      try {
        int total = 0;
        while (total < len) {
          int act = x.read(buf, total, len - total);
          if (act < 0) {
            break;
          }
          total += act;
        }
      }
      catch (IOException e) {
        // When reading fails, the exception is thrown before setParameter runs, so any value
        // already stored at this index is left untouched.
        throw DriverRegistry.toSqlException(e, 393216);
      }
      setParameter((byte) 15, parameterIndex, buf);
    }
    else { // don't know length in advance
      // A negative length means the size is unknown: the stream is drained in 1 KB reads into a
      // growable 4 KB output, and only the bytes actually read are stored.
      byte[] buf = new byte[1 * 1024];
      ByteSerialBuffer bao = new ByteSerialBuffer(4 * 1024);
      try {
        for (; ; ) {
          int act = x.read(buf);
          if (act < 0) {
            break;
          }
          bao.write(buf, 0, act);
        }
      }
      catch (IOException e) {
        throw DriverRegistry.toSqlException(e, 393216);
      }
      setParameter((byte) 15, parameterIndex, bao.toByteArray());
    }
  }

  public void clearParameters() throws SQLException {
    try {
      // The local arrays are reset before the remote call, so they are empty even when the remote
      // clearParameters throws.
      resetParameters();
      ( (RemotePreparedStatement) remoteStatement).clearParameters();
    }
    catch (RemoteException e) {
      throw DriverRegistry.toSqlException(e, 655616);
    }
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws
      SQLException {
    // All three setObject overloads store subtype 16 with an Object array whose length (3, 2 or 1)
    // shows which overload was called.
    setParameter((byte) 16, parameterIndex,
                 new Object[] {
                 x, new Integer(targetSqlType), new Integer(scale)});
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    setParameter((byte) 16, parameterIndex,
                 new Object[] {x, new Integer(targetSqlType)});
  }

  public void setObject(int parameterIndex, Object x) throws SQLException {
    setParameter((byte) 16, parameterIndex,
                 new Object[] {x});
  }

  public boolean execute() throws SQLException {
    try {
      return ( (RemotePreparedStatement) remoteStatement).execute(paramTypes, paramSubtypes, paramValues);
    }
    catch (RemoteException e) {
      throw DriverRegistry.toSqlException(e, 655616);
    }
  }

  public void close() throws SQLException {
    try {
      resetParameters();
      // Local parameters are dropped first, then the remote statement is closed; a RemoteException
      // from the close is converted like the others.
      remoteStatement.close();
    }
    catch (RemoteException e) {
      throw DriverRegistry.toSqlException(e, 655616);
    }
  }

  public void setArray(int i, Array x) throws SQLException {
    setParameter((byte) 19, i, x);
  }

  public void setClob(int i, Clob x) throws SQLException {
    if (x == null) {
      setParameter((byte) 20, i, null);
    }
    else {
      // Clob positions start at 1, so this reads the whole content as one String. The long length
      // is narrowed to int for getSubString.
      setParameter((byte) 20, i, x.getSubString( (long) 1, (int) x.length()));
    }
  }

  public void setBlob(int i, Blob x) throws SQLException {
    if (x == null) {
      setParameter((byte) 21, i, null);
    }
    else {
      // The whole Blob is copied into a byte array from position 1 and sent under subtype 21, so
      // the Blob object itself never crosses the remote call.
      setParameter((byte) 21, i, x.getBytes( (long) 1, (int) x.length()));
    }
  }

  public void setRef(int i, Ref x) throws SQLException {
    setParameter((byte) 22, i, x);
  }

  public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
    // Same subtype 0 as the two-argument setNull, but the value is a two-element array of the type
    // code and typeName.
    setParameter((byte) 0, paramIndex,
                 new Object[] {
                 new Integer(sqlType), typeName});
  }

  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    // The Calendar variants of setTimestamp, setTime and setDate keep the same subtype as the
    // plain setters but store a two-element array of the value and the Calendar in place of the
    // bare value.
    setParameter((byte) 14, parameterIndex, new Object[] { x, cal});
  }

  public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException {
    setParameter((byte) 12, parameterIndex, new Object[] { x, cal});

  }

  public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException {
    setParameter((byte) 11, parameterIndex, new Object[] { x, cal});

  }

  public java.sql.ResultSetMetaData getMetaData() throws SQLException {
    try {
      return new RemoteResultSetMetaData2( ( (RemotePreparedStatement) remoteStatement).getMetaData());
    }
    catch (RemoteException e) {
      throw DriverRegistry.toSqlException(e, 655616);
    }
  }

  public void setCharacterStream(int parameterIndex, java.io.Reader reader,
                                 int length) throws SQLException {
    if (reader == null) {
      setObject(parameterIndex, null);
      return;
    }

    // A known length sizes the buffer exactly. Otherwise a 512-char scratch buffer is used for
    // repeated reads.
    char[] buf = new char[length >= 0 ? length : 1 * 512];
    try {
      if (length >= 0) {
        int total = 0;
        while (total < length) {
          int act = reader.read(buf, total, length - total);
          if (act < 0) {
            break;
          }
          total += act;
        }
        // A reader that ends early gives a shorter array. For example, length 10 with only 6 chars
        // available copies the first 6 into a new 6-char array, so no padding is sent.
        if (total < length) {
          buf = ArrayUtil.copyChars(buf, 0, total);
        }
      }
      else { // don't know the length
        // With unknown length, each read of up to 512 chars is appended to a builder that starts
        // at 1024, and the builder's content replaces buf.
        CharStringBuilder sb = new CharStringBuilder(1 * 1024);
        int act;
        while ( (act = reader.read(buf)) != -1) {
          sb.append(buf, 0, act);
        }
        buf = sb.toCharArray();
      }
    }
    catch (IOException e) {
      throw DriverRegistry.toSqlException(e, 393216);
    }
    // Character data is stored as a char array under subtype 27; setNCharacterStream uses the same
    // reading logic but stores under 29.
    setParameter((byte) 27, parameterIndex, buf);
  }

  public void addBatch() throws SQLException {
    try {
      // The current values are pushed to the remote statement before it records the batch entry.
      // The local arrays are not cleared afterwards, so unchanged parameters carry over into the
      // next entry.
      sendParameters();
      ( (RemotePreparedStatement) remoteStatement).addBatch();
    }
    catch (RemoteException e) {
      throw DriverRegistry.toSqlException(e, 655616);
    }
  }

  public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
    setParameter((byte) 28, parameterIndex, x);
  }

  public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
    try {
      return ( (RemotePreparedStatement) remoteStatement).getParameterMetaData();
    }
    catch (RemoteException e) {
      throw DriverRegistry.toSqlException(e, 655616);
    }
  }

  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    // This always throws; no RowId value is ever stored.
    throw DriverRegistry.newSqlException("PreparedStatement.setRowId(int parameterIndex, RowId x) isn't supported now.", 40960);
  }

  public void setNString(int parameterIndex, String value) throws SQLException {
    setString(parameterIndex, value);
  }

  public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    if (reader == null) {
      setObject(parameterIndex, null);
      return;
    }

    // The long length is narrowed to int for both the buffer size and each read count. Apart from
    // that, the reading matches setCharacterStream.
    char[] buf = new char[length >= 0 ? (int) length : 1 * 512];
    try {
      if (length >= 0) {
        int total = 0;
        while (total < length) {
          int act = reader.read(buf, total, (int) (length - total));
          if (act < 0) {
            break;
          }
          total += act;
        }
        if (total < length) {
          buf = ArrayUtil.copyChars(buf, 0, total);
        }
      }
      else { // don't know the length
        CharStringBuilder sb = new CharStringBuilder(1 * 1024);
        int act;
        while ( (act = reader.read(buf)) != -1) {
          sb.append(buf, 0, act);
        }
        buf = sb.toCharArray();
      }
    }
    catch (IOException e) {
      throw DriverRegistry.toSqlException(e, 393216);
    }
    setParameter((byte) 29, parameterIndex, buf);
  }

  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    if (value == null) {
      setObject(parameterIndex, null);
    }
    else {
      // The NClob's reported length becomes the known length, so the exact-size buffer path reads
      // it.
      setNCharacterStream(parameterIndex, value.getCharacterStream(), value.length());
    }
  }

  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, length);
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    setBinaryStream(parameterIndex, inputStream, length);
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    setNCharacterStream(parameterIndex, reader, length);
  }

  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
    if (xmlObject == null) {
      setObject(parameterIndex, null);
    }
    else {
      // The SQLXML content is read through the unknown-length path of setCharacterStream and
      // stored under subtype 27.
      setCharacterStream(parameterIndex, xmlObject.getCharacterStream());
    }  
  }

  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    setBinaryStream(parameterIndex, x, length);
    // As with the int-length overload, the subtype is replaced with 13 only after the bytes are
    // stored.
    if (x != null) {
      paramSubtypes[parameterIndex - 1] = 13;
    }
  }

  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    // The long length is narrowed to int with a cast, and a negative value still selects the
    // unknown-length path.
    setBinaryStream(parameterIndex, x, (int) length);
  }

  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, (int) length);
  }

  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    setBinaryStream(parameterIndex, x);
    if (x != null) {
      paramSubtypes[parameterIndex - 1] = 13;
    }
  }

  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    // Passing -1 sends the stream down the read-until-end path.
    setBinaryStream(parameterIndex, x, -1);
  }

  public void setCharacterStream(int parameterIndex, Reader reader)  throws SQLException {
    setCharacterStream(parameterIndex, reader, -1);
  }

  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
    setNCharacterStream(parameterIndex, value, -1L);
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader);
  }

  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    setBinaryStream(parameterIndex, inputStream);
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    setNCharacterStream(parameterIndex, reader);
  }

/****** implementation ********************************************************/
  private byte[] paramTypes;
  /**
   * The three arrays always have the same length and are indexed by parameterIndex minus one.
   * paramTypes holds 2 in every slot that setParameter has written, paramSubtypes holds the
   * setter's code, and paramValues holds the converted value. Slots never written stay 0 and null.
   */
  private byte[] paramSubtypes;
  private Object[] paramValues;

  // Stores a parameter locally; the arrays grow to hold the highest index used.
  private void setParameter(byte subdataType, int index, Object data) throws SQLException {
    // The arrays grow to exactly index entries, not by doubling. For example, setting index 3
    // first gives length 3, and setting index 5 later gives length 5 with the three old entries
    // copied and slot 4 left empty.
    if (paramTypes == null || paramTypes.length < index) {
      // Indices above 30000 are rejected before any allocation, so one setter call allocates at
      // most 30000 entries per array.
      if (index > 30000) {
        throw DriverRegistry.newSqlException("forbidden attack: you have used parameterIndex " + index, 139299);
      }
      byte[] pqt = new byte[index];
      byte[] pqst = new byte[index];
      Object[] po = new Object[index];
      if (paramTypes != null) {
        System.arraycopy(paramTypes, 0, pqt, 0, paramTypes.length);
        System.arraycopy(paramSubtypes, 0, pqst, 0, paramSubtypes.length);
        System.arraycopy(paramValues, 0, po, 0, paramValues.length);
      }
      paramTypes = pqt;
      paramSubtypes = pqst;
      paramValues = po;
    }
    try {
      // Converts to a zero-based slot. An index of 0 becomes -1 and throws
      // ArrayIndexOutOfBoundsException, which the catch below reports as SQLException.
      index--;
      paramTypes[index] = 2;
      paramSubtypes[index] = subdataType;
      paramValues[index] = data;
    }
    catch (ArrayIndexOutOfBoundsException e) {
      // The pre-increment restores the caller's original index, so the message shows the number
      // that was actually passed.
      throw DriverRegistry.newSqlException(
          "ParameterIndex is from 1, but you have used " + ++index,
          139299);
    }
  }

  private void sendParameters() throws SQLException {
    // When no parameter has been set since the last reset, nothing is sent and the remote
    // statement's own parameters stay as they are.
    if (paramTypes != null) {
      try {
        ( (RemotePreparedStatement) remoteStatement).setParameters(paramTypes,
            paramSubtypes, paramValues);
      }
      catch (RemoteException e) {
        throw DriverRegistry.toSqlException(e, 655616);
      }
    }
  }

  private void resetParameters() throws SQLException {
    // All three arrays are dropped together to keep them parallel, and the next setParameter
    // allocates new ones at the size it needs.
    paramTypes = null;
    paramSubtypes = null;
    paramValues = null;
  }
}
