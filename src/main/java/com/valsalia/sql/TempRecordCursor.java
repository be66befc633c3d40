package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntMap;
import com.valsalia.msg.QualifiedName;

import java.sql.SQLException;

/**
 * Result set over a table that also keeps track of temporary and changed records.
 */
public class TempRecordCursor extends TableResultSet {
  /**
   * Records with negative (temporary) record numbers.
   */
  private EntryList negativeRows = new EntryList();
  /**
   * Records with positive record numbers.
   */
  private EntryList positiveRows = new EntryList();
  /**
   * Mapping from temporary record numbers to their resolved record numbers.
   */
  private IntMap rowIndex = new IntMap(16);
  /**
   * Next temporary record ID to allocate.
   */
  private int nextTempRowId = -1;

  /**
   * Instantiate a new <code>TempRecordCursor</code> object.
   *
   * @param conn      The connection to attach.
   * @param collation The collation order for this cursor.
   * @param tname     The name to set.
   * @param mode      The current scan mode.
   * @param cfg       The configuration to apply.
   */
  TempRecordCursor(Transaction conn, String collation, QualifiedName tname,
                   int mode, StorageConfig cfg) {
    super(conn, collation, tname, mode, cfg);
  }

  /**
   * Store a temporary record and pass it to the dispatcher.
   *
   * @param cmd  The command code of the change.
   * @param item The modified record.
   */
  public void updateRecord(int cmd, ColumnKey item) throws SQLException {
    // Temporary records get negative numbers from nextTempRowId, so the sign of the key picks the
    // list; zero and positive keys go to positiveRows.
    if (item.key < 0) {
      negativeRows.add(item, item.key);
    } else {
      positiveRows.add(item, item.key);
    }
    // The record is stored in a list first, so that it is kept even when there is no dispatcher.
    // Unknown command codes are stored but not dispatched.
    if (indexes != null) {
      switch (cmd) {
        // Codes -66 and 62 share one branch. Each command uses the dispatcher call that
        // removeRecord uses for a different code, so the two methods have to be changed together.
        case -66:
        case 62:
          indexes.dispatchValueCopy(item.key, item.extraValues,
              config.cachePages, charsetName);
          break;
        case 65:
          indexes.dispatchPair(item.key, item.keyValues, item.extraValues,
              config.cachePages, charsetName);
          break;
        case 66:
          indexes.dispatchValue(item.key, item.keyValues,
              config.cachePages, charsetName);
          break;
      }
    }
  }

  /**
   * Undo a temporary record at the dispatcher.
   *
   * @param info The affected record.
   */
  public void removeRecord(PooledRequest info) throws SQLException {
    ColumnKey item;
    // Lookup uses the same sign rule as updateRecord, so a record is always searched in the list
    // it was added to.
    if (info.index < 0) {
      item = (ColumnKey) negativeRows.getById(info.index);
    } else {
      item = (ColumnKey) positiveRows.getById(info.index);
    }
    if (item != null && indexes != null) {
      // The argument pairs are swapped compared with updateRecord (extraValues before keyValues
      // for code 65), which passes the old and new values in reverse to undo the change.
      switch (info.kind) {
        case -66:
        case 62:
          indexes.dispatchValue(item.key, item.extraValues,
              config.cachePages, charsetName);
          break;
        case 65:
          indexes.dispatchPair(item.key, item.extraValues, item.keyValues,
              config.cachePages, charsetName);
          break;
        case 66:
          indexes.dispatchValueCopy(item.key, item.keyValues,
              config.cachePages, charsetName);
          break;
      }
    }
  }

