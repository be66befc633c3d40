/*
 * Exposes the entries of a PDF document as a keyed SQL table. Tables are pooled in a static
 * ObjectCache that PdfTableFactory fills, fetched through open, and each holds its PdfDatabaseFile
 * session under mode 6 until closeResource. Reads go through PdfFunctions with the page selection
 * from PageColumns.getParams, and PdfFunctions.decodeIndex turns byte keys into entry numbers.
 * Deletes, inserts and updates either change the document at once or, for statement types 2, 4 and
 * 8 in a transaction, are buffered. Each transactional change queues a LobRow; applyChanges
 * commits it and applyChangesWithFlag undoes it.
 */
package com.valsalia.sql.pdf;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.ShareLock;
import com.valsalia.concurrent.ObjectCache;
import com.valsalia.concurrent.Resource;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.CacheMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.TypeConverter;
import com.valsalia.global.FlagSet;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.DottedName;
import com.valsalia.global.Constants;
import com.valsalia.msg.QualifiedName;
import com.valsalia.pdf.PageState;
import com.valsalia.pdf.functions.PdfFunctions;
import com.valsalia.sql.SubqueryValue;
import com.valsalia.sql.AbstractRecordSet;
import com.valsalia.sql.BlobStatement;
import com.valsalia.sql.FilterCondition;
import com.valsalia.sql.ParameterBuffer;
import com.valsalia.sql.QueryResult;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.ColumnValueSource;
import com.valsalia.sql.OpenCursor;
import com.valsalia.sql.LobRow;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.RowBufferTable;
import com.valsalia.sql.Column;
import com.valsalia.sql.ObjectColumns;
import com.valsalia.sql.TableOptions;
import com.valsalia.sql.TextValues;
import com.valsalia.sql.IndexListener;
import com.valsalia.sql.KeyedRowBuffer;
import com.valsalia.sql.RowHandle;
import com.valsalia.sql.Transaction;
import com.valsalia.sql.ByteKey;
import com.valsalia.sql.KeyedTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This Class represents a PDF table.
 */
public class PdfTable extends KeyedTable {
    /**
     * Every PdfTable shares this pool through getCache. open loads from it by the key buildKey
     * makes, and closeIdle and clearPool act on it.
     */
    private static transient ObjectCache tablePool = new ObjectCache(new PdfTableFactory());
    static {
        // At exit, once the open connections closed, the tables and documents still held (by
        // result sets left open) are released and written, as PDFDriver.releaseAll does.
        com.valsalia.global.TimeoutMonitor.releaseAtExit = PDFDriver::releaseAll;
    }
    PdfDatabaseFile session = null;
    /**
     * Column and page layout of the table. getBlock, findIdFor and getRowCount read it, and
     * closeResource sets it to null.
     */
    PageColumns tableInfo = null;
    /**
     * Copied from the PageState's maxThreads at construction.
     */
    int recordLength;
    TableOptions openOptions;
    /**
     * The database sessions this table holds open, each under itself.
     */
    private final CacheMap sessionRegistry = new CacheMap();
    /**
     * How long the table may stay idle, from the connection's idleTimeout.
     */
    long idleLimit;

    @Override
    protected ObjectCache getCache() {
        return tablePool;
    }

    protected static final void clearPool() {
        tablePool.clearAll();
    }

    /**
     * Runs now the delayed close of the pooled tables of the file that nothing uses any more.
     */
    protected static final void closeIdle(AbstractFile file) {
        // Loops over the array valuesArray returns. It skips entries that are not a PdfTable and
        // tables whose session handle is another file.
        Object[] tables = tablePool.getCache().valuesArray();
        for (int i = 0; i < tables.length; i++)
            if (tables[i] instanceof PdfTable && file.equals(((PdfTable) tables[i]).getSession()))
                ((PdfTable) tables[i]).seek(MODE_READ);
    }

