/*
 * Lays rows that are still pending over the parent's cursor on stored rows, keeping rows with
 * negative temporary ids and rows with positive stored ids in two separate lists. applyRow adds an
 * entry and updates the indexes according to the operation code, and fetchRecord removes the entry
 * with the dispatch calls swapped. Reads, counts, filtered scans and cursor steps check the
 * pending lists first and leave everything else to the parent. In mode 1, a temporary row removed
 * by removeRow is followed through rowIndex to the id it was mapped to.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntMap;
import com.valsalia.msg.QualifiedName;

public class TempRowStore extends CachedTableCursor
{
  // Pending rows with temporary (negative) record ids.
  private EntryList negativeRows = new EntryList();
  // Pending rows with stored (positive) record ids.
  private EntryList positiveRows = new EntryList();
  // Maps a removed temporary id to the record id it was stored under.
  private IntMap rowIndex = new IntMap(16);
  /**
   * This is the next temporary id to hand out, and it counts down from -1, so it is always below
   * every id nextTempIndex has returned; it also serves as the end-of-cursor marker.
   */
  private int nextTempId = -1;

  TempRowStore(Transaction transaction, String name, QualifiedName qualifiedName, int openMode, StorageConfig storageConfig) {
    super(transaction, name, qualifiedName, openMode, storageConfig);
  }

  /**
   * An id of 0 goes to the stored list. Codes -66 and 62 index the new bytes, 65 indexes old and
   * new bytes as a pair, 66 indexes the old bytes, and any other code makes no index call.
   */
  public void applyRow(int operation, RowEntry entry) throws SQLException {
    if (entry.recordId < 0)
      this.negativeRows.add(entry, entry.recordId);
    else {
      this.positiveRows.add(entry, entry.recordId);
    }
    if (this.indexes != null)
      switch (operation) {
      case -66:
      case 62:
        this.indexes.dispatchBytesRange(entry.recordId, entry.data, 0, entry.data.length, this.config.cachePages, this.charsetName);

        break;
      case 65:
        this.indexes.dispatchBytePairRange(entry.recordId, entry.oldData, 0, entry.oldData.length, entry.data, 0, entry.data.length, this.config.cachePages, this.charsetName);

        break;
      case 66:
        this.indexes.dispatchBytesRangeCopy(entry.recordId, entry.oldData, 0, entry.oldData.length, this.config.cachePages, this.charsetName);
      }
  }

  public void fetchRecord(RowBlock block)
    throws SQLException
  {
    RowEntry entry;
    // The sign of caseIndex selects the list; when no entry matches, no index call is made. Each
    // dispatch mirrors applyRow: the copy and plain range calls trade places, and the pair call
    // gets new and old bytes in swapped order.
    if (block.caseIndex < 0) {
      entry = (RowEntry)this.negativeRows.remove(block.caseIndex);
    }
    else {
      entry = (RowEntry)this.positiveRows.remove(block.caseIndex);
    }
    if ((entry != null) && (this.indexes != null)) {
      switch (block.kind) {
      case -66:
      case 62:
        this.indexes.dispatchBytesRangeCopy(entry.recordId, entry.data, 0, entry.data.length, this.config.cachePages, this.charsetName);

        break;
      case 65:
        this.indexes.dispatchBytePairRange(entry.recordId, entry.data, 0, entry.data.length, entry.oldData, 0, entry.oldData.length, this.config.cachePages, this.charsetName);

        break;
      case 66:
        this.indexes.dispatchBytesRange(entry.recordId, entry.oldData, 0, entry.oldData.length, this.config.cachePages, this.charsetName);
      }
    }
  }

  /**
   * A pending entry is copied into buffer, which must hold entry.data.length bytes, and that
   * length is returned whatever length was passed. A stored id with no pending entry returns
   * length unchanged and leaves buffer untouched. A temporary id that is not found throws, unless
   * mode 1 maps it to another id to read instead.
   */
  public int readRecord(int recordId, byte[] buffer, int length) throws SQLException
  {
    RowEntry entry = (RowEntry)(recordId < 0 ? this.negativeRows : this.positiveRows).getById(recordId);
    if (entry == null) {
      if (recordId < 0) {
        if (this.config.mode == 1) {
          int mappedId = this.rowIndex.get(recordId);
          if (mappedId != Integer.MIN_VALUE) {
            return readRecord(mappedId, buffer, length);
          }
        }
        if (entry == null) {
          throw DriverRegistry.newSqlException("Failed to go Record " + recordId + " of table " + getTableName(), 393216);
        }
      }
    }
    else
    {
      length = entry.data.length;
      System.arraycopy(entry.data, 0, buffer, 0, length);
    }
    return length;
  }

  @Override
  public int getSize(boolean refresh)
    throws SQLException
  {
    // The parent count covers stored ids, so only temporary rows are added; pending stored rows
    // are already counted under their own ids.
    return countRows(refresh) + this.negativeRows.size();
  }

  /**
   * Only temporary rows are removed here. In mode 1 the removed id is mapped to block.caseIndex,
   * so later reads, fetches and cursor steps on the old id go on at that record.
   */
  protected void removeRow(int recordId, RowBlock block) throws SQLException
  {
    RowEntry entry = (RowEntry)this.negativeRows.removeById(recordId);
    if (entry != null) {
      if (this.indexes != null) {
        this.indexes.dispatchBytesRangeCopy(entry.recordId, entry.data, 0, entry.data.length, this.config.cachePages, this.charsetName);
      }
      if (this.config.mode == 1)
        this.rowIndex.put(recordId, block.caseIndex);
    }
  }

  @Override
  public void onClose()
  {
    super.onClose();
    clearBuffers();
  }

  @Override
  public void onOpen() {
    super.onClose();
    clearBuffers();
  }

  /**
   * The count() of each pending entry is handed to cacheRow before each list is emptied, and then
   * the indexes are reset.
   */
  private void clearBuffers() {
    for (int i = 0; i < this.negativeRows.size(); i++) {
      cacheRow(this.negativeRows.peek(i).count());
    }
    this.negativeRows.clear();
    for (int i = 0; i < this.positiveRows.size(); i++) {
      cacheRow(this.positiveRows.peek(i).count());
    }
    this.positiveRows.clear();
    if (this.indexes != null)
      this.indexes.reset();
  }

  /**
   * Temporary rows come first, then pending stored rows, with deleted rows skipped; indexes must
   * not be null. The position passed to the listener restarts at 0 for the second list, so two
   * temporary rows and one stored row give positions 0, 1, 0.
   */
  protected void writeAll(IndexListener listener)
    throws SQLException
  {
    for (int i = 0; i < this.negativeRows.size(); i++) {
      RowEntry entry = (RowEntry)this.negativeRows.peek(i);
      if (!getHandle().isDeleted(entry.data, 0, entry.data.length)) {
        this.indexes.writeBytes(entry.recordId, entry.data, 0, entry.data.length);

        if ((listener.getFilter() == null) || (SqlOps.asBoolean(listener.getFilter(), this.config.cachePages, this.charsetName)))
        {
          listener.accept(SqlOps.resolveValue(listener.getSource(), this.config.cachePages, this.charsetName), i, this.config.cachePages, this.charsetName);
        }
      }
    }

    for (int i = 0; i < this.positiveRows.size(); i++) {
      RowEntry entry = (RowEntry)this.positiveRows.peek(i);
      if (!getHandle().isDeleted(entry.data, 0, entry.data.length)) {
        this.indexes.writeBytes(entry.recordId, entry.data, 0, entry.data.length);

        if ((listener.getFilter() == null) || (SqlOps.asBoolean(listener.getFilter(), this.config.cachePages, this.charsetName)))
        {
          listener.accept(SqlOps.resolveValue(listener.getSource(), this.config.cachePages, this.charsetName), i, this.config.cachePages, this.charsetName);
        }
      }
    }
  }

  /**
   * Only a positive id with a pending entry is checked here. It is reset to 0 when the row is
   * deleted, fails the key's condition, or computes a key different from key. Any id that ends up
   * 0 is looked up through the indexes. Other ids are returned unchanged.
   */
  public int locateRecord(int recordId, byte[] key, Object value, RecordLoader loader, AbstractIndex keyDefinition, int flags, String charset) throws SQLException
  {
    Object resolved = null;
    if (recordId > 0) {
      RowEntry entry = (RowEntry)this.positiveRows.getById(recordId);
      if (entry != null) {
        if (getHandle().isDeleted(entry.data, 0, entry.data.length)) {
          recordId = 0;
        }
        else {
          // The lock on loader keeps the row it holds in place while the condition and key
          // expression are evaluated against it.
          synchronized (loader) {
            loader.writeBytes(entry.recordId, entry.data, 0, entry.data.length);

            if ((keyDefinition.condition != null) && (!SqlOps.asBoolean(keyDefinition.condition, flags, charset))) {
              recordId = 0;
            }
            else {
              resolved = SqlOps.resolveValue(keyDefinition.expression, flags, charset);
            }
          }
          if ((recordId > 0) && (!ArrayUtil.bytesEqual(keyDefinition.computeKey(resolved, flags, charset), key)))
          {
            recordId = 0;
          }
        }
      }
    }
    if (recordId == 0) {
      IndexListener listener = findOrCreateIndex(keyDefinition);
      recordId = this.indexes.execute(listener, value, this.config, this.charsetName);
    }
    return recordId;
  }

  /**
   * Puts the entry in slot 0 of table as a one-row scratch buffer for evaluating conditions;
   * table.data must be at least entry.data.length long.
   */
  protected static void loadRowInto(IntArrayTable table, RowEntry entry) {
    table.recordNumbers[0] = entry.recordId;
    System.arraycopy(entry.data, 0, table.data, 0, entry.data.length);
    table.lengths[0] = entry.data.length;
    table.invalidateRows(0, 1);
  }

  /**
   * This calls super.getSize directly, because getSize here would add the temporary rows a second
   * time.
   */
  protected int countRows(boolean refresh) throws SQLException {
    return super.getSize(refresh);
  }

  protected boolean isEmpty() {
    return (this.positiveRows.size() == 0) && (this.negativeRows.size() == 0);
  }

  @Override
  protected KeyEntry resolveChain(AbstractRowBuffer buffer, Object[] conditions, int[] order, int flags)
    throws SQLException
  {
    // With nothing pending, the parent resolves the chain unchanged. Otherwise the first condition
    // in order opens the cursor, and each later condition narrows it until no rows are left.
    if (isEmpty()) {
      return super.resolveChain(buffer, conditions, order, flags);
    }
    FilterCondition first = (FilterCondition)conditions[order[0]];
    RowSource rows = openCursor(buffer, first, flags);
    int prefix = first.prefixChar;
    for (int j = 1; (j < order.length) && (rows.size() != 0); j++)
      rows = filterStep(prefix, (ByteColumnBuffer)buffer, rows, (FilterCondition)conditions[order[j]], flags);
    return rows.finish(first.separator);
  }

  /**
   * The local name stays null, so both kinds of result are unnamed.
   */
  private final RowSource filterStep(int prefix, ByteColumnBuffer buffer, RowSource rows, FilterCondition condition, int flags) throws SQLException
  {
    String name = null;
    // Small inputs are checked row by row instead of scanned again.
    if (rows.size() <= 8) {
      FlagSet matches = collectMatches(buffer, rows, condition, flags);
      return new ListRowSource(name, matches, rows.type);
    }
    // Larger inputs get a fresh scan for the condition, which is then joined with the current
    // rows.
    RowSource scanned = openCursor(buffer, condition, flags);
    return CursorUtil.joinConditions(name, prefix, rows, scanned);
  }

  /**
   * rows is reset before reading, so a source that has already been consumed is read again from
   * its start. A row counts only when it loads, is not deleted and passes the condition.
   */
  private FlagSet collectMatches(ByteColumnBuffer buffer, RowSource rows, BinaryOperation condition, int flags) throws SQLException {
    FlagSet matches = new FlagSet(rows.size());
    rows.reset();
    while (rows.hasNext()) {
      if ((fetchRowAt(rows.currentInt(), buffer, 1)) && 
        (!getHandle().isDeletedAt(buffer, 0)) && (SqlOps.asBoolean(condition, flags, this.charsetName)))
        matches.add(rows.currentInt());
    }
    return matches;
  }

  @Override
  protected RowSource openCursor(AbstractRowBuffer buffer, FilterCondition condition, int flags) throws SQLException {
    // Every scan from the parent is merged with the pending rows, so buffer must be an
    // IntArrayTable.
    return mergeRows(super.openCursor(buffer, condition, flags), (IntArrayTable)buffer, condition, flags, this.charsetName);
  }

  protected RowSource mergeRows(RowSource rows, IntArrayTable table, FilterCondition condition, int flags, String charset)
    throws SQLException
  {
    // Rows come back unchanged when there are no pending rows, stored or temporary: a pending
    // stored row may match even when the scan found none.
    if ((this.positiveRows.size() == 0) && (this.negativeRows.size() == 0))
      return rows;
    // The table becomes a one-row scratch buffer, with flags counting its filled rows as in
    // fetchRowAt.
    table.currentRow = 0;
    table.flags = 1;
    // result collects record ids, removed collects positions in result to drop, and added collects
    // pending stored ids that newly match.
    FlagSet result = new FlagSet();
    FlagSet removed = new FlagSet();
    FlagSet added = new FlagSet();
    if (this.positiveRows.size() > 0) {
      IntMap positions;
      // A negative position means the scan did not return that id. A ListRowSource is mapped
      // directly; any other source is first copied into result.
      if ((rows instanceof ListRowSource))
        positions = ((ListRowSource)rows).toIntMap();
      else {
        rows.copyTo(result);
        positions = result.toIntMap();
      }
      for (int i = 0; i < this.positiveRows.size(); i++) {
        RowEntry entry = (RowEntry)this.positiveRows.peek(i);
        int position = positions.get(entry.recordId);
        if (getHandle().isDeleted(entry.data, 0, entry.data.length)) {
          if (position >= 0)
            removed.add(position);
        }
        else {
          // If the scan returned [4, 9], pending row 9 now fails and pending row 12 matches, then
          // removed is {1}, added is {12}, and result ends as [4, 12].
          loadRowInto(table, entry);
          if (SqlOps.asBoolean(condition, flags, charset)) {
            if (position < 0)
              added.add(entry.recordId);
          }
          else if (position >= 0)
            removed.add(position);
        }
      }
      // When nothing changed and there are no temporary rows, the original source is kept.
      if ((removed.size() == 0) && (added.size() == 0) && (this.negativeRows.size() == 0))
      {
        return rows;
      }
      // result is still empty when positions came straight from a ListRowSource.
      if (result.size() == 0)
        rows.copyTo(result);
      if (removed.size() > 0) {
        // Positions are removed from the highest down, so earlier positions stay valid: removing 1
        // and 3 from [a, b, c, d] gives [a, c], while going in ascending order would remove d's
        // shifted neighbour.
        removed.sort();
        for (int j = removed.size() - 1; j >= 0; j--) {
          result.removeAt(removed.get(j));
        }
      }
      if (added.size() > 0) {
        result.addAll(added);
      }
    }
    else {
      rows.copyTo(result);
    }
    // Matching temporary rows are appended after the stored ones, in list order.
    if (this.negativeRows.size() > 0) {
      for (int i = 0; i < this.negativeRows.size(); i++) {
        RowEntry entry = (RowEntry)this.negativeRows.peek(i);
        if (!getHandle().isDeleted(entry.data, 0, entry.data.length)) {
          loadRowInto(table, entry);
          if (SqlOps.asBoolean(condition, flags, charset)) {
            result.add(entry.recordId);
          }
        }
      }
    }
    return new ListRowSource(rows.name, result, rows.type);
  }

  /**
   * The first call returns -1, then -2, and so on.
   */
  public int nextTempIndex()
  {
    return this.nextTempId--;
  }

  @Override
  protected int getBlockIndex(ByteColumnBuffer buffer) throws SQLException {
    return ((IntArrayTable)buffer).recordNumbers[buffer.currentRow];
  }

  /**
   * Record number 0 marks the position before the first row; fetchRowAt(0) returns to this state.
   */
  @Override
  protected void resetCursor(ByteColumnBuffer buffer) {
    ((IntArrayTable)buffer).recordNumbers[0] = 0;
    buffer.currentRow = 0;
    buffer.rowCount = 0;
  }

  @Override
  protected void moveToEnd(ByteColumnBuffer buffer) throws SQLException {
    ((IntArrayTable)buffer).recordNumbers[0] = this.nextTempId;
    buffer.currentRow = 0;
    buffer.rowCount = 0;
  }

  @Override
  protected boolean advanceCursor(ByteColumnBuffer buffer, int step) throws SQLException {
    IntArrayTable table = (IntArrayTable)buffer;
    // When stepping forward by one and the current id plus one equals the stored count, the count
    // is refreshed before the step is taken.
    if ((step == 1) && (getBlockIndex(table) >= 0) && (getBlockIndex(table) + 1 == countRows(false)))
    {
      countRows(true);
    }
    // A target inside the rows already buffered only moves currentRow.
    int target = step + table.currentRow;
    if ((target >= 0) && (target < table.flags))
    {
      table.currentRow = target;
      int current = table.recordNumbers[table.currentRow];
      return true;
    }
    int recordId;
    if (target > 0)
    {
      // The step is rebased on the last buffered row: with 5 rows buffered, currentRow 3 and step
      // 4, target 7 becomes 3 steps past slot 4.
      if (table.flags > 0) {
        target -= table.flags - 1;
        recordId = table.recordNumbers[(table.flags - 1)];
      }
      else {
        recordId = table.recordNumbers[0];
      }
      if (recordId == this.nextTempId) {
        moveToEnd(table);
        return false;
      }
      // Ids past the stored count continue into the temporary rows: with a count of 10, id 9 plus
      // 3 gives 12, which reads temporary row index 1.
      if (recordId >= 0)
      {
        recordId += target;
        if (!isRowInRange(recordId)) {
          moveToEnd(table);
          return false;
        }
        if (recordId > countRows(false)) {
          RowEntry entry = (RowEntry)this.negativeRows.peek(recordId - countRows(false) - 1);
          recordId = entry.recordId;
        }
      }
      else {
        // A pending temporary id steps along the list, and stepping past its end moves the cursor
        // to the end.
        int index = this.negativeRows.findIndex(recordId);
        if (index >= 0) {
          int nextIndex = target + index;
          if (nextIndex >= this.negativeRows.size())
          {
            moveToEnd(table);
            return false;
          }

          RowEntry entry = (RowEntry)this.negativeRows.peek(nextIndex);
          recordId = entry.recordId;
        }
        else {
          // In mode 1 a hit in rowIndex becomes the record to fetch directly, without the step
          // being added to it; a miss moves the cursor to the end.
          int missing = 1;
          if (this.config.mode == 1) {
            recordId = this.rowIndex.get(recordId - target);
            if (recordId != Integer.MIN_VALUE)
              missing = 0;
          }
          if (missing != 0) {
            moveToEnd(table);
            return false;
          }
        }
      }
    }
    else {
      // A zero or backward step starts from slot 0's record.
      recordId = table.recordNumbers[0];
      if (recordId < 0) {
        int index = this.negativeRows.findIndex(recordId);
        if (index >= 0) {
          // Temporary index 0 stands at count+1, so with a count of 10, index 1 and a step of -3,
          // target becomes -2 and the id becomes 11 - 2 = 9.
          target += index;
          if (target >= 0) {
            RowEntry entry = (RowEntry)this.negativeRows.peek(target);
            recordId = entry.recordId;
          }
          else {
            recordId = countRows(false) + 1;
          }
        }
        else {
          int missing = 1;
          if (this.config.mode == 1) {
            // The stored id the temporary row was mapped to takes the step below.
            recordId = this.rowIndex.get(recordId);
            if (recordId != Integer.MIN_VALUE)
              missing = 0;
          }
          if (missing != 0) {
            // An unknown temporary id counts back from just past the last stored row.
            recordId = countRows(false) + 1;
          }
        }
      }
      if (recordId > 0) {
        recordId += target;
        // Stepping before the first row resets the cursor instead of fetching.
        if (recordId <= 0) {
          resetCursor(table);
          return false;
        }
      }
    }
    // The new position is fetched using the table's current row count as the batch size.
    return fetchRowAt(recordId, table, table.flags);
  }

  /**
   * Slot i holds id firstId+i, and a pending version of that id replaces the bytes just read from
   * storage.
   */
  protected void loadRange(int firstId, IntArrayTable table) throws SQLException {
    if (this.positiveRows.size() > 0) {
      for (int i = 0; i < table.flags; i++) {
        RowEntry entry = (RowEntry)this.positiveRows.getById(firstId + i);
        if (entry != null) {
          System.arraycopy(entry.data, 0, table.data, i * table.rowWidth, entry.data.length);
          table.lengths[i] = entry.data.length;
        }
      }
    }
  }

  @Override
  protected boolean fetchRowAt(int recordId, ByteColumnBuffer buffer, int count)
    throws SQLException
  {
    if (recordId == 0) {
      resetCursor(buffer);
      return false;
    }
    // Ids past the range, or at or below the next temporary id, mean the end.
    if ((!isRowInRange(recordId)) || (recordId <= this.nextTempId)) {
      moveToEnd(buffer);
      return false;
    }
    IntArrayTable table = (IntArrayTable)buffer;
    if (recordId > 0) {
      // The read is clamped to the stored rows: with a count of 10, id 8 and 5 requested, only 3
      // rows are read (8, 9, 10).
      super.fetchRowAt(recordId, table, recordId + count > countRows(false) + 1 ? countRows(false) + 1 - recordId : count);

      if (table.flags > 0) {
        loadRange(recordId, table);
      }
      // Fill the remaining slots with pending temporary rows.
      if (count > table.flags) {
        int extra = count - table.flags;
        // In that example the 2 remaining slots take the first 2 temporary rows, or fewer if fewer
        // are pending.
        if (extra > this.negativeRows.size()) {
          extra = this.negativeRows.size();
        }
        for (int j = 0; j < extra; j++) {
          RowEntry entry = (RowEntry)this.negativeRows.peek(j);
          table.recordNumbers[table.flags] = entry.recordId;
          table.setBytes(table.flags, entry.data);
          table.flags += 1;
        }
      }
    }
    else {
      // A temporary id that is not pending is followed through rowIndex in mode 1, and otherwise
      // ends the cursor.
      int index = this.negativeRows.findIndex(recordId);
      if (index < 0) {
        if (this.config.mode == 1) {
          int mappedId = this.rowIndex.get(recordId);
          if (mappedId != Integer.MIN_VALUE) {
            return fetchRowAt(mappedId, table, count);
          }
        }
        moveToEnd(table);
        return false;
      }
      // The table is cleared, then filled with up to count temporary rows starting at this id's
      // position.
      table.currentRow = 0;
      table.flags = 0;
      table.invalidateRows(0, count);
      if (count > this.negativeRows.size() - index) {
        count = this.negativeRows.size() - index;
      }
      for (int j = 0; j < count; j++) {
        RowEntry entry = (RowEntry)this.negativeRows.peek(index + j);
        table.recordNumbers[table.flags] = entry.recordId;
        table.setBytes(table.flags, entry.data);
        table.flags += 1;
      }
    }
    // The result is true when at least one row was filled.
    return table.flags > 0;
  }
}