  /**
   * Get the record values with the given record number.
   *
   * @param i      The record number.
   * @param values Values to return if a positive record is not changed.
   */
  public Object[] getRecordValues(int i, Object[] values) throws SQLException {
    // A changed record replaces the stored values, and a copy is returned so that callers cannot
    // change the listed entry.
    ColumnKey items = (ColumnKey) (i < 0 ? negativeRows : positiveRows)
        .getById(i);
    if (items == null) {
      // An unchanged positive record is not an error; the caller's values are returned as they
      // are.
      if (i >= 0) { // Positive Record Number not found yet
        return values;
      }
      // Find positive record number in mapping table.
      if (config.mode == 1) {
        // In mode 1 an evicted temporary number may have been mapped to a resolved number by
        // evictRecord. Integer.MIN_VALUE means that no mapping exists.
        int pos = rowIndex.get(i);
        if (pos != Integer.MIN_VALUE) {
          // The lookup recurses with the mapped number. If that number is also negative and
          // mapped, the chain is followed again.
          return getRecordValues(pos, values);
        }
      }
      // At this point items is always null, so an unmapped temporary number always throws.
      if (items == null) {
        throw DriverRegistry.newSqlException("Failed to go Record " + i
            + " of table " + describe(), 393216);
      }
    }
    return ArrayUtil.copyOf(items.extraValues);
  }

  /**
   * Get the number of records including temporary records.
   *
   * @param recompute True, if number should be recomputed first.
   */
  @Override
  public int getSize(boolean recompute) throws SQLException {
    // Only temporary records add to the count; changed positive records are already counted in the
    // base table.
    return countBaseRows(recompute) + negativeRows.size();
  }

  /**
   * Remove a temporary record and remember its resolved record number.
   *
   * @param i    The temporary record number.
   * @param item Entry holding the resolved record number.
   */
  protected void evictRecord(int i, PooledRequest item) throws SQLException {
    // Only negativeRows is searched, so calling this with a positive number does nothing.
    ColumnKey data = (ColumnKey) negativeRows.removeById(i);

    if (data != null) {
      if (indexes != null) {
        indexes.dispatchValue(data.key, data.extraValues,
            config.cachePages, charsetName);
      }
      // The mapping is kept only in mode 1. In other modes, reading the evicted temporary number
      // later fails in getRecordValues.
      if (config.mode == 1) {
        // Store record number in mapping table.
        rowIndex.put(i, item.index);
      }
    }
  }

  /**
   * Closes the record source.
   */
  @Override
  public void onClose() {
    super.onClose();
    clearRecords();
  }

  /**
   * Resets the record source and discards the temporary records.
   */
  @Override
  public void onOpen() {
    // reset opens the base cursor again and discards the temporary records.
    super.onOpen();
    clearRecords();
  }

  /**
   * Delete all records from the record lists.
   */
  private void clearRecords() {
    // Each listed entry's count is passed to setRowPosition before the lists are cleared. It must
    // run before clear(), because peek(n) needs the entries.
    for (int n = 0; n < negativeRows.size(); n++) {
      setRowPosition(negativeRows.peek(n).count());
    }
    negativeRows.clear();
    for (int n = 0; n < positiveRows.size(); n++) {
      setRowPosition(positiveRows.peek(n).count());
    }
    positiveRows.clear();
    // The dispatcher is reset last, after both lists are emptied.
    if (indexes != null) {
      indexes.reset();
    }
  }

  /**
   * Pass all temporary records that are not marked to the dispatcher and the
   * listener.
   *
   * @param opt_channel The listener object.
   */
  protected void flushRecords(IndexListener opt_channel) throws SQLException {
    // This method uses dispatcher with no null check, so callers must only call it when a
    // dispatcher is set. The listener gets the index n within its own list, so numbers from the
    // two loops overlap.
    for (int n = 0; n < negativeRows.size(); n++) {
      ColumnKey data = (ColumnKey) negativeRows.peek(n);
      if (!getTableImpl().isNullArray(data.extraValues)) {
        indexes.writeValue(data.key, data.extraValues);
        opt_channel.accept(SqlOps.resolveValue(opt_channel.getSource(),
            config.cachePages, charsetName), n, config.cachePages,
            charsetName);
      }
    }
    for (int n = 0; n < positiveRows.size(); n++) {
      ColumnKey data = (ColumnKey) positiveRows.peek(n);
      if (!getTableImpl().isNullArray(data.extraValues)) {
        indexes.writeValue(data.key, data.extraValues);
        opt_channel.accept(SqlOps.resolveValue(opt_channel.getSource(),
            config.cachePages, charsetName), n, config.cachePages,
            charsetName);
      }
    }
  }