    protected PdfTable(String name, PdfDatabaseFile session, PageColumns tableInfo, PageState fields,
                       TableOptions openOptions, int lockMode, int consistency, int idleMillis,
                       int cacheDelay, int maxEntries) throws SQLException {
        super(name, session.getHandle().getName(), lockMode, consistency, idleMillis, cacheDelay, maxEntries);
        this.recordLength = fields.maxThreads;
        this.openOptions = openOptions;
        // The mode 6 hold taken here keeps the session open for the table's lifetime.
        // closeResource gives it back.
        session.acquire(6);
        this.sessionRegistry.register(session);
        this.session = session;
        if (ShareLock.isValidMode(lockMode)) {
            try {
                this.session.prepare(3);
            } catch (SQLException e) {
                // If prepare fails, the hold just taken is released and the field cleared before
                // rethrowing.
                this.session = null;
                session.release(6, -1);
                throw e;
            }
        }
        this.tableInfo = tableInfo;
        this.useSharedPool = false;
    }

    @Override
    protected void doInitialize(int lockMode, StorageConfig t) throws SQLException {
        this.idleLimit = t.idleTimeout;
    }

    /**
     * Does nothing unless autoCache is set. objectTable and the 200-entry cache are created once.
     * The two pseudo columns are registered only while objectTable is empty, so repeated calls add
     * nothing. Their negative positions match the -1 and -2 cases in executeStatement.
     */
    protected synchronized void prepareRecords(boolean autoCache, StorageConfig cx) throws SQLException {
        if (!autoCache)
            return;
        if (this.objectTable == null) {
            this.objectTable = new ParameterBuffer();
            this.cache = new CacheMap(200);
        }
        if (autoCache && this.objectTable.size() == 0) {
            this.ensureOpen();
            this.objectTable.putIndex("RECNO()", -2);
            this.objectTable.putIndex("_rowid_", -1);
        }
    }

    @Override
    protected int findIndex(AbstractRecordSet recordSet, DottedName tx) throws SQLException {
        return this.findIdFor(tx);
    }

    @Override
    protected Column openIndex(AbstractRecordSet recordSet, int columnNo, String alias) throws SQLException {
        // The record set serves both as the value source and as the qualified name of the new
        // column view.
        return this.openIndexFor(recordSet, columnNo, recordSet, columnNo, alias);
    }

    @Override
    protected ColumnMeta getBlock(int columnNo) throws SQLException {
        return this.tableInfo.getColumn(columnNo);
    }

    @Override
    protected int findIdFor(DottedName tx) {
        return this.tableInfo.indexOfColumn(tx);
    }

    @Override
    protected Column openIndexFor(ColumnValueSource source, int num, QualifiedName b, int columnNo, String alias)
            throws SQLException {
        this.ensureOpen();
        // The column meta from tableInfo is cast to PdfColumn, so only PDF columns can be opened
        // here.
        return new PdfTableView(source, num, b, (PdfColumn) this.getBlock(columnNo), alias);
    }

    @Override
    protected int getKeyLength() {
        return -1;
    }

    @Override
    public int getRowCount() {
        return this.tableInfo.getColumnCount();// RECNO() and _rowid_ are not among them
    }

    /**
     * The session mode is released and the fields are nulled even if the superclass close throws.
     * Nulling session makes getHandle return null afterwards. A session nothing else holds closes
     * at once, so the table's changes are written when it closes.
     */
    @Override
    public void closeResource() throws SQLException {
        try {
            try {
                super.closeResource();
            } finally {
                // Synchronizing serializes the release with the table's other synchronized method,
                // prepareRecords.
                synchronized (this) {
                    try {
                        if (this.session != null)
                            this.session.release(6, -1);
                    } finally {
                        this.session = null;
                    }
                }
            }
        } finally {
            this.tableInfo = null;
        }
    }

    @Override
    protected Resource acquireLock(Object source, byte[] key, boolean column, int row)
            throws SQLException {
        // The lock resource is keyed by the row id that rowIdFromKey derives, not by the key
        // array.
        return new RowHandle(source, this.rowIdFromKey(key), 1L, column);
    }

