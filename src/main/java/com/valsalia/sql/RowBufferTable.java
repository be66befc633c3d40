/*
 * Keeps a per-table buffer of row changes in memory on top of the stored table, and merges it into
 * reads, counts, searches and cursor moves. writeRecord files a change in one of two lists, chosen
 * by the sign of the record number the store derives from the key. onRecordChange and removeRecord
 * take changes out again, and all three mirror the change into the indexes when indexes is set.
 * Filters and cursor moves look at the lists first and fall back to stored rows, with buffered
 * inserts placed after the last stored row. In mode 1, blobCache lets keys of removed inserts be
 * redirected to other keys.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.TypeConverter;
import com.valsalia.global.CacheMap;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.FlagSet;
import com.valsalia.msg.QualifiedName;
import com.valsalia.util.ByteArrayList;

import java.sql.SQLException;

/**
 * Subclass of BlobStatement that overrides the size, cursor, seek and filter methods so buffered
 * rows take part in them; getBaseRowCount still exposes the unbuffered count.
 */
public class RowBufferTable extends BlobStatement {

  // rows with a negative record number exist only in memory
  private EntryList insertedRows = new EntryList();
  /**
   * Buffered updates and deletes, keyed by a record number of zero or above; entries whose valueB
   * the store reports deleted are skipped or dropped by the readers below.
   */
  private EntryList updatedRows = new EntryList();
  /**
   * Used only when config.mode is 1: maps the primary key of an insert removed by removeRecord to
   * the row data passed with it, which readRecord, seekRecord and moveCursor follow instead of
   * failing or parking at the end.
   */
  private CacheMap blobCache = new CacheMap();
  /**
   * Record number treated as the end of the table; seekRecord sends any record number at or below
   * it to the end.
   */
  private int lastRecordNo = -1;

  RowBufferTable(Transaction tran, String type, QualifiedName zhTable,
                 int scrollability, StorageConfig mediaConfig) {
    super(tran, type, zhTable, scrollability, mediaConfig);
  }

  /**
   * Negative record numbers go to insertedRows, zero and above to updatedRows. With indexes
   * present, kind selects the index dispatch and whether valueA, valueB or both are passed; kinds
   * other than the four listed change only the buffer.
   */
  public void writeRecord(int kind, ByteKey key) throws SQLException {
    int n = getRecordNo(key.bytes);
    if (n < 0) { // insert
      insertedRows.add(key, n);
    } else { // update or delete
      updatedRows.add(key,n);
    }

    if (indexes != null) {
      switch (kind) {
        case -66:
        case 62:
          indexes.dispatchValue(n, key.valueB, config.cachePages, charsetName);
          break;
        case 65:
          indexes.dispatchPair(n, key.valueA, key.valueB, config.cachePages, charsetName);
          break;
        case 66:
          indexes.dispatchValueCopy(n, key.valueA, config.cachePages, charsetName);
          break;
      }
    }
  }

  /**
   * Removes the entry from the same list writeRecord chose by sign. Only when an entry existed and
   * indexes are set does it dispatch the mirror of writeRecord for lr.kind: value and value-copy
   * calls swap, and the pair is passed in reverse order.
   */
  public void onRecordChange(LobRow lr) throws SQLException {
    int n = getRecordNo(lr.data);
    ByteKey key;
    if (n < 0) {
      key = (ByteKey) insertedRows.remove(n);
    } else {
      key = (ByteKey) updatedRows.remove(n);
    }
    if (key == null || indexes == null) {
      return;
    }
    switch (lr.kind) {
      case -66:
      case 62:
        indexes.dispatchValueCopy(n, key.valueB, config.cachePages, charsetName);
        break;
      case 65:
        indexes.dispatchPair(n, key.valueB, key.valueA, config.cachePages, charsetName);
        break;
      case 66:
        indexes.dispatchValue(n, key.valueA, config.cachePages, charsetName);
        break;
    }
  }

