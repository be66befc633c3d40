/*
 * Reads and writes rows of a cached table through a cursor whose position is an absolute row
 * number. Position 0 means before the first row, and size+1 means after the last. advanceCursor
 * moves within the rows already held in a buffer and otherwise calls fetchRowAt, which asks the
 * table handle for the row. In cache mode 4096, fetchRowAt also serves and stores single-row
 * copies in rowCache. updateRow and deleteRow drop a row's cached copy before changing it, and
 * onReset clears the whole cache. readCell decodes a column lazily and keeps the result in the
 * buffer.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.Resource;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Clock;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntHashtable;
import com.valsalia.msg.QualifiedName;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CachedTableCursor extends OpenCursor
{
  protected CachedTableCursor(Transaction transaction, String name, QualifiedName tableName, int mode, StorageConfig config)
  {
    super(transaction, name, tableName, mode, config);
  }

  protected AbstractCachedTable getHandle() throws SQLException {
    return (AbstractCachedTable)getSession();
  }

  protected boolean isRowValid(int row)
    throws SQLException
  {
    // Negative rows are invalid. Otherwise the answer is whether the table reports the row's block
    // as locked.
    if (row < 0) return false;
    return getHandle().isBlockLocked(row);
  }

  @Override
  protected Resource acquireLock(Object owner, byte[] key) throws SQLException {
    // The key holds the row number as an unsigned value. Rows out of range, and rows whose lock
    // attempt throws, both yield null.
    int row = ByteUtil.readUnsignedArray(key);
    if ((row < 0) || (!isRowInRange(row)))
    {
      return null;
    }
    try {
      return getHandle().lockBlock(owner, row, false, this.config.lockWait);
    }
    catch (SQLException e) {
      // a row that cannot be locked is reported as missing
    }
    return null;
  }

  @Override
  protected boolean matchesBytes(Object owner, byte[] key) throws SQLException {
    return getHandle().tryReleaseRecord(owner, ByteUtil.readUnsignedArray(key));
  }

  @Override
  public void loadRows(Vector rows) throws SQLException {
    if (!isFinished())
    {
      getHandle().loadRows(rows);
    }
  }

  @Override
  public ResultSet getResultSet() throws SQLException {
    Vector rows = new Vector();
    loadRows(rows);
    return getHandle().buildResultSet(rows, this.charsetName);
  }

  protected int getBlockIndex(ByteColumnBuffer buffer) throws SQLException
  {
    return ((CursorBuffer)buffer).position;
  }

  protected void resetCursor(ByteColumnBuffer buffer) {
    ((CursorBuffer)buffer).position = 0;
    buffer.currentRow = 0;
    buffer.rowCount = 0;
  }

  protected void moveToEnd(ByteColumnBuffer buffer) throws SQLException {
    ((CursorBuffer)buffer).position = (getSize(false) + 1);

    buffer.currentRow = 0;
    buffer.rowCount = 0;
  }

  protected boolean advanceCursor(ByteColumnBuffer buffer, int step) throws SQLException
  {
    // A single step from the last known row first refreshes the size, so rows added since then can
    // be reached. An SQLException with error code 721152 is ignored, and the move uses the old
    // size.
    if ((step == 1) && (getBlockIndex(buffer) + 1 == getSize(false)))
      try {
        getSize(true);
      } catch (SQLException e) {
        if (e.getErrorCode() != 721152)
        {
          throw e;
        }
      }
    int target = ((CursorBuffer)buffer).position + step;
    ((CursorBuffer)buffer).position -= buffer.currentRow;
    if ((target < ((CursorBuffer)buffer).position + buffer.rowCount) && (((CursorBuffer)buffer).position <= target))
    {
      buffer.currentRow = (target - ((CursorBuffer)buffer).position);
      ((CursorBuffer)buffer).position = target;
      return true;
    }
    return fetchRowAt(target, buffer, buffer.flags);
  }

  protected boolean fetchRowAt(int row, ByteColumnBuffer buffer, int fetchMode) throws SQLException
  {
    if (row < 1) {
      resetCursor(buffer);
      return false;
    }
    // The size is refreshed only for rows outside the known range. A row past even the refreshed
    // size leaves the cursor after the last row.
    if ((!isRowInRange(row)) && (row > getSize(true))) {
      moveToEnd(buffer);
      return false;
    }

    // in cache mode 4096 single fetched rows are kept in rowCache
    if (this.config.cacheMode == 4096) {
      refreshVersion();
      ByteColumnBuffer cached = (ByteColumnBuffer)this.rowCache.get(row);
      if (cached != null)
      {
        // A cache hit is copied into the caller's buffer, so the cached copy is never handed out.
        buffer.copyFrom(cached);
        return true;
      }
      if (fetchMode == 1) {
        boolean found = getHandle().fetchInto(this.owner, row, buffer, fetchMode, this.config.lockWait);

        if (buffer.rowCount == 1) {
          ByteColumnBuffer copy = getHandle().acquireBuffer(this, 1);
          copy.copyFrom(buffer);
          // The cache is emptied whole once it holds more than cacheSize entries, before the new
          // copy is stored.
          if (this.rowCache.getCount() > this.config.cacheSize) {
            this.rowCache.clear();
          }
          this.rowCache.put(row, copy);
        }

        return found;
      }
    }

    return getHandle().fetchInto(this.owner, row, buffer, fetchMode, this.config.lockWait);
  }

  protected int loadRows(int[] columns, ResultSet source)
    throws SQLException
  {
    AbstractCachedTable table = getHandle();
    table.beginBatch();
    int count = 0;
    // One values array is refilled for each source row and passed to writeRows once per row. The
    // return value is the number of rows read.
    Object[] values = new Object[columns.length];
    boolean adjustZone = false;
    Calendar calendar = this.config.calendar;
    while (source.next()) {
      for (int j = 0; j < columns.length; j++) {
        Object value = source.getObject(j + 1);
        // Date values are converted only when a calendar is configured. A java.sql.Timestamp is
        // neither java.sql.Date nor Time, so it goes through convertDateTime. adjustZone stays
        // false for every call.
        if (((value instanceof Date)) && (calendar != null)) {
          if ((value instanceof java.sql.Date)) {
            value = Clock.convertDate((java.sql.Date)value, calendar, adjustZone);
          }
          else if ((value instanceof Time)) {
            value = Clock.convertTime((Time)value, calendar, adjustZone);
          }
          else {
            value = Clock.convertDateTime((Date)value, calendar, adjustZone);
          }
        }

        values[j] = value;
      }
      table.writeRows(this, columns, values, null, this.config, this.charsetName);

      count++;
    }

    return count;
  }

  protected int insertRow(int[] columns, Object[] values, QueryResult result) throws SQLException
  {
    return getHandle().writeRows(this, columns, values, result, this.config, this.charsetName);
  }

  protected boolean updateRow(int row, Object key, Object[] oldValues, Object[] newValues, int[] columns, boolean flag)
    throws SQLException
  {
    // Any cached copy of the row is removed before the change, so later fetches do not return the
    // old values.
    cacheRow(row);

    return getHandle().updateRow(this, row, key, oldValues, newValues, columns, flag, this.config, this.charsetName);
  }

  protected boolean deleteRow(int row, boolean flag) throws SQLException
  {
    cacheRow(row);

    return getHandle().setRowDeleted(this, row, flag, this.config, this.charsetName);
  }

  protected Object readCell(ByteColumnBuffer buffer, IndexedParam column, int flags, String encoding) throws SQLException
  {
    // Block index 0 is the before-first position, where no row is loaded, so the result is null.
    if (getBlockIndex(buffer) == 0) {
      return null;
    }
    try
    {
      // With flag bit 0x1 set, VARCHAR (12) and CHAR (1) columns in text mode 2 are decoded from
      // the raw row bytes on every call and not kept.
      if (((flags & 0x1) != 0) && ((column.getSqlType() == 12) || (column.getSqlType() == 1)) && (this.config.textMode == 2))
      {
        return getHandle().decodeValue(buffer.data, buffer.currentRow * buffer.rowWidth, buffer.lengths[buffer.currentRow], column, flags, encoding);
      }
      // In this path the nulls entry marks a cell as already decoded. The first read decodes the
      // cell and stores the result, and later reads return the stored value.
      if (!buffer.nulls[buffer.currentRow][column.columnIndex])
      {
        buffer.values[buffer.currentRow][column.columnIndex] = getHandle().decodeValue(buffer.data, buffer.currentRow * buffer.rowWidth, buffer.lengths[buffer.currentRow], column, flags, encoding);

        buffer.nulls[buffer.currentRow][column.columnIndex] = true;
      }
      return buffer.values[buffer.currentRow][column.columnIndex];
    }
    catch (NullPointerException e) {
      // the buffers are gone once the table is closed
    }
    throw DriverRegistry.newSqlException("You are trying to access a closed table " + getTableName(), 393216);
  }

  @Override
  protected void bindBuffer(AbstractRowBuffer row)
  {
    try {
      // Errors while handing the buffer back to the table are ignored.
      getHandle().releaseBuffer(row);
    }
    catch (SQLException e)
    {
      // releasing is best effort
    }
  }

  protected void cacheRow(int row)
  {
    this.rowCache.remove(row);
  }

  @Override
  protected void onReset() {
    this.rowCache.clear();
  }

  /**
   * Maps row numbers to single-row buffer copies. It is used only in cache mode 4096.
   */
  private IntHashtable rowCache = new IntHashtable();
}