    private long rowIdFromKey(byte[] key) throws SQLException {
        // Offsets the key's value by 1L << 56 = 72057594037927936. A key whose readLong value is 5
        // gives 72057594037927941.
        long myEnd = 1L << (7 * 8);
        return myEnd + ByteUtil.readLong(key, 0, key.length);
    }

    @Override
    public AbstractFile getSession() {
        // After closeResource this returns null, so closeIdle no longer matches the table.
        return this.session == null ? null : this.session.getHandle();
    }

    @Override
    protected boolean isRowDeleted(byte[] key) {
        // The ZERO_BYTES sentinel that getHeader returns is matched by identity. Any other key
        // counts when it decodes to entry 0.
        return key == PdfFunctions.ZERO_BYTES || PdfFunctions.decodeIndex(key) == 0;
    }

    @Override
    protected boolean isRowValid(byte[] key) {
        // Mirrors isRowDeleted for the MAX_KEY_BYTES sentinel that getRowBuffer returns, or for
        // any key that decodes to (1 << 28) - 1 = 268435455.
        return key == PdfFunctions.MAX_KEY_BYTES || PdfFunctions.decodeIndex(key) == (1 << 28) - 1;
    }

    @Override
    protected byte[] getHeader() {
        return PdfFunctions.ZERO_BYTES;
    }

    @Override
    protected byte[] getRowBuffer() {
        return PdfFunctions.MAX_KEY_BYTES;
    }

    @Override
    protected byte[] readRecord(OpenCursor ctx, byte[] key, int distance) throws SQLException {
        // Steps distance entries from key within the pages selected by the cursor's parameters.
        return PdfFunctions.nextKey(this.session.pdfDocument, PageColumns.getParams(ctx), key, distance);
    }

    @Override
    protected int getRecordNumber(byte[] id) throws SQLException {
        // Passes null where readRecord passes the cursor's page selection.
        return PdfFunctions.indexOfKey(this.session.pdfDocument, null, id);
    }

    @Override
    protected boolean isCursorValid(int index, com.valsalia.sql.IndexedValues idx, int query, String collation) throws SQLException {
        // This table offers no index cursors: isCursorValid is false, and openCursor and
        // queryIndex return null.
        return false;
    }

    @Override
    protected com.valsalia.sql.IndexedValues openCursor(int index, FilterCondition key, int query, String collation) throws SQLException {
        return null;
    }

    @Override
    protected RowSource queryIndex(int index, FilterCondition key, com.valsalia.sql.IndexedValues value, String q, int conf, String collation) throws SQLException {
        return null;
    }

    @Override
    public int getSize(boolean full, int maxRows) throws SQLException {
        // Counts with no page selection and ignores full and maxRows. PdfRecordSet.getCount
        // applies the page cap.
        return PdfFunctions.countItems(this.session.pdfDocument, null);
    }