  /**
   * Check a record number against a search key, falling back to a lookup by
   * the dispatcher.
   *
   * @param i         The suggested record number.
   * @param search2   The search key bytes.
   * @param field_val The value to search.
   * @param rule2     Binding for the record values.
   * @param vi        The scan context.
   * @param ctype     The column type to check.
   * @param collation The collation order to apply.
   * @return The matching record number.
   */
  public int verifyRecord(int i, byte[] search2, Object field_val,
      TableBinding rule2, AbstractIndex vi, int ctype, String collation)
      throws SQLException {
    // Only positive numbers can be changed base records. For zero or negative input the record is
    // looked up by the dispatcher.
    if (i > 0) {
      // Look up a changed record.
      ColumnKey item = (ColumnKey) positiveRows.getById(i);
      if (item != null) {
        // A marked key counts as a deleted record and forces the dispatcher lookup.
        if (getTableImpl().isNullArray(item.extraValues)) {
          i = 0;
        } else {
          Object key_val;
          // rule2 is shared, so binding and evaluating run under its lock; otherwise another
          // thread could rebind the values between the two steps.
          synchronized (rule2) {
            rule2.bindParams(item.key, item.extraValues);
            if (vi.condition == null
                || SqlOps.asBoolean(vi.condition, ctype, collation)) {
              key_val = SqlOps.resolveValue(vi.expression, ctype, collation);
            } else {
              i = 0; // Skip the record.
              key_val = null;
            }
          }
          if (i > 0) { // Check the search key.
            if (!ArrayUtil.equalBytes(vi.computeKey(key_val, ctype, collation),
              search2)) {
              i = 0; // Skip the record.
            }
          }
        }
      }
    }
    // i is 0 when the record was not found, was rejected by the condition, or its key did not
    // match search2.
    if (i == 0) { // Ask the indexes for the matching record.
      IndexListener opt_search = findOrCreateIndex(vi);
      i = indexes.execute(opt_search, field_val, config, charsetName);
    }
    return i;
  }

  /**
   * Copy a given record to a buffer.
   *
   * @param buff     Row buffer to fill.
   * @param item The entry to copy.
   */
  protected static void copyRecordToBuffer(IntArrayStorage buff, ColumnKey item) {
    // Slot 0 of the row buffer is the single-row buffer that filterRecordSet sets up with size 1.
    buff.values[0] = item.key;
    buff.setRecord(0, item.extraValues);
  }

  /**
   * Get the number of record rows in the base table, excluding temporary records.
   *
   * @param recount True, if numbers should be recounted first.
   */
  protected int countBaseRows(boolean recount) throws SQLException {
    return super.getSize(recount);
  }

  /**
   * Check whether both temporary record lists are empty.
   *
   * @return True, if the lists are empty.
   */
  protected boolean isEmpty() {
    // Both lists are checked; empty lists mean the base table results can be used unchanged.
    return positiveRows.size() == 0 && negativeRows.size() == 0;
  }

  /**
   * Consider temporary records while matching record numbers.
   *
   * @param buff             The row buffer to fill.
   * @param criteria         The condition to match.
   * @param column_positions The column positions to check.
   * @param ctype            Expected column type.
   * @return The combined match result.
   */
  @Override
  protected KeyEntry resolveChain(AbstractRowBuffer buff,
      Object[] criteria, int[] column_positions, int ctype) throws SQLException {
    // With no changes, the base implementation is used directly and no set merging is done.
    if (isEmpty()) { // No changes done yet.
      return super.resolveChain(buff, criteria, column_positions, ctype);
    }
    FilterCondition item = (FilterCondition) criteria[column_positions[0]];
    // Retrieve all records matching the first condition.
    RowSource set = openCursor(buff, item, ctype);
    // All later conditions are merged with the operator of the first condition.
    int operation = item.prefixChar;
    // Merging stops once the set is empty; an empty set cannot grow through later merges with the
    // same operator.
    for (int i = 1; i < column_positions.length && set.size() != 0; i++) {
      set = mergeRecordSet(operation, buff, set,
          (FilterCondition) criteria[column_positions[i]], ctype);
    }
    return set.finish(item.separator);
  }