  /**
   * A buffered row yields a deep copy of valueB, so callers cannot change the buffer through the
   * result. An unbuffered stored row (record number zero or above) yields gcRowValue unchanged. An
   * unbuffered in-memory row is followed through blobCache in mode 1 by recursing on the mapped
   * key; failing that, an error naming the key and the table is raised.
   */
  public Object readRecord(byte[] zbPrimaryValue, Object gcRowValue) throws
      SQLException {
    ByteKey key;
    int tableRowNo = getRecordNo(zbPrimaryValue);
    key = (ByteKey) (tableRowNo < 0 ? insertedRows : updatedRows).getById(tableRowNo);
    if (key != null) {
      return ByteKey.deepCopy(key.valueB);
    } else if (tableRowNo >= 0) {
        return gcRowValue;
      } else {
        if (config.mode == 1) {
          byte[] buf = (byte[]) blobCache.get(zbPrimaryValue);
          if (buf != null) {
            return readRecord(buf, gcRowValue);
          }
        }
        if (key == null) {
          throw ErrorFactory.create("Failed to go Record " + TypeConverter.toStr(zbPrimaryValue, null) +
                    " of table " + describe(), 393216);
        }
      }
    return ByteKey.deepCopy(key.valueB);//never invoke
  }

  /**
   * Stored row count plus buffered inserts; entries in updatedRows are not counted here.
   */
  @Override
  public int getSize(boolean pLockable) throws SQLException {
    return getBaseRowCount(pLockable) + insertedRows.size();
  }

  /**
   * Only inserts are affected: an entry found under the key's record number is dropped and its
   * valueB is dispatched to the indexes as a value copy. In mode 1 the key is also mapped to
   * lr.data in blobCache, so later lookups of the removed key can be redirected. Keys of stored
   * rows leave the buffer unchanged.
   */
  protected void removeRecord(byte[] zbPrimaryValue, LobRow lr) throws SQLException {
    int n = getRecordNo(zbPrimaryValue);
    ByteKey key = (ByteKey) insertedRows.removeById(n);
    if (key != null) {
      if (indexes != null) {
        indexes.dispatchValueCopy(n, key.valueB, config.cachePages, charsetName);
      }
      if (config.mode == 1) {
        blobCache.put(zbPrimaryValue, lr.data);
      }
    }
  }

  /**
   * Passes every buffered key to matchesBytes with owner before clearing both lists, then resets
   * the indexes, so nothing buffered outlives the close.
   */
  @Override
  public void onClose() {
    super.onClose();
    for (int i = 0; i < insertedRows.size(); i++) {
      matchesBytes(owner, ((ByteKey) insertedRows.peek(i)).bytes);
    }
    insertedRows.clear();
    for (int i = 0; i < updatedRows.size(); i++) {
      matchesBytes(owner, ((ByteKey) updatedRows.peek(i)).bytes);
    }
    updatedRows.clear();
    if (indexes != null) {
      indexes.reset();
    }
  }

  /**
   * Runs the same release as onClose, so an opened table starts with an empty buffer and reset
   * indexes.
   */
  @Override
  public void onOpen() {

    super.onClose();

    for (int i = 0; i < insertedRows.size(); i++) {
      matchesBytes(owner, ((ByteKey) insertedRows.peek(i)).bytes);
    }
    insertedRows.clear();
    for (int i = 0; i < updatedRows.size(); i++) {
      matchesBytes(owner, ((ByteKey) updatedRows.peek(i)).bytes);
    }
    updatedRows.clear();

    if (indexes != null) {
      indexes.reset();
    }
  }

  /**
   * Writes each buffered insert, then each buffered update, into the indexes under its record
   * number. Each is reported to listener with its position in its own list, so positions restart
   * at 0 for updates. Rows the store reports deleted are skipped. indexes must be non-null here.
   */
  protected void saveChanges(IndexListener listener) throws SQLException { 
    for (int i = 0; i < insertedRows.size(); i++) {
      ByteKey key = (ByteKey) insertedRows.peek(i);
      if (store().isRowDeleted((byte[]) key.valueB)) {
        continue;
      }
      indexes.writeValue(getRecordNo(key.bytes), key.valueB);
      listener.update(
          SqlOps.resolveValue(listener.getSource(), config.cachePages, charsetName), i, config.cachePages, charsetName);
    }
    for (int i = 0; i < updatedRows.size(); i++) {
      ByteKey key = (ByteKey) updatedRows.peek(i);
      if (store().isRowDeleted((byte[]) key.valueB)) {
        continue;
      }
      indexes.writeValue(getRecordNo(key.bytes), key.valueB);
      listener.update(
          SqlOps.resolveValue(listener.getSource(), config.cachePages, charsetName), i, config.cachePages, charsetName);
    }
  }

