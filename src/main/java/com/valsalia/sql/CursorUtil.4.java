/*
 * Turns a query's filter list into a per-table plan (RowCursor2), uses that plan to fill row-key
 * results table by table, and resolves SELECT, GROUP BY and ORDER BY items to the tables they
 * touch. buildPlan calls resolveBranches, which sorts each filter into one of several places:
 * constant selections, direct lookups (joinsMap0) or row checks (joinsMap). These are keyed by a
 * [start table][end table] pair and flattened into cacheLevel0 and cacheLevel1. The fill methods
 * read those arrays: lookups go through getCellValue or fetchBinding, and row checks drive a scan
 * filtered by matchesAt. A plan must be built before filling, and cells are filled in ascending
 * order because each slot starts from the one before it. The binding helpers record touched tables
 * as FlagSets in a ColumnNameList, and mergeSets folds overlapping sets together.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntMap;
import com.valsalia.global.ObjectList;
import com.valsalia.util.ByteArrayList;
import com.valsalia.util.Cursor;
import com.valsalia.util.ParameterValue;
import com.valsalia.util.PathSet;
import java.sql.SQLException;

/**
 * All members are static, so every piece of shared data travels in the QueryState, StatementData,
 * RowCursor2 and arrays passed in.
 */
public final class CursorUtil {

  private static final int NIBBLE_BITS = 4;
  private static final int INT_BITS = 32;

  // ── Plan analysis ──────────────────────────────────────────────────