  /**
   * Combine a row set with the records matching another condition.
   *
   * @param operator  The operator to use in the combination.
   * @param buff      Row buffer containing a row set.
   * @param set       The current row set.
   * @param item      The condition to apply.
   * @param ctype     Expected column type to check.
   * @return The combined row set.
   */
  private final RowSource mergeRecordSet(int operator, AbstractRowBuffer buff,
      RowSource set, FilterCondition item, int ctype)
      throws SQLException {
    String label = null;
    // Small sets of 8 rows or fewer are checked row by row instead of running a full second
    // filter.
    if (set.size() <= 8) {
      // Filter existing set row by row.
      FlagSet array = collectMatches(buff, set, item, ctype);
      return new ListRowSource(label, array, set.type);
    }
    // Retrieve all records matching the actual sub-expression.
    RowSource with = openCursor(buff, item, ctype);
    // Combine the set of records using set operations.
    return CursorUtil.joinConditions(label, operator, set, with);
  }

  /**
   * Collects the rows of a set that match a given condition.
   *
   * @param buff     Row buffer to fill.
   * @param set      Initial row set.
   * @param item The binary expression to test.
   * @param ctype    Expected column type.
   * @return The matching row numbers.
   */
  private FlagSet collectMatches(AbstractRowBuffer buff, RowSource set,
      BinaryOperation item, int ctype) throws SQLException {
    FlagSet array = new FlagSet(set.size());
    set.reset();
    while (set.hasNext()) {
      // Rows that cannot be positioned, or whose key is marked as deleted, are dropped before the
      // condition is evaluated.
      if (positionCursor(set.currentInt(), buff, 1)
          && !getTableImpl().isNullArray(((IntArrayStorage) buff).values[0])
          && SqlOps.asBoolean(item, ctype, charsetName)) {
        array.add(set.currentInt());
      }
    }
    return array;
  }

  /**
   * Return the records matching a simple condition, corrected by the
   * temporary records.
   *
   * @param buff         Row buffer containing a row set.
   * @param condition    The filter expression to apply.
   * @param type         Expected column type to check.
   * @return The matching rows.
   */
  @Override
  protected RowSource openCursor(AbstractRowBuffer buff,
      FilterCondition condition, int type) throws SQLException {

    // Collect all records satisfying this sub-expression.
    RowSource source_index = super.openCursor(buff, condition, type);
    // The cast requires that callers pass a IntArrayStorage.
    return filterRecordSet(source_index, (IntArrayStorage) buff, condition, type, charsetName);
  }