  /**
   * zbPrimaryValue is returned as is when it has no buffered update. With an update, the update
   * must not be deleted and must pass filter.condition (if any), and the key computed from
   * filter.expression on the buffered row must equal zbRow. Otherwise, or when zbPrimaryValue is
   * null, the index search runs with gcRowValue and returns the key of the record it finds, or
   * null when it returns 0.
   */
  public byte[] fetchRecordIfUnchanged(byte[] zbPrimaryValue, byte[] zbRow,
                                Object gcRowValue, TableRecord bufferRecord,
                                AbstractIndex filter, int startScope, String filterName) throws
      SQLException {
    byte[] ret = zbPrimaryValue;
    Object newValue = null;
    ByteKey key;
    if (ret != null) {
      key = (ByteKey) updatedRows.getById(getRecordNo(ret));
      if (key == null){
      }else if (store().isRowDeleted((byte[]) key.valueB)) {
        ret = null;
      } else {
        // Positioning and filter evaluation happen under one lock on bufferRecord, so another
        // thread cannot move the same record between the two.
        synchronized (bufferRecord) {
          bufferRecord.setPosition(key.bytes, key.valueB);
          if (filter.condition == null ||
              SqlOps.asBoolean(filter.condition, startScope, filterName)) {
            newValue = SqlOps.resolveValue(filter.expression, startScope, filterName);
          } else {
            ret = null;
          }
        }
        // the buffered row only counts if it still matches the stored row
        if (ret != null &&
            !ArrayUtil.bytesEqual(filter.computeKey(newValue, startScope,filterName), zbRow)) {
          ret = null;
        }
      }
    }
    if (ret == null) {
      IndexListener listener = findOrCreateIndex(filter);
      int n = indexes.execute(listener, gcRowValue, config, charsetName);
      if (n != 0) {
        ret = getRecordKey(n);
      }
    }
    return ret;
  }

  /**
   * Puts key into slot 0 of the cursor buffer, so a condition evaluated against the buffer sees
   * this row; mergeBufferedRows relies on this with a one-row window.
   */
  protected static void setCursorRow(KeyedRowBuffer bufferRecord, ByteKey key) {
    bufferRecord.slots[0] = key.bytes;
    bufferRecord.setValue(0, key.valueB);
  }

  /**
   * Row count of the stored table alone; getSize adds buffered inserts to it.
   */
  protected int getBaseRowCount(boolean pLockable) throws SQLException {
    return super.getSize(pLockable);
  }
  
  /**
   * True when nothing is buffered, which lets resolveChain take the unbuffered path.
   */
  protected boolean isBufferEmpty() {
    return updatedRows.size() == 0 &&
           insertedRows.size() == 0;
  }

  // applies the column filters one after another, merging the buffered rows
  @Override
  protected KeyEntry resolveChain(AbstractRowBuffer cRowSource, Object[] columnFilters,
                             int[] columnIndexes, int startScope) throws SQLException {
    // With an empty buffer the stored-table logic already gives the full result.
    if (isBufferEmpty()) {
      return super.resolveChain(cRowSource, columnFilters, columnIndexes, startScope);
    }
    // The first filter opens a cursor that already includes matching buffered rows. Each further
    // filter narrows that set, stopping early once it is empty, and the first filter's separator
    // finishes the result.
    FilterCondition fc = (FilterCondition) columnFilters[columnIndexes[0]];
    RowSource inclusiveRows = openCursor(cRowSource, fc, startScope);
    int prefixChar = fc.prefixChar;
    for (int i = 1; i < columnIndexes.length; i++) {
      if (inclusiveRows.size() == 0) {
        break;
      }
      inclusiveRows = filterChunk(prefixChar, cRowSource, inclusiveRows,
          (FilterCondition) columnFilters[columnIndexes[i]], startScope);
    }
    return inclusiveRows.finish(fc.separator);
  }