  private static boolean resolveBranches(QueryState state, ObjectList filters,
                                    FlagSet selections, PathSet fieldCache,
                                    FlagSet[][] joinsMap, FlagSet[][] joinsMap0,
                                    boolean optimize, int hint) throws SQLException {
    // With more than one table, the lowest bit of hint is set before it reaches plan-entry
    // creation and table notification.
    if (state.tables.length > 1) {
      hint |= 1;
    }
    // calculate the relationships
    ObjectList cons2 = new ObjectList(filters.size());
    // One Branch is built per filter in the same order, so cons2 index i always matches filters
    // index i; filters are later replaced in place at that index.
    for (int i = 0; i < filters.size(); i++) {
      cons2.add(createPlanEntry(state, filters.get(i), collectFlags(filters, i, state, 16), hint));
    }

    int length = state.tables.length;
    for (int i = 0; i < length; i++) {
      // Every table is notified with its own position and the full filter and branch lists before
      // optimisation and before any path is read below.
      state.tables[i].notifyChange(i, filters, cons2, hint, state.owner.context.cacheHint, optimize);
    }
    if (optimize) {
      optimizeJoinOrder(state, filters, cons2, hint);
    }

    // Each table row gets fresh length-wide maps sized for all branches: joinsMap holds filters
    // checked row by row, joinsMap0 those turned into direct lookups.
    for (int i = 0; i < length; i++) {
      joinsMap[i] = FlagSet.create(length, cons2.size());
      joinsMap0[i] = FlagSet.create(length, cons2.size());
    }

    boolean usewithin = false;
    for (int i = 0; i < cons2.size(); i++) {
      boolean saveIt = false;
      Branch con2 = (Branch) cons2.get(i);
      int off = 0;
      // A leading -2147483546 marker sets the returned flag and moves every later marker check to
      // the second path slot (off = 1).
      if (con2.path[0] == -2147483546) {
        usewithin = true;
        off = 1;
      }
      // Marker -2147483544 becomes table 0. Marker -2147483543 becomes the last table when there
      // is one table, and otherwise the two-table path {length-2, length-1}; for example, length 3
      // gives {1, 2}.
      if (con2.path[off] == -2147483544) {
        con2.path[off] = 0;
      } else if (con2.path[off] == -2147483543) {
        if (length == 1) {
          con2.path[off] = length - 1;
        } else {
          con2.path = new int[]{length - 2, length - 1};
        }
      }
      // Paths marked -2147483545 are only recorded in selections and get no map entry.
      if (con2.path[off] == -2147483545) {
        selections.add(i); // selection
      } else {
        // The last path entry is the table that completes the filter. columnIndex0 is one past the
        // entry before it, or 0 for a single-table path; for example, path {0, 2} gives
        // columnIndex0 1 and columnIndex 2.
        int columnIndex = con2.path[con2.path.length - 1];
        int columnIndex0 = 0;
        if (con2.path.length - 1 > off) {
          columnIndex0 = con2.path[con2.path.length - 2] + 1;
        } else {
          // On a single-table path over a RowFilter, a two-value filter whose keys end on
          // different tables and which the RowFilter accepts is left out of both maps.
          if (state.tables[columnIndex] instanceof RowFilter && con2.keys != null && con2.values.length == 2 && con2.keys[0][con2.keys[0].length - 1] != con2.keys[1][con2.keys[1].length - 1] && ((RowFilter) state.tables[columnIndex]).accepts((BinaryOperation) filters.get(i))) {
            continue;
          }
        }
        if (con2.keys != null) {
          // A single-key filter becomes a lookup when its kind is positive without bit 128, or has
          // bit 128 and either is past table 0 or a work table exists. It is then stored as a
          // FilterCondition with opcode 1036 against Boolean.TRUE.
          if (con2.kinds.length == 1) {
            if (con2.kinds[0] > 0 && (con2.kinds[0] & 128) == 0 || (con2.kinds[0] & 128) != 0 && (columnIndex > 0 || hasWorkTable(state))) {
              saveIt = true;
              if (con2.values[0] instanceof FilterCondition) {
                filters.set(i, con2.values[0]);
              } else {
                filters.set(i, new FilterCondition(0, 1036, con2.values[0], Boolean.TRUE, con2.ops[0], hint));
              }
            }
          } else {
            BinaryOperation con1 = (BinaryOperation) filters.get(i);
            // Two-key filters are only turned into lookups when their keys end on different
            // tables; the side whose key ends on columnIndex decides which op index is used.
            if (con2.keys[0][con2.keys[0].length - 1] != con2.keys[1][con2.keys[1].length - 1]) {
              if ((con2.kinds[0] > 0 && (con2.kinds[0] & 128) == 0 || (con2.kinds[0] & 128) != 0 && (columnIndex > 0 || hasWorkTable(state))) && con2.keys[0][con2.keys[0].length - 1] == columnIndex) {
                saveIt = true;
                // An existing FilterCondition is kept; otherwise CachedValue operands are
                // unwrapped to their raw objects before building the new condition.
                if (con1 instanceof FilterCondition) {
                  filters.set(i, con1);
                } else {
                  Object val1 = con1.left;
                  if (val1 instanceof CachedValue) {
                    val1 = ((CachedValue) val1).getRaw();
                  }
                  Object val2 = con1.right;
                  if (val2 instanceof CachedValue) {
                    val2 = ((CachedValue) val2).getRaw();
                  }
                  filters.set(i, new FilterCondition(0, con1.opcode, val1, val2, con2.ops[0], hint));
                }
              } else if ((con2.kinds[1] > 0 && (con2.kinds[1] & 128) == 0 || (con2.kinds[1] & 128) != 0 && (columnIndex > 0 || hasWorkTable(state))) && con2.keys[1][con2.keys[1].length - 1] == columnIndex) {
                // The second key ends on columnIndex, so negate() is called before the operands
                // are read, and the new condition uses ops[1].
                saveIt = true;
                con1.negate();
                Object val1 = con1.left;
                if (val1 instanceof CachedValue) {
                  val1 = ((CachedValue) val1).getRaw();
                }
                Object val2 = con1.right;
                if (val2 instanceof CachedValue) {
                  val2 = ((CachedValue) val2).getRaw();
                }
                filters.set(i, new FilterCondition(0, con1.opcode, val1, val2, con2.ops[1], hint));
              } else if (usewithin && columnIndex == columnIndex0 && con2.keys[0][con2.keys[0].length - 1] == columnIndex && con2.keys[0][0] == -2147483546) {
                fieldCache.addPair(columnIndex, i);
                continue;
              }
            }
          }
        }
        (saveIt ? joinsMap0 : joinsMap)[columnIndex0][columnIndex].add(i);
      }
    }
    return usewithin;
  }