  /**
   * Corrects a row set by the temporary records and the given condition.
   *
   * @param source_index Initial row set.
   * @param buff         Row buffer to fill.
   * @param condition    The filter expression to apply.
   * @param type         Expected column type.
   * @param collation    Collation to use in equality operations.
   * @return The given set, or a corrected copy.
   */
  protected RowSource filterRecordSet(RowSource source_index,
      IntArrayStorage buff, FilterCondition condition, int type, String collation)
      throws SQLException {

    // Are any changes made?
    if (positiveRows.size() == 0 && negativeRows.size() == 0) {
      // Return unfiltered result set.
      return source_index;
    }
    // Initialize singular buffer.
    buff.currentRow = 0;
    // size 1 makes copyRecordToBuffer's slot 0 the only current row while conditions are
    // evaluated.
    buff.flags = 1;

    FlagSet source_rows = new FlagSet();
    FlagSet del_rows = new FlagSet();
    FlagSet insert_rows = new FlagSet();
    IntMap row_index = null;
    ColumnKey item;

    if (positiveRows.size() > 0) {
      if (source_index instanceof ListRowSource) {
        // row_index maps a record number to its position in the set; a negative result from get
        // means the record is not in the set.
        row_index = ((ListRowSource) source_index).toIntMap();
      } else {
        // Make a copy of the row identifiers.
        source_index.copyTo(source_rows);
        row_index = source_rows.toIntMap();
      }
      for (int i = 0; i < positiveRows.size(); i++) {
        // Check if the condition is matched now.
        item = (ColumnKey) (positiveRows.peek(i));
        int pos = row_index.get(item.key);
        if (getTableImpl().isNullArray(item.extraValues)) {
          // A deleted record is removed only if it was in the base result set.
          if (pos >= 0) {
            // Add to the list of rows to be deleted.
            del_rows.add(pos);
          }
        } else {
          // Copy the record to the singular buffer.
          copyRecordToBuffer(buff, item);

          if (SqlOps.asBoolean(condition, type, collation)) {
            // A changed record that now matches is added only if it was missing, which avoids
            // duplicates.
            if (pos < 0) {
              // Add to the list of rows to be inserted.
              insert_rows.add(item.key);
            }
          } else if (pos >= 0) {
            // Add to the list of rows to be deleted.
            del_rows.add(pos);
          }
        }
      }
      // When no positive change affects the set and there are no temporary records, the original
      // source is returned without a copy.
      if (del_rows.size() == 0 && insert_rows.size() == 0
          && negativeRows.size() == 0) {
        // Return unfiltered result set.
        return source_index;
      }
      // source_rows is filled here only when toIntMap was taken from a ListRowSource earlier.
      if (source_rows.size() == 0) { // Set not copied before, yet.
        source_index.copyTo(source_rows);
      }
      // del_rows holds positions, so they are sorted and then removed from highest to lowest.
      if (del_rows.size() > 0) {
        // Sort existing row dispatcher in ascending order.
        del_rows.sort();
        // Apply the positions in descending order.
        for (int i = del_rows.size() - 1; i >= 0; i--) {
          source_rows.removeAt(del_rows.get(i));
        }
      }
      if (insert_rows.size() > 0) { // Add records to be inserted at end.
        source_rows.addAll(insert_rows);
      }
    } else { // Result set not copied before, yet.
      source_index.copyTo(source_rows);
    }
    // Temporary records matching the condition are always added after the base and inserted rows.
    if (negativeRows.size() > 0) {
      for (int i = 0; i < negativeRows.size(); i++) {
        item = (ColumnKey) negativeRows.peek(i);
        if (!getTableImpl().isNullArray(item.extraValues)) {
          // Copy the record to the singular buffer.
          copyRecordToBuffer(buff, item);

          if (SqlOps.asBoolean(condition, type, collation)) {
            // Add to the list of rows.
            source_rows.add(item.key);
          }
        }
      }
    }
    // Return the modified result set.
    return new ListRowSource(source_index.name, source_rows,
        source_index.type);
  }

  /**
   * Get the next available temporary row identifier.
   *
   * @return The new row identifier.
   */
  public int nextTempRowId() {
    // Returns the current value, then counts down: the first call returns -1, the next -2, and so
    // on. The field therefore always holds the next unused number.
    return nextTempRowId--;
  }

  /**
   * Return the row number of the actual row.
   *
   * @param result The actual result set.
   * @return The actual row number.
   */
  @Override
  protected int getRowIndex(AbstractRowBuffer result) throws SQLException {
    // The row number is stored in values at the current buffer position.
    return ((IntArrayStorage) result).values[result.currentRow];
  }

  /**
   * Reset the result set before the first row.
   *
   * @param result The actual result set.
   */
  @Override
  protected void resetCursor(AbstractRowBuffer result) throws SQLException {
    ((IntArrayStorage) result).values[0] = 0;
    result.currentRow = 0;
    // Clear the singular buffer.
    result.flags = 0;
  }