  // small row sets are filtered row by row, larger ones are combined with a new row set
  private RowSource filterChunk(int prefixChar, AbstractRowBuffer cRowSource,
                                RowSource inclusiveRows, FilterCondition fc, int startScope) throws
      SQLException {
    String sourceName = null;
    // Up to 8 rows are positioned on and tested one by one; 9 or more open a cursor for fc and
    // join it with the current set using prefixChar.
    if (inclusiveRows.size() <= 8) {
      ByteArrayList keepedRows = collectMatchingRows((KeyedRowBuffer) cRowSource, inclusiveRows, fc, startScope);
      return new FilteredRowSource(sourceName, keepedRows, inclusiveRows.type);
    }
    return CursorUtil.joinConditions(sourceName, prefixChar, inclusiveRows, openCursor(cRowSource, fc, startScope));
  }

  /**
   * seekRecord with a window of one row loads each candidate into bufferRecord, and fc is
   * evaluated against it there. Keys that cannot be positioned on or are deleted are left out, and
   * the result keeps the order of inclusiveRows.
   */
  private ByteArrayList collectMatchingRows(
      KeyedRowBuffer bufferRecord, RowSource inclusiveRows, BinaryOperation fc,
      int startScope) throws SQLException {
    ByteArrayList v = new ByteArrayList(inclusiveRows.size());
    inclusiveRows.reset();
    while (inclusiveRows.hasNext()) {
      if (seekRecord(inclusiveRows.currentBytes(), bufferRecord, 1)
          && !store().isRowDeleted((byte[]) bufferRecord.getValue(0))
          && SqlOps.asBoolean(fc, startScope, charsetName)) {
        v.add(inclusiveRows.currentBytes());
      }
    }
    return v;
  }

  /**
   * Every cursor opened on this table passes through mergeBufferedRows, so stored matches are
   * corrected for buffered updates and extended with buffered inserts.
   */
  @Override
  protected RowSource openCursor(AbstractRowBuffer cRowSource,
                                 FilterCondition filter, int startScope) throws
      SQLException {
    RowSource rowSource = super.openCursor(cRowSource, filter, startScope);
    return mergeBufferedRows(rowSource, (KeyedRowBuffer)cRowSource, filter, startScope, charsetName);
  }