  /**
   * Returns an empty plan with null cache rows when there are no filters. Otherwise the filter
   * list may be rewritten in place before cb.values is taken from it.
   */
  protected static RowCursor2 buildPlan(ObjectList filters, QueryState state, boolean optimize, int hint) throws SQLException {
    int length = state.tables.length;
    RowCursor2 cb = new RowCursor2();
    cb.cacheLevel1 = new int[length][length][];
    cb.cacheLevel0 = new int[length][length][];
    if (filters == null || filters.size() == 0) {
      return cb;
    }

    // A lone Boolean filter only sets invalid: FALSE marks the plan invalid, and TRUE leaves it
    // valid with no conditions.
    if (filters.size() == 1 && filters.get(0) instanceof Boolean) {
      cb.invalid = !((Boolean) filters.get(0)).booleanValue();
      return cb;
    }

    // calculate relationships between the cursors
    FlagSet selections = new FlagSet(filters.size());
    PathSet fieldCache = new PathSet(length);
    FlagSet[][] joinsMap = new FlagSet[length][];
    FlagSet[][] joinsMap0 = new FlagSet[length][];
    // dirty receives the within-marker flag; resolveBranches also replaces filters in place, which
    // is why cb.values is read only after this call.
    cb.dirty = resolveBranches(state, filters, selections, fieldCache, joinsMap, joinsMap0, optimize, hint);

    // Filters from table 0 to table i that cannot be evaluated directly move to the self entry
    // joinsMap[i][i]. The walk goes backwards so removeAt does not shift entries not yet visited.
    for (int i = 1; i < length; i++) {
      if (joinsMap[0][i] != null) {
        FlagSet v = joinsMap[0][i];
        for (int j = v.size() - 1; j >= 0; j--) {
          int k = v.get(j);
          Object con = filters.get(k);
          if (!(con instanceof BinaryOperation) || !canEvaluateDirectly((BinaryOperation) con, state)) {
            v.removeAt(j);
            if (joinsMap[i][i] == null) {
              joinsMap[i][i] = new FlagSet(5);
            }
            joinsMap[i][i].add(k);
          }
        }
      }
    }

    // Every filter index held in the cache arrays and selections points into this array.
    cb.values = filters.toArray();

    if (selections.size() > 0) {
      cb.columnIndexes = selections.toArray();
    }
    for (int i = 0; i < length; i++) {
      // Each row of FlagSets is flattened so fillCell can read cacheLevel1[i][j] and
      // cacheLevel0[i][j] as int arrays of filter indexes.
      cb.cacheLevel1[i] = FlagSet.unionAll(joinsMap[i]);
      cb.cacheLevel0[i] = FlagSet.unionAll(joinsMap0[i]);
    }

    // bindings is only set when within-marker pairs were recorded.
    if (fieldCache.getColumnCount() > 0) {
      cb.bindings = fieldCache.copyRows();
    }
    return cb;
  }

  // ── Row filling ────────────────────────────────────────────────────