  /**
   * Set the cursor to the next temporary row identifier, leaving no current row.
   *
   * @param result The actual result set.
   */
  @Override
  protected void beforeFirst(AbstractRowBuffer result) throws SQLException {
    ((IntArrayStorage) result).values[0] = nextTempRowId;
    // values[0] holds nextTempRowId, an unused number that moveCursor treats as "no further row".
    result.currentRow = 0;
    // Clear the singular buffer.
    result.flags = 0;
  }

  /**
   * Move the cursor relative to the actual position.
   *
   * @param result The recordset to move.
   * @param rows   The number of rows to move.
   */
  @Override
  protected boolean moveCursor(AbstractRowBuffer result, int rows) throws SQLException {
    int ridx, size;
    IntArrayStorage buff = (IntArrayStorage) result;
    int rowid = rows;

    // Stepping forward from the last base row recounts the rows, so base rows added since the last
    // count become reachable.
    if (rowid == 1 && getRowIndex(buff) >= 0
        && (getRowIndex(buff) + 1) == countBaseRows(false)) {
      // Force the counting to recompute the row count.
      countBaseRows(true);
    }
    rowid += buff.currentRow; // Move within the singular buffer.
    // If the target stays inside the loaded buffer, only position changes and no reload is needed.
    if (rowid >= 0 && rowid < buff.flags) {
      buff.currentRow = rowid;
      rowid = buff.values[buff.currentRow];
      return true;
    } else { // Will be out of buffer now.
      if (rowid > 0) { // Positive shift.
        if (buff.flags > 0) {
          // ridx is the remaining step past the last buffered row. Example: size 4, position 3,
          // rows 2: rowid 5, ridx 2, counted from values[3].
          ridx = rowid - buff.flags + 1;
          rowid = buff.values[buff.flags - 1];
        } else { // Singular buffer is empty.
          // Get first row ID for shift.
          ridx = rowid;
          rowid = buff.values[0];
        }
        // This matches the end marker that beforeFirst set.
        if (rowid == nextTempRowId) {
          // No further row.
          beforeFirst(buff);
          return false;
        }
        if (rowid >= 0) { // Currently on positive main record.
          rowid += ridx;
          if (!isRowInRange(rowid)) {
            // No further row.
            beforeFirst(buff);
            return false;
          }
          // Base numbers after the last base row continue into the temporary records. Example: 10
          // base rows, rowid 11 gives negativeRows entry 0.
          if (rowid > countBaseRows(false)) {
            // Continue with the temporary records.
            rowid = ((ColumnKey) (negativeRows.peek(rowid
                - countBaseRows(false) - 1))).key;
          }
        } else { // Search actual position in list.
          // findIndex gives the list position of a temporary number, or a negative value if it is
          // not listed.
          size = negativeRows.findIndex(rowid);
          if (size >= 0) {
            if ((rowid = size + ridx) >= negativeRows.size()) {
              // No further row.
              beforeFirst(buff);
              return false;
            }
            // Return next temporary record number.
            rowid = ((ColumnKey) (negativeRows.peek(rowid))).key;
          } else {
            size = 1;
            // An evicted temporary number continues from its resolved number, and only in mode 1.
            if (config.mode == 1) {
              // Find positive row number in map.
              rowid = rowIndex.get(rowid - ridx);
              if (rowid != Integer.MIN_VALUE) {
                size = 0;
              }
            }
            if (size != 0) {
              // No further row.
              beforeFirst(buff);
              return false;
            }
          }
        }
      } else { // Negative shift.
        ridx = rowid;
        // Only a temporary start needs translating; a positive start is used with ridx directly
        // below.
        if ((rowid = buff.values[0]) < 0) { // Temporary record.
          if ((size = negativeRows.findIndex(rowid)) >= 0) {
            if ((ridx = size + ridx) >= 0) {
              rowid = ((ColumnKey) (negativeRows.peek(ridx))).key;
            } else {
              // Continue after the last main record number.
              rowid = countBaseRows(false) + 1;
            }
          } else {
            size = 1;
            if (config.mode == 1) {
              // Find positive row number in map.
              rowid = rowIndex.get(rowid);
              if (rowid != Integer.MIN_VALUE) {
                size = 0;
              }
            }
            if (size != 0) {
              // Continue after the last main record number.
              rowid = countBaseRows(false) + 1;
            }
          }
        }
        // The update of rowid happens inside the condition and only for positive rowid. A result
        // of 0 or less means the cursor moved before the first row.
        if (rowid > 0 && (rowid += ridx) <= 0) {
          // Move before the first row.
          resetCursor(buff);
          return false;
        }
      }
    }
    return positionCursor(rowid, buff, buff.rowCount);
  }