  protected RowSource mergeBufferedRows(RowSource inclusiveRows,
                                        KeyedRowBuffer bufferRow,
                                        FilterCondition condition,
                                        int startScope, String filterName) throws SQLException {
    // Buffered updates and inserts both matter, even when no stored row matched.
    if (updatedRows.size()!= 0 ||
        insertedRows.size() != 0) {
      // One-row window: setCursorRow writes each buffered row into slot 0 before the condition is
      // evaluated.
      bufferRow.currentRow = 0;
      bufferRow.flags = 1;
      ByteArrayList newInclusiveRows = new ByteArrayList(16);
      // exlusiveRows collects positions of listed rows to drop; pendingInclusiveRows collects
      // updated keys that now match but were not listed.
      FlagSet exlusiveRows = new FlagSet();
      ByteArrayList pendingInclusiveRows = new ByteArrayList(16);
      ChangeTracker indexList;
      // Positions are looked up through a FilteredRowSource's tracker, or else through a table
      // built from a copy of the rows, which also fills newInclusiveRows.
      if (updatedRows.size() > 0) {
        if (inclusiveRows instanceof FilteredRowSource) {
          indexList = ((FilteredRowSource) inclusiveRows).getTracker();
        }else
        {
        inclusiveRows.fillInto(newInclusiveRows);
        indexList = newInclusiveRows.asTable();
        }
        for (int i = 0; i < updatedRows.size(); i++) {
          ByteKey key = (ByteKey) updatedRows.peek(i);
          int listedRowNO = indexList.indexOf(key.bytes);
          // A deleted update is dropped if listed. Any other update is dropped if listed and no
          // longer matching, added if matching and not listed, and left in place otherwise.
          if (store().isRowDeleted((byte[]) key.valueB)) {
            if (listedRowNO >= 0) {
              exlusiveRows.add(listedRowNO);
            }
            continue;
          }
          setCursorRow(bufferRow, key);
          if (SqlOps.asBoolean(condition, startScope, filterName)) {
            if (listedRowNO < 0) {
              pendingInclusiveRows.add(key.bytes);
            }
            //else keep it
          }
          else if (listedRowNO >= 0) {
            exlusiveRows.add(listedRowNO);
          }
        }
        // If updates change nothing and there are no inserts, the original source is returned as
        // is.
        if (exlusiveRows.size() == 0 && pendingInclusiveRows.size() == 0 &&
            insertedRows.size() == 0) {
          return inclusiveRows;
        }
        // newInclusiveRows is still empty when the tracker path was taken.
        if (newInclusiveRows.size() == 0) {
          inclusiveRows.fillInto(newInclusiveRows);
        }
        if (exlusiveRows.size() > 0) {
          // Positions are removed from highest to lowest so earlier removals do not shift later
          // ones; with positions 2 and 5, removing 5 first leaves row 2 where it was.
          exlusiveRows.sort();
          for (int i = exlusiveRows.size() - 1; i >= 0; i--) {
            newInclusiveRows.remove(exlusiveRows.get(i));
          }
        }
        // Newly matching updated rows go in front of the stored matches.
        if (pendingInclusiveRows.size() > 0) {
          newInclusiveRows.addAll(0, pendingInclusiveRows);
        }
      }
      else
      {
        inclusiveRows.fillInto(newInclusiveRows);
      }

      // Matching, undeleted inserts are appended after all other rows, in buffer order.
      if (insertedRows.size() > 0) {
        for (int i = 0; i < insertedRows.size(); i++) {
          ByteKey key = (ByteKey) insertedRows.peek(i);
          if (store().isRowDeleted((byte[]) key.valueB)) {
            continue;
          }
          setCursorRow(bufferRow, key);
          if (SqlOps.asBoolean(condition, startScope, filterName)) {
            newInclusiveRows.add(key.bytes);
          }
        }
      }
      return new FilteredRowSource(inclusiveRows.name, newInclusiveRows,
                                   inclusiveRows.type);
    }
    return inclusiveRows;
  }

  /**
   * Reads record lastRecordNo, then lowers the field by one; starting from -1 it reads record -1
   * and leaves -2, moving the end boundary that seekRecord and moveCursor test against.
   */
  public byte[] prevRecord() throws SQLException {
    return getRecordKey(lastRecordNo--);
  }

  private int getRecordNo(byte[] primaryKey) throws SQLException {
    return store().getRecordNumber(primaryKey);
  }

  private byte[] getRecordKey(int pCurRecNo) throws SQLException {
    return store().readRecord(this, store().getHeader(), pCurRecNo);
  }

  /**
   * The vector must be an IntArrayTable; the result is the record number held for its current row.
   */
  protected int getRowIndex(ByteColumnBuffer vector) throws SQLException {
    return ( (IntArrayTable) vector).recordNumbers[vector.currentRow];
  }

  /**
   * Marks the cursor as before the first row: the first sentinel in slot 0, with flags 0 leaving
   * no cached rows.
   */
  @Override
  protected void moveToFirst(KeyedRowBuffer bufferRecord) throws SQLException {
    bufferRecord.slots[0] = firstSentinel();
    bufferRecord.currentRow = 0;
    bufferRecord.flags = 0;
  }

  /**
   * Same as moveToFirst but with the last sentinel, marking the cursor as past the end.
   */
  @Override
  protected void moveToEnd(KeyedRowBuffer bufferRecord) throws SQLException {
    bufferRecord.slots[0] = lastSentinel();
    bufferRecord.currentRow = 0;
    bufferRecord.flags = 0;
  }

