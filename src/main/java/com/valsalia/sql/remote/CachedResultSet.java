/*
 * Wraps a remote result set so that rows are fetched in batches into a local window and column
 * getters can answer from that window without a remote call. Movement methods keep three pieces of
 * shared state in step: the window of rows, the slot of the current row inside it, and a 0-based
 * row counter that getRow reports. A relative move that stays inside the window is handled
 * locally. A move past either edge fetches a new window through getRows, and an absolute move
 * replaces the window with the single row the remote cursor lands on. Updates and position queries
 * first move the remote cursor back onto the local row when the window holds several rows, because
 * after a batch fetch the remote cursor sits on the window's last row.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.DriverRegistry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Implementation of java.sql.ResultSet that caches data during iteration for fast forwards and backwards movement.
 */
public class CachedResultSet
implements ResultSet, Serializable {
   /**
    * The window of cached rows, each an array of column values indexed from 0. It is null until
    * the first movement, and that null is what sends getters straight to the remote result set. An
    * empty array means the cursor is on no row, so getters then fail with the cursor message
    * instead of asking the remote side.
    */
   private Object[][] rows = null;
   /**
    * 0-based position of the cursor in the whole result, so -1 means before the first row and
    * getRow adds 1. Relative moves count it locally; only absolute moves set it from the requested
    * row or from the remote row number.
    */
   private int rowIndex = -1;
   /**
    * Slot of the current row inside rows. Relative moves add to it first and then test it against
    * the window bounds. A fetch or an absolute move resets it to 0.
    */
   private int cacheOffset = 0;
   /**
    * How many rows a forward fetch asks for. It is set in the constructor and by setFetchSize, and
    * it is forced to 1 for updatable results.
    */
   private int fetchSize = 0;
   /**
    * The value getCachedValue read most recently, which wasNull tests against null.
    */
   private Object lastValue = null;
   /**
    * Set only by the two-argument constructor.
    */
   private transient RemoteStatement2 statement = null;
   /**
    * Remote stub that every uncached call and every fetch goes through. Its cursor is moved by
    * getRows and absolute, so it is not always on the local row.
    */
   private RemoteResultSet2 remoteResultSet = null;

   /**
    * Reads 1-based column columnIndex of the current row. A missing window or row shows up as a
    * NullPointerException and becomes the cursor message. An out-of-bounds index is told apart by
    * checking the row slot. With a 3-row window at slot 1, column 0 makes the inner index -1 and
    * gives the invalid-column error. An empty window fails on the outer index instead, because
    * slot 0 is not below length 0, so it gives the cursor message.
    */
   private Object getCachedValue(final int columnIndex) throws SQLException {
      try {
         // lastValue changes only when the read succeeds, so after a failed read wasNull still
         // answers for the previous value.
         lastValue = rows[cacheOffset][columnIndex - 1];
         return lastValue;
      } catch (NullPointerException e) {
         throw DriverRegistry.newSqlException("Please move the cursor to a data row first!", 139264);
      } catch (ArrayIndexOutOfBoundsException e) {
         if (cacheOffset >= 0 && cacheOffset < rows.length) {//Table does'nt include the column
            throw DriverRegistry.newSqlException("Invalid column index: " + columnIndex, 217346);
         } else {
            throw DriverRegistry.newSqlException("Please move the cursor to a data row first!", 139264);
         }
      }
   }

   /**
    * 
    * @param offset table rows moved
    * @return true when the cache holds at least one row
    * @throws SQLException
    */
   private synchronized boolean moveRelative(final int offset) throws SQLException {
      // Moves the local cursor by offset rows. The slot is shifted first, and if it still falls
      // inside the window nothing is fetched. For a 10-row window at slot 3, relative(4) lands on
      // slot 7 locally, while relative(25) gives slot 28 and triggers a fetch.
      cacheOffset += offset;

      // A missing window (the first move) or a slot past either edge needs a fetch. An empty
      // window always fetches, since every slot is outside length 0.
      if (rows == null || cacheOffset < 0 || cacheOffset >= rows.length) {
         try {
            // Stays 0 for a one-row window, where the remote cursor is already on that row, and
            // for a missing or empty window. The length check below keeps an empty window from
            // giving rows.length - 1 = -1.
            int otherIndex = 0;

            // determine otherIndex from the cached row count
            if (rows != null && rows.length > 1) {
               // In both directions otherIndex is the last slot of the old window, where the remote
               // cursor stays. With 10 cached rows, cacheOffset 10 gives getRows a first argument
               // of 1, and cacheOffset -1 gives -10.
               otherIndex = rows.length - 1;
            }

            // The first argument moves the remote cursor relative to where it sits. On a new
            // object the first next() sends getRows(1, fetchSize). In the 10-row example above,
            // slot 28 sends 28 - 9 = 19. Backward moves pass 1 instead of fetchSize.
            rows = this.remoteResultSet.getRows(cacheOffset - otherIndex, cacheOffset >= 0 ? fetchSize : 1);

            // The new window starts at the landing row, so the slot becomes 0.
            cacheOffset = 0;
         } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
         }
      }

      // The counter moves by offset whether the window was reused or refetched, and also when the
      // fetch came back empty.
      rowIndex += offset;

      // A reused window always has the slot inside its bounds and so is never empty. A false
      // result can therefore come only from a fetch that returned no rows.
      return rows.length > 0;
   }

   /**
    * Jumps the remote cursor with absolute or beforeFirst and rebuilds the window from where it
    * lands: one row on success, an empty array otherwise. Unlike relative moves, rowIndex is not
    * counted here but taken from the request or from the remote row number. last passes -1 and
    * afterLast passes Integer.MAX_VALUE, and both reach the remote absolute call.
    */
   private synchronized boolean moveAbsolute(final int row) throws SQLException {
      try {
         boolean result;

         // Row 0 means before-first. The remote side reaches that position through beforeFirst, so
         // the result stays false and the window becomes empty further down.
         if (row == 0) {
            result = false;
            this.remoteResultSet.beforeFirst();//move remoteResultSet cursor to before first(row=0)
            this.rowIndex = -1;
         } else {
            result = this.remoteResultSet.absolute(row);
            if (result) {
               // rowIndex is 0-based, so absolute(5) stores 4 and getRow() reports 5; a row counted
               // from the end (last() is absolute(-1)) takes the remote row number.
               rowIndex = row > 0 ? row - 1 : getRemoteRow() - 1;
            } else {
               // On a miss, such as afterLast, the counter is copied from the remote row number,
               // because the requested row may lie outside the result.
               this.rowIndex = getRemoteRow() - 1;

            }
         }

         // Any window built below starts at its only row, so the slot is reset for both outcomes.
         cacheOffset = 0;

         if (result) {
            // A one-row array is reused and only its row replaced. Any other size, including the
            // empty array left by a miss or a 10-row batch, gets a fresh one-row array.
            if (rows == null || rows.length != 1) {
               rows = new Object[1][];
            }
            // With a one-row window the next relative move sees otherIndex 0, so the remote cursor
            // is moved from exactly this row.
            rows[0] = this.remoteResultSet.getCurrentRow();
         } else {
            // An empty array, not null, keeps getters on the cache path, so they report the cursor
            // message rather than calling the remote side.
            rows = new Object[0][];
         }
         return result;
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   //reload the current row alone when nothing or more than one row is cached
   private void ensureRowLoaded() throws SQLException {
      // In a multi-row window the remote cursor sits on the window's last row, so an absolute move
      // to getRow() brings it back. For example, slot 3 of a 10-row window with rowIndex 3 calls
      // absolute(4). With no window yet getRow() is 0, and the move becomes beforeFirst. A one-row
      // or empty window is left as it is.
      if (rows == null || rows.length > 1) {
         moveAbsolute(getRow());
      }
   }

   /**
    * Remote row number, used by moveAbsolute when the requested row cannot give the position
    * directly.
    */
   private int getRemoteRow() throws SQLException {
      try {
         return this.remoteResultSet.getRow();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   private static byte[] readAll(final InputStream x) throws SQLException {
      try {
         // Reads to the end of the stream into an array sized to what was read. The update
         // overloads that take no length use it.
         return x.readAllBytes();
      } catch (IOException e) {
         throw DriverRegistry.toSqlException(e, 139264);
      }
   }

   /**
    * The stream copied into memory up to length bytes. Reads repeat until length bytes are filled
    * or the stream ends, and any unfilled bytes remain zero.
    */
   private static byte[] readUpTo(final InputStream x, final int length) throws SQLException {
      // A negative length makes this allocation throw NegativeArraySizeException before any read.
      final byte buffer[] = new byte[length];
      try {
         x.readNBytes(buffer, 0, length);
      } catch (java.io.IOException e) {
         throw DriverRegistry.toSqlException(e, 139264);
      }
      return buffer;
   }

   private static char[] readAll(final Reader reader) throws SQLException {
      // The writer grows as needed, so the reader's whole content is returned without a length
      // having to be known in advance.
      final java.io.CharArrayWriter out = new java.io.CharArrayWriter();
      try {
         reader.transferTo(out);
      } catch (IOException e) {
         throw DriverRegistry.toSqlException(e, 139264);
      }
      return out.toCharArray();
   }

   /**
    * 
    * @param statement the remote statement 
    * @param resultSet the remote result set
    * @throws SQLException
    */
   CachedResultSet(final RemoteStatement2 statement, final RemoteResultSet2 resultSet) throws SQLException {
      // Delegates first, so the fetch size and concurrency are read before the statement is
      // stored; the statement takes no part in that setup.
      this(resultSet);
      this.statement = statement;
   }

   CachedResultSet(final RemoteResultSet2 remoteResultSet) throws SQLException {
      // Must be assigned before the next steps, since getFetchSize and getConcurrency call through
      // this stub.
      this.remoteResultSet = remoteResultSet;

      // The remote fetch size is the starting point for the local one.
      fetchSize = getFetchSize();

      // Zero or a negative value means no size was given, so 10 rows per forward fetch are used
      // instead.
      if (fetchSize <= 0) {
         fetchSize = 10;
      }

      // Updatable results fetch one row forward, as backward moves already do.
      if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
         fetchSize = 1;
      }
   }

   // java.sql.ResultSet methods
   public BigDecimal getBigDecimal(final String columnName, final int scale) throws SQLException {
      final int columnIndex = findColumn(columnName);

      return getBigDecimal(columnIndex, scale);
   }

   /**
    * The scale argument reaches only the remote call made before any window exists. A cached
    * BigDecimal comes back unchanged, and other cached types are converted by the remote side
    * without it.
    */
   public BigDecimal getBigDecimal(final int columnIndex, final int scale) throws SQLException {
      try {
         BigDecimal result;

         // The window exists after the first movement; before that, values come straight from the
         // remote result set. A cached value of another type is handed back to the remote
         // getObject to be converted as NUMERIC.
         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            if (temp == null || temp instanceof BigDecimal) {
               result = (BigDecimal) temp;
            } else {
               result = (BigDecimal) remoteResultSet.getObject(temp, Types.NUMERIC);
            }
         } else {
            result = remoteResultSet.getBigDecimal(columnIndex, scale);
         }

         return result;
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   /**
    * Returns the same stream that getAsciiStream builds.
    */
   public InputStream getUnicodeStream(final int columnIndex) throws SQLException {
      return getAsciiStream(columnIndex);
   }

   public InputStream getUnicodeStream(final String columnName) throws SQLException {
      return getUnicodeStream(findColumn(columnName));
   }

   public java.sql.ResultSetMetaData getMetaData() throws SQLException {
      try {
         // Each call fetches metadata from the remote side and wraps it in a new object.
         return new RemoteResultSetMetaData2(remoteResultSet.getMetaData());
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   /**
    * Always asks the remote side. Every by-name getter and updater therefore costs one remote call
    * for the lookup, even when the value itself comes from the cache.
    */
   public int findColumn(final String columnName) throws SQLException {
      try {
         return this.remoteResultSet.findColumn(columnName);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public InputStream getAsciiStream(final int columnIndex) throws SQLException {
      try {
         // The whole column is already in memory as bytes, so the stream is a ByteArrayInputStream
         // over that array. SQL NULL gives null rather than an empty stream, and a cached value
         // that is not a byte array is converted as BINARY.
         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);
            byte[] result;

            if (temp == null || temp instanceof byte[]) {
               result = (byte[]) temp;
            } else {
               result = (byte[]) remoteResultSet.getObject(temp, Types.BINARY);
            }
            return temp == null ? null : new java.io.ByteArrayInputStream(result);
         } else {
            // The remote side hands back the full byte array, not a stream, so remote access also
            // loads the value whole.
            final byte[] result = remoteResultSet.getAsciiStream(columnIndex);
            return (result == null) ? null : new java.io.ByteArrayInputStream(result);
         }
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public InputStream getAsciiStream(final String columnName) throws SQLException {
      return getAsciiStream(findColumn(columnName));
   }

   public BigDecimal getBigDecimal(final int columnIndex) throws SQLException {
      try {
         BigDecimal result;

         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            if (temp == null || temp instanceof BigDecimal) {
               result = (BigDecimal) temp;
            } else {
               result = (BigDecimal) remoteResultSet.getObject(temp, Types.NUMERIC);
            }
         } else {
            result = remoteResultSet.getBigDecimal(columnIndex);
         }

         return result;
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public BigDecimal getBigDecimal(final String columnName) throws SQLException {
      return getBigDecimal(findColumn(columnName));
   }

   public InputStream getBinaryStream(final int columnIndex) throws SQLException {
      try {
         // Works like getAsciiStream: the cached or remote byte array is wrapped, and SQL NULL
         // gives null.
         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);
            byte[] result;

            if (temp == null || temp instanceof byte[]) {
               result = (byte[]) temp;
            } else {
               result = (byte[]) remoteResultSet.getObject(temp, Types.BINARY);
            }
            return temp == null ? null : new ByteArrayInputStream(result);
         } else {
            final byte[] result = remoteResultSet.getBinaryStream(columnIndex);
            return (result == null) ? null : new java.io.ByteArrayInputStream(result);
         }
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public InputStream getBinaryStream(final String columnName) throws SQLException {
      return getBinaryStream(findColumn(columnName));
   }

   public boolean getBoolean(final int columnIndex) throws SQLException {
      try {
         boolean result;

         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            // On the cached path SQL NULL reads as false. Values that are not Boolean are
            // converted as BIT by the remote side.
            if (temp == null) {
               result = false;
            } else if (temp instanceof Boolean) {
               result = (Boolean) temp;
            } else {
               result = (Boolean) remoteResultSet.getObject(temp, Types.BIT);
            }
         } else {
            result = remoteResultSet.getBoolean(columnIndex);
         }

         return result;
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public boolean getBoolean(final String columnName) throws SQLException {
      return getBoolean(findColumn(columnName));
   }

   public byte getByte(final int columnIndex) throws SQLException {
      try {
         byte result;

         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            if (temp == null) {
               result = 0;
            } else if (temp instanceof Number) {
               // byteValue keeps the low 8 bits, so a cached Integer 300 reads as 44.
               result = ((Number) temp).byteValue();
            } else {
               result = ((Number) remoteResultSet.getObject(temp, Types.TINYINT)).byteValue();
            }
         } else {
            result = remoteResultSet.getByte(columnIndex);
         }

         return result;
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public byte getByte(final String columnName) throws SQLException {
      return getByte(findColumn(columnName));
   }

   public byte[] getBytes(final int columnIndex) throws SQLException {
      try {
         byte[] result;

         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            // The cached array is returned as the same object. Writing into it changes what later
            // reads of this column return for as long as the window is kept.
            if (temp == null || temp instanceof byte[]) {
               result = (byte[]) temp;
            } else {
               result = (byte[]) remoteResultSet.getObject(temp, Types.BINARY);
            }
         } else {
            result = remoteResultSet.getBytes(columnIndex);
         }

         return result;
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public byte[] getBytes(final String columnName) throws SQLException {
      return getBytes(findColumn(columnName));
   }

   public Date getDate(final int columnIndex) throws SQLException {
      try {
         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            // Values of another type are converted as DATE by the remote side. The remote getDate
            // is used only when nothing is cached yet.
            if (temp == null || temp instanceof java.sql.Date) {
               return (java.sql.Date) temp;
            } else {
               return (java.sql.Date) remoteResultSet.getObject(temp, Types.DATE);
            }
         }
         return remoteResultSet.getDate(columnIndex);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public Date getDate(final String columnName) throws SQLException {
      return getDate(findColumn(columnName));
   }

   public double getDouble(final int columnIndex) throws SQLException {
      try {
         double result;

         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            // SQL NULL reads as 0.0. doubleValue rounds large longs, so a cached Long
            // 9007199254740993 reads as 9007199254740992.0.
            if (temp == null) {
               result = 0.0;
            } else if (temp instanceof Number) {
               result = ((Number) temp).doubleValue();
            } else {
               result = ((Number) remoteResultSet.getObject(temp, Types.DOUBLE)).doubleValue();
            }
         } else {
            result = remoteResultSet.getDouble(columnIndex);
         }

         return result;
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public double getDouble(final String columnName) throws SQLException {
      return getDouble(findColumn(columnName));
   }

   public float getFloat(final int columnIndex) throws SQLException {
      try {
         float result;

         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            if (temp == null) {
               result = 0.0f;
            } else if (temp instanceof Number) {
               // floatValue rounds to the nearest float, so a cached Integer 16777217 reads as
               // 16777216.0f. Non-numeric values are converted as REAL.
               result = ((Number) temp).floatValue();
            } else {
               result = ((Number) remoteResultSet.getObject(temp, Types.REAL)).floatValue();
            }
         } else {
            result = remoteResultSet.getFloat(columnIndex);
         }

         return result;
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public float getFloat(final String columnName) throws SQLException {
      return getFloat(findColumn(columnName));
   }

   public int getInt(final int columnIndex) throws SQLException {
      try {
         int result;

         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            if (temp == null) {
               result = 0;
            } else if (temp instanceof Number) {
               // intValue keeps the low 32 bits, so a cached Long 5000000000 reads as 705032704.
               result = ((Number) temp).intValue();
            } else {
               result = ((Number) remoteResultSet.getObject(temp, Types.INTEGER)).intValue();
            }
         } else {
            result = remoteResultSet.getInt(columnIndex);
         }

         return result;
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public int getInt(final String columnName) throws SQLException {
      return getInt(findColumn(columnName));
   }

   public long getLong(final int columnIndex) throws SQLException {
      try {
         long result;

         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            if (temp == null) {
               result = 0L;
            } else if (temp instanceof Number) {
               // longValue drops any fraction, so a cached BigDecimal 12.9 reads as 12.
               // Non-numeric values are converted as BIGINT.
               result = ((Number) temp).longValue();
            } else {
               result = ((Number) remoteResultSet.getObject(temp, Types.BIGINT)).longValue();
            }
         } else {
            result = remoteResultSet.getLong(columnIndex);
         }

         return result;
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public long getLong(final String columnName) throws SQLException {
      return getLong(findColumn(columnName));
   }

   public Object getObject(final int columnIndex) throws SQLException {
      try {
         if (rows != null) {
            // The cached value is returned as stored, with no conversion.
            return getCachedValue(columnIndex);
         }
         return remoteResultSet.getObject(columnIndex);

      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public Object getObject(final String columnName) throws SQLException {
      return getObject(findColumn(columnName));
   }

   public short getShort(final int columnIndex) throws SQLException {
      try {
         short result;

         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            if (temp == null) {
               result = (short) 0;
            } else if (temp instanceof Number) {
               // shortValue keeps the low 16 bits, so a cached Integer 70000 reads as 4464.
               result = ((Number) temp).shortValue();
            } else {
               result = ((Number) remoteResultSet.getObject(temp, Types.SMALLINT)).shortValue();
            }
         } else {
            result = remoteResultSet.getShort(columnIndex);
         }

         return result;

      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public short getShort(final String columnName) throws SQLException {
      return getShort(findColumn(columnName));
   }

   public String getString(final int columnIndex) throws SQLException {
      try {
         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            // Values that are not strings are converted as VARCHAR by the remote side, so a cached
            // number costs a remote call on each read.
            if (temp == null || temp instanceof String) {
               return (String) temp;
            } else {
               return (String) remoteResultSet.getObject(temp, Types.VARCHAR);
            }
         } else {
            return remoteResultSet.getString(columnIndex);
         }

      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public String getString(final String columnName) throws SQLException {
      return getString(findColumn(columnName));
   }

   public java.sql.Time getTime(final int columnIndex) throws SQLException {
      try {
         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            // Same pattern as getDate, with TIME as the conversion type.
            if (temp == null || temp instanceof java.sql.Time) {
               return (java.sql.Time) temp;
            } else {
               return (java.sql.Time) remoteResultSet.getObject(temp, Types.TIME);
            }
         }
         return remoteResultSet.getTime(columnIndex);

      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public java.sql.Time getTime(final String columnName) throws SQLException {
      return getTime(findColumn(columnName));
   }

   public java.sql.Timestamp getTimestamp(final int columnIndex) throws SQLException {
      try {
         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            if (temp == null || temp instanceof java.sql.Timestamp) {
               return (java.sql.Timestamp) temp;
            } else {
               return (java.sql.Timestamp) remoteResultSet.getObject(temp, Types.TIMESTAMP);
            }
         } else {
            return remoteResultSet.getTimestamp(columnIndex);
         }

      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public java.sql.Timestamp getTimestamp(final String columnName) throws SQLException {
      return getTimestamp(findColumn(columnName));
   }

   /**
    * Only the remote result set is closed. The window, slot and counter keep their values.
    */
   public void close() throws SQLException {
      try {
         this.remoteResultSet.close();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public boolean wasNull() throws SQLException {
      // True when the value last read from the window was null.
      return lastValue == null;
   }

   public String getCursorName() throws SQLException {
      try {
         return this.remoteResultSet.getCursorName();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public SQLWarning getWarnings() throws SQLException {
      try {
         return this.remoteResultSet.getWarnings();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void clearWarnings() throws SQLException {
      try {
         this.remoteResultSet.clearWarnings();
      } catch (RemoteException re) {
         throw DriverRegistry.toSqlException(re, 655616);
      }
   }

   /**
    * Moves one row forward through the window and fetches when the window runs out. The first call
    * on a new object always fetches, because no window exists yet.
    */
   public synchronized boolean next() throws SQLException {
      return moveRelative(1);
   }

   public Date getDate(final String columnName, final Calendar cal) throws SQLException {
      return getDate(findColumn(columnName), cal);
   }

   /**
    * The calendar reaches only the remote call made when nothing is cached. Cached and converted
    * values come back without it.
    */
   public Date getDate(final int columnIndex, final Calendar cal) throws SQLException {
      try {
         if (rows != null) {
            final Object tmp = getCachedValue(columnIndex);

            if (tmp == null || (tmp instanceof java.sql.Date)) {
               return (java.sql.Date) tmp;
            } else {
               // use conversion...
               return (Date) remoteResultSet.getObject(tmp, java.sql.Types.DATE);
            }
         }
         return remoteResultSet.getDate(columnIndex, cal);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public java.sql.Time getTime(final String columnName, final Calendar cal) throws SQLException {
      return getTime(findColumn(columnName), cal);
   }

   public java.sql.Time getTime(final int columnIndex, final Calendar cal) throws SQLException {
      try {
         if (rows != null) {
            final Object tmp = getCachedValue(columnIndex);

            if (tmp == null || (tmp instanceof java.sql.Time)) {
               return (java.sql.Time) tmp;
            } else {
               // use conversion...
               return (Time) remoteResultSet.getObject(tmp, java.sql.Types.TIME);
            }
         }
         return remoteResultSet.getTime(columnIndex, cal);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public java.sql.Timestamp getTimestamp(final int columnIndex, final Calendar cal) throws SQLException {
      try {
         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            if (temp == null || (temp instanceof java.sql.Timestamp)) {
               return (java.sql.Timestamp) temp;
            } else {
               return (java.sql.Timestamp) remoteResultSet.getObject(temp, java.sql.Types.TIMESTAMP);
            }
         }
         return remoteResultSet.getTimestamp(columnIndex, cal);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public java.sql.Timestamp getTimestamp(final String columnName, final Calendar cal) throws SQLException {
      return getTimestamp(findColumn(columnName), cal);
   }

   public java.io.Reader getCharacterStream(final int columnIndex) throws java.sql.SQLException {
      try {
         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);
            char[] result;

            // Character data is kept as char[] and wrapped in a CharArrayReader. Other cached
            // types are converted as LONGVARCHAR, and SQL NULL gives a null reader.
            if (temp == null || temp instanceof char[]) {
               result = (char[]) temp;
            } else {
               result = (char[]) remoteResultSet.getObject(temp, Types.LONGVARCHAR);
            }
            return temp == null ? null : new java.io.CharArrayReader(result);
         } else {
            final char[] result = remoteResultSet.getCharacterStream(columnIndex);
            return (result == null) ? null : new java.io.CharArrayReader(result);
         }
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public java.io.Reader getCharacterStream(final String columnName) throws java.sql.SQLException {
      return getCharacterStream(findColumn(columnName));
   }

   public java.sql.Array getArray(final int columnIndex) throws java.sql.SQLException {
      try {
         if (rows != null) {
            final Object temp = getCachedValue(columnIndex);

            // Unlike most getters, no remote conversion is tried. A cached value that is not an
            // Array raises an error naming its class and value.
            if (temp == null || (temp instanceof java.sql.Array)) {
               return (java.sql.Array) temp;
            }

            throw DriverRegistry.newSqlException("Failed to get a java.sql.Array object from " + temp.getClass().getName() + ": " + temp, 139264);
         } else {
            return remoteResultSet.getArray(columnIndex);
         }
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public java.sql.Array getArray(final String columnName) throws java.sql.SQLException {
      return getArray(findColumn(columnName));
   }

   public java.sql.Blob getBlob(final int columnIndex) throws java.sql.SQLException {
      try {
         if (rows != null) {
            final Object tmp = getCachedValue(columnIndex);

            if (tmp == null || (tmp instanceof java.sql.Blob)) {
               return (java.sql.Blob) tmp;
            } else {
               return (java.sql.Blob) remoteResultSet.getObject(tmp, java.sql.Types.BLOB);
            }
         }

         return remoteResultSet.getBlob(columnIndex);

      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public java.sql.Blob getBlob(final String columnName) throws java.sql.SQLException {
      return getBlob(findColumn(columnName));
   }

   public java.sql.Clob getClob(final int columnIndex) throws java.sql.SQLException {
      try {
         if (rows != null) {
            final Object tmp = getCachedValue(columnIndex);

            if (tmp == null || (tmp instanceof java.sql.Clob)) {
               return (java.sql.Clob) tmp;
            } else {
               return (java.sql.Clob) remoteResultSet.getObject(tmp, java.sql.Types.CLOB);
            }
         }
         return remoteResultSet.getClob(columnIndex);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public java.sql.Clob getClob(final String columnName) throws java.sql.SQLException {
      return getClob(findColumn(columnName));
   }

   public java.sql.Ref getRef(final int columnIndex) throws java.sql.SQLException {
      try {
         if (rows != null) {
            final Object tmp = getCachedValue(columnIndex);

            // As with getArray, a cached value that is not a Ref is not converted but reported as
            // an error.
            if (tmp == null || (tmp instanceof java.sql.Ref)) {
               return (java.sql.Ref) tmp;
            } else {
               throw DriverRegistry.newSqlException("Failed to get a java.sql.Ref value  from " + tmp.getClass().getName() + ": " + tmp, 139264);

            }
         }

         return remoteResultSet.getRef(columnIndex);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public java.sql.Ref getRef(final String columnName) throws java.sql.SQLException {
      return getRef(findColumn(columnName));
   }

   public Object getObject(final int columnIndex, final java.util.Map map) throws java.sql.SQLException {
      try {
         // The type map reaches only the remote call. Cached values are returned as stored,
         // without it.
         if (rows != null) {
            return getCachedValue(columnIndex);
         }

         return remoteResultSet.getObject(columnIndex, map);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public Object getObject(final String columnName, final java.util.Map map) throws java.sql.SQLException {
      return getObject(findColumn(columnName), map);
   }

   public void setFetchDirection(final int direction) throws java.sql.SQLException {
      try {
         // Only the remote side keeps the direction. Local fetches still go forward by fetchSize
         // or back by one, whatever direction is set.
         this.remoteResultSet.setFetchDirection(direction);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public int getFetchDirection() throws java.sql.SQLException {
      try {
         return this.remoteResultSet.getFetchDirection();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   /**
    * The parameter rows hides the cache field of the same name, so every rows in this method means
    * the requested size. The remote side receives any value, but the local size changes only for
    * positive values, and updatable results stay at 1. For example, setFetchSize(0) leaves the
    * local size as it was.
    */
   public void setFetchSize(final int rows) throws java.sql.SQLException {
      try {
         this.remoteResultSet.setFetchSize(rows);

         if (rows > 0) {
            fetchSize = rows;

            if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
               fetchSize = 1;
            }
         }
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   /**
    * Reports the remote value, which can differ from the local fetchSize after the defaulting in
    * the constructor.
    */
   public int getFetchSize() throws java.sql.SQLException {
      try {
         return this.remoteResultSet.getFetchSize();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void insertRow() throws java.sql.SQLException {
      try {
         // The remote insert runs first. ensureRowLoaded then moves the remote cursor back to the
         // local row, but only when the window is missing or holds several rows.
         this.remoteResultSet.insertRow();

         ensureRowLoaded();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void deleteRow() throws java.sql.SQLException {
      try {
         // The remote cursor is put on the local row first, so the delete affects that row. The
         // later absolute move to the same row number reloads a one-row window from what the
         // remote side now has at that position.
         ensureRowLoaded();

         this.remoteResultSet.deleteRow();

         moveAbsolute(getRow());
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void refreshRow() throws java.sql.SQLException {
      try {
         // Same order as deleteRow: sync, act, then reload, so that the window holds the refreshed
         // values.
         ensureRowLoaded();

         this.remoteResultSet.refreshRow();

         moveAbsolute(getRow());
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateRow() throws java.sql.SQLException {
      try {
         // Same order as deleteRow. The update methods send values only to the remote side, so
         // this reload is what brings the written row into the window.
         ensureRowLoaded();

         this.remoteResultSet.updateRow();

         moveAbsolute(getRow());
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void cancelRowUpdates() throws java.sql.SQLException {
      try {
         // The remote side drops pending changes first. The cached row was never changed by the
         // update methods, so it holds the values from before the edits.
         this.remoteResultSet.cancelRowUpdates();

         ensureRowLoaded();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void moveToInsertRow() throws java.sql.SQLException {
      try {
         // The remote cursor is put back on the local row before the remote side moves to the
         // insert row.
         ensureRowLoaded();

         this.remoteResultSet.moveToInsertRow();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void moveToCurrentRow() throws java.sql.SQLException {
      // No remote call is made here. The remote cursor is only moved back onto the local row when
      // the window is missing or holds several rows.
      ensureRowLoaded();
   }

   public Statement getStatement() throws SQLException {
      // The field is transient, so this is null after deserialization. It is also null for objects
      // built with the one-argument constructor.
      return statement;
   }

   public boolean isBeforeFirst() throws SQLException {
      try {
         // Position queries are answered by the remote side, so its cursor is first moved onto the
         // local row; otherwise a multi-row window would leave it on the window's last row.
         ensureRowLoaded();

         return this.remoteResultSet.isBeforeFirst();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public boolean isAfterLast() throws SQLException {
      try {
         ensureRowLoaded();

         return this.remoteResultSet.isAfterLast();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public boolean isFirst() throws SQLException {
      try {
         ensureRowLoaded();

         return this.remoteResultSet.isFirst();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public boolean isLast() throws SQLException {
      try {
         ensureRowLoaded();

         return this.remoteResultSet.isLast();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void beforeFirst() throws SQLException {
      // Row 0 takes the beforeFirst path in moveAbsolute, which leaves an empty window and
      // rowIndex -1.
      moveAbsolute(0);
   }

   public void afterLast() throws SQLException {
      // Integer.MAX_VALUE is past the end of any result with fewer rows than that, so the remote
      // absolute call misses and the window becomes empty.
      moveAbsolute(Integer.MAX_VALUE);
   }

   public boolean first() throws SQLException {
      // Goes through the remote cursor rather than the window, even when row 1 is already cached.
      return moveAbsolute(1);
   }

   public int getRow() throws SQLException {
      // Counted locally, so it is 0 before the first row and never calls the remote side.
      return rowIndex + 1;
   }

   public boolean last() throws SQLException {
      // -1 counts from the end, so moveAbsolute takes the row number from the remote side.
      return moveAbsolute(-1);
   }

   public boolean absolute(final int row) throws SQLException {
      return moveAbsolute(row);
   }

   public boolean previous() throws SQLException {
      // Steps one row back. At slot 0 this fetches with a count of 1 from the row before the
      // window.
      return moveRelative(-1);
   }

   public boolean relative(final int rows) throws SQLException {
      // Here rows is the argument, hiding the cache field. relative(0) stays on the current slot
      // without a fetch when a window exists.
      return moveRelative(rows);
   }

   public void updateAsciiStream(final int columnIndex, final InputStream x, final int length) throws SQLException {
      // The remote call takes an array rather than a stream, so length bytes are read into memory
      // first. The cursor sync runs before the stream is read.
      ensureRowLoaded();

      final byte buffer[] = readUpTo(x, length);

      try {
         this.remoteResultSet.updateAsciiStream(columnIndex, buffer);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateAsciiStream(final String columnName, final InputStream x, final int length) throws SQLException {
      updateAsciiStream(findColumn(columnName), x, length);
   }

   public void updateBigDecimal(final int columnIndex, final BigDecimal x) throws SQLException {
      // As in every typed updater here, the cursor is synced before the value is sent, because the
      // remote update applies to the row the remote cursor is on.
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateBigDecimal(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateBigDecimal(final String columnName, final BigDecimal x) throws SQLException {
      updateBigDecimal(findColumn(columnName), x);
   }

   public void updateBinaryStream(final int columnIndex, final InputStream x, final int length) throws SQLException {
      ensureRowLoaded();

      final byte[] buffer = readUpTo(x, length);

      try {
         this.remoteResultSet.updateBinaryStream(columnIndex, buffer);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateBinaryStream(final String columnName, final InputStream x, final int length) throws SQLException {
      updateBinaryStream(findColumn(columnName), x, length);
   }

   public void updateBoolean(final int columnIndex, final boolean x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateBoolean(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateBoolean(final String columnName, final boolean x) throws SQLException {
      updateBoolean(findColumn(columnName), x);
   }

   public void updateByte(final int columnIndex, final byte x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateByte(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateByte(final String columnName, final byte x) throws SQLException {
      updateByte(findColumn(columnName), x);
   }

   public void updateBytes(final int columnIndex, final byte[] x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateBytes(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateBytes(final String columnName, final byte[] x) throws SQLException {
      updateBytes(findColumn(columnName), x);
   }

   public void updateCharacterStream(final int columnIndex, final Reader x, final int length) throws SQLException {
      ensureRowLoaded();

      try {
         // Characters are copied into memory up to length. Reads repeat until length characters
         // are filled or the reader ends, and any unfilled slots remain the zero char.
         final char buffer[] = new char[length];

         try {
            int offset = 0;
            int count;
            // offset < length is tested first, so read is never called with a zero count. read
            // returns -1 at end of input, which ends the loop before the buffer is full.
            while (offset < length && (count = x.read(buffer, offset, length - offset)) != -1) {
               offset += count;
            }
         } catch (java.io.IOException e) {
            // A read failure is reported with the same code the stream helpers use. The outer
            // handler covers only the remote call.
            throw DriverRegistry.toSqlException(e, 139264);
         }

         this.remoteResultSet.updateCharacterStream(columnIndex, buffer);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateCharacterStream(final String columnName, final Reader x, final int length) throws SQLException {
      updateCharacterStream(findColumn(columnName), x, length);
   }

   public void updateDate(final int columnIndex, final Date x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateDate(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateDate(final String columnName, final Date x) throws SQLException {
      updateDate(findColumn(columnName), x);
   }

   public void updateDouble(final int columnIndex, final double x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateDouble(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateDouble(final String columnName, final double x) throws SQLException {
      updateDouble(findColumn(columnName), x);
   }

   public void updateFloat(final int columnIndex, final float x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateFloat(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateFloat(final String columnName, final float x) throws SQLException {
      updateFloat(findColumn(columnName), x);
   }

   /**
    * The window keeps the value it already had, so a getter on this column reads the cached value
    * until a reload.
    */
   public void updateInt(final int columnIndex, final int x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateInt(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateInt(final String columnName, final int x) throws SQLException {
      updateInt(findColumn(columnName), x);
   }

   public void updateLong(final int columnIndex, final long x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateLong(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateLong(final String columnName, final long x) throws SQLException {
      updateLong(findColumn(columnName), x);
   }

   public void updateNull(final int columnIndex) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateNull(columnIndex);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateNull(final String columnName) throws SQLException {
      updateNull(findColumn(columnName));
   }

   public void updateObject(final int columnIndex, final Object x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateObject(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateObject(final int columnIndex, final Object x, final int scale) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateObject(columnIndex, x, scale);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateObject(final String columnName, final Object x) throws SQLException {
      updateObject(findColumn(columnName), x);
   }

   public void updateObject(final String columnName, final Object x, final int scale) throws SQLException {
      updateObject(findColumn(columnName), x, scale);
   }

   public void updateShort(final int columnIndex, final short x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateShort(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateShort(final String columnName, final short x) throws SQLException {
      updateShort(findColumn(columnName), x);
   }

   public void updateString(final int columnIndex, final String x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateString(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateString(final String columnName, final String x) throws SQLException {
      updateString(findColumn(columnName), x);
   }

   public void updateTime(final int columnIndex, final Time x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateTime(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateTime(final String columnName, final Time x) throws SQLException {
      updateTime(findColumn(columnName), x);
   }

   public void updateTimestamp(final int columnIndex, final Timestamp x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateTimestamp(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateTimestamp(final String columnName, final Timestamp x) throws SQLException {
      updateTimestamp(findColumn(columnName), x);
   }

   public int getConcurrency() throws SQLException {
      try {
         // Asked of the remote side on each call. The constructor and setFetchSize use it to force
         // single-row fetches.
         return this.remoteResultSet.getConcurrency();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public int getType() throws SQLException {
      try {
         return this.remoteResultSet.getType();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public boolean rowUpdated() throws SQLException {
      try {
         // Synced first, so the remote side answers for the row the local cursor shows.
         ensureRowLoaded();

         return this.remoteResultSet.rowUpdated();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public boolean rowInserted() throws SQLException {
      try {
         ensureRowLoaded();

         return this.remoteResultSet.rowInserted();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public boolean rowDeleted() throws SQLException {
      try {
         ensureRowLoaded();

         return this.remoteResultSet.rowDeleted();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   private void readObject(final java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
      // The remote result set comes back as its serializable stub, with the cached rows and the
      // cursor, so the copy reads on from the same row. Only the local statement is not kept.
      in.defaultReadObject();
   }

   private void writeObject(final java.io.ObjectOutputStream out) throws IOException {
      // A stream cannot be sent to the remote result set, so its stub is written with the cache
      // fields instead; the remote cursor stays where the cache left it.
      out.defaultWriteObject();
   }

   public URL getURL(final int columnIndex) throws SQLException {
      try {
         // The remote path is tested first here. A cached value of another type is converted to a
         // string as VARCHAR and then parsed. A string that is not a valid URL, such as one with
         // no scheme, raises a conversion error.
         if (rows == null) {
            return remoteResultSet.getURL(columnIndex);
         }
         final Object tmp = getCachedValue(columnIndex);

         if (tmp == null || (tmp instanceof URL)) {
            return (URL) tmp;
         } else {
            try {
               return new URL((String) remoteResultSet.getObject(tmp, Types.VARCHAR));
            } catch (java.net.MalformedURLException mfe) {
               throw DriverRegistry.getConversionException(tmp, "a java.net.URL object");
            }
         }
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public URL getURL(final String columnName) throws SQLException {
      return getURL(findColumn(columnName));
   }

   public void updateRef(final int columnIndex, final java.sql.Ref x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateRef(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateRef(final String columnName, final java.sql.Ref x) throws SQLException {
      updateRef(findColumn(columnName), x);
   }

   public void updateBlob(final int columnIndex, final java.sql.Blob x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateBlob(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateBlob(final String columnName, final java.sql.Blob x) throws SQLException {
      updateBlob(findColumn(columnName), x);
   }

   public void updateClob(final int columnIndex, final java.sql.Clob x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateClob(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateClob(final String columnName, final java.sql.Clob x) throws SQLException {
      updateClob(findColumn(columnName), x);
   }

   public void updateArray(final int columnIndex, final java.sql.Array x) throws SQLException {
      ensureRowLoaded();

      try {
         this.remoteResultSet.updateArray(columnIndex, x);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateArray(final String columnName, final java.sql.Array x) throws SQLException {
      updateArray(findColumn(columnName), x);
   }

   public Object unwrap(final Class iface) throws SQLException {
      try {
         // Succeeds for any class or interface this object is an instance of, such as ResultSet or
         // Serializable. Any other class turns the ClassCastException into an SQL exception.
         return iface.cast(this);
      } catch (ClassCastException e) {
         throw DriverRegistry.newSqlException("Unable to unwrap to " + iface.toString(), 217353);
      }
   }

   public boolean isWrapperFor(final Class iface) throws SQLException {
      // A null class gives false instead of an exception.
      return iface != null && iface.isInstance(this);
   }

   public RowId getRowId(final int columnIndex) throws SQLException {
      // Always throws. The by-name form still does the remote name lookup first, so an unknown
      // name fails at the lookup.
      throw DriverRegistry.newSqlException("ResultSet.getRowId(int columnIndex) isn't supported now.", 40960);
   }

   public RowId getRowId(final String columnName) throws SQLException {
      return getRowId(findColumn(columnName));
   }

   public void updateRowId(final int columnIndex, final RowId x) throws SQLException {
      // RowId, NString, NClob and SQLXML values are all sent through updateObject, which also
      // syncs the cursor.
      updateObject(columnIndex, x);
   }

   public void updateRowId(final String columnName, final RowId x) throws SQLException {
      updateRowId(findColumn(columnName), x);
   }

   public int getHoldability() throws SQLException {
      try {
         return this.remoteResultSet.getHoldability();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public void updateNString(final int columnIndex, final String x) throws SQLException {
      updateObject(columnIndex, x);
   }

   public void updateNString(final String columnName, final String x) throws SQLException {
      updateNString(findColumn(columnName), x);
   }

   public void updateNClob(final int columnIndex, final NClob x) throws SQLException {
      updateObject(columnIndex, x);
   }

   public void updateNClob(final String columnName, final NClob x) throws SQLException {
      updateNClob(findColumn(columnName), x);
   }

   public NClob getNClob(final int columnIndex) throws SQLException {
      try {
         if (rows != null) {

            final Object tmp = getCachedValue(columnIndex);

            if (tmp == null || (tmp instanceof NClob)) {
               return (NClob) tmp;
            } else {
               return (NClob) remoteResultSet.getObject(tmp, java.sql.Types.NCLOB);
            }
         }

         return remoteResultSet.getNClob(columnIndex);
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public NClob getNClob(final String columnName) throws SQLException {
      return getNClob(findColumn(columnName));
   }

   public SQLXML getSQLXML(final int columnIndex) throws SQLException {
      throw DriverRegistry.newSqlException("ResultSet.getSQLXML( columnIndex) isn't supported now.", 40960);
   }

   public SQLXML getSQLXML(final String columnName) throws SQLException {
      return getSQLXML(findColumn(columnName));
   }

   public void updateSQLXML(final int columnIndex, final SQLXML x) throws SQLException {
      updateObject(columnIndex, x);
   }

   public void updateSQLXML(final String columnName, final SQLXML x) throws SQLException {
      updateSQLXML(findColumn(columnName), x);
   }

   public String getNString(final int columnIndex) throws SQLException {
      // National character data is read exactly like getString, with VARCHAR as the conversion
      // type.
      return getString(columnIndex);
   }

   public String getNString(final String columnName) throws SQLException {
      return getNString(findColumn(columnName));
   }

   public Reader getNCharacterStream(final int columnIndex) throws SQLException {
      return getCharacterStream(columnIndex);
   }

   public Reader getNCharacterStream(final String columnName) throws SQLException {
      return getCharacterStream(findColumn(columnName));
   }

   public void updateNCharacterStream(final int columnIndex, final Reader reader, final long length) throws SQLException {
      // The cast keeps the low 32 bits of length, so 4294967297L becomes 1 and only one character
      // is read.
      updateCharacterStream(columnIndex, reader, (int) length);
   }

   public void updateNCharacterStream(final String columnName, final Reader reader, final long length) throws SQLException {
      updateCharacterStream(findColumn(columnName), reader, length);
   }

   public void updateAsciiStream(final int columnIndex, final InputStream x, final long length) throws SQLException {
      // Same narrowing as the character form. A length of 2147483648L becomes -2147483648, and the
      // array allocation in readUpTo then throws NegativeArraySizeException.
      updateAsciiStream(columnIndex, x, (int) length);
   }

   public void updateBinaryStream(final int columnIndex, final InputStream x, final long length) throws SQLException {
      updateBinaryStream(columnIndex, x, (int) length);
   }

   public void updateCharacterStream(final int columnIndex, final Reader reader, final long length) throws SQLException {
      updateCharacterStream(columnIndex, reader, (int) length);
   }

   public void updateAsciiStream(final String columnName, final InputStream x, final long length) throws SQLException {
      updateAsciiStream(findColumn(columnName), x, length);
   }

   public void updateBinaryStream(final String columnName, final InputStream x, final long length) throws SQLException {
      updateBinaryStream(findColumn(columnName), x, length);
   }

   public void updateCharacterStream(final String columnName, final Reader reader, final long length) throws SQLException {
      updateCharacterStream(findColumn(columnName), reader, length);
   }

   public void updateBlob(final int columnIndex, final InputStream x, final long length) throws SQLException {
      // Blob content from a stream takes the binary-stream path, so it is read into memory like
      // any binary update.
      updateBinaryStream(columnIndex, x, length);
   }

   public void updateBlob(final String columnName, final InputStream x, final long length) throws SQLException {
      updateBlob(findColumn(columnName), x, length);
   }

   public void updateClob(final int columnIndex, final Reader reader, final long length) throws SQLException {
      // Clob and NClob content from a reader take the character-stream path, with the same
      // narrowing of length.
      updateCharacterStream(columnIndex, reader, length);
   }

   public void updateClob(final String columnName, final Reader reader, final long length) throws SQLException {
      updateCharacterStream(findColumn(columnName), reader, length);
   }

   public void updateNClob(final int columnIndex, final Reader reader, final long length) throws SQLException {
      updateClob(columnIndex, reader, length);
   }

   public void updateNClob(final String columnName, final Reader reader, final long length) throws SQLException {
      updateNClob(findColumn(columnName), reader, length);
   }

   public void updateNCharacterStream(final int columnIndex, final Reader reader) throws SQLException {
      // The overloads without a length read the whole source before passing it to the
      // int-length form.
      updateCharacterStream(columnIndex, reader);
   }

   public void updateNCharacterStream(final String columnName, final Reader reader) throws SQLException {
      updateNCharacterStream(findColumn(columnName), reader);
   }

   public void updateAsciiStream(final int columnIndex, final InputStream x) throws SQLException {
      // A null stream becomes an updateObject call with null. Any other stream is read whole
      // through the binary path.
      if (x == null) {
         updateObject(columnIndex, null);
      } else {
         updateBinaryStream(columnIndex, x);
      }
   }

   public void updateBinaryStream(final int columnIndex, final InputStream x) throws SQLException {
      // The ByteArrayInputStream ends after exactly data.length bytes, so readUpTo fills its
      // buffer with no padding.
      final byte[] data = readAll(x);
      updateBinaryStream(columnIndex, new ByteArrayInputStream(data), data.length);
   }

   public void updateCharacterStream(final int columnIndex, final Reader reader) throws SQLException {
      // An empty reader gives a zero-length array. The int-length form then builds an empty buffer
      // and never calls read.
      final char[] data = readAll(reader);
      updateCharacterStream(columnIndex, new java.io.CharArrayReader(data), data.length);
   }

   public void updateAsciiStream(final String columnName, final InputStream x) throws SQLException {
      updateAsciiStream(findColumn(columnName), x);
   }

   public void updateBinaryStream(final String columnName, final InputStream x) throws SQLException {
      updateBinaryStream(findColumn(columnName), x);
   }

   public void updateCharacterStream(final String columnName, final Reader reader) throws SQLException {
      updateCharacterStream(findColumn(columnName), reader);
   }

   public void updateBlob(final int columnIndex, final InputStream x) throws SQLException {
      updateBinaryStream(columnIndex, x);
   }

   public void updateBlob(final String columnName, final InputStream x) throws SQLException {
      updateBlob(findColumn(columnName), x);
   }

   public void updateClob(final int columnIndex, final Reader reader) throws SQLException {
      updateCharacterStream(columnIndex, reader);
   }

   public void updateClob(final String columnName, final Reader reader) throws SQLException {
      updateClob(findColumn(columnName), reader);
   }

   public void updateNClob(final int columnIndex, final Reader reader) throws SQLException {
      updateClob(columnIndex, reader);
   }

   public void updateNClob(final String columnName, final Reader reader) throws SQLException {
      updateNClob(findColumn(columnName), reader);
   }

   public boolean isClosed() throws SQLException {
      try {
         // Answered by the remote side only; close changes no local field.
         return this.remoteResultSet.isClosed();
      } catch (RemoteException e) {
         throw DriverRegistry.toSqlException(e, 655616);
      }
   }

   public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
      // Class.cast checks the value as it is, with no conversion. A Long column read with
      // Integer.class throws ClassCastException, while SQL NULL passes through as null.
      return type.cast(getObject(columnIndex));
   }

   public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
      // The label goes through the by-name getObject, so the lookup is a remote call.
      return type.cast(getObject(columnLabel));
   }
}