    @Override
    protected Object fetchValue(Object row, ColumnMeta elementType, int key, String value) throws SQLException {
        // The element type must be a PdfTableView. Its PdfColumn's precision is the cell index
        // passed to getCellValue.
        PdfColumn pdfColumn = ((PdfTableView) elementType).pdfTable;
        Object obj = null;
        IndexedValues val = null;
        // A row buffer yields the IndexedValues of its current row; otherwise the row is itself
        // the IndexedValues. A null entry gives a null value.
        if (row instanceof ObjectColumns) {
            ObjectColumns arr = (ObjectColumns) row;
            val = (IndexedValues) arr.objects[arr.currentRow];
        } else {
            val = (IndexedValues) row;
        }
        if (val != null)
            obj = PdfFunctions.getCellValue(val, pdfColumn.precision, this.session.pdfDocument);
        switch (elementType.getType()) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // Only date, time and timestamp columns that hold text are converted. Every other
                // value, null included, is returned as read.
                if (obj instanceof String)
                    return TextValues.convert((String) obj, pdfColumn, value);
        }
        return obj;
    }

    @Override
    protected int scanRows(OpenCursor cursor, byte[] key, int direction, byte[][] output, KeyedRowBuffer buffer,
                               int first) throws SQLException {
        this.ensureOpen();
        Transaction ctx = cursor == null ? null : cursor.getTransaction();
        // With no transaction, or under READ_UNCOMMITTED, rows are read without waiting. Under the
        // stricter levels a clean buffer first waits for the key to be unlocked, with 100 as the
        // wait argument.
        if (ctx != null) {// In a transaction?
            switch (ctx.isolationMode) {
                case Connection.TRANSACTION_READ_COMMITTED:
                case Connection.TRANSACTION_REPEATABLE_READ:
                case Connection.TRANSACTION_SERIALIZABLE:
                    if (!buffer.dirty)
                        this.waitUntilUnlocked(ctx, key, 100);
            }
        }
        try {
            ObjectColumns buf = (ObjectColumns) buffer;
            return PdfFunctions.fillEntries(this.tableInfo, this.session.pdfDocument, PageColumns.getParams(cursor),
                    key, output, direction, buf.objects, first);
        } catch (SQLException e) {
            // A failure is rethrown with the key in hex and the table name added.
            throw DriverRegistry.newSqlException(
                    "Failed to go Rowid " + ArrayUtil.toHexString(key) + " of table " + this.getTableName() + ":"
                            + e.getMessage(), e);
        }
    }

    @Override
    protected boolean writeRow(BlobStatement b, byte[] key, boolean actual, StorageConfig c, String charset) throws SQLException {
        // Only a real delete is handled. With actual false nothing changes and false is returned.
        if (!actual)
            return false;// recalling a deleted record is not supported
        this.ensureOpen();
        Transaction ctx = b.getTransaction();
        boolean update;
        Resource cookie = null;
        // Types 2, 4 and 8 inside a transaction (ctx.state 0) defer the change to the statement's
        // buffer. Otherwise the case falls through to default, and the document changes at once
        // after ensureWritable. ctx must not be null, since its state is read.
        switch (b.getType()) {
            case 2:
            case 4:
            case 8:
                if (ctx.state == 0) {
                    update = false;
                    break;
                }
            default:
                update = true;
                this.ensureWritable(b);
                break;
        }
        // A key that decodes to entry 0 or less has no document row. An immediate change is
        // refused with code 393216; a buffered one goes on without a row lock.
        if (PdfFunctions.decodeIndex(key) <= 0) {
            if (update)
                throw DriverRegistry.newSqlException(
                        "Failed to delete because of an invalid record number: " + ArrayUtil.toHexString(key) + "!",
                        393216);
        } else
            cookie = this.waitForLock(ctx, key, false, c.timeoutMillis);// Acquire row write lock
        try {
            // A null record means there is no row to delete, so false is returned and finally
            // releases the lock.
            IndexedValues buf = this.readRecord(b, key, update, charset);
            if (buf == null)
                return false;
            if (update)// Fast mode?
                PdfFunctions.setFlagAt(this.session.pdfDocument, key, true);
            // Types 2, 4 and 8 store the kind 66 change in the buffer and then fall through to
            // queue a LobRow, as type 1 does. Setting cookie to null hands the lock to the LobRow,
            // so finally passes null instead.
            if (ctx.state == 0) {// In a transaction?
                switch (b.getType()) {
                    case 2:
                    case 4:
                    case 8:
                        ((RowBufferTable) b).writeRecord(66, new ByteKey(key, buf, null));
                    // For type 1 the document already holds the change, so this LobRow matters
                    // only for undo: applyChanges returns at once for that type.
                    case 1:
                        LobRow content = new LobRow(b, cookie, 66, key, buf, null, c.cachePages,
                                c.timeoutMillis, charset);
                        ctx.addOperation(content);
                        cookie = null;
                        break;
                    default:
                        break;
                }
                if (update)// Fast mode?
                    this.flushCache(b);
            }
            return true;
        } catch (SQLException e) {
            throw DriverRegistry.newSqlException("Failed to " + (actual ? ("delete") : ("recall")) + " Record "
                    + ArrayUtil.toHexString(key) + " of table " + this.getTableName() + ":" + e.getMessage(), e);
        } finally {
            this.releaseLock(key, cookie);
        }
    }

    @Override
    protected byte[] encodeFields(BlobStatement b, int[] cx, Object[] data, QueryResult result, StorageConfig c,
                                  String charset) throws SQLException {
        this.ensureOpen();
        Transaction ctx = b.getTransaction();
        boolean update;
        byte[] key;
        Resource cookie = null;
        // Uses the same mode choice as writeRow. A buffered insert takes its key from the
        // statement's prevRecord, and an immediate one gets it from applyUpdates.
        switch (b.getType()) {
            case 2:
            case 4:
            case 8:
                if (ctx.state == 0) {
                    update = false;
                    key = ((RowBufferTable) b).prevRecord();
                    break;
                }
            default:
                update = true;
                this.ensureWritable(b);
                key = null;
                break;
        }
        try {
            if (update) {// Fast mode?
                // Append records
                key = PdfFunctions.applyUpdates(this.tableInfo, this.session.pdfDocument, PageColumns.getParams(b),
                        cx, data, headerOf(b), charset);
            }
            // Kind 62 stores {columns, values} so that applyChanges can replay the insert. As in
            // writeRow, types 2, 4 and 8 fall through to also queue a LobRow.
            if (ctx.state == 0) {// In a transaction?
                switch (b.getType()) {
                    case 2:
                    case 4:
                    case 8:
                        ((RowBufferTable) b).writeRecord(
                                62, new ByteKey(key, null,
                                        new Object[]{cx, data}));
                    case 1:
                        LobRow content = new LobRow(b, cookie, 62, key, null,
                                new Object[]{cx, data}, c.cachePages, c.timeoutMillis, charset);
                        ctx.addOperation(content);
                        cookie = null;
                        break;
                    default:
                        break;
                }
                if (update)// Fast mode?
                    this.flushCache(b);
            }
            // When the caller wants a result, a one-column _rowid_ INTEGER result is made on first
            // use. Each insert then adds the record number of its key.
            if (QueryResult.hasValue(result)) {
                if (result.rows == null) {
                    result.column = new ColumnInfo(null, 0, "_rowid_", Types.INTEGER, 0, 11, 0, 0, null);
                    result.rows = new ObjectList(1);
                }
                result.rows.add(new Object[]{TypeConverter.boxInt(this.getRecordNumber(key))});
            }
            return key;
        } catch (SQLException e) {
            throw DriverRegistry.newSqlException(
                    "Failed to insert a new record into table  " + this.getTableName() + ":" + e.getMessage(), e);
        } finally {
            this.releaseLock(key, cookie);
        }
    }

    @Override
    public void applyChanges(LobRow c) throws SQLException {
        // Commit: only types 2, 4 and 8 buffer their changes. Other types already changed the
        // document, so they return at once.
        switch (c.owner.getType()) {
            case 2:
            case 4:
            case 8:
                break;
            default:
                return;
        }
        this.ensureOpen();
        this.ensureWritable(c.owner);
        // The old key is kept so that a failed insert can restore c.data.
        byte[] key = c.data;
        try {
            switch (c.kind) {
                // Kinds 62 and -66 replay the insert from {columns, values}, store the new key in
                // c.data and lock that row, with c.code in the timeout slot. Kind 65 writes the
                // new cell values, and kind 66 sets the entry's flag as an immediate delete does.
                case -66:
                case 62: {
                    Object[] tr = (Object[]) c.dataArray;
                    c.data = PdfFunctions.applyUpdates(this.tableInfo, this.session.pdfDocument,
                            PageColumns.getParams(c.owner), (int[]) tr[0], (Object[]) tr[1], headerOf(c.owner),
                            c.description);
                    c.resource = this.waitForLock(c.owner.getTransaction(), c.data, false, c.code);
                    break;
                }
                case 65: {
                    PdfFunctions.applyCellValues(this.session.pdfDocument, c.data, (IndexedValues) c.dataArray,
                            c.description);
                    break;
                }
                case 66: {
                    PdfFunctions.setFlagAt(this.session.pdfDocument, c.data, true);
                    break;
                }
                default:
                    break;
            }
            this.flushCache(c.owner);
        } catch (SQLException e) {
            // Only kind 62 undoes its partial state here: the lock on the new key is released and
            // the old key restored.
            if (c.kind == 62) {
                // Discard the changed cache
                this.releaseLock(c.data, c.resource);
                c.resource = null;
                c.data = key;
            }
            SQLException e2 = DriverRegistry.newSqlException("Failed to commit Record " + ArrayUtil.toHexString(c.data)
                    + " of table " + this.getTableName() + ":" + e.getMessage(), 262144);
            e2.setNextException(e);
            throw e2;
        }
    }

    @Override
    public void applyChangesWithFlag(LobRow c, boolean tried) throws SQLException {
        // Rollback: a buffered change of type 2, 4 or 8 that was not yet tried never reached the
        // document. The buffer is told through onRecordChange, the lock is released, and nothing
        // is written.
        switch (c.owner.getType()) {
            case 2:
            case 4:
            case 8:
                if (!tried) {
                    ((RowBufferTable) c.owner).onRecordChange(c);
                    this.releaseLock(c.data, c.resource);
                    c.resource = null;
                    return;
                }
            default:
                break;
        }
        this.ensureOpen();
        this.ensureWritable(c.owner);
        try {
            // Otherwise the document is undone. An insert (62, -66) has its entry flagged as a
            // delete would. An update or delete (65, 66) has the old cells from lengthsArray
            // written back.
            switch (c.kind) {
                case -66:
                case 62: {
                    PdfFunctions.setFlagAt(this.session.pdfDocument, c.data, true);
                    break;
                }
                case 65:
                case 66: {
                    // Write old value
                    PdfFunctions.applyCellValues(this.session.pdfDocument, c.data, (IndexedValues) c.lengthsArray,
                            c.description);
                    break;
                }
                default:
                    break;
            }
            this.flushCache(c.owner);
        } catch (SQLException e) {
            SQLException e2 = DriverRegistry.newSqlException("Failed to rollback Record " + ArrayUtil.toHexString(c.data)
                    + " of table " + this.getTableName() + ":" + e.getMessage(), 262144);
            e2.setNextException(e);
            throw e2;
        } finally {
            // The lock is released whether or not the undo worked.
            this.releaseLock(c.data, c.resource);
            c.resource = null;
        }
    }

    @Override
    protected byte[] encodeRow(BlobStatement b, byte[] key, Object c, Object[] table, Object[] selectedRow,
                                  int[] columnTypes, boolean simple, StorageConfig cx, String charset) throws SQLException {
        if (simple)
            if (!this.writeRow(b, key, false, cx, charset) || table.length == 0)
                return null;
        this.ensureOpen();
        Transaction ctx = b.getTransaction();
        boolean update;
        Resource cookie = null;
        // Uses the same mode choice as writeRow.
        switch (b.getType()) {
            case 2:
            case 4:
            case 8:
                if (ctx.state == 0) {
                    update = false;
                    break;
                }
            default:
                update = true;
                this.ensureWritable(b);
                break;
        }
        // Uses the same key check as writeRow, with its own message.
        if (PdfFunctions.decodeIndex(key) <= 0) {
            if (update)
                throw DriverRegistry.newSqlException(
                        "Failed to update data because of an invalid record number: "
                                + ArrayUtil.toHexString(key) + "!", 393216);
        } else
            cookie = this.waitForLock(ctx, key, false, cx.timeoutMillis);
        try {
            IndexedValues buf = this.readRecord(b, key, update, charset);
            int[] cx1 = null;
            // With int[], each value has one target column. Values listed in columnTypes are
            // resolved from the selected row.
            if (c instanceof int[]) {
                cx1 = (int[]) c;
                if (columnTypes != null)
                    // Resolve subquery
                    for (int i = 0; i < columnTypes.length; ++i)
                        table[columnTypes[i]] = SqlOps.resolveValue(selectedRow[columnTypes[i]], cx.cachePages,
                                charset);
            } else {
                // With int[][], an entry may name several columns. A SubqueryValue then resolves
                // to as many values as that entry has columns.
                int[][] tx = (int[][]) c;
                if (columnTypes != null)
                    // Resolve subquery
                    for (int i = 0; i < columnTypes.length; ++i) {
                        if (selectedRow[columnTypes[i]] instanceof SubqueryValue) {
                            SubqueryValue sv = (SubqueryValue) selectedRow[columnTypes[i]];
                            table[columnTypes[i]] = sv.resolveValues(tx[columnTypes[i]].length, cx.cachePages, charset);
                        } else
                            table[columnTypes[i]] = SqlOps.resolveValue(selectedRow[columnTypes[i]], cx.cachePages,
                                    charset);
                    }
                // tx must not be empty, since tx[0] sizes the lists. Values are flattened to one
                // column each: for tx {{3}, {4, 5}} and values {"a", {"b", "c"}}, columns 3, 4 and
                // 5 are added with "a", "b" and "c". A multi-column entry needs an Object[] of
                // matching length, or code 139299 is thrown.
                FlagSet cors = new FlagSet(tx.length * tx[0].length);
                ObjectList vs = new ObjectList(tx.length * tx[0].length);
                for (int i = 0; i < tx.length; ++i) {
                    if (tx[i].length == 1) {
                        cors.add(tx[i][0]);
                        vs.add(table[i]);
                    } else {
                        if (table[i] instanceof Object[]) {
                            Object[] as = (Object[]) table[i];
                            if (as.length != tx[i].length)
                                throw DriverRegistry.newSqlException(
                                        "The value count of update batch column list should be " + tx[i].length
                                                + ", not " + as.length, 139299);
                            for (int j = 0; j < tx[i].length; ++j) {
                                cors.add(tx[i][j]);
                                vs.add(as[j]);
                            }
                        } else
                            throw DriverRegistry.newSqlException(
                                    "Update batch column list need " + tx[i].length + " values",
                                    139299);
                    }
                }
                cx1 = cors.toArray();
                table = vs.toArray();
            }
            // With a current record, columns whose value already equals the new one are dropped.
            // Without one, only null values are dropped.
            if (buf != null) {// Drop the columns whose value is unchanged
                // After a removal i steps back, so the shifted entry is checked next. For columns
                // {2, 5} with column 2 unchanged, the arrays become {5} and i returns to 0.
                for (int i = 0; i < cx1.length; ++i) {
                    if (TypeConverter.valuesEqualConverted(
                            PdfFunctions.getCellValue(buf, cx1[i], this.session.pdfDocument), table[i], false,
                            charset)) {
                        cx1 = ArrayUtil.removeAt(cx1, i);
                        table = ArrayUtil.removeAt(table, i);
                        --i;
                    }
                }
            } else
                for (int i = 0; i < cx1.length; ++i)
                    if (table[i] == null) {
                        cx1 = ArrayUtil.removeAt(cx1, i);
                        table = ArrayUtil.removeAt(table, i);
                        --i;
                    }
            // Returns before any write or queued change. finally still releases the lock.
            if (cx1.length == 0)// Nothing left to change
                return key;
            IndexedValues update2 = new IndexedValues(cx1, table);
            // This has to read the old text before applyCellValues below overwrites the entry.
            if (update && buf != null)// the undo record keeps the line's text as it was (the Line itself is changed in place)
                buf = new IndexedValues(new int[] { 2 }, new Object[] { PdfFunctions.getCellValue(buf, 2, this.session.pdfDocument) });
            if (update) {// Fast mode?
                // Update record cells
                PdfFunctions.applyCellValues(this.session.pdfDocument, key, update2, charset);
            }
            // Kind 65 stores buf as the undo record and update2 as the changes, which
            // applyChangesWithFlag and applyChanges read back.
            if (ctx.state == 0) {// In a transaction?
                switch (b.getType()) {
                    case 2:
                    case 4:
                    case 8:
                        ((RowBufferTable) b).writeRecord(
                                65, new ByteKey(key, buf, update2));
                    case 1:
                        LobRow content = new LobRow(b, cookie, 65, key, buf, update2, cx.cachePages,
                                cx.timeoutMillis, charset);
                        ctx.addOperation(content);
                        cookie = null;
                        break;
                    default:
                        break;
                }
                if (update)// Fast mode?
                    this.flushCache(b);
            }
            return key;
        } finally {
            this.releaseLock(key, cookie);
        }
    }

    @Override
    protected boolean isLocked(byte[] key) throws SQLException {
        this.ensureOpen();
        if (super.isLocked(key))
            return true;
        return false;
    }

    @Override
    protected int executeStatement(int index, String name, Object[] values) throws SQLException {
        this.ensureOpen();
        // With no objectTable, because prepareRecords never ran with autoCache, the result is 0.
        // Positions -1 and -2 are the pseudo columns and give 2; other negatives give 0. Otherwise
        // the result is the registered IndexListener's count.
        if (this.objectTable == null)
            return 0;
        int position = this.objectTable.indexOf(name);
        if (position < 0) {
            switch (position) {
                case -1:// ROWID
                case -2:// RECNO()
                    return 2;
            }
            return 0;
        }
        return ((IndexListener) this.objectTable.getValue(position)).count();
    }

    @Override
    public void prepare(int mode) throws SQLException {
        // Only a valid share mode asks the session for mode 3. Any failure is reported as a failed
        // upgrade from "r" to "rw".
        try {
            this.ensureOpen();
            if (ShareLock.isValidMode(mode))
                this.session.prepare(3);
        } catch (SQLException e) {
            throw DriverRegistry.newSqlException(
                    "Failed to upgrade the access mode of " + this.getTableName() + " table from \"r\" to \"rw\"", e);
        }
    }

    /**
     * A write through statement b needs the document open for writing.
     */
    private void ensureWritable(BlobStatement b) throws SQLException {
        this.session.prepare(3);
    }

    private static PageState headerOf(OpenCursor content) {
        // The statement's connection must be a PdfDatabase. Its PdfContext is what applyUpdates
        // receives.
        return ((PdfDatabase) content.getConnection()).getPdfContext();
    }

    protected final static PdfTable open(int lockMode, AbstractFile identity, QualifiedName name, PageState fields,
                                          PdfDatabase connection, int options, StorageConfig cx) throws SQLException {
        // The argument array is what PdfTableFactory unpacks: identity, name, fields and
        // connection. TIMEOUT_MARKER means the load took longer than timeoutMillis and becomes
        // code 721152.
        String key = buildKey(identity, lockMode);
        Object cached = tablePool.load(key, lockMode, new Object[]{identity, name, fields, connection}, options, cx);
        if (cached == Constants.TIMEOUT_MARKER)
            throw DriverRegistry.newSqlException(
                    "Timeout Interrupted Exception: beyond " + cx.timeoutMillis + " msecs to open a table of "
                            + identity.getName() + ".", 721152);
        PdfTable handle = (PdfTable) cached;
        // The page is set on every open, cached tables included.
        if (handle != null)
            PageColumns.setPageNo(handle.session.pdfDocument, name);
        return handle;
    }

    private IndexedValues readRecord(BlobStatement b, byte[] key, boolean fast, String text) throws SQLException {
        IndexedValues buf = null;
        // Only indexes above 0 are looked up in the document. findEntry also gets the decodeFloat
        // of the key.
        int index = PdfFunctions.decodeIndex(key);
        if (index > 0)
            buf = PdfFunctions.findEntry(this.tableInfo, this.session.pdfDocument, PageColumns.getParams(b), index,
                    PdfFunctions.decodeFloat(key));
        // A buffered statement passes the document entry, null if there is none, through the
        // RowBufferTable's readRecord, and its result is returned.
        if (!fast)
            buf = (IndexedValues) ((RowBufferTable) b).readRecord(key, buf);
        return buf;
    }

    @Override
    protected int getDefaultFetchSize() {
        return 30;
    }
}
