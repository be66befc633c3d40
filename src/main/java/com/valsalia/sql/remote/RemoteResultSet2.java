/*
 * Remote interface through which a client drives a result set that lives on the server. Every
 * method can fail with RemoteException for transport problems as well as SQLException from the
 * driver. Columns are addressed only by index, and findColumn turns a name into that index. Stream
 * getters and updaters exchange whole byte[] or char[] values instead of streams, so each value
 * crosses in one call. getCurrentRow and getRows return row data as Object arrays in a single
 * call, instead of one call per column.
 */
package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Map;

public interface RemoteResultSet2 extends Remote {
  /**
   * Returns the current row's data as one Object array in a single remote call, in place of a
   * separate getter call per column.
   */
  Object[] getCurrentRow() throws RemoteException, java.sql.SQLException;
  /**
   * Returns rows as a two-dimensional Object array, letting a client take several rows in one
   * remote call instead of calling next repeatedly.
   */
  Object[][] getRows(int max, int defaultFetchSize) throws RemoteException, java.sql.SQLException;
  Object getObject(Object object, int code) throws RemoteException, java.sql.SQLException;

  /**
   * Every call through an RMI stub is a network round trip, so scrolling row by row with next
   * costs one call per row.
   */
  boolean next() throws java.rmi.RemoteException, java.sql.SQLException;
  void close() throws java.rmi.RemoteException, java.sql.SQLException;
  /**
   * wasNull refers to the last getter call on this remote object, so the getter and wasNull are
   * two separate remote calls that must be made in that order.
   */
  boolean wasNull() throws java.rmi.RemoteException, java.sql.SQLException;
  String getString(int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  boolean getBoolean(int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  byte getByte(int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  short getShort(int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  int getInt(int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  long getLong(int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  float getFloat(int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  double getDouble(int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  byte[] getBytes(int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  java.math.BigDecimal getBigDecimal(
      int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  /**
   * This older overload takes an explicit scale, alongside the one-argument form above.
   */
  java.math.BigDecimal getBigDecimal(int columnIndex,
                                            int scale) throws java.rmi.RemoteException,
      java.sql.SQLException;

  java.sql.Date getDate(int columnIndex) throws java.rmi.RemoteException,
      java.sql.SQLException;
  java.sql.Time getTime(int columnIndex) throws java.rmi.RemoteException,
      java.sql.SQLException;
  java.sql.Timestamp getTimestamp(
      int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  /**
   * The ASCII and binary stream getters return the column's full content as a byte array instead
   * of an InputStream.
   */
  byte[] getAsciiStream(int columnIndex) throws java.rmi.RemoteException,
      java.sql.SQLException;
  byte[] getBinaryStream(
      int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  java.sql.SQLWarning getWarnings() throws java.rmi.RemoteException,
      java.sql.SQLException;
  void clearWarnings() throws java.rmi.RemoteException, java.sql.SQLException;
  String getCursorName() throws java.rmi.RemoteException, java.sql.SQLException;
  RemoteResultSetMetaData getMetaData() throws RemoteException,
      java.sql.SQLException;
  Object getObject(int columnIndex) throws java.rmi.RemoteException,
      java.sql.SQLException;
  int findColumn(String
                 columnName) throws java.rmi.RemoteException, java.sql.SQLException;
  /**
   * The character stream getter returns the full content as a char array, matching
   * updateCharacterStream, which takes one.
   */
  char[] getCharacterStream(int columnIndex) throws java.rmi.RemoteException,
      java.sql.SQLException;
  java.sql.Array getArray(
      int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  java.sql.Blob getBlob(
      int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  java.sql.Clob getClob(
      int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  java.sql.Ref getRef(
      int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  /**
   * The type map is a raw Map, so its contents are not checked by the compiler.
   */
  Object getObject(int columnIndex, Map map) throws RemoteException,
      java.sql.SQLException;
  java.sql.Date getDate(int columnIndex, Calendar cal) throws RemoteException,
      java.sql.SQLException;
  java.sql.Time getTime(int columnIndex, Calendar cal) throws RemoteException,
      java.sql.SQLException;
  java.sql.Timestamp getTimestamp(int columnIndex,
                                  Calendar cal) throws RemoteException,
      java.sql.SQLException;
  /**
   * Insert-row and row-change methods take no arguments and act on the server-side cursor, so they
   * use whatever position and pending updates are held there.
   */
  void moveToCurrentRow() throws java.rmi.RemoteException, java.sql.SQLException;
  void moveToInsertRow() throws java.rmi.RemoteException, java.sql.SQLException;
  void cancelRowUpdates() throws java.rmi.RemoteException, java.sql.SQLException;
  void refreshRow() throws java.rmi.RemoteException, java.sql.SQLException;
  void deleteRow() throws java.rmi.RemoteException, java.sql.SQLException;
  void updateRow() throws java.rmi.RemoteException, java.sql.SQLException;
  void insertRow() throws java.rmi.RemoteException, java.sql.SQLException;
  /**
   * This overload carries a scale with the value; the two-argument updateObject below has none.
   */
  void updateObject(int columnIndex, Object value,
                           int scale) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateObject(int columnIndex,
                           Object x) throws java.rmi.RemoteException, java.sql.SQLException;
  /**
   * The stream updaters take complete char[] or byte[] content, mirroring the array-returning
   * stream getters.
   */
  void updateCharacterStream(int columnIndex,
                                    char[] x) throws java.rmi.RemoteException, java.sql.SQLException;
  void updateBinaryStream(int columnIndex,
                                 byte[] x) throws java.rmi.RemoteException, java.sql.SQLException;
  void updateAsciiStream(int columnIndex, byte[] x) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateTimestamp(int columnIndex,java.sql.Timestamp value
                              ) throws java.rmi.RemoteException, java.sql.SQLException;
  void updateTime(int columnIndex, java.sql.Time value) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateDate(int columnIndex, java.sql.Date value) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateString(int columnIndex, String value) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateBigDecimal(int columnIndex,
                               java.math.BigDecimal x) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateDouble(int columnIndex, double x) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateFloat(int columnIndex, float x) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateLong(int columnIndex, long x) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateInt(int columnIndex, int x) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateShort(int columnIndex, short x) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateByte(int columnIndex, byte x) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateBytes(int columnIndex, byte[] x) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateBoolean(int columnIndex, boolean x) throws java.rmi.RemoteException,
      java.sql.SQLException;
  /**
   * Clears the column on the server cursor's current or insert row, like the other update methods.
   */
  void updateNull(int columnIndex) throws java.rmi.RemoteException,
      java.sql.SQLException;
  boolean rowDeleted() throws java.rmi.RemoteException, java.sql.SQLException;
  boolean rowInserted() throws java.rmi.RemoteException, java.sql.SQLException;
  boolean rowUpdated() throws java.rmi.RemoteException, java.sql.SQLException;
  int getConcurrency() throws java.rmi.RemoteException, java.sql.SQLException;
  int getType() throws java.rmi.RemoteException, java.sql.SQLException;
  /**
   * Fetch size and direction are read and set on the server object.
   */
  int getFetchSize() throws java.rmi.RemoteException, java.sql.SQLException;
  void setFetchSize(
      int rows) throws java.rmi.RemoteException, java.sql.SQLException;
  int getFetchDirection() throws java.rmi.RemoteException,
      java.sql.SQLException;
  void setFetchDirection(
      int direction) throws java.rmi.RemoteException, java.sql.SQLException;
  /**
   * The scrolling methods move the server-side cursor, and each returns a boolean from that remote
   * call.
   */
  boolean previous() throws java.rmi.RemoteException, java.sql.SQLException;
  boolean relative(
      int rows) throws java.rmi.RemoteException, java.sql.SQLException;
  boolean absolute(
      int row) throws java.rmi.RemoteException, java.sql.SQLException;
  int getRow() throws java.rmi.RemoteException, java.sql.SQLException;
  boolean last() throws java.rmi.RemoteException, java.sql.SQLException;
  boolean first() throws java.rmi.RemoteException, java.sql.SQLException;
  void afterLast() throws java.rmi.RemoteException, java.sql.SQLException;
  void beforeFirst() throws java.rmi.RemoteException, java.sql.SQLException;
  boolean isLast() throws java.rmi.RemoteException, java.sql.SQLException;
  boolean isFirst() throws java.rmi.RemoteException, java.sql.SQLException;
  boolean isAfterLast() throws java.rmi.RemoteException,
      java.sql.SQLException;
  boolean isBeforeFirst() throws java.rmi.RemoteException, java.sql.SQLException;

  /**
   * These readObject and writeObject methods are public interface methods, so they form part of
   * the remote contract. Java serialization calls only private methods with these signatures that
   * are declared on the class being serialized.
   */
  public void readObject(java.io.ObjectInputStream in) throws RemoteException, java.io.IOException, ClassNotFoundException;
  public void writeObject(java.io.ObjectOutputStream out) throws RemoteException, java.io.IOException;

  /**
   * getURL and the later update methods for Ref, Blob, Clob and Array pass JDBC objects as
   * arguments or results across the remote call.
   */
  java.net.URL getURL(
      int columnIndex) throws java.rmi.RemoteException, java.sql.SQLException;
  void updateRef(int columnIndex,
                        java.sql.Ref value) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateBlob(int columnIndex,
                         java.sql.Blob value) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateClob(int columnIndex,
                         java.sql.Clob value) throws java.rmi.RemoteException,
      java.sql.SQLException;
  void updateArray(int columnIndex,
                          java.sql.Array value) throws java.rmi.RemoteException,
      java.sql.SQLException;
  /**
   * Holdability, NClob access and the closed check are the last members of the remote contract and
   * are called in the same remote way as the earlier methods.
   */
  int getHoldability ( ) throws RemoteException, SQLException;
  public java.sql.NClob getNClob (int columnIndex) throws RemoteException, SQLException;
  boolean isClosed() throws RemoteException, SQLException;
}
