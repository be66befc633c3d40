/*
 * Builds result sets and update state from parsed query nodes. buildResultSet is the entry point.
 * It narrows the row window from bound parameters. Compound nodes go to buildCompoundResult, which
 * builds each child recursively and either chains the children or materializes them and combines
 * their rows by operator code. Plain nodes are planned, run through a ParamBatch or
 * IndexedStatement cursor, and wrapped in a CursorResultSet. nestedLoopJoin, prepareSelect,
 * countRows and fetchRows prepare single-table or joined state: the ResultHolder from
 * prepareSelect is what countRows consumes, and fetchRows checks an assignment list before packing
 * it into a FetchKey.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;
import com.valsalia.util.ParameterValue;
import com.valsalia.util.PathSet;
import java.sql.SQLException;

public final class CursorUtil {
    private static final int CHUNK_FLAG_4 = 4;

    /**
     * Linear search of values, then rawValues; either array may be null and is then skipped. o
     * must not be null because o.equals is called on it, while a null element in either array
     * never matches.
     */
    private static final boolean containsItem(Object o, RowArrays b2) {
        int i1;
        if (b2.values != null) {
            for (i1 = 0; i1 < b2.values.length; i1++) {
                if (o.equals(b2.values[i1])) {
                    return true;
                }
            }
        }
        if (b2.rawValues != null) {
            for (i1 = 0; i1 < b2.rawValues.length; i1++) {
                if (o.equals(b2.rawValues[i1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first child is always built first and supplies the column metadata, statement and
     * warnings of the final result. The operator code for child i is read from childIndexes[i-1],
     * so childIndexes must hold at least children.length-1 entries.
     */
    private static com.valsalia.sql.common.AbstractResultSet buildCompoundResult(boolean z, QueryNode eg1, com.valsalia.concurrent.InterruptState a1, QueryStatement aq1, int i1, int i2, boolean z1, com.valsalia.concurrent.StorageConfig bf1) throws SQLException {
        com.valsalia.sql.common.AbstractResultSet c1 = buildResultSet(z, eg1.children[0], a1, aq1, i1, i2, z1, false, bf1);
        if (eg1.location == null) {
            int i3;
            // Counts the leading 1012 codes. For {1012,1012}, i3 ends at 2, equal to the length,
            // so the results are chained. For {1012,1011}, it stops at 1 and falls through to
            // materialization.
            for (i3 = 0; i3 < eg1.childIndexes.length && eg1.childIndexes[i3] == 1012; i3++) {
            }
            // only 1012 operators: chain the results without materializing them
            if (i3 == eg1.childIndexes.length) {
                for (int i4 = 1; i4 < eg1.children.length; i4++) {
                    com.valsalia.sql.common.AbstractResultSet c2 = buildResultSet(z, eg1.children[i4], a1, aq1, i1, i2, z1, false, bf1);
                    c1 = new CompositeResultSet(c1, c2);
                }
                return c1;
            }
        }
        // From here the first child's rows are held in memory and each later child is merged into
        // the same list in order.
        com.valsalia.concurrent.ReferenceList az1 = fetchAllRows(c1, bf1);
        for (int i3 = 1; i3 < eg1.children.length; i3++) {
            com.valsalia.sql.common.AbstractResultSet c2 = buildResultSet(z, eg1.children[i3], a1, aq1, i1, i2, z1, false, bf1);
            // For codes 1011, 1013 and 1015 the boolean is true for the first operator, or when
            // isUnionType rejects the previous code. For children A, B, C with codes {1012,1013},
            // B is appended, then retainRows gets !isUnionType(1012). An unknown code leaves the
            // list as it is.
            switch (eg1.childIndexes[i3 - 1]) {
                case 1011:
                    insertRows(i3 == 1 || i3 > 1 && !isUnionType(eg1.childIndexes[i3 - 2]), az1, c2, a1, bf1.encoding);
                    break;
                case 1012:
                    addAllRows(az1, c2);
                    break;
                case 1013:
                    retainRows(i3 == 1 || i3 > 1 && !isUnionType(eg1.childIndexes[i3 - 2]), az1, c2, a1, bf1.encoding);
                    break;
                case 1014:
                    insertDistinctRows(az1, c2, a1, bf1.encoding);
                    break;
                case 1015:
                    deleteRows(i3 == 1 || i3 > 1 && !isUnionType(eg1.childIndexes[i3 - 2]), az1, c2, a1, bf1.encoding);
                    break;
                case 1016:
                    markEqualRanges(az1, c2, a1, bf1.encoding);
                    break;
            }
            // Each later child is closed as soon as its rows are merged. The first child stays
            // open until its metadata has been copied.
            c2.close();
        }
        // With a location the merged rows are sorted using location.startOffset and
        // location.keyIndexes. The interrupt check follows the sort because the sort can be long.
        if (eg1.location != null) {
            com.valsalia.global.ArrayUtil.sortRows(az1, 0, az1.size(), eg1.location.startOffset, eg1.location.keyIndexes, bf1.encoding);
            a1.checkInterrupted();
        }
        // The rows are copied into a materialized ResultSetImpl that reuses the first child's
        // column infos, statement and warnings before that child is closed.
        com.valsalia.sql.common.ColumnInfo[] ks = c1.getColumnInfos();
        com.valsalia.sql.common.ResultSetImpl b2 = new com.valsalia.sql.common.ResultSetImpl(ks, az1, bf1.encoding);
        b2.setStatement(c1.getStatement());
        if (c1.getWarnings() != null) {
            b2.addWarnings(c1.getWarnings());
        }
        c1.close();
        return b2;
    }

    /**
     * Drains c1 into a new ReferenceList built from bf1. c1 is left open for the caller to close.
     */
    private static com.valsalia.concurrent.ReferenceList fetchAllRows(com.valsalia.sql.common.AbstractResultSet c1, com.valsalia.concurrent.StorageConfig bf1) throws SQLException {
        com.valsalia.concurrent.ReferenceList az1 = new com.valsalia.concurrent.ReferenceList(null, bf1, null);
        addAllRows(az1, c1);
        return az1;
    }

    /**
     * Reads to the end of c1 and stores each row through ArrayUtil.copyRow. It does not close c1.
     */
    private static void addAllRows(com.valsalia.concurrent.ReferenceList az1, com.valsalia.sql.common.AbstractResultSet c1) throws SQLException {
        while (c1.next()) {
            az1.add(com.valsalia.global.ArrayUtil.copyRow(c1.getRowValues()));
        }
    }

    /**
     * i3 is the working row cap: 0 when z is set, otherwise i1. The copy at the next two lines
     * repeats the same zeroing.
     */
    protected static com.valsalia.sql.common.AbstractResultSet buildResultSet(boolean w1, QueryNode eg1, com.valsalia.concurrent.InterruptState a1, QueryStatement aq1, int i1, int i2, boolean z, boolean z1, com.valsalia.concurrent.StorageConfig bf1) throws SQLException {
        int i3 = z ? 0 : i1;
        if (z) {
            i3 = 0;
        }
        // A zero priority or endOffset disables the window: both fields are reset on the node
        // itself and the cap becomes 0. Otherwise a cap of 0 means unbounded and becomes
        // Integer.MAX_VALUE.
        if (eg1.priority == 0 || eg1.endOffset == 0) {
            eg1.priority = 0;
            eg1.endOffset = 0;
            i3 = 0;
        } else if (i3 == 0) {
            i3 = Integer.MAX_VALUE;
        }
        int startOffset = eg1.startOffset;
        int endOffset = eg1.endOffset;
        Object l1 = null;
        // Bound parameters can only narrow the window. params[0] raises startOffset and params[1]
        // lowers endOffset, and only numeric results count. With startOffset 0, endOffset 100 and
        // parameters 3 and 200, the window becomes 3..100.
        if (eg1.params != null) {
            if (eg1.params[0] != null) {
                l1 = SqlOps.convert(4, eg1.params[0], bf1.options, bf1.encoding);
                if (l1 instanceof Number) {
                    int intValue = ((Number) l1).intValue();
                    if (intValue > startOffset) {
                        startOffset = intValue;
                    }
                }
            }
            if (eg1.params[1] != null) {
                l1 = SqlOps.convert(4, eg1.params[1], bf1.options, bf1.encoding);
                if (l1 instanceof Number) {
                    int intValue = ((Number) l1).intValue();
                    if (intValue < endOffset) {
                        endOffset = intValue;
                    }
                }
            }
        }
        // Without a location the cap shrinks to endOffset; for example, cap MAX_VALUE and
        // endOffset 20 give 20. With a location the cap stays, because the rows are ordered later.
        if (endOffset < i3 && eg1.location == null) {
            i3 = endOffset;
        }
        // Compound nodes are delegated with the original i1 and i2 before any planning of
        // eg1.statement.
        if (eg1.children != null) {
            return buildCompoundResult(w1, eg1, a1, aq1, i1, i2, z, bf1);
        }
        StatementData a2 = (StatementData) eg1.statement;
        buildPlan(w1, a2, a1, aq1, i1, i2, bf1);
        // With no tables, the select list is evaluated once into a one-row result. A lone column
        // whose display name is the same object as its declaration is renamed "Expression".
        // Aggregates are computed first when groupKeys exist.
        if (a2.columns.length == 0 && !z1) {
            com.valsalia.sql.common.ColumnInfo[] ks = Column.fromObjects(a2.expressions, bf1.encoding);
            if (ks.length == 1 && ks[0].getDisplayName() == ks[0].getDeclaration()) {
                ks[0].setDisplayName("Expression");
            }
            if (a2.groupKeys != null) {
                for (int i4 = 0; i4 < a2.aggregates.size(); i4++) {
                    ((com.valsalia.aggregate.AggregateFunction) a2.aggregates.get(i4)).update(bf1.options, bf1.encoding);
                }
            }
            Object[] os = new Object[ks.length];
            for (int i4 = 0; i4 < ks.length; i4++) {
                os[i4] = SqlOps.evaluate(a2.expressions[i4], bf1.options, bf1.encoding);
            }
            com.valsalia.global.ObjectList a3 = new com.valsalia.global.ObjectList(1);
            a3.add(os);
            com.valsalia.sql.common.ResultSetImpl b2 = new com.valsalia.sql.common.ResultSetImpl(ks, a3, bf1.encoding);
            b2.setStatement(aq1);
            // When eg1.columns is set, each computed value is converted to its target column's
            // type and stored there.
            if (eg1.columns != null) {
                for (int i4 = 0; i4 < os.length; i4++) {
                    eg1.columns[i4].setValue(SqlOps.convert(eg1.columns[i4].getType(), os[i4], bf1.options, bf1.encoding));
                }
            }
            return b2;
        }
        // A joined table is capped at i3 only when the owner has no conditions. Otherwise it is
        // given Integer.MAX_VALUE.
        for (int i4 = 0; i4 < a2.columns.length; i4++) {
            AbstractMetaData cl1 = a2.columns[i4];
            if (cl1 instanceof JoinedTable) {
                ((JoinedTable) cl1).setFetchLimit(eg1.owner.conditions == null ? i3 : Integer.MAX_VALUE, a1, bf1);
            }
        }
        CursorState2 et1 = null;
        // c1 decides whether the cursor stays with the returned result set. When it is false, the
        // finally block closes et1.
        boolean c1 = eg1.cacheable;
        try {
            // Initial list capacity follows the expected row count. For a grouped query: 50 when
            // ordering by non-constant columns, else 1. For a capped query: the cap, at most 500;
            // for example, a cap of 150 gives 150 and a cap of 5000 gives 500. For an uncapped
            // query: 300. A detached node that failed to open gets 1 and turns off caching and the
            // cap.
            boolean a3 = eg1.owner.open(eg1.statement, bf1);
            com.valsalia.global.ObjectList a7;
            if (a3) {
                if (a2.groupKeys != null) {
                    if (eg1.location != null && SqlOps.hasUnresolvedParam(eg1.location.columns)) {
                        a7 = new com.valsalia.global.ObjectList(50);
                    } else {
                        a7 = new com.valsalia.global.ObjectList(1);
                    }
                } else if (i3 != Integer.MAX_VALUE) {
                    a7 = new com.valsalia.global.ObjectList(i3 > 2000 ? 500 : i3);
                } else {
                    a7 = new com.valsalia.global.ObjectList(300);
                }
            } else if (eg1.detached) {
                a7 = new com.valsalia.global.ObjectList(1);
                c1 = false;
                i3 = 0;
            } else {
                a7 = new com.valsalia.global.ObjectList(10);
            }
            // One slot per select expression, plus a trailing slot when a cached non-detached
            // cursor or a source is used. With a source, that slot holds the RowFlagHolder read
            // further below.
            Object[] os = new Object[a2.expressions.length + (c1 && !eg1.detached || eg1.source != null ? 1 : 0)];
            if (eg1.keyIndexes != null) {
                for (int i4 = 0; i4 < eg1.keyIndexes.length; i4++) {
                    os[eg1.keyIndexes[i4]] = SqlOps.evaluate(a2.expressions[eg1.keyIndexes[i4]], bf1.options, bf1.encoding);
                }
            }
            // i4 is the cursor fetch size: i2 by default, the cap when a source is present, and
            // unbounded when there are no tables.
            if (a3) {
                int i4 = i2;
                if (eg1.source != null) {
                    i4 = i3;
                }
                if (a2.columns.length == 0) {
                    i4 = Integer.MAX_VALUE;
                }
                // Without a location a ParamBatch is used, with an n-by-n stage matrix for n
                // tables. With a location an IndexedStatement is used, and it either keeps a
                // ResourcePair for later (z1) or builds its sorted plan now.
                if (eg1.location == null) {
                    ParamBatch ee1 = new ParamBatch(eg1, a2, os, i3, i4);
                    et1 = ee1;
                    ee1.partitions = eg1.partitions;
                    ee1.paramValues = new KeyEntry[a2.columns.length][a2.columns.length];
                } else {
                    IndexedStatement eb1 = new IndexedStatement(eg1, a2, os, i3, i4, bf1.options);
                    et1 = eb1;
                    if (z1) {
                        eb1.lobStream = new ResourcePair(eg1.owner, eg1.location);
                    } else {
                        buildSortedPlan(eb1, eg1.owner, a2.columns, eg1.location, eb1.dirty, a1, i3, bf1);
                    }
                }
                // The cursor's startOffset, rowLimit and percent fields receive startOffset,
                // endOffset and priority. fetchSize is then capped at the limit; for example, 100 with a
                // limit of 20 becomes 20.
                et1.startOffset = startOffset;
                et1.rowLimit = endOffset;
                et1.percent = eg1.priority;
                if (et1.fetchSize > et1.rowLimit) {
                    et1.fetchSize = et1.rowLimit;
                }
            }
            CursorResultSet di1 = new CursorResultSet(a1, aq1, a2.columns, a2.keys, a2.expressions, a7, eg1.active, bf1);
            di1.attachCursor(et1, eg1.source == null);
            if (!z1) {
                di1.prepareColumns();
            }
            // Rows are collected eagerly when the cursor will not be cached, or when a source
            // needs post-processing.
            if (!c1 || eg1.source != null) {
                if (a3) {
                    if (et1 instanceof ParamBatch) {
                        ParamBatch ee1 = (ParamBatch) et1;
                        // Instead of rows, a single row holding a count is produced. The count
                        // multiplies each table's stage size, or its row count when it has no
                        // stage, building the next stage after each step. For sizes 4, 3 and 2 the
                        // count is 24. The loop stops early once the product reaches 0.
                        if (eg1.dirty && (bf1.fullScan || eg1.statement.connection.settings.mode != 2)) {
                            int i4 = 1;
                            int i5 = 0;
                            while (i4 > 0) {
                                if (ee1.paramValues[i5][i5] == null) {
                                    i4 *= a2.columns[i5].getRowCount(true);
                                } else {
                                    i4 *= ee1.paramValues[i5][i5].size();
                                }
                                if (i5 == a2.columns.length - 1) {
                                    break;
                                }
                                i5++;
                                buildStages(ee1.paramValues, i5, ee1.cursor, a2.columns, a1, 1003, i3, bf1);
                            }
                            a7.add(new Object[]{new Integer(i4)});
                        } else {
                            // The first et1.detached rows are skipped here only when there is no
                            // source. With a source, the offset is applied after expansion.
                            if (et1.detached != 0 && eg1.source == null) {
                                skipRows(et1.detached, a2.columns, a2.expressions, a1, ee1, et1.fetchSize, bf1);
                            }
                            // The last argument is true only when the cursor has a condition but
                            // no index.
                            collectRows(a2.columns, a2.expressions, a7, a1, ee1, et1.fetchSize, et1.condition != null && et1.index == null, bf1);
                        }
                    } else {
                        IndexedStatement eb1 = (IndexedStatement) et1;
                        if (et1.detached != 0 && eg1.source == null) {
                            skipOrderedRows(et1.detached, a2.columns, eb1.rows, eb1.keys, et1.index, bf1);
                        }
                        collectOrderedRows(a2.columns, a2.expressions, a7, a1, eb1, et1.fetchSize, et1.condition != null && et1.index == null, bf1);
                    }
                }
                // The collected rows are moved aside and re-added one by one. Each row is kept
                // only if the first table can reposition to the row number in its trailing slot,
                // and buildSecondStage then appends the expansion rows for it.
                if (eg1.source != null) {
                    com.valsalia.global.ObjectList a10 = new com.valsalia.global.ObjectList();
                    a10.addAll(a7);
                    a7.clear();
                    AbstractMetaData cl1 = a2.columns[0];
                    for (int i4 = 0; i4 < a10.size(); i4++) {
                        Object[] os1 = (Object[]) a10.get(i4);
                        if (cl1.gotoRow(((RowFlagHolder) os1[a2.expressions.length]).rowNumber)) {
                            a7.add(os1);
                            com.valsalia.global.CacheMap s1 = new com.valsalia.global.CacheMap();
                            buildSecondStage(eg1.source, s1, 2, SqlOps.evaluate(eg1.source.expression, bf1.options, bf1.encoding), cl1, a2.expressions, a7, a1, i3, bf1);
                        }
                    }
                    // The offset is removed first and the limit applied to what remains. For 10
                    // rows, detached 2 and limit 5, removing 0..2 leaves 8 rows and removing 5..8
                    // leaves 5.
                    if (et1.detached > 0) {
                        a7.removeRange(0, et1.detached);
                    }
                    if (et1.limit < a7.size()) {
                        a7.removeRange(et1.limit, a7.size());
                    }
                }
                // INTO targets are filled from the os buffer only when exactly one row was
                // produced. Zero rows leave them untouched, and more than one raises error 5159.
                if (eg1.columns != null) {
                    if (a7.size() == 1) {
                        for (int i4 = 0; i4 < os.length; i4++) {
                            eg1.columns[i4].setValue(SqlOps.convert(eg1.columns[i4].getType(), os[i4], bf1.options, bf1.encoding));
                        }
                    } else if (a7.size() > 1) {
                        throw DriverRegistry.newException("single-row query returns more than one row for INTO variable[,...]", 5159);
                    }
                }
            }
            // A cached cursor is either kept open (w1) or has its table and key references dropped
            // from the statement data. An uncached cursor is released from the result set before
            // start().
            if (c1) {
                if (w1) {
                    di1.keepOpen = w1;
                } else {
                    a2.columns = null;
                    a2.keys = null;
                }
            } else {
                di1.releaseCursor();
            }
            di1.start();
            return di1;
        } finally {
            if (!c1 && et1 != null) {
                et1.close();
            }
        }
    }

    /**
     * Depth-first nested-loop join that records matched row positions per table. Type-4 tables use
     * a FlagSet list with a RowCountCondition recorder, and other tables use a byte list with a
     * DeleteOperation recorder. The join stops once the first table's list reaches i2 entries.
     */
    protected static KeyEntry[] nestedLoopJoin(int i1, AbstractMetaData[] cls, RowCursor2 cu1, com.valsalia.concurrent.InterruptState a1, int i2, com.valsalia.concurrent.StorageConfig bf1) throws SQLException {
        int length = cls.length;
        KeyEntry[][] ds = new KeyEntry[length][length];
        AbstractCursorPlan[] czs = new AbstractCursorPlan[length];
        Condition[] cs1 = new Condition[length];
        for (int i3 = 0; i3 < length; i3++) {
            if (cls[i3].getType() == 4) {
                czs[i3] = new IntListValue(new com.valsalia.global.FlagSet(200), false, 0);
                cs1[i3] = new RowCountCondition();
            } else {
                czs[i3] = new JoinResult(new com.valsalia.util.ByteArrayList(200), false, 0);
                cs1[i3] = new KeyCondition();
            }
        }
        // i3 is the current nesting depth in the join
        int i3 = 0;
        // Only the stage for depth 0 is built now. Deeper stages are rebuilt each time the walk
        // descends into them.
        buildStages(ds, i3, cu1, cls, a1, i1, i2, bf1);
        describeUpdate(cls[i3], ds[i3][i3]);
        // i5 is set for codes 1001 and 1004, and i6 for 1002 and 1004.
        int i5 = i1 == 1001 || i1 == 1004 ? 1 : 0;
        int i6 = i1 == 1002 || i1 == 1004 ? 1 : 0;
        while (czs[0].size() < i2) {
            // On a row that extends the join, the table's recorder stores its position. At the
            // last depth every table's recorded position is appended, so all lists grow together
            // and keep equal sizes.
            if (canFetch(cls[i3], ds[i3][i3], 1)) {
                if (canExtend(i3, cls, cu1, ds[i3][i3], bf1.fullScan, bf1)) {
                    cs1[i3].record(cls[i3]);
                    if (i3 == cls.length - 1) {
                        for (int i7 = 0; i7 < cls.length; i7++) {
                            czs[i7].append(cs1[i7]);
                        }
                    } else {
                        i3++;
                        cs1[i3].reset();
                        buildStages(ds, i3, cu1, cls, a1, i1, i2, bf1);
                        describeUpdate(cls[i3], ds[i3][i3]);
                    }
                }
            } else {
                // An exhausted depth 0 ends the walk. Deeper exhaustion backtracks one level.
                if (i3 == 0) {
                    break;
                }
                // When i5 is set and the recorder at the exhausted depth reports unmatched, the
                // current positions are appended before backtracking. This keeps outer rows that
                // found no partner.
                if (i5 != 0 && i3 > 0 && cs1[i3].isUnmatched()) {
                    for (int i7 = 0; i7 < cls.length; i7++) {
                        czs[i7].append(cs1[i7]);
                    }
                }
                i3--;
            }
            a1.checkInterrupted();
        }
        // The second pass needs at least two tables. It scans table 1 through stage ds[1][0] and
        // appends rows that extend from table 0 and compare below o, the last position recorded
        // for table 1 before the pass.
        if (i6 != 0) {
            cs1[0].reset();
            Object o = czs[1].last();
            describeUpdate(cls[1], ds[1][0]);
            while (czs[0].size() < i2 && canFetch(cls[1], ds[1][0], 1)) {
                if (canExtendFrom(0, 1, cls, cu1, ds[1][0], bf1.fullScan, bf1) && czs[1].compare(o, cls[1]) < 0) {
                    cs1[1].record(cls[1]);
                    for (int i7 = 0; i7 < cls.length; i7++) {
                        czs[i7].append(cs1[i7]);
                    }
                }
                a1.checkInterrupted();
            }
        }
        return czs;
    }

    /**
     * Opens the single table, binds it at slot 0 and builds its lookup cursor. Filter conditions
     * listed in filterIndexes[0][0] are flagged as applied. The returned ResultHolder is the input
     * countRows expects.
     */
    protected static ResultHolder prepareSelect(SelectDescriptor bm1, QueryState at1, int i1, com.valsalia.concurrent.StorageConfig bf1) throws SQLException {
        at1.columns = new AbstractKeyIndex[]{at1.connection.tableManager.openTable(bm1.database, bm1.tableName, 3, i1, true)};
        bindTable(at1.context, at1.columns[0], 0);
        prepareJoin(null, bm1, at1, i1, bf1);
        RowCursor2 cu1 = lookupCell(bm1.condition, at1, false, 0);
        int[] is = cu1.filterIndexes[0][0];
        if (is != null) {
            for (int i2 = 0; i2 < is.length; i2++) {
                ((FilterCondition) cu1.conditions[is[i2]]).applied = true;
            }
        }
        return new ResultHolder(at1, cu1);
    }

    /**
     * Plans with the statement's max rows and fetch size, then walks every matching row. It counts
     * only those for which deleteRecord(true) returns true, and returns 0 when the cursor does not
     * open.
     */
    protected static int countRows(boolean z, ResultHolder c1, com.valsalia.concurrent.InterruptState a1, QueryStatement aq1, com.valsalia.concurrent.StorageConfig bf1) throws SQLException {
        AbstractRecordSet a2 = (AbstractRecordSet) c1.state.columns[0];
        buildPlan(z, c1.state, a1, aq1, aq1.getMaxRows(), aq1.getFetchSize(), bf1);
        int i1 = 0;
        if (c1.cursor.open(c1.state, bf1)) {
            ParameterValue l1 = openCursor(a2, c1.cursor, bf1.options);
            describeUpdate(a2, l1);
            while (canFetch(a2, l1, 1)) {
                if (canExtend(0, c1.state.columns, c1.cursor, l1, false, bf1) && a2.deleteRecord(true)) {
                    i1++;
                }
                a1.checkInterrupted();
            }
        }
        return i1;
    }

    /**
     * Checks the assignment list of an update against the table and packs it into a FetchKey.
     * Batch update support decides whether the condition is bound to the table.
     */
    protected static FetchKey fetchRows(UpdateRowsDescriptor a1, QueryState at1, int i1, com.valsalia.concurrent.StorageConfig bf1) throws SQLException {
        AbstractKeyIndex b2 = at1.connection.tableManager.openTable(a1.database, a1.tableName, 3, i1, true);
        at1.columns = new AbstractKeyIndex[]{b2};
        bindTable(at1.context, b2, 0);
        AbstractRecordSet a2 = null;
        if (b2 instanceof AbstractRecordSet && ((AbstractRecordSet) b2).supportsBatchUpdate()) {
            a2 = (AbstractRecordSet) b2;
        }
        prepareBatchUpdate(a2, a1, at1, i1, bf1);
        RowCursor2 cu1 = lookupCell(a1.condition, at1, false, 0);
        if (a2 != null) {
            bindCondition(cu1, at1.columns, 0);
        }
        ObjectList x1 = a1.assignments;
        boolean z = false;
        Object obj = null;
        ObjectList a3;
        FlagSet am1;
        FlagSet am2;
        PathSet q1 = new PathSet(x1.size());
        a3 = new ObjectList(x1.size());
        am1 = new FlagSet(x1.size());
        am2 = new FlagSet(x1.size());
        boolean z1 = false;
        // Each assignment is an Object[] of {column-name list, value}. Names the table does not
        // know are allowed only alone: _DeletedFlag with Boolean false sets the unmark flag,
        // _rowid_ is accepted and ignored, and anything else raises an error.
        for (int i3 = 0; i3 < x1.size(); i3++) {
            Object[] os = (Object[]) x1.get(i3);
            ObjectList a7 = (ObjectList) os[0];
            Object o1 = os[1];
            FlagSet am3 = new FlagSet(a7.size());
            for (int i4 = 0; i4 < a7.size(); i4++) {
                String s1 = (String) a7.get(i4);
                Column ed1 = b2.findColumn(s1);
                if (ed1 == null) {
                    if (a7.size() > 1) {
                        throw DriverRegistry.newException(s1 + " can not be used in update batch column list", 139264);
                    } else if ("_DeletedFlag".equals(s1)) {
                        if ((o1 instanceof Boolean) && !((Boolean) o1)) {
                            z = true;
                        } else {
                            throw DriverRegistry.newException("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
                        }
                    } else if (!"_rowid_".equals(s1)) {
                        throw DriverRegistry.newException("Can't find column: " + s1 + " in table " + b2.getTableName(), 213249);
                    }
                } else if (ed1.getIndex() < 0) {
                    if (a7.size() > 1) {
                        throw DriverRegistry.newException(s1 + " can not be used in update batch column list", 139264);
                    } else {
                        switch (ed1.getIndex()) {
                            case -2:
                                obj = o1;
                                if (obj == null) {
                                    obj = Boolean.FALSE;
                                    break;
                                } else {
                                    resolveValueTypes(new Object[]{obj}, 0, at1, 32);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                } else if (ed1.isReadOnly()) {
                    throw DriverRegistry.newException(s1 + " is readonly, and can not be used in update batch column list", 139264);
                } else {
                    am3.add(ed1.getIndex());
                }
            }
            // A multi-column list with an Object[] of matching length is split into single-column
            // entries. For (a,b) = {1,2}, q1 gets {ia} and {ib} and a3 gets 1 and 2. Each value's
            // position goes into am1 or am2 according to its resolved type codes, skipping a
            // leading -2147483546.
            if (am3.size() > 0) {
                if (am3.size() > 1 && (o1 instanceof Object[]) && ((Object[]) o1).length == am3.size()) {
                    Object[] os1 = (Object[]) o1;
                    for (int i4 = 0; i4 < am3.size(); i4++) {
                        q1.add(new int[]{am3.get(i4)});
                        a3.add(os1[i4]);
                        int[] is = resolveValueTypes(os1, i4, at1, 32);
                        int i5 = 0;
                        if (is[0] == -2147483546) {
                            i5 = 1;
                        }
                        if (is[i5] == -2147483545) {
                            am1.add(a3.size() - 1);
                        } else {
                            am2.add(a3.size() - 1);
                        }
                    }
                } else {
                    // Any other value stays one entry with all its column indexes, and z1 records
                    // that a multi-column entry exists.
                    z1 |= am3.size() > 1;
                    q1.add(am3.toArray());
                    a3.add(o1);
                    int[] is = resolveListValueTypes(a3, a3.size() - 1, at1, 32);
                    int i4 = 0;
                    if (is[0] == -2147483546) {
                        i4 = 1;
                    }
                    if (is[i4] == -2147483545) {
                        am1.add(a3.size() - 1);
                    } else {
                        am2.add(a3.size() - 1);
                    }
                }
            }
        }
        // The column shape passed on is the full array of int[] entries when z1 is set,
        // Constants.EMPTY when there are none, and otherwise q1.get(0).
        Object o1;
        if (z1) {
            o1 = q1.toArray();
        } else if (q1.size() == 0) {
            o1 = Constants.EMPTY;
        } else {
            o1 = q1.get(0);
        }
        Object[] os = a3.toArray();
        int[] is = cu1.filterIndexes[0][0];
        if (is != null) {
            for (int i3 = 0; i3 < is.length; i3++) {
                ((FilterCondition) cu1.conditions[is[i3]]).applied = true;
            }
        }
        // The am1 and am2 position sets are passed as null when empty, not as empty arrays.
        return new FetchKey(at1, cu1, obj, o1, os, am1.size() == 0 ? null : am1.toArray(), am2.size() == 0 ? null : am2.toArray(), z);
    }

}