  private static void fillColumns(KeyEntry[][] expressions, int fromIdx, RowCursor2 cb, AbstractMetaData[] resultSets,
                               InterruptState is, int[] joins, int joinType, StorageConfig cs) throws SQLException {
    // joins gives the table positions in fill order; columnIndex0 is the position before fromIdx,
    // or -1 when filling starts at the first one.
    int columnIndex0 = fromIdx <= 0 ? -1 : joins[fromIdx - 1]; // -1: to fill, 0:row1, 1:row2, ...
    int columnIndex = joins[fromIdx]; // column to use
    for (int j = fromIdx; j < joins.length; j++) {
      // read rows for [j]
      int k = joins[j]; // current row 0-based
      fillSpan(expressions, k, cb, resultSets, is, columnIndex0, columnIndex, joinType, cs);

      // An empty result means no rows can follow. When k is not columnIndex, an empty IntListValue
      // is put on the diagonal so later reads see zero rows, and filling stops.
      if (expressions[k][columnIndex] != null && expressions[k][columnIndex].size() == 0) { // no rows
        if (k != columnIndex) {
          expressions[columnIndex][columnIndex] = new IntListValue(new FlagSet(0), false, 0);
        }
        return;
      }
    }
  }

  private static void fillSpan(KeyEntry[][] expressions, int ks0, RowCursor2 cb, AbstractMetaData[] resultSets, InterruptState is,
                                int columnIndex0, int columnIndex, int joinType, StorageConfig cs) throws SQLException {
    // Slots columnIndex0+1 through columnIndex of row ks0 are filled in ascending order, with an
    // interrupt check after each cell.
    for (int i = columnIndex0 + 1; i <= columnIndex; i++) {
      fillCell(expressions[ks0], i, ks0, resultSets[ks0], cb, joinType, cs);
      is.checkInterrupted();
    }
  }

  protected static void fillFromRow(KeyEntry[][] expressions, int j, RowCursor2 cb, AbstractMetaData[] resultSets, InterruptState is,
                               int index, int joinType, StorageConfig cs) throws SQLException {
  // Cell j is filled for every table from j onward.
  for (int columnIndex0 = j; columnIndex0 < resultSets.length; columnIndex0++) {
      fillCell(expressions[columnIndex0], j, columnIndex0, resultSets[columnIndex0], cb, joinType, cs);
      is.checkInterrupted();
      if (expressions[columnIndex0][j] != null && expressions[columnIndex0][j].size() == 0) { // no more rows to get
        // Mode 1003 also marks the diagonal empty when the empty cell is off it. Modes 1003 and
        // 1001 stop at the first empty cell, while any other mode keeps going.
        if (columnIndex0 != j && index == 1003) {
          expressions[j][j] = new IntListValue(new FlagSet(0), false, 0);
        }
        if (index == 1003 || index == 1001) {
          return;
        }
      }
    }
  }

  private static void fillCell(KeyEntry[] expressions, int i, int columnIndex, AbstractMetaData resultSet, RowCursor2 cb, int joinType, StorageConfig cs) throws SQLException {
    // joinType becomes a row limit scaled by 10000, but only below 214748, so 214747 * 10000 =
    // 2,147,470,000 stays under Integer.MAX_VALUE.
    if (joinType < 214748) { // keep the scaled limit within int range
      joinType *= 10000;
    }
    // Slot i starts from slot i-1's result so earlier narrowing carries forward; slot 0 starts as
    // null.
    if (i > 0) {
      expressions[i] = expressions[i - 1];
    } else {
      expressions[i] = null;
    }
    int[] expressionfs0 = cb.cacheLevel0[i][columnIndex];
    if (expressionfs0 != null) {
      // With several lookups and nothing carried in, a record set resolves them all in one
      // fetchBinding call. Otherwise each lookup is combined with the running value through
      // joinExpressions, and the loop stops once a result is empty.
      if (expressionfs0.length > 1 && expressions[i] == null && resultSet instanceof AbstractRecordSet) {
        expressions[i] = ((AbstractRecordSet) resultSet).fetchBinding(cb.values, expressionfs0, cs.cachePages);
      } else {
        for (int k = 0; k < expressionfs0.length && (expressions[i] == null || expressions[i].size() != 0); k++) {
          KeyEntry oldValue = expressions[i];
          expressions[i] = resultSet.getCellValue((FilterCondition) cb.values[expressionfs0[k]], cs.cachePages);
          if (oldValue != null) {
            expressions[i] = joinExpressions(oldValue, expressions[i]);
          }
        }
      }
    }

    // No scan runs when this pair has no row-check filters, or for the diagonal cell of the last
    // table.
    if (cb.cacheLevel1[i][columnIndex] == null || i == columnIndex && i >= cb.cacheLevel1.length - 1) {
      return;
    }

    KeyEntry oldValue = expressions[i];
    // Plan type 4 collects into an IntListValue and other types into a JoinResult, both sized
    // 1000; the earlier value becomes the scan source.
    if (resultSet.getPlanType() == 4) {
      expressions[i] = new IntListValue(new FlagSet(1000), false, 0);
    } else {
      expressions[i] = new JoinResult(new ByteArrayList(1000), false, 0);
    }
    toSqlLiteral(resultSet, oldValue);
    // Scanning continues while canFetch allows and the result is under the limit. A row is added
    // only when matchesAt accepts it, and the closed check is bypassed when skipCheck is set.
    while (canFetch(resultSet, oldValue, 1) && expressions[i].size() < joinType) {
      if (cs.skipCheck || !resultSet.isClosed()) {
      if (cb.matchesAt(i, columnIndex, cs.cachePages, cs.tryName)) {
        expressions[i].applyDelta(resultSet);
      }
      }
    }
  }