  /**
   * Moves by rows relative to currentRow and reloads the window at the target through seekRecord.
   * Forward moves walk stored rows and then buffered inserts; backward moves walk inserts and then
   * stored rows. Returns false after parking at a sentinel.
   */
  @Override
  protected boolean moveCursor(KeyedRowBuffer bufferRecord, int rows) throws SQLException {
    int i = rows + bufferRecord.currentRow;
    byte[] primaryKey;
    // Within the window only currentRow changes; currentRow 2, flags 5, rows 1 gives i 3, a cached
    // row.
    if (i >= 0 && i < bufferRecord.flags) {
//single step in cache array
      bufferRecord.currentRow = i;
      primaryKey = bufferRecord.slots[bufferRecord.currentRow];
      return true;
    }
    else if (i > 0) {
      if (bufferRecord.flags > 0) {
        primaryKey = bufferRecord.slots[bufferRecord.flags - 1];
        i -= bufferRecord.flags - 1;
      }
      else {
        primaryKey = bufferRecord.slots[0];
      }
      int ilogicaldlb = getRecordNo(primaryKey);
      // Reaching lastRecordNo means the end boundary was hit.
      if (ilogicaldlb == lastRecordNo) {
        moveToEnd(bufferRecord);
        return false;
      }
      else if (ilogicaldlb >= 0) {
        // When the end sentinel is hit, the step that hit it counts as the step to insert 0; with
        // 2 steps left at that point, the target is insert 1.
        for (; i > 0; i--) {
          primaryKey = store().readRecord(this, primaryKey, 1);
          if (primaryKey == lastSentinel()) {
            break;
          }
        }
        if (primaryKey == lastSentinel()) {
          if (i > insertedRows.size()) {
            moveToEnd(bufferRecord);
            return false;
          }
          primaryKey = ((ByteKey) insertedRows.peek(i - 1)).bytes;
        }
      }
      else {
        // From an insert, the target is its position plus i; past the last insert the cursor parks
        // at the end.
        int idx = insertedRows.findIndex(ilogicaldlb);
        if (idx >= 0) {
          idx += i;
          if (idx >= insertedRows.size()) {
            moveToEnd(bufferRecord);
            return false;
          }
          ByteKey key = ( (ByteKey) insertedRows.peek(idx));
          primaryKey = key.bytes;
        }
        else {
          boolean b = true;
          // A key not in insertedRows is resolved only in mode 1, through blobCache entries for
          // the key of the record whose number is i lower; without a hit the cursor parks at the
          // end.
          if (config.mode == 1) {
            byte[] buf = getRecordKey(getRecordNo(primaryKey) - i);
            primaryKey = (byte[]) blobCache.get(buf);
            if (primaryKey != null) {
              b = false;
            }
          }
          if (b == true) {
            moveToEnd(bufferRecord);
            return false;
          }
        }
      }
    }
    else {
      // Backward from an insert, a position of 0 or above stays among inserts. A negative one
      // crosses to the last stored record, using up one step: insert position 1 with i -2 gives
      // -1, so the last stored record is read and i becomes 0.
      primaryKey = bufferRecord.slots[0];
      int n = getRecordNo(primaryKey);
      if (n < 0) {
        int idx = insertedRows.findIndex(n);
        if (idx < 0) {
          boolean b = true;
          if (config.mode == 1) {
            byte[] buf = getRecordKey(getRecordNo(primaryKey) + i);
            primaryKey = (byte[]) blobCache.get(buf);
            if (primaryKey != null) {
              b = false;
            }
          }
          if (b == true) {
            primaryKey = store().readRecord(this, lastSentinel(), -1);
          }
          if (primaryKey == firstSentinel()) {
            moveToFirst(bufferRecord);
            return false;
          }
          i++;
        }
        else {
          i += idx;
          if (i >= 0) {
            primaryKey = ((ByteKey) insertedRows.peek(i)).bytes;
          }
          else {
            primaryKey = store().readRecord(this, lastSentinel(), -1);
            if (primaryKey == firstSentinel()) {
              moveToFirst(bufferRecord);
              return false;
            }
            i++;
          }
        }
      }
      // The step is applied only to record numbers of zero or above.
      if (getRecordNo(primaryKey) >= 0) {
        primaryKey = store().readRecord(this, primaryKey, i);
        if (primaryKey == firstSentinel()) {
          moveToFirst(bufferRecord);
          return false;
        }
      }
    }
    // Whatever key was reached, the window is reloaded from it with rowCount rows.
    return seekRecord(primaryKey, bufferRecord, bufferRecord.rowCount);
  } //moveCursor end

