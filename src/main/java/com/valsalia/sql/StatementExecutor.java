/*
 * Runs data-changing statements against tables: row updates found by a scan, a single LOB check,
 * INSERT from literal rows, a subquery plan or a ResultSet parameter, batched inserts, and CREATE
 * TABLE with a source. INSERT takes two steps: prepareInsert resolves target column positions and
 * packages the values, plan or value source into an ArrayRowBuffer, which executeInsert or
 * insertBatchRows later consumes through its columnIndexes, rows, plan and valueSource. Tables
 * opened with getUpdatableTable are released in finally blocks. joinExpressions and joinConditions
 * combine two row-set forms by dispatching on both runtime types, converting one side and
 * recursing when no direct pairing exists.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ColumnValue;
import com.valsalia.aggregate.RowBuffer;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.Constants;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ResultSetBase;
import com.valsalia.util.ParameterValue;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public final class StatementExecutor {
  private static final int BUFFER_SIZE = 32;

  /**
   * Updates the single table in node.state.tables[0] by scanning it and returns how many rows were
   * counted as changed. Expressions listed in computedIndexes are evaluated once before the scan,
   * so every row gets the same value for those slots; the other slots of values stay null and are
   * passed alongside node.expressions to updateRow.
   */
  protected static int executeRows(boolean b, UpdateNode node, InterruptState lock, QueryStatement statement, StorageConfig config) throws SQLException {
    AbstractRecordSet record = (AbstractRecordSet) node.state.tables[0];
    int count = 0;
    applyEachColumn(b, node.state, lock, statement, statement.getMaxRows(), statement.getFetchSize(), config);
    // When prepare returns false, no row is scanned and zero is returned.
    if (node.where.prepare(node.state, config)) {
      Object[] values = new Object[node.expressions.length];
      if (node.computedIndexes != null) {
        for (int i = 0; i < node.computedIndexes.length; i++) {
          values[node.computedIndexes[i]] = SqlOps.resolveValue(node.expressions[node.computedIndexes[i]], config.params, config.evaluator);
        }
      }
      // The scan parameter is derived from the where condition, but matches is still checked for
      // every row the scan returns.
      ParameterValue param = prepareScan(record, node.where, config.params);
      beginScan(record, param);
      while (scanNext(record, param, 1)) {
        // skip deleted rows unless forced, and rows that fail the condition
        if (!node.forceUpdate && !config.showDeleted && record.isDeleted() || !node.where.matches(0, 0, config.params, config.evaluator)) {
          // Because && binds tighter than ||, a deleted row is skipped only when neither
          // forceUpdate nor showDeleted is set; a row failing matches is skipped in every case.
          continue;
        }
        // Column updates run only when specific columns were named or forceUpdate is set; with
        // ALL_COLUMNS and no force, only the LOB branch below can add to count. The row counts
        // here only when updateRow returns true.
        if ((node.columnIndexes != Constants.ALL_COLUMNS || node.forceUpdate) && record.updateRow(node.columnIndexes, values, node.expressions, node.updateOptions, node.forceUpdate)) {
          ++count;
        }
        // A true lobExpression only tests whether a LOB stream exists at the current position;
        // otherwise updateLob is called there. Either result adds to count only when columnIndexes
        // is ALL_COLUMNS.
        if (node.lobExpression != null) {
          boolean hasLob;
          if (SqlOps.asBoolean(node.lobExpression, config.params, config.evaluator)) {
            hasLob = record.getLobStream(statement.connection.transactionState, record.currentPosition()) != null;
          } else {
            hasLob = record.updateLob(statement.connection.transactionState, record.currentPosition());
          }
          if (hasLob && node.columnIndexes == Constants.ALL_COLUMNS) {
            ++count;
          }
        }
      }
    }
    return count;
  }

  /**
   * Opens the named table for update and, at the default position, either tests for a LOB stream
   * (streamMode) or calls updateLob, returning 1 on success and 0 otherwise. The table is released
   * with delayedCloseMillis even when the LOB call throws.
   */
  protected static int checkRowExists(QualifiedName tableName, boolean streamMode, BaseConnection connection) throws SQLException {
    AbstractRecordSet record = connection.getUpdatableTable(65, tableName, 3, 0, true);
    boolean isLob;
    try {
      if (streamMode) {
        isLob = record.getLobStream(connection.transactionState, Constants.DEFAULT_POSITION) != null;
      } else {
        isLob = record.updateLob(connection.transactionState, Constants.DEFAULT_POSITION);
      }
    } finally {
      releaseTable(record, connection.getConfig().delayedCloseMillis);
    }
    return isLob ? 1 : 0;
  }

  /**
   * Opens the target table, installs it as the only table of state, resolves target column
   * positions, normalizes node.source into rows, a plan or a ColumnValue, and checks that column
   * and value counts agree. Without a column list, every table column is targeted in table order.
   */
  protected static ArrayRowBuffer prepareInsert(boolean b, InsertNode node, QueryState state, int fetchSize, StorageConfig config) throws SQLException {
    AbstractKeyIndex table = state.owner.connection.getUpdatableTable(node.openMode, node.tableName, 3, 1, true);
    state.tables = new AbstractKeyIndex[] { table };
    registerTable(state.cache, table, 0);
    bindStatement(null, node, state, fetchSize, config);
    ColumnNameList columnNames = node.columnNames;
    int[] indices;
    if (columnNames == null) {
      indices = new int[table.columnCount()];
      for (int i2 = 0; i2 < indices.length; i2++) {
        indices[i2] = table.columnAt(i2).position();
      }
    } else {
      indices = new int[columnNames.size()];
      int missCount = 0;
      for (int i2 = 0; i2 < indices.length; i2++) {
        try {
          // A name findColumn cannot resolve surfaces as NullPointerException and becomes a driver
          // error; a negative position is counted as a miss instead.
          indices[i2] = table.findColumn((String) columnNames.get(i2)).position();
          if (indices[i2] < 0) {
            ++missCount;
          }
        } catch (NullPointerException ne) {
          throw DriverRegistry.createException("Can't find column: " + columnNames.get(i2) + " in table " + table.getTableName(), 213249);
        }
      }
      if (missCount > 0) {
        // drop the columns that could not be resolved together with their values
        for (int i2 = 0; i2 < indices.length; i2++) {
          if (indices[i2] < 0 && node.source instanceof ObjectList) {
            ObjectList objList = (ObjectList) node.source;
            if (objList.size() == 1 && objList.get(0) instanceof Object[] && ((Object[])(Object[]) objList.get(0)).length == indices.length) {
              objList.set(0, ArrayUtil.removeAt((Object[]) (Object[]) objList.get(0), i2));
            } else if (objList.size() > i2) {
              objList.remove(i2);
            }
            indices = ArrayUtil.removeIntAt(indices, i2);
            if (--missCount <= 0) {
              break;
            }
            i2--;
          }
        }
      }
    }
    Object[][] values = (Object[][])null;
    QueryNode plan = null;
    ColumnValue result = null;
    int valueCount;
    if (node.source instanceof ObjectList) {
      ObjectList objList = (ObjectList) node.source;
      // One target column with several plain values wraps each value as its own row, so a list
      // {1,2,3} becomes three rows {1}, {2}, {3}.
      if (indices.length == 1 && objList.size() > 1 && !(objList.get(0) instanceof Object[])) {
        ObjectList temp = new ObjectList(objList.size());
        for (int i2 = 0; i2 < objList.size(); i2++) {
          temp.add(new Object[] { objList.get(i2) });
        }
        objList = temp;
      }
      // A list of arrays is a multi-row insert whose width comes from the first row; a later row
      // of another length sets valueCount to its length and stops, so the check below reports the
      // mismatch.
      if (objList.size() > 0 && objList.get(0) instanceof Object[]) {
        valueCount = ((Object[])(Object[]) objList.get(0)).length;
        if (valueCount == indices.length) {
          values = new Object[objList.size()][];
          for (int i2 = 0; i2 < objList.size(); i2++) {
            if (!(objList.get(i2) instanceof Object[])) {
              throw DriverRegistry.createException("Insert Grammar Error: column-identifier list must correspond to insert-value list, " + "but you had missed " + (1 - indices.length) + " column-identifier.", 135169);
            }
            Object[] vals = (Object[])(Object[]) objList.get(i2);
            if (vals.length != valueCount) {
              valueCount = vals.length;
              break;
            }
            values[i2] = vals;
          }
        }
      } else {
        // A flat list is a single row made of the list elements.
        valueCount = objList.size();
        if (valueCount == indices.length) {
          values = new Object[1][valueCount];
          objList.copyInto(values[0]);
        }
      }
      // Expression references are resolved against state only after the counts are known to agree,
      // so values is non-null here.
      if (valueCount == indices.length) {
        for (int i2 = 0; i2 < values.length; i2++) {
          for (int i3 = 0; i3 < valueCount; i3++) {
            resolveExpressionRefs(values[i2][i3], state);
          }
        }
      }
    } else if (node.source instanceof SelectQuery) {
      // A subquery is planned with the target table passed in, and its select-column count is the
      // value count.
      StatementData stmtDat = new StatementData(state);
      plan = buildPlan(0, table, (SelectQuery) node.source, stmtDat, fetchSize, true, config);
      valueCount = stmtDat.columns.length;
    } else {
      // A single ColumnValue produces its rows only at execution, so its width is assumed to match
      // here and checked in executeInsert.
      result = (ColumnValue) node.source;
      result.setResultSet(state.owner.cursorBuffer);
      valueCount = indices.length;
    }
    // Example: three columns with two values reports one missing insert-value; two columns with
    // three values reports one missing column-identifier.
    if (indices.length != valueCount) {
      if (indices.length > valueCount) {
        throw DriverRegistry.createException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (indices.length - valueCount) + " insert-value.", 135169);
      } else {
        throw DriverRegistry.createException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (valueCount - indices.length) + " column-identifier.", 135169);
      }
    }
    // executeInsert picks its branch by testing rows first, then plan, falling back to the value
    // source.
    return new ArrayRowBuffer(state, indices, values, plan, result);
  }

  /**
   * Binds table to a ColumnValueSource, recursing into both sides of a CompositeResultSet; other
   * result set types are left untouched.
   */
  private static void attachTable(ResultSet resultSet, AbstractKeyIndex table) throws SQLException {
    if (resultSet instanceof ColumnValueSource) {
      ((ColumnValueSource) resultSet).bindTable(table);
    } else if (resultSet instanceof CompositeResultSet) {
      attachTable(((CompositeResultSet) resultSet).primary, table);
      attachTable(((CompositeResultSet) resultSet).secondary, table);
    }
  }

  /**
   * Executes an insert prepared by prepareInsert and returns the number of rows inserted.
   */
  protected static int executeInsert(boolean b, ArrayRowBuffer buffer, InterruptState lock, QueryStatement statement, QueryResult vt, StorageConfig config) throws SQLException {
    AbstractKeyIndex table = (AbstractKeyIndex) buffer.state.tables[0];
    applyEachColumn(b, buffer.state, lock, statement, statement.getMaxRows(), statement.getFetchSize(), config);
    if (buffer.rows != null) {
      // A generated-key request is normalized into table column positions: TRUE means all columns,
      // names go through findColumn, and 1-based indexes map through buffer.columnIndexes.
      // Example: columnIndexes {4,0,7} and request {2} give {0}, while 0 or 4 is rejected.
      if (QueryResult.hasValue(vt)) {
        int[] gkColIndices = null;
        if (vt.value == Boolean.TRUE) {
          gkColIndices = Constants.ALL_COLUMNS;
        } else if (vt.value instanceof String[]) {
          String[] keyColLabels = (String[])(String[]) vt.value;
          gkColIndices = new int[keyColLabels.length];
          for (int i1 = 0; i1 < gkColIndices.length; i1++) {
            gkColIndices[i1] = table.findColumn(keyColLabels[i1]).position();
          }
        } else if (vt.value instanceof int[]) {
          int[] pos = (int[])(int[]) vt.value;
          gkColIndices = new int[pos.length];
          for (int i1 = 0; i1 < gkColIndices.length; i1++) {
            if (pos[i1] < 1 || pos[i1] > buffer.columnIndexes.length) {
              throw DriverRegistry.createException("Invalid column index: " + pos[i1], 217346);
            }
            gkColIndices[i1] = buffer.columnIndexes[pos[i1] - 1];
          }
        }
        // Any other request type leaves gkColIndices null.
        vt.value = gkColIndices;
      }
      int row = 0;
      // One valueRow is reused and overwritten by mapArrayInto for each row; its width comes from
      // the first row, since prepareInsert gave all rows the same width.
      Object[] valueRow = new Object[buffer.rows[row].length];
      if (buffer.rows.length > 1) {
        for (; row < buffer.rows.length - 1;row++) {
          SqlOps.mapArrayInto(buffer.rows[row], valueRow, config.params, config.evaluator);
          table.insertRow(buffer.columnIndexes, valueRow, null);
        }
      }
      // only the last row reports generated keys
      SqlOps.mapArrayInto(buffer.rows[row], valueRow, config.params, config.evaluator);
      table.insertRow(buffer.columnIndexes, valueRow, vt);
      // row stops at the last index, so three rows return 3.
      return row+1;
    } else if (buffer.plan != null) {
      ResultSetBase source = null;
      try {
        // The subquery plan is run into a result set and streamed into insertRows; close errors
        // are ignored so they never replace the insert's own result or exception.
        source = buildResultSet(b, buffer.plan, lock, statement, statement.getMaxRows(), statement.getFetchSize(), false, false, config);
        return table.insertRows(buffer.columnIndexes, source);
      } finally {
        if (source != null) {
          try {
            source.close();
          } catch (SQLException ignored) {}
          source = null;
        }
      }
    } else {
      // The value source is evaluated at execution and must yield a ResultSet with as many columns
      // as there are target columns.
      Object param = buffer.valueSource.evaluate(config.params, config.evaluator);
      if (param instanceof ResultSet) {
        ResultSet paramRS = (ResultSet) param;
        int colCount = paramRS.getMetaData().getColumnCount();
        if (buffer.columnIndexes.length != colCount) {
          if (buffer.columnIndexes.length > colCount) {
            throw DriverRegistry.createException("Insert Grammar Error: column-identifier list must correspond to insert-value list, " + "but you had missed " + (buffer.columnIndexes.length - colCount) + " insert-value.", 135169);
          } else {
            throw DriverRegistry.createException("Insert Grammar Error: column-identifier list must correspond to insert-value list, " + "but you had missed " + (colCount - buffer.columnIndexes.length) + " column-identifier.", 135169);
          }
        }
        attachTable(paramRS, table);
        // 1003 is ResultSet.TYPE_FORWARD_ONLY; a scrollable set is rewound so rows already read
        // are inserted too, while a forward-only set cannot be rewound.
        if (paramRS.getType() != 1003) {
          paramRS.beforeFirst();
        }
        return table.insertRows(buffer.columnIndexes, paramRS);
      } else {
        throw DriverRegistry.createException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
      }
    }
  }

  /**
   * Inserts count rows and returns how many succeeded. With batchCols, rows come from
   * state.cursorBuffer starting at its current index, which is advanced; without them, the same
   * batchRow is inserted count times. The finally block records one entry of 1 per inserted row in
   * vt.positions, even when an insert throws part way.
   */
  protected static int insertBatchRows(ArrayRowBuffer buffer, StatementState state, QueryResult vt, int count, Object[] batchRow, int[] batchCols, int[] srcCols, StorageConfig config) throws SQLException {
    AbstractKeyIndex table = (AbstractKeyIndex) buffer.state.tables[0];
    int idx = 0;
    try {
      int[] allCols = buffer.columnIndexes;
      if (batchCols != null) {
        RowBuffer rb = state.cursorBuffer;
        // buffered rows can be inserted directly when the source columns are already in order
        boolean sequential = (allCols.length == batchCols.length);
        if (sequential) for (int j = 0; j < srcCols.length; j++) if (j != srcCols[j]) {
          sequential = false;
          break;
        }
        if (sequential) {
          while (idx < count) {
            table.insertRow(allCols, rb.objectRows[rb.index], null);
            ++rb.index;
            ++idx;
          }
        } else {
          while (idx < count) {
            // Otherwise buffered value srcCols[j] goes into batchRow slot batchCols[j]; slots
            // outside batchCols keep whatever batchRow held. Example: batchCols {2} and srcCols
            // {0} copy the buffered row's first value into batchRow[2].
            for (int j = 0; j < batchCols.length; j++) {
              batchRow[batchCols[j]] = rb.objectRows[rb.index][srcCols[j]];
            }
            table.insertRow(allCols, batchRow, null);
            ++rb.index;
            ++idx;
          }
        }
      } else {
        while (idx < count) {
          table.insertRow(allCols, batchRow, null);
          ++idx;
        }
      }
    } finally {
      int[] ok = new int[idx];
      for (int k = 0; k < ok.length; k++) {
        ok[k] = 1;
      }
      vt.positions = ok;
    }
    return idx;
  }

  /**
   * Creates a table and, when info.extra is set, fills it from a SELECT plan or a ResultSet
   * parameter; column definitions default to those derived from the source. An InputStream
   * parameter is passed to connection.updateLob and its result returned without creating a table
   * here. Returns the insertRows count when filling, otherwise createTable's result.
   */
  protected static int executeCreateTableAs(CreateTableInfo info, StatementState state, InterruptState lock, QueryStatement statement, StorageConfig config) throws SQLException {
    boolean isTemporary = info.temporary != null;
    QualifiedName qualified = info.definition;
    ObjectList columns = info.columns;
    QueryNode plan = null;
    ResultSet resultSet = null;
    int result = 0;
    try {
      if (info.extra != null) {
        Object obj = null;
        int colCount;
        if (info.extra instanceof SelectQuery) {
          StatementData stmtDat = new StatementData(state);
          SelectQuery query = (SelectQuery) info.extra;
          try {
            plan = buildPlan(0, null, query, stmtDat, statement.getFetchSize(), true, config);
          } catch (SQLException ex) {
            // plan is still null on failure, so the outer finally would not release anything;
            // stmtDat is released here before rethrowing.
            stmtDat.release(-1);
            throw ex;
          }
          colCount = stmtDat.columns.length;
          if (columns == null) {
            ColumnInfo[] ci = Column.fromObjects(stmtDat.columns, config.evaluator);
            columns = new ObjectList(ci.length);
            for (int counter = 0; counter < ci.length; counter++) {
              columns.add(SqlDataType.fromBase(ci[counter]));
            }
          }
        } else {
          ColumnValue value = (ColumnValue) info.extra;
          value.setResultSet(state.cursorBuffer);
          Object param = value.evaluate(config.params, config.evaluator);
          if (!(param instanceof ResultSet)) {
            if (param instanceof InputStream) {
              return statement.connection.updateLob(isTemporary, qualified, (InputStream)param);
            }
            throw DriverRegistry.createException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
          }
          resultSet = (ResultSet) param;
          ResultSetMetaData metaData = resultSet.getMetaData();
          colCount = metaData.getColumnCount();
          if (columns == null) {
            ColumnInfo[] ci = Column.fromMetaData(qualified, metaData, config.evaluator);
            columns = new ObjectList(ci.length);
            boolean adjustTypes = false;
            // Types are adjusted only when the source result set comes from a QueryStatement whose
            // connection config has driverType 6, or driverType 0 with a subprotocol index of 5.
            if (resultSet instanceof ResultSetBase && ((ResultSetBase)resultSet).getStatement() instanceof QueryStatement) {
              StorageConfig cfg = ((QueryStatement)((ResultSetBase)resultSet).getStatement()).connection.getConfig();
              if (cfg.driverType == 6 || cfg.driverType == 0 && DriverRegistry.findDriverIndex(cfg.properties.getProperty("hxtt.jdbc.subprotocol")) == 5) {
                adjustTypes = true;
              }
            }
            for (int counter = 0; counter < ci.length; counter++) {
              SqlDataType dt = SqlDataType.fromBase(ci[counter]);
              if (adjustTypes) {
                // short long-character columns become VARCHAR, oversized VARCHAR becomes long-character
                if (dt.sqlType() == -1) {
                  int len = dt.precision();
                  // When precision is unknown, the length is asked from the DeferredValue; a
                  // failure leaves len unchanged, so the column stays LONGVARCHAR. Example: length
                  // 50 becomes VARCHAR, 200 stays LONGVARCHAR.
                  if (len <= 0 && ci[counter] instanceof DeferredValue) {
                    try {
                      len = ((DeferredValue) ci[counter]).getLength(96);
                    } catch (SQLException ignore) {}
                  }
                  if (len > 0 && len < 128) {
                    dt.setSqlType(12);
                  }
                } else if (dt.sqlType() == 12 && (dt.precision() <= 0 || dt.precision() > 255)) {
                  dt.setSqlType(-1);
                }
              }
              columns.add(dt);
            }
          }
        }
        // Example: three SELECT columns against two definitions reports one missing
        // column-definition.
        if (colCount != columns.size()) {
          if (colCount < columns.size()) {
            throw DriverRegistry.createException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (columns.size() - colCount) + " SELECT column.", 135169);
          } else {
            throw DriverRegistry.createException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (colCount - columns.size()) + " column-definition.", 135169);
          }
        }
      }
      // The table is created before any data is copied; nothing in this method removes it if
      // copying fails.
      result = statement.connection.createTable(isTemporary, qualified, columns, IndexDefinition.build(columns, info.indexes));
      if (info.extra != null) {
        AbstractKeyIndex table = null;
        try {
          table = statement.connection.getUpdatableTable(62, qualified, 3, 1, true);
          if (plan != null) {
            // The plan is executed only after the table exists, so its rows can be bound to the
            // new table.
            resultSet = buildResultSet(false, plan, lock, statement, statement.getMaxRows(), statement.getFetchSize(), false, false, config);
          }
          attachTable(resultSet, table);
          int[] pos;
          if (columns != null) {
            // Each definition name maps to the new table's position, so source column i is written
            // to pos[i].
            pos = new int[columns.size()];
            for (int counter = 0; counter < columns.size(); counter++) {
              Column col = table.findColumn(((SqlDataType)columns.get(counter)).getName());
              if (col == null) {
                throw DriverRegistry.createException("Invalid column: " + ((SqlDataType)columns.get(counter)).getName(), 213249);
              }
              pos[counter] = col.position();
            }
          } else {
            ResultSetMetaData metaData = resultSet.getMetaData();
            pos = new int[metaData.getColumnCount()];
            for (int counter = 0; counter < pos.length; counter++) {
              Column col = table.findColumn(metaData.getColumnLabel(counter + 1));
              if (col == null) {
                throw DriverRegistry.createException("Invalid column: " + metaData.getColumnLabel(counter + 1), 213249);
              }
              pos[counter] = col.position();
            }
          }
          if (resultSet.getType() != 1003) {
            resultSet.beforeFirst();
          }
          return table.insertRows(pos, resultSet);
        } finally {
          // The result set is closed only when built here from the plan; a ResultSet passed as a
          // parameter is left open.
          releaseTable(table, -1);
          if (plan != null && resultSet != null) {
            try {
              resultSet.close();
            } catch (SQLException ignore) {}
          }
        }
      }
    } finally {
      if (plan != null) {
        // The plan is released last, after its result set has been closed.
        plan.release(-1);
      }
    }
    return result;
  }

  /**
   * Combines two KeyEntry row sets by choosing a routine for the pair of runtime types; a null or
   * empty side makes the result empty. A JoinResult paired with another type is converted to
   * IntListValue and the call recurses, and unsupported pairs raise an inner error.
   */
  protected static final KeyEntry joinExpressions(KeyEntry v1, KeyEntry v2) throws SQLException {
    if (v1 == null || v2 == null || v1.size() == 0 || v2.size() == 0) {
      return new IntListValue(new FlagSet(0), false, 0);
    } else if (v1 instanceof IntListValue) {
      if (v2 instanceof IntListValue) {
        return IntListValue.combine((IntListValue) v1, (IntListValue) v2);
      } else if (v2 instanceof BitmapCursor) {
        return IntListValue.combineWithBitmap((IntListValue) v1, (BitmapCursor) v2);
      } else if (v2 instanceof LongListWrapper) {
        return IntListValue.combineWithLongList((IntListValue) v1, (LongListWrapper) v2);
      }
    } else if (v1 instanceof JoinResult) {
      if (v2 instanceof JoinResult) {
        return JoinResult.intersect((JoinResult) v1, (JoinResult) v2);
      } else {
        return joinExpressions(new IntListValue((JoinResult) v1), v2);
      }
    } else if (v1 instanceof BitmapCursor) {
      if (v2 instanceof BitmapCursor) {
        return BitmapCursor.intersect((BitmapCursor) v1, (BitmapCursor) v2);
      } else if (v2 instanceof IntListValue) {
        // An IntListValue paired with a bitmap cursor contributes its list field.
        return BitmapCursor.intersect((BitmapCursor) v1, ((IntListValue) v2).list);
      } else if (v2 instanceof LongListWrapper) {
        return BitmapCursor.intersect((BitmapCursor) v1, ((LongListWrapper) v2).list);
      }
    } else if (v1 instanceof LongListWrapper) {
      if (v2 instanceof LongListWrapper) {
        return LongListWrapper.intersect((LongListWrapper) v1, (LongListWrapper) v2);
      } else if (v2 instanceof BitmapCursor) {
        return LongListWrapper.intersectWithBitmap((LongListWrapper) v1, (BitmapCursor) v2);
      } else if (v2 instanceof IntListValue) {
        return IntListValue.combineLongListWith((LongListWrapper) v1, (IntListValue) v2);
      }
    }
    // Reached for pairs not handled above, such as IntListValue with JoinResult, which is
    // converted before recursing.
    if (v2 instanceof JoinResult) {
      return joinExpressions(v1, new IntListValue((JoinResult) v2));
    } else {
      throw DriverRegistry.createException("Inner Error: failed to join " + v1 + " and " + v2 + ".", 139264);
    }
  }

  /**
   * Combines two RowSource objects for indexCol by dispatching on both runtime types; an empty
   * side gives an empty ListRowSource. Two FilteredRowSource objects are concatenated, while one
   * paired with another type is converted to ListRowSource first. mode matters only for RowidScope
   * with ListRowSource.
   */
  protected static final RowSource joinConditions(String indexCol, int mode, RowSource rr1, RowSource rr2) throws SQLException {
    if (rr1.total() == 0 || rr2.total() == 0) {
      return ListRowSource.empty(indexCol);
    } else if (rr1 instanceof ListRowSource) {
      if (rr2 instanceof ListRowSource) {
        return ListRowSource.intersect(indexCol, (ListRowSource) rr1, (ListRowSource) rr2);
      } else if (rr2 instanceof BitmapRowSource) {
        return ListRowSource.intersectWithBitmap(indexCol, (ListRowSource) rr1, (BitmapRowSource) rr2);
      } else if (rr2 instanceof RowidScope) {
        return ListRowSource.intersectWithRowids(indexCol, (ListRowSource) rr1, (RowidScope) rr2);
      }
    } else if (rr1 instanceof FilteredRowSource) {
      if (rr2 instanceof FilteredRowSource) {
        return FilteredRowSource.concat(indexCol, (FilteredRowSource) rr1, (FilteredRowSource) rr2);
      } else {
        return joinConditions(indexCol, mode, new ListRowSource((FilteredRowSource) rr1), rr2);
      }
    } else if (rr1 instanceof BitmapRowSource) {
      if (rr2 instanceof BitmapRowSource) {
        return BitmapRowSource.intersect(indexCol, (BitmapRowSource) rr1, (BitmapRowSource) rr2);
      } else if (rr2 instanceof ListRowSource) {
        // Operands are swapped so the list-with-bitmap routine serves both orders.
        return ListRowSource.intersectWithBitmap(indexCol, (ListRowSource) rr2, (BitmapRowSource) rr1);
      } else if (rr2 instanceof RowidScope) {
        return RowidScope.intersectWith(indexCol, (RowidScope) rr2, (BitmapRowSource) rr1);
      }
    } else if (rr1 instanceof RowidScope) {
      if (rr2 instanceof RowidScope) {
        return RowidScope.intersect(indexCol, (RowidScope) rr1, (RowidScope) rr2);
      } else if (rr2 instanceof BitmapRowSource) {
        return RowidScope.intersectWith(indexCol, (RowidScope) rr1, (BitmapRowSource) rr2);
      } else if (rr2 instanceof ListRowSource) {
        if (mode == 0) {
          // With mode 0 the operands are swapped so recursion reaches the ListRowSource and
          // RowidScope branch and ends there.
          return joinConditions(indexCol, mode, rr2, rr1);
        } else {
          return ListRowSource.intersectRowidsWith(indexCol, (RowidScope) rr1, (ListRowSource) rr2);
        }
      }
    }
    if (rr2 instanceof FilteredRowSource) {
      // A FilteredRowSource on the right is converted to ListRowSource and the call recurses; any
      // other unhandled pair raises an inner error.
      return joinConditions(indexCol, mode, rr1, new ListRowSource((FilteredRowSource) rr2));
    } else {
      throw DriverRegistry.createException("Inner Error: failed to join " + rr1 + " and " + rr2 + ".", 139264);
    }
  }

}