  // ── Single-cell lookup and helpers ─────────────────────────────────

  private static ParameterValue lookupCell(AbstractRecordSet rs, RowCursor2 cb, int cachePages) throws SQLException {
    // Only the [0][0] lookups are used: one goes through getCellValue, several through
    // fetchBinding, and none (or a null entry) returns null.
    int[] expressionfs0 = cb.cacheLevel0[0][0];
    if (expressionfs0 != null) {
      if (expressionfs0.length == 1) {
        return rs.getCellValue((FilterCondition) cb.values[expressionfs0[0]], cachePages);
      } else if (expressionfs0.length > 1) {
        return rs.fetchBinding(cb.values, expressionfs0, cachePages);
      }
    }
    return null;
  }

  private static boolean canExtend(int fromIdx, int index, AbstractMetaData[] resultSets, RowCursor2 cb, ParameterValue joinCondition, boolean checkNull, StorageConfig cs) throws SQLException {
    // True when the table is open (or checkNull is set) and either the pair is off the diagonal,
    // the table is not the last, or the last table's diagonal check matches.
    return (checkNull || !resultSets[index].isClosed()) && (fromIdx != index || index < resultSets.length - 1 || cb.matchesAt(fromIdx, index, cs.cachePages, cs.tryName));
  }

  private static boolean canExtendSelf(int index, AbstractMetaData[] resultSets, RowCursor2 cb, ParameterValue joinCondition, boolean checkNull, StorageConfig cs) throws SQLException {
    // Same rule as canExtend, applied to the diagonal cell of index.
    return (checkNull || !resultSets[index].isClosed()) && (index < resultSets.length - 1 || cb.matchesAt(index, index, cs.cachePages, cs.tryName));
  }

  // ── Expression expansion ───────────────────────────────────────────

