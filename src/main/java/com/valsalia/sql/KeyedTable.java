/*
 * Implements row and table locking, cursor filtering and row buffering for a table whose storage
 * format comes from subclasses through the abstract read, scan, encode and write hooks. Locks live
 * in rowCache, keyed by rowid bytes, with Constants.TABLE_HEADER_KEY standing for a whole-table
 * lock. waitForLock polls that key before asking acquireLock for a row lock. releaseLock,
 * matchesBytes and closeResource take entries out of the cache under its monitor and release them
 * after leaving it. openCursor turns a FilterCondition into a RowSource, either through an index
 * or, for index -1 and -2, by record number through createValueEntry, and caches non-negated
 * results by their generated SQL text. fetchRow loads rows into pooled KeyedRowBuffer objects that
 * the filtering loops reuse one row at a time.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.Resource;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CacheMap;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ResultSetImpl;
import com.valsalia.util.ByteArrayList;
import com.valsalia.util.PathSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class KeyedTable extends BaseStatement {
   /**
    * Maps a copied rowid byte array to the Resource lock held on it; an entry under
    * Constants.TABLE_HEADER_KEY means the whole table is locked. Removal and re-insertion of
    * entries are done while holding this map's monitor.
    */
   private CacheMap rowCache = new CacheMap(100);
   /**
    * Open FilterableTable cursors on this table. flushCache detaches every one except the flushing
    * cursor, and closeSession drops a cursor through registerCursor.
    */
   private LinkedObjectList activeCursors = new LinkedObjectList();
   /**
    * RequestScheduler instances that notifyListeners and notifyRowChanged inform about key and row
    * changes.
    */
   private ObjectList listeners = new ObjectList();
   /**
    * Pool of spare row buffers keyed by a short string built from their dimensions; releaseBuffer
    * empties it once it holds more than 50.
    */
   private CacheMap bufferPool = new CacheMap();

   protected abstract byte[] readRecord(OpenCursor cursor, byte[] header, int recordNumber) throws SQLException;

   /**
    * Loads up to count rows starting at rowid into buffer. It first resets the position and flags
    * and invalidates the old rows, so stale data is not read back. The count that scanRows reports
    * is stored in buffer.flags, and the method returns true only when that count is positive. A
    * NullPointerException from the subclass scan is reported as an SQLException saying the table
    * may already be closed.
    */
   protected boolean fetchRow(OpenCursor cursor, byte[] rowid, KeyedRowBuffer buffer, int count, int fetchSize) throws SQLException {
      try {
         buffer.currentRow = 0;
         buffer.flags = 0;
         buffer.invalidateRows(0, count);
         buffer.flags = this.scanRows(cursor, rowid, count, buffer.slots, buffer, fetchSize);
         return buffer.flags > 0;
      } catch (NullPointerException e) {
         throw DriverRegistry.newSqlException("Maybe you are trying to access a closed table " + this.getTableName(), 393216);
      }
   }

   protected abstract int getKeyLength();

   protected abstract int scanRows(OpenCursor cursor, byte[] rowid, int count, byte[][] slots, KeyedRowBuffer buffer, int fetchSize) throws SQLException;

   protected abstract byte[] encodeRow(BlobStatement statement, byte[] rowid, Object owner, Object[] values, Object[] oldValues, int[] columns, boolean flag, StorageConfig config, String charset) throws SQLException;

   protected abstract boolean writeRow(BlobStatement statement, byte[] rowid, boolean flag, StorageConfig config, String charset) throws SQLException;

   /**
    * Null test on a fetched slot value, used by the descending filter in openCursor; it is
    * overridable by subclasses.
    */
   protected boolean isNull(Object value) {
      return value == null;
   }

   protected KeyedTable(String name, String path, int arg1, int arg2, int arg3, int arg4, int arg5) throws SQLException {
      super(name, path, arg1, arg2, arg3, arg4, arg5);
   }

   protected abstract Resource acquireLock(Object owner, byte[] rowid, boolean exclusive, int timeout) throws SQLException;

   /**
    * True when either the row itself or the whole table has a cached lock, whichever owner holds
    * it.
    */
   protected boolean isLocked(byte[] rowid) throws SQLException {
      return this.rowCache.get(rowid) != null || this.rowCache.get(Constants.TABLE_HEADER_KEY) != null;
   }

   /**
    * Returns null when owner already holds the row lock or the table header lock, so the caller
    * has nothing new to release. Otherwise it returns the lock from acquireLock, cached under a
    * copy of rowid so later changes to the caller's array cannot alter the key, unless another
    * owner's lock is already cached for that rowid. A null from acquireLock is returned without
    * caching.
    */
   protected Resource waitForLock(Object owner, byte[] rowid, boolean exclusive, int timeout) throws SQLException {
      try {
         Resource lock = (Resource)this.rowCache.get(rowid);
         if (lock == null) {
            int waited = 0;

            Resource headerLock;
            // poll every 5 ms while another owner holds the table header lock
            while((headerLock = (Resource)this.rowCache.get(Constants.TABLE_HEADER_KEY)) != null) {
               if (headerLock.getHandle() == owner) {
                  return null;
               }

               // waited grows by 5 for each 5 ms sleep, so with timeout 12 the checks run at 0, 5,
               // 10 and 15, and the exception comes at 15.
               if (waited > timeout) {
                  throw DriverRegistry.newSqlException("Table " + this.getTableName() + " has been locked by another process", 721152);
               }

               waited += 5;

               try {
                  Thread.sleep(5L);
               } catch (InterruptedException e) {
               }
            }
         } else if (lock.getHandle() == owner) {
            return null;
         }

         // Reached when no header lock is cached, or when a different owner holds the row lock; in
         // either case acquireLock receives the request with the same timeout.
         lock = this.acquireLock(owner, rowid, exclusive, timeout);
         if (lock != null) {
            synchronized(this.rowCache) {
               if (this.rowCache.get(rowid) == null) {
                  this.rowCache.put(ArrayUtil.copyOf(rowid), lock);
               }
            }
         }

         return lock;
      } catch (SQLException e) {
         // Any SQLException, including the timeout thrown by the polling loop above, is replaced
         // by one that names the table header or the rowid as locked by another process.
         throw DriverRegistry.newSqlException((rowid == Constants.TABLE_HEADER_KEY ? "Table header " : "Rowid " + TypeConverter.toStr(rowid, null)) + " in " + this.getTableName() + " has been locked by another process", 721152);
      }
   }

   /**
    * Returns true only when timeout runs out while the row or table is still locked. Returns false
    * when the lock frees, or when transaction already holds the row lock or, if the row has none,
    * the table lock. Timeout drops by 5 for each 5 ms sleep: with timeout 10, a lock that never
    * frees is checked at 10, 5 and 0 and then reported. A timeout of 0 or less reports at once.
    */
   protected boolean waitUntilUnlocked(Transaction transaction, byte[] rowid, int timeout) throws SQLException {
      Resource lock = (Resource)this.rowCache.get(rowid);
      if (lock != null) {
         if (lock.getHandle() == transaction) {
            return false;
         }
      } else {
         lock = (Resource)this.rowCache.get(Constants.TABLE_HEADER_KEY);
         if (lock != null && lock.getHandle() == transaction) {
            return false;
         }
      }

      while(this.isLocked(rowid)) {
         if (timeout <= 0) {
            return true;
         }

         timeout -= 5;

         try {
            Thread.sleep(5L);
         } catch (InterruptedException e) {
         }
      }

      return false;
   }

   /**
    * Takes rowid's entry out of the cache only if it maps to this very lock, putting back any
    * different lock under a fresh copy of rowid. It then releases the given lock, even if it was
    * no longer cached, after leaving the rowCache monitor.
    */
   protected void releaseLock(byte[] rowid, Resource lock) throws SQLException {
      if (lock != null) {
         synchronized(this.rowCache) {
            Object current = this.rowCache.remove(rowid);
            if (current != lock && current != null) {
               this.rowCache.put(ArrayUtil.copyOf(rowid), current);
            }
         }

         Resource.releaseOne(lock);
      }

   }

   /**
    * Releases the lock cached for rowid only when owner holds it, leaving another owner's lock in
    * place. Returns false only when that release throws, and true when nothing was cached.
    */
   @Override
   protected boolean matchesBytes(Object owner, byte[] rowid) {
      Resource lock;
      synchronized(this.rowCache) {
         lock = (Resource)this.rowCache.remove(rowid);
         if (lock != null && lock.getHandle() != owner) {
            this.rowCache.put(ArrayUtil.copyOf(rowid), lock);
            lock = null;
         }
      }

      if (lock != null) {
         try {
            Resource.releaseOne(lock);
         } catch (SQLException e) {
            return false;
         }
      }

      return true;
   }

   /**
    * A FilterableTable cursor that is being closed is taken out of activeCursors through
    * registerCursor, so flushCache no longer sets a filter on it.
    */
   @Override
   protected void closeSession(OpenCursor cursor) {
      if (cursor instanceof FilterableTable) {
         this.registerCursor((FilterableTable)cursor);
      }

   }

   /**
    * Releases every cached lock whose handle is owner, working over the arrays that entries()
    * returns. Failures are ignored so the remaining locks are still released.
    */
   @Override
   protected void releaseObject(Object owner) {
      if (this.rowCache.size() > 0) {
         Object[] keys;
         Object[] values;
         synchronized(this.rowCache) {
            keys = this.rowCache.keys();
            values = this.rowCache.values();
         }

         for(int i = 0; i < keys.length; ++i) {
            Resource lock = (Resource)values[i];
            if (lock != null && lock.getHandle() == owner) {
               try {
                  this.releaseLock((byte[])keys[i], lock);
               } catch (SQLException e) {
               }
            }
         }
      }

   }

   /**
    * The table counts as unlocked only if the base check passes and no row or table lock remains
    * cached.
    */
   @Override
   public boolean isIdle() {
      return super.isIdle() && this.rowCache.size() == 0;
   }

   /**
    * Copies and empties rowCache under its monitor, then releases each lock it held. A failed
    * release is ignored so the others are still attempted.
    */
   @Override
   public void closeResource() throws SQLException {
      super.closeResource();
      if (this.rowCache.size() > 0) {
         Object[] locks;
         synchronized(this.rowCache) {
            locks = this.rowCache.values();
            this.rowCache.clear();
         }

         for(int i = 0; i < locks.length; ++i) {
            try {
               Resource.releaseOne((Resource)locks[i]);
            } catch (SQLException e) {
            }
         }
      }

   }

   /**
    * Default conversion between rowid bytes and an int, delegated to ByteUtil; encodeInt does the
    * reverse.
    */
   protected int decodeInt(byte[] bytes) {
      return ByteUtil.readUnsignedArray(bytes);
   }

   protected byte[] encodeInt(int value) {
      return ByteUtil.intToBytes(value);
   }

   protected abstract boolean isRowDeleted(byte[] row);

   protected abstract boolean isRowValid(byte[] row);

   protected abstract byte[] getHeader();

   protected abstract byte[] getRowBuffer();

   protected abstract int getRecordNumber(byte[] rowid) throws SQLException;

   /**
    * Appends one LockedRow per cached lock, pairing its Resource with the rowid and the record
    * number that getRecordNumber derives from it. The table-header entry is included like any row
    * key. A closed table or an empty cache adds nothing.
    */
   @Override
   public void loadRows(Vector rows) throws SQLException {
      if (!this.isClosed() && this.rowCache.size() > 0) {
         Object[] keys;
         Object[] values;
         synchronized(this.rowCache) {
            keys = this.rowCache.keys();
            values = this.rowCache.values();
         }

         for(int i = 0; i < keys.length; ++i) {
            byte[] rowid = (byte[])keys[i];
            rows.addElement(new LockedRow((Resource)values[i], this, rowid, this.getRecordNumber(rowid)));
         }
      }

   }

   /**
    * Builds a result set describing the locked rows gathered by loadRows. Column 0 holds the
    * record number and columns 1 to n hold the row's values for the n columns given by
    * getRowCount. After them come a status text column and a last column holding the LockedRow
    * itself. For n = 3 the result has 6 columns, with the status at index 4 and the LockedRow at
    * index 5.
    */
   @Override
   protected ResultSet buildResultSet(Vector rows, String charset) throws SQLException {
      ColumnInfo[] columns = new ColumnInfo[this.getRowCount() + 3];
      columns[0] = new ColumnInfo(null, 0, "RECORD NUMBER", 4, 1, 8, 0, 0, charset);

      for(int i = 0; i < this.getRowCount(); ++i) {
         columns[1 + i] = Column.of(this.getBlock(i), charset);
      }

      columns[this.getRowCount() + 1] = new ColumnInfo(null, 0, "STATUS", 12, 1, 40, 0, 0, charset);
      columns[this.getRowCount() + 2] = new ColumnInfo(null, 0, "STATUS", 2000, 1, 40, 0, 0, charset);
      ObjectList data = new ObjectList(rows.size());
      if (rows.size() > 0) {
         // One single-row buffer is reused for every locked row; each scanRows call overwrites it.
         // A row that scanRows cannot find keeps null values but still gets its record number and
         // status.
         KeyedRowBuffer buffer = this.acquireBuffer(1);

         for(int i = 0; i < rows.size(); ++i) {
            LockedRow row = (LockedRow)rows.elementAt(i);
            Object[] values = new Object[columns.length];
            values[0] = TypeConverter.boxInt(row.recordNumber);
            if (this.scanRows(null, row.rowid, 1, null, buffer, 0) > 0) {
               for(int column = 0; column < this.getRowCount(); ++column) {
                  values[1 + column] = this.fetchValue(buffer, this.openIndexFor(null, column, null, column, null), 96, charset);
               }
            }

            values[this.getRowCount() + 1] = row.getStatus();
            values[this.getRowCount() + 2] = row;
            data.add(values);
         }
      }

      return new ResultSetImpl(columns, data, charset);
   }

   protected abstract IndexedValues openCursor(int index, FilterCondition condition, int cachePages, String charset) throws SQLException;

   protected abstract boolean isCursorValid(int index, IndexedValues values, int mode, String charset) throws SQLException;

   protected abstract RowSource queryIndex(int index, FilterCondition condition, IndexedValues values, String sql, int mode, String charset) throws SQLException;

   /**
    * Turns a FilterCondition into a RowSource. Conditions of kind 1 or 2, and conditions on a
    * non-IndexListener index, get an IndexedValues operand; other conditions have their right side
    * evaluated with evalIn and adjusted for decimals. Index -1 or -2 goes to createValueEntry,
    * which reads by record number, and any other negative index is an error. An IndexListener index is
    * searched with serialized keys through the cursor. Any other index is queried only after
    * isCursorValid accepts the values.
    */
   @Override
   protected RowSource openCursor(OpenCursor cursor, AbstractRowBuffer buffer, FilterCondition condition, int mode, StorageConfig config, String charset) throws SQLException {
      this.ensureOpen();
      int index = this.objectTable.indexOf(condition.name);
      Object operand;
      switch (condition.kind) {
         case 1:
         case 2:
            if (condition.right instanceof IndexedValues) {
               operand = (IndexedValues)condition.right;
            } else {
               operand = this.openCursor(index, condition, config.cachePages, charset);
            }
            break;

         default:
            if (index >= 0 && !(this.objectTable.getValue(index) instanceof IndexListener)) {
               operand = this.openCursor(index, condition, config.cachePages, charset);
            } else {
               operand = FilterCondition.adjustDecimalOperand(condition, BinaryOperation.computeOp(condition.opcode, condition.right, config.cachePages, charset), config.cachePages, charset);
            }
      }

      // The generated SQL text is the cache key, so a non-negated condition seen before returns
      // its cached RowSource without touching storage.
      String sql = FilterCondition.buildSql(condition, operand);
      RowSource result = null;
      if (!condition.negated) {
         result = this.getCached(sql, condition.negated);
         if (result != null) {
            return result;
         }
      }

      boolean direct = false;

      try {
         if (index != -2 && index != -1) {
            if (index < 0) {
               throw DriverRegistry.newSqlException("Inner error on query with index expression", 393216);
            } else {
               Object indexObject = this.objectTable.getValue(index);
               if (indexObject instanceof IndexListener) {
                  byte[][] keys = this.serializeValues(index, 0, condition.opcode, operand, mode, charset);
                  // No serialized keys means nothing can match, so an empty source is returned;
                  // the finally block still caches it for a non-negated condition.
                  if (keys == null) {
                     result = ListRowSource.empty(sql);
                     return result;
                  }

                  result = new ListRowSource(sql, this.cursor.search((IndexListener)indexObject, condition, keys, config, charset), 78);
               } else {
                  IndexedValues values = (IndexedValues)operand;
                  if (this.isCursorValid(index, values, mode, charset)) {
                     result = this.queryIndex(index, condition, values, sql, mode, charset);
                  } else {
                     result = ListRowSource.empty(sql);
                  }
               }

               // For a descending condition, each rowid found is fetched again and kept only if
               // its first slot is not null and the condition holds on the loaded row. The
               // survivors form a FilteredRowSource that keeps the original source type.
               if (condition.descending && result.size() > 0) {
                  ByteArrayList rowids = new ByteArrayList(200);
                  KeyedRowBuffer rowBuffer = (KeyedRowBuffer)buffer;
                  result.reset();

                  while(result.hasNext()) {
                     if (this.fetchRow(null, result.currentBytes(), rowBuffer, 1, config.fetchSize) && !this.isNull(rowBuffer.getValue(0)) && SqlOps.asBoolean(condition, mode, charset)) {
                        rowids.add(result.currentBytes());
                     }
                  }

                  result = new FilteredRowSource(sql, rowids, result.type);
               }

               return result;
            }
         } else {
            direct = true;
            result = this.createValueEntry(cursor, index, condition, operand, sql, config);
            return result;
         }
      } finally {
         // ready is set true only on the record-number path through createValueEntry; index
         // results stay not ready. Non-negated results are cached under sql after every return
         // path inside the try.
         if (result != null) {
            result.ready = direct;
         }

         if (!condition.negated) {
            this.cacheResult(sql, result);
         }

      }
   }

   protected abstract Object fetchValue(Object buffer, ColumnMeta column, int mode, String charset) throws SQLException;

   /**
    * Rechecks each rowid of source by loading its row into buffer and evaluating condition, and
    * returns the passing rowids as a ByteArrayList in source order. Rowids whose row cannot be
    * fetched are dropped.
    */
   @Override
   public Object fetchValue(AbstractRowBuffer buffer, RowSource source, BinaryOperation condition, int mode, StorageConfig config, String charset) throws SQLException {
      ByteArrayList rowids = new ByteArrayList(200);
      source.reset();
      KeyedRowBuffer rowBuffer = (KeyedRowBuffer)buffer;

      while(source.hasNext()) {
         if (this.fetchRow(null, source.currentBytes(), rowBuffer, 1, config.fetchSize) && SqlOps.asBoolean(condition, mode, charset)) {
            rowids.add(source.currentBytes());
         }
      }

      return rowids;
   }

   protected abstract byte[] encodeFields(BlobStatement statement, int[] columns, Object[] values, QueryResult result, StorageConfig config, String charset) throws SQLException;

   public abstract void applyChanges(LobRow row) throws SQLException;

   public abstract void applyChangesWithFlag(LobRow row, boolean flag) throws SQLException;

   /**
    * After the base flush, if some cursor other than the flushing one is active, a new
    * RequestScheduler is registered as a listener. It is set as the filter of every other active
    * cursor, and those cursors are removed from activeCursors. The loop walks from the end, so
    * removeAt(i) and re-appending the flushing cursor leave the lower, unvisited indexes
    * untouched. Afterwards the list holds at most the flushing cursor.
    */
   @Override
   protected void flushCache(OpenCursor cursor) throws SQLException {
      super.flushCache(cursor);
      if (this.activeCursors.size() != 0) {
         if (this.activeCursors.size() > 1 || this.activeCursors.size() == 1 && this.activeCursors.get(0) != cursor) {
            RequestScheduler scheduler = new RequestScheduler(this);
            if (this.activeCursors.size() > 0) {
               this.addListener(scheduler);
               synchronized(this.activeCursors) {
                  int i = this.activeCursors.size() - 1;

                  while(true) {
                     if (i < 0) {
                        break;
                     }

                     FilterableTable table = (FilterableTable)this.activeCursors.removeAt(i);
                     if (table == cursor) {
                        this.activeCursors.addLast(table);
                     } else {
                        table.setFilter(scheduler);
                        scheduler.removeRequest(table);
                     }

                     --i;
                  }
               }
            }

         }
      }
   }

   /**
    * New cursors go to the end of activeCursors, the list flushCache walks.
    */
   protected void addCursor(FilterableTable table) {
      synchronized(this.activeCursors) {
         this.activeCursors.addLast(table);
      }
   }

   protected void registerCursor(FilterableTable table) {
      synchronized(this.activeCursors) {
         this.activeCursors.remove(table);
      }
   }

   private void addListener(RequestScheduler scheduler) {
      synchronized(this.listeners) {
         this.listeners.add(scheduler);
      }
   }

   protected void removeListener(RequestScheduler scheduler) {
      synchronized(this.listeners) {
         this.listeners.removeElement(scheduler);
      }
   }

   /**
    * Wraps the old and new key in one ByteKey that every scheduler receives. The size check before
    * locking only skips the work when no scheduler is registered.
    */
   protected void notifyListeners(byte[] oldKey, byte[] newKey) {
      if (this.listeners.size() > 0) {
         ByteKey key = new ByteKey(oldKey, newKey, null);
         synchronized(this.listeners) {
            for(int i = 0; i < this.listeners.size(); ++i) {
               RequestScheduler scheduler = (RequestScheduler)this.listeners.get(i);
               scheduler.registerItem(key);
            }
         }
      }

   }

   /**
    * Tells every registered scheduler through markKey that rowid changed.
    */
   protected void notifyRowChanged(byte[] rowid) {
      if (this.listeners.size() > 0) {
         synchronized(this.listeners) {
            for(int i = 0; i < this.listeners.size(); ++i) {
               RequestScheduler scheduler = (RequestScheduler)this.listeners.get(i);
               scheduler.markKey(rowid);
            }
         }
      }

   }

   protected abstract int getDefaultFetchSize() throws SQLException;

   /**
    * Takes a pooled buffer keyed by the row count, column count and key length, each stored as one
    * char, or builds a new one. A new buffer is a BinaryColumn when getKeyLength is zero or more,
    * otherwise ObjectColumns. A rows value of zero or less means the subclass's default fetch
    * size. The buffer is removed from the pool, so the caller owns it until it calls
    * releaseBuffer.
    */
   public KeyedRowBuffer acquireBuffer(int rows) throws SQLException {
      if (rows <= 0) {
         rows = this.getDefaultFetchSize();
      }

      StringBuffer buffer = new StringBuffer(3);
      buffer.append((char)rows);
      buffer.append((char)this.getRowCount());
      buffer.append((char)this.getKeyLength());
      String key = buffer.toString();
      KeyedRowBuffer result;
      synchronized(this.bufferPool) {
         result = (KeyedRowBuffer)this.bufferPool.remove(key);
         if (result == null) {
            if (this.getKeyLength() >= 0) {
               result = new BinaryColumn(rows, this.getRowCount(), this.getKeyLength());
            } else {
               result = new ObjectColumns(rows, this.getRowCount());
            }
         }
      }

      return result;
   }

   /**
    * Resets the buffer and stores it under a key built from its rowCount and columnCount as chars.
    * If the pool holds more than 50 buffers, the whole pool is emptied first.
    */
   protected void releaseBuffer(AbstractRowBuffer rowBuffer) {
      if (rowBuffer != null) {
         rowBuffer.reset();
         StringBuffer buffer = new StringBuffer(3);
         buffer.append((char)rowBuffer.rowCount);
         buffer.append((char)rowBuffer.columnCount);
         String key = buffer.toString();
         synchronized(this.bufferPool) {
            if (this.bufferPool.size() > 50) {
               this.bufferPool.clear();
            }

            this.bufferPool.put(key, rowBuffer);
         }

      }
   }

   /**
    * Resolves conditions on record numbers into rowids by reading each record through readRecord.
    * With opcode 1036 and a Number, the one record is read when it is at least 1 and passes
    * isWithinLimit; otherwise the source is empty. Other cases build a PathSet of record-number
    * ranges between 1 and getSize, and if no scope can be built the source is empty.
    */
   @Override
   protected RowSource createValueEntry(OpenCursor cursor, int index, FilterCondition condition, Object value, String sql, StorageConfig config) throws SQLException {
      if (condition.opcode == 1036 && value instanceof Number) {
         int recordNumber = ((Number)value).intValue();
         if (recordNumber >= 1 && this.isWithinLimit(recordNumber, config)) {
            ByteArrayList rowids = new ByteArrayList(1);
            rowids.add(this.readRecord(cursor, this.getHeader(), ((Number)value).intValue()));
            return new FilteredRowSource(sql, rowids, condition.separator);
         } else {
            return ListRowSource.empty(sql);
         }
      } else {
         PathSet scope = null;
         if (value instanceof Number) {
            scope = RowidScope.computeScope1(1, this.getSize(false, config.lockWait), condition.opcode, ((Number)value).intValue());
         } else if (value instanceof Object[]) {
            Object[] values = (Object[])value;
            FlagSet numbers = new FlagSet(values.length);

            // Non-number elements are skipped, and for opcode 1081 only positive numbers within
            // the limit are kept.
            for(int i = 0; i < values.length; ++i) {
               if (values[i] instanceof Number) {
                  int number = ((Number)values[i]).intValue();
                  if (condition.opcode == 1081) {
                     if (number > 0 && this.isWithinLimit(number, config)) {
                        numbers.add(number);
                     }
                  } else {
                     numbers.add(number);
                  }
               }
            }

            // Opcode 1081 needs at least one kept number. Opcode 1078 needs exactly two numbers
            // with the first not above the second, so 3 and 8 give a scope while 8 and 3 give
            // none.
            if (condition.opcode == 1081 && numbers.size() > 0 || condition.opcode == 1078 && numbers.size() == 2 && numbers.get(0) <= numbers.get(1)) {
               if (condition.opcode == 1081) {
                  scope = RowidScope.computeScope(1, this.getSize(false, config.lockWait), condition.opcode, numbers.toArray());
               } else {
                  scope = RowidScope.computeScope2(1, this.getSize(false, config.lockWait), condition.opcode, numbers.get(0), numbers.get(1));
               }
            }
         } else if (condition.opcode == 1093 || condition.opcode == 1091) {
            // Without a numeric operand, opcodes 1093 and 1091 cover every record from 1 to
            // getSize.
            scope = new PathSet(5);
            scope.addPair(1, this.getSize(false, config.lockWait));
         }

         if (scope == null) {
            return ListRowSource.empty(sql);
         } else {
            RowSource source = RowidScope.create(sql, scope);
            ByteArrayList rowids = new ByteArrayList(1);
            source.reset();

            // Each record number in the scope is read in turn, so a range of 1 to 1000 makes 1000
            // readRecord calls.
            while(source.hasNext()) {
               rowids.add(this.readRecord(cursor, this.getHeader(), source.currentInt()));
            }

            return new FilteredRowSource(sql, rowids, condition.separator);
         }
      }
   }
}