  /**
   * Replace buffered rows by their changed versions.
   *
   * @param result The actual result set.
   */
  protected void fillCursorRows(IntArrayStorage result) throws SQLException {
    if (positiveRows.size() > 0) {
      // Search for changed record numbers in singular buffer.
      ColumnKey rec;
      for (int i = 0; i < result.flags; i++) {
        // Each buffered base row is replaced by its changed version, if there is one.
        if ((rec = (ColumnKey) (positiveRows.getById(result.values[i]))) != null) {
          // Copy the change to the singular buffer.
          result.setRecord(i, rec.extraValues);
        }
      }
    }
  }

  /**
   * Move the cursor to a given absolute position.
   *
   * @param mode   The new cursor position.
   * @param result The actual result set.
   * @param limit  Maximum number of records to load.
   */
  @Override
  protected boolean positionCursor(int mode, AbstractRowBuffer result, int limit)
      throws SQLException {
    int key, i, j;

    if (mode == 0) {
      resetCursor(result);
      return false;
    }
    // Numbers at or below nextTempRowId have not been handed out yet, so there is no record to
    // position on.
    if (!isRowInRange(mode) || mode <= nextTempRowId) {
      // Record not in range of available records.
      beforeFirst(result);
      return false;
    }
    IntArrayStorage buff = (IntArrayStorage) result;

    if (mode > 0) { // Search in main record numbers.
      super.positionCursor(mode, buff, limit);
      if (buff.flags > 0) { // Refresh the singular buffer.
        fillCursorRows(buff);
      }
      // Temporary records fill the rest of the buffer after the base rows, up to limit. This is
      // the same order that moveCursor uses.
      if (limit > buff.flags) { // Append temporary records.
        int size = limit - buff.flags;
        // Appending always starts at the first temporary record, whatever base row was reached.
        if (size > negativeRows.size()) {
          size = negativeRows.size();
        }
        for (i = 0; i < size; i++) {
          ColumnKey set = (ColumnKey) (negativeRows.peek(i));
          // Copy the change to the singular buffer.
          buff.values[buff.flags] = set.key;
          buff.setRecord(buff.flags, set.extraValues);
          buff.flags++;
        }
      }
    } else { // Load all possible negative record numbers.
      if ((j = negativeRows.findIndex(mode)) >= 0) {
        // Clear the singular buffer.
        buff.currentRow = 0;
        buff.flags = 0;
        buff.invalidateRows(0, limit);
        // The load is clipped to the records from position j to the end of the list.
        if (limit > (i = negativeRows.size() - j)) {
          limit = i;
        }
        for (i = 0; i < limit; i++) {
          ColumnKey rec = (ColumnKey) (negativeRows.peek(j + i));
          buff.values[buff.flags] = rec.key;
          buff.setRecord(buff.flags, rec.extraValues);
          buff.flags++;
        }
      } else { // Record number not found, yet.
        key = 1;
        if (config.mode == 1) { // Try the mapped record number.
          // mode is replaced by its mapped number; the recursive call then positions on the
          // resolved record.
          if ((mode = rowIndex.get(mode)) != Integer.MIN_VALUE) {
            key = 0; // Locate matching positive record.
          }
        }
        if (key != 0) { // Not found.
          beforeFirst(buff);
          return false;
        }
        return positionCursor(mode, buff, limit);
      }
    }
    return buff.flags > 0;
  }

}