  private static Object[] expandArgs(ColumnNameList sort, StatementData st) throws SQLException {
    // The capacity allows about three output columns per item, because table names and * expand
    // into many columns.
    ObjectList select = new ObjectList(sort.size() * 3);
    for (int i = 0; i < sort.size(); i++) {
      Object selectValue = sort.get(i);
      if (selectValue instanceof String[]) {
        // A one-element String[] names a table or column; a longer one stands for *, which adds
        // every column of every table in table order.
        if (((String[]) (String[]) selectValue).length == 1) { // table name or column name
          String tableName = ((String[]) (String[]) selectValue)[0];
          int index = st.tableIndex.indexOf(tableName);
          if (index >= 0) {
            AbstractMetaData rs = st.tables[index];
            // For a joined table without an alias, only columns whose table name or column name
            // equals the given name (ignoring case) are added.
            if (rs instanceof JoinedTable && !((JoinedTable) rs).hasAlias) {
              // select * from a, b where tablename.id=b.id
              for (int j = 0; j < rs.getColumnCount(); j++) {
                Column vc = rs.getColumn(j);
                if (tableName.equalsIgnoreCase(vc.getTableName()) || tableName.equalsIgnoreCase(vc.getColumnName())) {
                  select.add(vc);
                }
              }
            } else {
              for (int j = 0; j < rs.getColumnCount(); j++) {
                select.add(rs.getColumn(j));
              }
            }
          } else {
            // A name not found in tableIndex fails with error code 212992.
            throw DriverRegistry.newSqlException("Can't call the table " + tableName + " before it is declared.", 212992);
          }
        } else { // *
          for (int j = 0; j < st.tables.length; j++) {
            for (int k = 0; k < st.tables[j].getColumnCount(); k++) {
              // select all(*)
              select.add(st.tables[j].getColumn(k));
            }
          }
        }
      } else {
        if (selectValue instanceof Cell) {
          Cell fc = (Cell) selectValue;
          // A named Cell is registered under i, its index in the input list, before it is added.
          if (fc.getName() != null) {
            st.nameRegistry.register(fc.getName(), i);
          }
        }
        select.add(selectValue);
      }
    }
    return select.toArray();
  }

  // ── ColumnPath grouping utilities ──────────────────────────────────

  private static FlagSet findSet(ColumnNameList sort, int count0, int[] sfs, int start, int end) {
    // Returns the first of the first count0 sets that holds any of sfs[start..end), or null when
    // none does.
    for (int i = 0; i < count0; i++) {
      FlagSet sf0 = (FlagSet) sort.get(i);
      for (int j = start; j < end; j++) {
        if (sf0.contains(sfs[j])) {
          return sf0;
        }
      }
    }
    return null;
  }

  private static void addIfAbsent(FlagSet sf, int fi) {
    if (!sf.contains(fi)) {
      sf.add(fi);
    }
  }

  /**
   * fi becomes a new single-entry set unless some set already contains it.
   */
  private static void addToSet(ColumnNameList sort, int fi) {
    for (int i = 0; i < sort.size(); i++) {
      FlagSet sf0 = (FlagSet) sort.get(i);
      if (sf0.contains(fi)) { // already saved
        return;
      }
    }
    FlagSet sf = new FlagSet(5);
    sort.add(sf);
    sf.add(fi);
  }

  private static void addRange(ColumnNameList sort, int[] sfs, int start, int end) {
    // The range joins the first overlapping set, or a new one. For example, sets {0,1},{3} with
    // range {1,2} become {0,1,2},{3}.
    FlagSet sf = findSet(sort, sort.size(), sfs, start, end);
    if (sf == null) {
      sf = new FlagSet(end - start + 1);
      sort.add(sf);
    }

    for (int j = start; j < end; j++) {
      if (!sf.contains(sfs[j])) {
        sf.add(sfs[j]);
      }
    }
  }

  private static int[] mergeSets(ColumnNameList sort) {
    // Walking from the end, each set is folded into an earlier overlapping set and removed. For
    // example, {0},{2},{0,2} first merges {0,2} into {0}, then {2} into {0,2}, leaving one set.
    // The return value is the union of all remaining sets.
    for (int i = sort.size() - 1; i > 0; i--) {
      int[] sfs0 = ((FlagSet) sort.get(i)).toArray();
      FlagSet sf = findSet(sort, i, sfs0, 0, sfs0.length);
      if (sf != null) { // combine
        for (int j = 0; j < sfs0.length; j++) {
          if (!sf.contains(sfs0[j])) {
            sf.add(sfs0[j]);
          }
        }
        sort.removeAt(i);
      }
    }
    FlagSet sf0 = new FlagSet();
    for (int i = 0; i < sort.size(); i++) {
      FlagSet sf = (FlagSet) sort.get(i);
      sf.compact();
      sf0.addAll(sf);
    }
    return sf0.toArray();
  }