  /**
   * Overlays buffered update values on the cached rows, so a window read from the store shows
   * buffered data.
   */
  protected void refreshCursorRows(KeyedRowBuffer bufferRecord) throws SQLException {
    if (updatedRows.size() > 0) {
      for (int i = 0; i < bufferRecord.flags; i++) {
        ByteKey key = (ByteKey) updatedRows.getById(getRecordNo(bufferRecord.slots[i]));
        if (key != null) {
          bufferRecord.setValue(i, key.valueB);
        }
      }
    }
  }

  /**
   * Loads up to rows rows from primaryKey and reports whether any were loaded. The first sentinel,
   * or a record number at or below lastRecordNo, parks the cursor at the start or the end.
   */
  @Override
  protected boolean seekRecord(
      byte[] primaryKey, KeyedRowBuffer bufferRecord, int rows) throws SQLException {
    int iPhyscialRecordNo = getRecordNo(primaryKey);
    if (primaryKey == firstSentinel()) {
      moveToFirst(bufferRecord);
      return false;
    }
    if (iPhyscialRecordNo <= lastRecordNo) {
      moveToEnd(bufferRecord);
      return false;
    }
    // Stored start: super fills the window, buffered values are overlaid, and any room left is
    // filled with inserts from the first one. For example, rows 10 with 6 stored rows loaded and 2
    // inserts gives len 4, capped to 2, for 8 rows in all.
    if (iPhyscialRecordNo >= 0) {
      super.seekRecord(primaryKey, bufferRecord, rows);
      if (bufferRecord.flags > 0) {
        refreshCursorRows(bufferRecord);
      }
      if (rows > bufferRecord.flags) {
        int len = rows - bufferRecord.flags;
        if (len > insertedRows.size()) {
          len = insertedRows.size();
        }
        for (int i = 0; i < len; i++) {
          ByteKey key = (ByteKey) insertedRows.peek(i);
          bufferRecord.slots[bufferRecord.flags] = ArrayUtil.copyOf(key.bytes);
          bufferRecord.setValue(bufferRecord.flags, key.valueB);
          bufferRecord.flags++;
        }
      }
    }
    else { //data comes from memory
      // Reached only for negative numbers above lastRecordNo. For an insert not in the buffer,
      // mode 1 retries through blobCache; otherwise the cursor parks at the end.
      int i = insertedRows.findIndex(iPhyscialRecordNo);
      if (i < 0) {
        if (config.mode == 1) {
          byte[] buf = (byte[]) blobCache.get(primaryKey);
          if (buf != null) {
            return seekRecord(buf, bufferRecord, rows);
          }
        }
        moveToEnd(bufferRecord);
        return false;
      }
      bufferRecord.currentRow = 0;
      bufferRecord.flags = 0;
      bufferRecord.setValue(0, rows);
      // The window is capped at the inserts remaining from position i; with 10 inserts, i 7 and
      // rows 5, only 3 are loaded.
      if (rows > insertedRows.size() - i) {
        rows = insertedRows.size() - i;
      }
      for (int p = 0; p < rows; p++) {
        ByteKey key = (ByteKey) insertedRows.peek(i + p);
        bufferRecord.slots[bufferRecord.flags] = key.bytes;
        bufferRecord.setValue(bufferRecord.flags, key.valueB);
        bufferRecord.flags++;
      }
    }
    return bufferRecord.flags > 0;
  }

}
