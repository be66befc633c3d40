/*
 * Declares the callable-statement calls a client can make over Java RMI, on top of the
 * prepared-statement calls it inherits. Each method can fail with RemoteException for transport
 * trouble as well as with SQLException. Out parameters are registered by index with
 * registerOutParameter, and their values are then read through the typed getters.
 */
package com.valsalia.sql.remote;

import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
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

public interface RemoteCallableStatement
    extends RemotePreparedStatement
{
  /**
   * Maps a parameter name to an int; every getter here takes only an int index, not a name.
   */
  int findParameter(String name) throws RemoteException,
      SQLException;

  boolean getBoolean(int i) throws RemoteException, SQLException;

  byte getByte(int i) throws RemoteException, SQLException;

  BigDecimal getBigDecimal(int i) throws RemoteException, SQLException;

  short getShort(int i) throws RemoteException, SQLException;

  int getInt(int i) throws RemoteException, SQLException;

  long getLong(int i) throws RemoteException, SQLException;

  float getFloat(int i) throws RemoteException, SQLException;

  double getDouble(int i) throws RemoteException, SQLException;

  /**
   * Two-int overload, separate from the one-argument getBigDecimal above; RMI binds calls to the
   * exact signature, so keep both when editing.
   */
  BigDecimal getBigDecimal(int idx, int i) throws RemoteException,
      SQLException;

  String getString(int i) throws RemoteException, SQLException;

  byte[] getBytes(int i) throws RemoteException, SQLException;

  Timestamp getTimestamp(int i) throws RemoteException, SQLException;

  Date getDate(int i) throws RemoteException, SQLException;

  Time getTime(int i) throws RemoteException, SQLException;

  /**
   * The three registerOutParameter overloads differ only in their third argument: none, an int
   * scale, or a String type name.
   */
  void registerOutParameter(int i, int sqltype) throws RemoteException,
      SQLException;

  void registerOutParameter(int i, int sqltype, int scale) throws RemoteException,
      SQLException;

  boolean wasNull() throws RemoteException, SQLException;

  Object getObject(int i) throws RemoteException, SQLException;

  Timestamp getTimestamp(int parameterIndex, Calendar cal) throws RemoteException, SQLException;

  /**
   * Takes a raw Map, so the compiler checks neither key nor value types; the doubled semicolons
   * here and below are empty declarations with no effect.
   */
  Object getObject(int parameterIndex, Map map) throws RemoteException, SQLException;;

  Ref getRef(int i) throws RemoteException, SQLException;;

  Blob getBlob(int i) throws RemoteException, SQLException;;

  Clob getClob(int i) throws RemoteException, SQLException;;

  Array getArray(int i) throws RemoteException, SQLException;;

  Date getDate(int i, Calendar cal) throws RemoteException, SQLException;;

  Time getTime(int i, Calendar cal) throws RemoteException, SQLException;;

  void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException;

  /**
   * From here on the public modifier changes nothing, since interface methods are public anyway.
   */
  public URL getURL(int parameterIndex) throws RemoteException, SQLException;

  public RowId getRowId(int parameterIndex) throws RemoteException, SQLException;

  public NClob getNClob(int parameterIndex) throws RemoteException, SQLException;

  public String getNString(int parameterIndex) throws RemoteException, SQLException;

  public Reader getCharacterStream(int parameterIndex) throws RemoteException, SQLException;

  public Reader getNCharacterStream(int parameterIndex) throws RemoteException, SQLException;
}