  private static int[] filterColumns(IntMap map, int[] selectv4) {
    FlagSet sf = new FlagSet(map.size());
    int[] ksm = map.keysArray();
    // Keeps the keys of map whose mapped value appears in selectv4.
    for (int i = 0; i < ksm.length; i++) {
      if (ArrayUtil.containsInt(selectv4, map.get(ksm[i]))) {
        sf.add(ksm[i]);
      }
    }
    return sf.toArray();
  }

  private static void bindColumns(Object[] selectValues, StatementData st, RowArrays da, ColumnNameList groups, IntMap selectColPos) throws SQLException {
    ObjectList selectValues0 = new ObjectList(selectValues.length);
    FlagSet selectv4 = new FlagSet(selectValues.length);
    for (int i = 0; i < selectValues.length; i++) {
      int off = 0;
      int[] expression = null;
      // When binding st.selectValues themselves, an item whose array flag is set spans every table
      // 0..n-1 without path analysis.
      if (selectValues == st.selectValues && st.arrayFlags != null && st.arrayFlags[i]) {
        expression = new int[st.tables.length];
        for (int j = 0; j < expression.length; j++) {
          expression[j] = j;
        }
      } else {
        // Otherwise the path markers are resolved the same way as in resolveBranches.
        expression = collectFlags(selectValues, i, st, 1);
        if (expression[0] == -2147483546) {
          off = 1;
        }
        if (expression[off] == -2147483544) {
          expression[off] = 0;
        } else if (expression[off] == -2147483543) {
          int vcIndex = st.tables.length;
          if (vcIndex == 1) {
            expression[off] = vcIndex - 1;
          } else {
            expression = new int[]{vcIndex - 2, vcIndex - 1};
          }
        }
        if (expression[off] == -2147483545) { // constant value, like "select 'text' from tablename"
          continue;
        }
        // Cells holding a SentinelValue are skipped as well and do not appear in da.values.
        if (selectValues[i] instanceof Cell) {
          Object value = ((Cell) selectValues[i]).getValue();
          if (value instanceof SentinelValue) {
            continue;
          }
        }
      }

      // For kept items, the tables go into groups, the new position maps to the first table, and
      // selectv4 records the last table.
      addRange(groups, expression, off, expression.length);
      selectColPos.put(selectValues0.size(), expression[off]);
      selectValues0.add(selectValues[i]);
      selectv4.add(expression[expression.length - 1]);
    }
    da.values = selectValues0.toArray();
    da.positions = selectv4.toArray();
    da.flags = new boolean[da.values.length];
  }

  private static void bindGroupBy(ObjectList groupByValues, StatementData st, RowArrays da, ColumnNameList groups, IntMap selectColPos) throws SQLException {
    // skipFlags and ordinals run parallel to rawValues, one entry per GROUP BY item.
    da.rawValues = groupByValues.toArray();
    da.skipFlags = new boolean[da.rawValues.length];
    da.ordinals = new int[da.rawValues.length];
    // check the select keys
    for (int i = 0; i < da.rawValues.length; i++) {
      int[] expression = collectFlags(da.rawValues, i, st, 0);
      int off = 0;
      if (expression[0] == -2147483546) {
        off = 1;
      }
      if (expression[off] == -2147483544) {
        expression[off] = 0;
      } else if (expression[off] == -2147483543) {
        int vcIndex = st.tables.length;
        if (vcIndex == 1) {
          expression[off] = vcIndex - 1;
        } else {
          expression = new int[]{vcIndex - 2, vcIndex - 1};
        }
      }
      // The ordinal (the last table) is stored before the constant check, which then fails with
      // code 270337.
      da.ordinals[i] = expression[expression.length - 1];
      if (expression[off] == -2147483545) { // constant value, like "select 'text' from tablename"
        throw DriverRegistry.newSqlException("Please don't use " + da.rawValues[i] + ", one constant value, as Group By condition.", 270337);
      }
      addRange(groups, expression, off, expression.length);
      selectColPos.put(i, expression[off]);
    }
  }

  private static void bindOrderBy(ColumnNameList keys, StatementData st, RowArrays da, ColumnNameList sort, IntMap selectColPos) throws SQLException {
    da.keys = new Object[keys.size()];
    da.keyFlags = new boolean[da.keys.length];
    da.keyOrder = new int[da.keys.length];
    // check the select keys
    for (int i = 0; i < keys.size(); i++) {
      Object key = keys.get(i);
      Object expression;
      boolean ascend;
      // An Object[]-wrapped key records keyFlags true, and a bare key records false.
      if (key instanceof Object[]) {
        expression = ((Object[]) (Object[]) key)[0];
        ascend = true;
      } else {
        expression = key;
        ascend = false;
      }
      // An Integer from 1 to the number of select items is replaced by that item; for example,
      // ORDER BY 2 uses selectValues[1], and an out-of-range number stays an Integer.
      if (expression instanceof Integer) {
        int index = ((Integer) expression).intValue(); // 1..n
        if (index >= 1 && index <= st.selectValues.length) { // order by 1
          expression = st.selectValues[index - 1];
        }
      }
      da.keys[i] = expression;
      da.keyFlags[i] = ascend;
      // checks the result column
      int[] expressionv = collectFlags(da.keys, i, st, 1);
      int off = 0;
      if (expressionv[0] == -2147483546) {
        off = 1;
      }
      if (expressionv[off] == -2147483544) {
        expressionv[off] = 0;
      } else if (expressionv[off] == -2147483543) {
        int vcIndex = st.tables.length;
        if (vcIndex == 1) {
          expressionv[off] = vcIndex - 1;
        } else {
          expressionv = new int[]{vcIndex - 2, vcIndex - 1};
        }
      }
      // keyOrder holds the last table of the key's path, the same way ordinals does for GROUP BY.
      da.keyOrder[i] = expressionv[expressionv.length - 1];
      if (expressionv[off] == -2147483545) { // constant value, like "select 'text' from tablename"
        throw DriverRegistry.newSqlException("Please don't use " + expression + ", one constant value, as Order By condition.", 270337);
      }
      addRange(sort, expressionv, off, expressionv.length);
      selectColPos.put(i, expressionv[off]);
    }
  }

  // ── Arguments addition utilities ───────────────────────────────────

  private static void applyDefaults(ColumnNameList sort, Object[] preStatements, boolean[] preStatements0, int template, String connName) {
    // Only flagged entries are resolved. count grows only for non-null entries that resolved
    // without exception, so the resolved row is added only when every entry is flagged, non-null
    // and resolvable.
    Object[] resolved = new Object[preStatements.length];
    int count = 0;
    for (int i = 0; i < preStatements.length; i++) {
      if (preStatements0[i]) {
        try {
          resolved[i] = SqlOps.resolveValue(preStatements[i], template, connName);
          if (preStatements[i] != null) {
            count++;
          }
        } catch (SQLException e) {
          // do nothing;
        }
      }
    }
    if (count == preStatements.length) {
      sort.add(resolved);
    }
  }

  // close the open table/cursor simply
  protected static final void closeCursor(AbstractMetaData rs, Cursor cursor) throws SQLException {
    // Without a cursor only rs is opened. With a cursor, rs is reopened only for row sets and
    // joined tables, and the cursor is always opened.
    if (cursor == null) {
      rs.open();
    } else {
      if (rs instanceof AbstractRowSet || rs instanceof JoinedTable) {
        rs.open();
      }
      cursor.open();
    }
  }

}

// vim: et:sw=2:ts=2:tw=240
