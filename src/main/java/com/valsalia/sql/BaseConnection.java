/*
 * Provides the shared JDBC connection logic of a file-backed SQL engine, leaving table opening,
 * schema changes and table lookup to abstract methods. SQL text is parsed by a per-connection
 * parser into statement states, which getCachedStatement reuses and executeAsync may park in a
 * cache for delayed close. executeSingle and executeStatements run each command through
 * executeWithLimit and executeByType, then commit in auto-commit mode when rows changed.
 * Statements created here are tracked in statementList so commit can clear their results and close
 * can close them. Metadata methods build Object[] rows from catalog folders, table files and a
 * per-catalog view file, then sort them.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public abstract class BaseConnection
    extends com.valsalia.sql.common.AbstractConnection
    implements Connection
{
    /**
     * Shared by every connection in the JVM, with one counter per driver table entry, indexed by
     * connectionInfo.dbType. executeByType raises a counter only when the configuration's
     * trialVersion flag is set, and throws the getLimitMessage error once it passes the threshold
     * for the command type. The count therefore spans all connections of that database type, not
     * just this one.
     */
    private static int[] executionCounts =
        new int[com.valsalia.global.DriverRegistry.driverTable.length];
    /**
     * Schema names that getTable serves itself before any file lookup; both are compared
     * case-insensitively against the qualified name's schema.
     */
    private static final String parserSchemaName = "INFORMATION_PARSER";
    private static final String informationSchemaName = "INFORMATION_SCHEMA";

    /**
     * Holds the transaction settings this class reads and writes (autoCommit, isolationMode,
     * readOnly, holdability), the cursors kept for the transaction and the bound variable values.
     * It is created first in the constructor. finalize sets it to null, so nothing may use it
     * after finalization.
     */
    protected Transaction transactionState;

    /**
     * Per-connection properties
     */
    private ConnectionProperties properties = new ConnectionProperties();
    /**
     * One parser per connection. parseStatement locks on it because parse and getResult are
     * separate calls on the parser's shared state, so two threads parsing at once would read each
     * other's result.
     */
    private SelectParser sqlParser;
    /**
     * Each connection has only one meta data object which can be reused.
     */
    private transient DatabaseMetaData metaData = null;

    /*
     * Any SQLWarnings generated on the connection are chained in the connection
     * until cleared. This is the head of SQL warnings chain.
     */
    private SQLWarning warnings = null;
    /**
     * Guards only the warnings chain and is kept apart from the connection monitor, so addWarning,
     * getWarnings and clearWarnings don't need the lock that commit and close hold.
     */
    private Object warningLock = new Object();

    /*
     * Storage type map for application
     */
    private Map typeMap = null;

    /*
     * The all statements created from this connection
     */
    private com.valsalia.global.ObjectList statementList =
        new com.valsalia.global.ObjectList(100);

    /**
     * Timer for delayed closes and query timeouts. enqueueResult or createTimeoutTask creates it
     * lazily under the statementCache lock, so only one instance is made per connection.
     */
    private transient com.valsalia.global.TimeoutMonitor scheduler =
        null;
    /**
     * Holds statement states parked for delayed release, keyed by getName, which
     * getCachedStatement looks up by SQL text. getCachedStatement takes an entry back out for
     * reuse, and enqueueResult prunes the cache once it passes 300 entries. closePendingResults
     * empties it and closes every entry.
     */
    private com.valsalia.global.CacheMap statementCache =
        new com.valsalia.global.CacheMap();
    /**
     * Holds one ViewCache per catalog, keyed by catalog name, with the empty string standing for a
     * null catalog; getViewCache fills it.
     */
    private com.valsalia.global.CacheMap schemaCache =
        new com.valsalia.global.CacheMap(16, true);

    /**
     * Extension of the view store file. Beside a single database file, the view file takes that
     * file's base name; inside a folder it takes hdbViewName (see getViewCache).
     */
    private static final String viewStoreName = "vws";

    private static final String hdbViewName = "hdbview";

    /**
     * Caches resolved table files, keyed by the path from getQualifiedPath. lookupTableFile checks
     * that an entry still exists before trusting it, and clears the whole map once it holds more
     * than 300 entries.
     */
    private com.valsalia.global.CacheMap tableCache =
        new com.valsalia.global.CacheMap();

    protected static final int defaultFlag = 1;

    /**
     * Value stored by setSchema and read by getSchema. getViewCache passes it on to
     * getCatalogFile, which doesn't use its schema argument.
     */
    private String schema;

    public static String[] statusColumns = {"Conn URL", "Status", "Conn Time", "Conn ID", "Thread ID", "HOST", "PORT"};

    /**
     * Gets the common configuration information of storage engine
     */
    protected com.valsalia.concurrent.StorageConfig getConfig()
    {
        // connectionInfo is inherited. The constructor receives a StorageConfig, so this cast
        // holds for any connection built through it.
        return (com.valsalia.concurrent.StorageConfig) connectionInfo;
    }

    @Override
    public String toString()
    {
        // finalize sets connectionInfo to null, after which reading url throws
        // NullPointerException; that case yields an empty string instead.
        try
        {
            return connectionInfo.url;
        }
        catch (NullPointerException e)
        {
            return "";
        }
    }

    /**
     * Groups the open cursors of this connection by their owner
     */
    @Override
    public void collectListeners(Vector groups)
    {
        // Groups this connection's open cursors by the statement that owns them. For each
        // OpenCursor child, it searches groups for a WrappedResultHandle with the same owner
        // object, creating and appending one if none exists, and adds the cursor to it. Example:
        // cursors c1 and c2 from statement S and c3 from T leave two groups, S with [c1, c2] and T
        // with [c3]. The children lock is held throughout, so the child list can't change
        // mid-scan.
        synchronized (children)
        {
            for (int i = 0; i < children.size(); i++)
            {
                OpenCursor cursor = children.elementAt(i) instanceof OpenCursor ? (OpenCursor) children.elementAt(i) : null;
                if (cursor != null)
                {
                    BaseStatement cursorOwner;
                    WrappedResultHandle group;
                    int j;
                    try
                    {
                        cursorOwner = cursor.getSession();
                        group = null;
                        j = 0;
                    }
                    catch (SQLException e)
                    {
                        // A cursor whose owning statement can't be obtained is left out of every
                        // group, so one bad cursor doesn't fail the whole collection.
                        continue;
                    }
                    // Owners are compared by identity. The scan doesn't stop at a match, so when
                    // groups already holds two handles for one owner, the later one receives the
                    // cursor.
                    for (; j < groups.size(); j++)
                    {
                        WrappedResultHandle candidate = (WrappedResultHandle) groups.elementAt(j);
                        if (cursorOwner == candidate.owner)
                        {
                            group = candidate;
                        }
                    }
                    if (group == null)
                    {
                        group = new WrappedResultHandle(cursorOwner);
                        groups.addElement(group);
                    }
                    group.cursors.addElement(cursor);
                }
            }
        }
    }

    /** The connection this one was opened inside (its owner), or null. */
    protected BaseConnection getParentConnection()
    {
        // Returns the inherited owner only when it is itself a BaseConnection. getTable uses a
        // non-null result to treat this connection as nested.
        return owner instanceof BaseConnection ? (BaseConnection) owner : null;
    }

    /**
     * Opens a table through getTable and requires a writable result. A read-only result is closed,
     * honoring the configured delayed-close time, before the error is thrown, so a failed request
     * leaves no open cursor behind.
     */
    public AbstractRecordSet getUpdatableTable(int operation,
                                               com.valsalia.msg.QualifiedName qname,
                                               int tableType, int tableLevel,
                                               boolean useLobRecord) throws SQLException
    {
        AbstractMetaData table = getTable(operation, qname, tableType, tableLevel, useLobRecord);
        if (table instanceof AbstractRecordSet)
        {
            return (AbstractRecordSet) table;
        }
        CursorUtil.close(table, getConfig().delayedCloseMillis);
        throw com.valsalia.global.DriverRegistry.newSqlException(
            "Got an readonly table but wish to get an updatable table " + qname.getName(), 147456);
    }

    /**
     * Opens the table named by qname. INFORMATION_SCHEMA names and INFORMATION_PARSER.SQL are
     * served by InformationSchemaTable. Any other name is resolved to a file through
     * lookupTableFile and opened with openCursor, or with openResult on a cursor the transaction
     * already holds for that name and file. Cursors opened outside auto-commit may be registered
     * with the transaction, so later calls in the same transaction reuse them.
     */
    protected AbstractMetaData getTable(int operation,
                                        com.valsalia.msg.QualifiedName qname,
                                        int tableType, int tableLevel,
                                        boolean useLobRecord) throws SQLException
    {
        // A nested connection, one whose owner is a BaseConnection, opens at table level 1
        // whatever level the caller asked for.
        if (getParentConnection() != null)
        {
            tableLevel = 1;
        }
        if (informationSchemaName.equalsIgnoreCase(qname.getSchema()))
        {
            // A null result means the name isn't one InformationSchemaTable serves, so lookup
            // continues with the ordinary file path below.
            InformationSchemaTable infoTable = InformationSchemaTable.open(this, qname);
            if (infoTable != null)
            {
                return infoTable;
            }
        }
        if (parserSchemaName.equalsIgnoreCase(qname.getSchema()) && "SQL".equalsIgnoreCase(qname.getName()))
        {
            return new InformationSchemaTable(this, qname.getName(), getConfig());
        }
        com.valsalia.concurrent.AbstractFile tableFile = lookupTableFile(qname);
        AbstractMetaData table;
        // With isolation mode 0 (Connection.TRANSACTION_NONE) and a negative delayed-close time,
        // each call opens a fresh cursor and registers nothing with the transaction.
        if (transactionState.isolationMode == 0 && getConfig().delayedCloseMillis < 0)
        {
            table = openCursor(transactionState, tableFile, qname, tableType, tableLevel, useLobRecord);
            if (table instanceof AbstractRecordSet)
            {
                // Both branches report the row source of a writable table through doTransaction
                // with code 300.
                doTransaction(300, ((AbstractRecordSet) table).rowSource);
            }
        }
        else
        {
            // Reuse is keyed on both the qualified name and the resolved file, so the same name
            // resolving to a different file opens a new cursor.
            OpenCursor cursor = transactionState.findStatement(qname, tableFile);
            if (cursor == null)
            {
                table = openCursor(transactionState, tableFile, qname, tableType, tableLevel, useLobRecord);
                if (table instanceof AbstractRecordSet)
                {
                    AbstractRecordSet recordSet = (AbstractRecordSet) table;
                    doTransaction(300, recordSet.rowSource);
                    // In auto-commit mode the fresh cursor is returned unregistered; outside it,
                    // the operation code decides.
                    if (!transactionState.autoCommit)
                    {
                        // Operations 62, 64, 65 and 66 register the cursor. Operation 63 registers
                        // it only when delayedCloseMillis is zero or more, and any other code
                        // returns it unregistered. Example: operation 63 with delayedCloseMillis
                        // -1 returns here without touching the transaction.
                        switch (operation)
                        {
                            case 62:
                            case 64:
                            case 65:
                            case 66:
                                break;
                            case 63:
                                if (getConfig().delayedCloseMillis < 0)
                                {
                                    return table;
                                }
                                break;
                            default:
                                return table;
                        }
                        // Keep the cursor in the transaction until it ends
                        recordSet.rowSource.incrementRefCount();
                        transactionState.registerStatement(recordSet.rowSource);
                    }
                }
            }
            else
            {
                // qname.getText() is passed as the parserSql parameter of openResult.
                table = openResult(cursor, qname.getText(), tableType, tableLevel, useLobRecord);
            }
        }
        return table;
    }

    /**
     * Picks the cursor class from the transaction's isolation mode. Modes 2, 4 and 8 (the JDBC
     * READ_COMMITTED, REPEATABLE_READ and SERIALIZABLE values that setIsolationLevel stores) give
     * TempRowStore. Any other mode, including a null transaction treated as 0, gives
     * CachedTableCursor.
     */
    public static CachedTableCursor createTableOp(Transaction q,
                                               String tableName,
                                               com.valsalia.msg.QualifiedName qname,
                                               int asOperation,
                                               com.valsalia.concurrent.StorageConfig connectionInfo)
    {
        switch (q == null ? 0 : q.isolationMode)
        {
            case 2:
                return new TempRowStore(q, tableName, qname, asOperation, connectionInfo);
            case 4:
            case 8:
                return new TempRowStore(q, tableName, qname, asOperation, connectionInfo);
            default:
                return new CachedTableCursor(q, tableName, qname, asOperation, connectionInfo);
        }
    }

    /**
     * Uses the same isolation-mode dispatch as createTableOp. Mode 2 gives RowBufferTable, modes 4
     * and 8 give FilterableTable, and any other mode or a null transaction gives BlobStatement.
     */
    public static BlobStatement createTableHandler(Transaction q, String tableName,
                                                com.valsalia.msg.QualifiedName qname, int asOperation,
                                                com.valsalia.concurrent.StorageConfig connectionInfo)
    {
        switch (q == null ? 0 : q.isolationMode)
        {
            case 2:
                return new RowBufferTable(q, tableName, qname, asOperation, connectionInfo);
            case 4:
            case 8:
                return new FilterableTable(q, tableName, qname, asOperation, connectionInfo);
            default:
                return new BlobStatement(q, tableName, qname, asOperation, connectionInfo);
        }
    }

    /**
     * Uses the same dispatch for result cursors: TempRecordCursor for mode 2, FilteredResult for
     * modes 4 and 8, and TableResultSet otherwise.
     */
    public static TableResultSet createTableCursor(Transaction q,
                                                          String tableName,
                                                          com.valsalia.msg.QualifiedName qname, int asOperation,
                                                          com.valsalia.concurrent.StorageConfig connectionInfo)
    {
        switch (q == null ? 0 : q.isolationMode)
        {
            case 2:
                return new TempRecordCursor(q, tableName, qname, asOperation, connectionInfo);
            case 4:
            case 8:
                return new FilteredResult(q, tableName, qname, asOperation, connectionInfo);
            default:
                return new TableResultSet(q, tableName, qname, asOperation, connectionInfo);
        }
    }

    /**
     * Implemented by the concrete connection to open a table file. getTable passes the current
     * transaction. The metadata helpers addColumnRows and collectIndexInfo pass a null transaction
     * and table type 6, and close the result themselves.
     */
    protected abstract AbstractMetaData openCursor(Transaction owner,
        com.valsalia.concurrent.AbstractFile tableFull,
        com.valsalia.msg.QualifiedName qname, int tableType, int tableLevel,
        boolean useLobRecord) throws SQLException;

    /**
     * Implemented by the concrete connection to build a new result over a cursor already
     * registered with the transaction; getTable is the only caller here.
     */
    protected abstract AbstractRecordSet openResult(OpenCursor id,
        String parserSql, int resultSetType, int resultSetConcurrency,
        boolean useResultOffsets) throws SQLException;

    /**
     * Find a statement in result collection from its statement identifier
     */
    public QueryStatement findStatementById(int id)
    {
        // Scans from the newest registration to the oldest and returns the first QueryStatement
        // with a matching id, or null. For a local connection the entries are WeakReferences. One
        // whose statement was collected yields null, which fails the instanceof test and is
        // skipped.
        synchronized (statementList)
        {
            for (int i = statementList.size() - 1; i >= 0; i--)
            {
                Statement s;
                if (connectionInfo.remote)
                {
                    s = (Statement) statementList.get(i);
                }
                else
                {
                    s = (Statement) ((WeakReference) statementList.get(i)).get();
                }

                if ((s instanceof QueryStatement) &&
                    (((QueryStatement) s).getId() == id))
                {
                    return (QueryStatement) s;
                }
            }
            return null;
        }
    }

    /**
     * The value is stored in the transaction first, so onHandleBound can already find it by name.
     */
    protected void bindHandle(ColumnValue cv)
        throws SQLException
    {
        transactionState.cacheResult(cv);
        onHandleBound(cv);
    }

    protected ColumnValue findHandle(com.valsalia.global.DottedName qualifiedHandleName)
    {
        return transactionState.getCachedResult(qualifiedHandleName);
    }

    /**
     * Called when a result holder is bound to a value. Default implementation does nothing.
     */
    protected void onHandleBound(ColumnValue cv)
        throws SQLException
    {
    }

    /**
     * Looks a variable up by its full dotted name first. When that fails and the name has several
     * parts, the first part is looked up and evaluated, and each further part is read as a
     * property while the value stays an ExtendedValue. Example: for a.b.c with only a bound,
     * getProperty reads "b" from a's value, then "c" from that result, and returns it. A direct
     * hit returns the ColumnValue holder itself.
     */
    protected Object getVariable(com.valsalia.global.DottedName qualifiedHandleName)
        throws SQLException
    {
        ColumnValue hh = findHandle(qualifiedHandleName);

        if (hh == null && qualifiedHandleName.size() > 1)
        {
            hh = findHandle(new com.valsalia.global.DottedName(qualifiedHandleName.getComponent(0)));

            if (hh != null)
            {
                Object v = hh.evaluate(getConfig().cachePages, connectionInfo.charSet);

                if (v instanceof com.valsalia.global.ExtendedValue)
                {
                    for (int k = 1; k < qualifiedHandleName.size() && (v instanceof com.valsalia.global.ExtendedValue); k++)
                    {
                        v = com.valsalia.aggregate.SqlOps.getProperty(1101,
                            (com.valsalia.global.ExtendedValue) v, qualifiedHandleName.getComponent(k),
                            getConfig().cachePages, connectionInfo.charSet);
                        if (k == qualifiedHandleName.size() - 1)
                        {
                            return v;
                        }
                    }
                }
                // Reached when the first part's value isn't an ExtendedValue, or when the walk met
                // a non-ExtendedValue before the last part.
                return null;
            }
        }

        return hh;
    }

    /**
     * Assigns a bound variable. A direct hit converts newValue from sqlType into the holder's own
     * SQL type using encoding. For a dotted name with no direct hit, the first part's value must
     * be an ExtendedValue, and the remaining parts form the property path handed to setProperty.
     * Either way onHandleBound runs afterwards. When no holder is found, the "Can't find variable"
     * error is thrown.
     */
    protected void setVariable(com.valsalia.global.DottedName qualifiedHandleName, Object newValue, int sqlType, String encoding)
        throws SQLException
    {
        ColumnValue hh = findHandle(qualifiedHandleName);

        if (hh == null)
        {
            if (qualifiedHandleName.size() > 1)
            {
                ColumnValue parent = findHandle(new com.valsalia.global.DottedName(qualifiedHandleName.getComponent(0)));
                if (parent != null)
                {
                    Object v = parent.evaluate(getConfig().cachePages, connectionInfo.charSet);
                    if (v instanceof com.valsalia.global.ExtendedValue)
                    {
                        // Example: p.x.y gives the chain [x, y], which is set on p's current
                        // value.
                        String[] propertyChain = new String[qualifiedHandleName.size() - 1];

                        for (int i = 1; i < qualifiedHandleName.size(); i++)
                        {
                            propertyChain[i - 1] = qualifiedHandleName.getComponent(i);
                        }

                        Object result = com.valsalia.aggregate.NativeFunction.setProperty(v, newValue, propertyChain, 0, true,
                            getConfig().cachePages, connectionInfo.charSet);
                        // NO_VALUE from setProperty means the path couldn't be set, and it is
                        // reported as an error rather than ignored.
                        if (result == com.valsalia.global.Constants.NO_VALUE)
                        {
                            throw com.valsalia.global.DriverRegistry.newSqlException(
                                "Can't set property for  variable: " +
                                parent + " in connection " +
                                getId(), 213250);
                        }
                        // setProperty may return a different container from the one it was given.
                        // Only then is the result stored back into the parent holder; otherwise
                        // the in-place change stands.
                        if (result != newValue)
                        {
                            parent.setValue(result);
                        }
                        onHandleBound(parent);
                        return;
                    }
                }
            }
            throw com.valsalia.global.DriverRegistry.newSqlException(
                "Can't find variable: " +
                qualifiedHandleName + " in connection " +
                getId(), 213250);
        }

        hh.setValue(com.valsalia.aggregate.SqlOps.convert(hh.getSqlType(), newValue, sqlType, encoding));
        onHandleBound(hh);
    }

    /**
     * Per-connection properties
     */
    public ConnectionProperties getProperties()
    {
        return properties;
    }

    /**
     * The transaction state is built before anything else because every JDBC method reads it. For
     * a remote connection with page size 4096, the idle timeout is raised to at least 300000 and
     * the delayed-close time to at least 30000. These writes go to the connectionInfo object
     * passed in. Database type 10 switches the parser to dialect 5.
     */
    protected BaseConnection(com.valsalia.concurrent.StorageConfig connectionInfo, Properties props, com.valsalia.msg.TransactionCodes messageHelper)
        throws SQLException
    {
        super(connectionInfo, props, messageHelper);
        this.transactionState = new Transaction(this);
        if (connectionInfo.remote && connectionInfo.pageSize == 4096)
        {
            if (connectionInfo.idleTimeoutMillis < 300000)
            {
                connectionInfo.idleTimeoutMillis = 300000;
            }
            if (connectionInfo.delayedCloseMillis < 30000)
            {
                connectionInfo.delayedCloseMillis = 30000;
            }
        }
        sqlParser = new SelectParser(this);
        if (connectionInfo.dbType == 10)
        {
            sqlParser.parser.dialect = 5;
        }
        // Per-connection settings are loaded only when a Properties object was given; otherwise
        // the defaults of ConnectionProperties stand.
        if (props != null)
        {
            this.properties.load(props);
        }
        // An open connection is closed when the JVM exits: its uncommitted changes roll back and
        // its committed ones are written.
        com.valsalia.global.TimeoutMonitor.closeAtExit(this, true);
    }

    /**
     * Update the last access time of current connection
     */
    @Override
    public void updateTime()
        throws SQLException
    {
        if (getConfig().database2 instanceof com.valsalia.concurrent.ManagedHandle && getConfig().database2.exists())
        {
        }

        super.updateTime();
    }

    @Override
    public CallableStatement prepareCall(String sql)
        throws SQLException
    {
        // Applies the JDBC defaults: forward-only, read-only, and the transaction's current
        // holdability.
        return prepareCall(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY,
                           java.sql.ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType,
                                       int resultSetConcurrency)
        throws SQLException
    {
        return prepareCall(sql, resultSetType, resultSetConcurrency,
                           transactionState.holdability);
    }

    @Override
    public CallableStatement prepareCall(String sql,
                                         int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldability) throws
        SQLException
    {
        // checkOpen runs before the statement is built, so a closed connection neither creates nor
        // registers one.
        checkOpen();
        StoredProcedureStatement s = new StoredProcedureStatement(this, sql, resultSetType, resultSetConcurrency,
            resultSetHoldability);
        // Registration lets commit clear the statement's results, and lets close and
        // closeAllStatements close it.
        registerStatement(s);

        return s;
    }

    /*
     * Returns the native form of the statement, which is the statement itself.
     */
    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        // The text is returned unchanged; no escape translation happens here.
        return sql;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // Changing the mode commits pending work first; setting the current mode again does
        // nothing. commit takes this lock again, which works because Java monitors are reentrant.
        synchronized (this)
        {
            checkOpen();

            if (transactionState.autoCommit != autoCommit)
            {
                commit();

                transactionState.autoCommit = autoCommit;

                // setIsolationLevel forces autoCommit on for TRANSACTION_NONE, so switching
                // auto-commit off under NONE also moves the level to READ_UNCOMMITTED.
                if (!autoCommit && transactionState.isolationMode == java.sql.Connection.TRANSACTION_NONE)
                {
                    setIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
                }
            }
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException
    {
        synchronized (this)
        {
            checkOpen();

            return transactionState.autoCommit;
        }
    }

    /**
     * Makes all changes made since the previous commit/rollback permanent and
     * notifies all statements of this connection.
     *
     * @exception SQLException if a database access error occurs
     * @see #setAutoCommit
     */
    @Override
    public void commit() throws SQLException
    {
        // Commits under the connection lock. Then, holding only the statement-list lock, it asks
        // every live registered statement to drop results that don't outlast a commit, and clears
        // warnings. Errors are chained: each new SQLException takes the previous one as its next,
        // so the one thrown is the last raised. Example: if the transaction commit fails with E1
        // and a statement fails with E2, E2 is thrown with E1 as its next exception.
        SQLException ne = null;

        synchronized (this)
        {
            checkOpen();

            // A failure here is remembered rather than thrown, so statement results are still
            // cleared.
            try
            {
                transactionState.commit();
            }
            catch (SQLException e)
            {
                ne = e;
            }
        }

        synchronized (statementList)
        {
            for (int i = statementList.size() - 1; i >= 0; i--)
            {
                QueryStatement stmt;

                if (connectionInfo.remote)
                {
                    stmt = (QueryStatement) statementList.get(i);
                }
                else
                {
                    // For local connections, a statement already collected yields null and is
                    // skipped.
                    stmt = (QueryStatement) (((WeakReference) statementList.get(i)).get());
                }

                if (stmt != null)
                {
                    try
                    {
                        stmt.clearResultsAtCommit();
                    }
                    catch (SQLException e)
                    {
                        e.setNextException(ne);
                        ne = e;
                    }
                }
            }

            clearWarnings();
        }

        if (ne != null)
        {
            throw ne;
        }
    }

    /**
     * Drops all changes made since the previous commit/rollback.
     *
     * @exception SQLException if a database access error occurs
     * @see #commit
     */
    @Override
    public void rollback() throws SQLException
    {
        // Unlike commit, rollback leaves the statements' results in place and doesn't clear
        // warnings.
        SQLException ne = null;

        synchronized (this)
        {
            checkOpen();

            try
            {
                transactionState.rollback();
            }
            catch (SQLException e)
            {
                ne = e;
            }
        }

        if (ne != null)
        {
            throw ne;
        }
    }

    /**
     * A null savepoint name means a full rollback, and an empty name is an error. A real name is
     * accepted only outside auto-commit, where savepoints can exist.
     */
    protected void rollbackToSavepointName(String savepoint_name_text)
        throws SQLException
    {
        if (savepoint_name_text == null)
        {
            rollback();
            return;
        }
        if (savepoint_name_text.length() == 0)
        {
            throw com.valsalia.global.DriverRegistry.newSqlException("savepoint name is null", 270337);
        }

        SQLException ne = null;

        synchronized (this)
        {
            checkOpen();

            if (transactionState.autoCommit)
            {
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "connection is autocommit", 139299);
            }

            try
            {
                transactionState.rollbackTo(savepoint_name_text);
            }
            catch (SQLException e)
            {
                ne = e;
            }
        }

        if (ne != null)
        {
            throw ne;
        }
    }

    /**
     * Unlike rollbackToSavepointName, this rejects a null name as well as an empty one.
     */
    protected void releaseSavepointName(String savepoint_name_text)
        throws SQLException
    {
        if (savepoint_name_text == null ||
            savepoint_name_text.length() == 0)
        {
            throw com.valsalia.global.DriverRegistry.newSqlException("savepoint name is null", 270337);
        }

        SQLException ne = null;

        synchronized (this)
        {
            checkOpen();

            if (transactionState.autoCommit)
            {
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "connection is autocommit", 139299);
            }

            try
            {
                transactionState.releaseSavepoint(savepoint_name_text);
            }
            catch (SQLException e)
            {
                ne = e;
            }
        }

        if (ne != null)
        {
            throw ne;
        }
    }

    /**
     * Creates an unnamed savepoint by passing a null name to the transaction; the call is rejected
     * in auto-commit mode.
     */
    protected TransactionSavepoint newSavepoint()
        throws SQLException
    {
        synchronized (this)
        {
            checkOpen();

            if (transactionState.autoCommit)
            {
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "connection is autocommit", 139299);
            }

            return transactionState.setSavepoint(null);
        }
    }

    /**
     * Named form of newSavepoint; the name is checked before the lock is taken.
     */
    protected TransactionSavepoint newNamedSavepoint(String savepoint_name_text)
        throws SQLException
    {
        if (savepoint_name_text == null ||
            savepoint_name_text.length() == 0)
        {
            throw com.valsalia.global.DriverRegistry.newSqlException("savepoint name is null", 270337);
        }

        synchronized (this)
        {
            checkOpen();

            if (transactionState.autoCommit)
            {
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "connection is autocommit", 139299);
            }

            return transactionState.setSavepoint(savepoint_name_text);
        }
    }

    /**
     * Releases the connection's database and JDBC resources immediately.
     *
     * @exception SQLException if a database access error occurs
     */
    @Override
    public void close() throws SQLException
    {
        // The first check avoids taking the lock on an already closed connection. The second,
        // under the lock, stops two threads that both passed the first check from closing twice.
        if (closed)
        {
            return;
        }

        synchronized (this)
        {
            if (closed)
            {
                return;
            }

            closed = true; //Always set to closed first, then try to close as many as possible
            // Removes the exit hook that the constructor registered, since the connection is
            // closing now.
            com.valsalia.global.TimeoutMonitor.closeAtExit(this, false);
            // Parked statement states are closed before the rollback, so none holds table cursors
            // through it. With closed already set, executeAsync parks no new ones.
            closePendingResults();

            SQLException ne = null;

            try
            {
                transactionState.rollback();
            }
            catch (SQLException e)
            {
                ne = e;
            }
            finally
            {
                // Runs whether or not the rollback failed, so the transaction's resources are
                // released in both cases.
                transactionState.releaseAll();
            }

            try
            {
                synchronized (statementList)
                {
                    // i is recomputed from the current size on each pass instead of decremented,
                    // and each entry is removed before its statement is closed. The loop therefore
                    // stays in range and ends on an empty list, even if closing a statement
                    // changes the list.
                    for (int i = statementList.size() - 1; i >= 0;
                         i = statementList.size() - 1)
                    {
                        Statement stmt;

                        if (connectionInfo.remote)
                        {
                            stmt = (Statement) statementList.get(i);
                        }
                        else
                        {
                            stmt = (Statement) (((WeakReference) statementList.get(i)).get());
                        }

                        statementList.removeAt(i);

                        if (stmt != null)
                        {
                            try
                            {
                                stmt.close();
                            }
                            catch (SQLException e)
                            {
                                // Close failures are chained onto any earlier error, so every
                                // statement still gets closed and no error is lost.
                                e.setNextException(ne);
                                ne = e;
                            }
                        }
                    }
                }
            }
            finally
            {
                clearWarnings();
                metaData = null;

                // A nested connection reports its close to the owner with code 201.
                if (owner != null)
                {
                    doTransaction(201, this);
                }

                if (ne != null)
                {
                    throw ne;
                }
            }
        }
    }

    @Override
    protected void finalize()
    {
        // Closes the connection if the application never did, ignoring any error since there is no
        // caller to report it to. It then drops the references to the statement list, the
        // configuration and the transaction.
        try
        {
            close();
        }
        catch (SQLException se)
        {
        }

        statementList = null; // facilitate garbage collection
        connectionInfo = null; // facilitate garbage collection
        transactionState = null; // facilitate garbage collection
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return closed;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        checkOpen();
        // One DatabaseMetadata per connection, built on first request with the connection's
        // character set; close resets the field to null.
        if (metaData == null)
        {
            metaData = new DatabaseMetadata(this, connectionInfo.charSet);
        }
        return metaData;
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException
    {
        synchronized (this)
        {
            checkOpen();
            // Only the flag changes; no commit happens.
            transactionState.readOnly = readOnly;
        }
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        synchronized (this)
        {
            checkOpen();
            return transactionState.readOnly;
        }
    }

    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        checkOpen();
        // The catalog is normalized (outer quotes stripped, current-catalog spellings mapped to
        // _CURRENT_) and written to the configuration's cacheName. getCatalog returns that field,
        // and getQualifiedPath prefixes it to relative names.
        getConfig().cacheName = normalizeCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException
    {
        checkOpen();
        return getConfig().cacheName;
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        synchronized (this)
        {
            checkOpen();
            // The commit happens before the level is validated, so it takes place even when the
            // level is then rejected.
            commit();

            if (level != java.sql.Connection.TRANSACTION_READ_UNCOMMITTED
                && level != java.sql.Connection.TRANSACTION_READ_COMMITTED
                && level != java.sql.Connection.TRANSACTION_REPEATABLE_READ
                && level != java.sql.Connection.TRANSACTION_SERIALIZABLE
                && level != java.sql.Connection.TRANSACTION_NONE)
            {
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "Connection.setTransactionIsolation(int level) only accept Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE, or Connection.TRANSACTION_NONE",
                    139299);
            }
            setIsolationLevel(level);
        }
    }

    /**
     * Changes the stored level, committing first when the level differs. TRANSACTION_NONE turns
     * auto-commit on even when the level was already NONE. setAutoCommit calls this with
     * READ_UNCOMMITTED when auto-commit is switched off under NONE.
     */
    protected void setIsolationLevel(int isolationMode)
        throws SQLException
    {
        if (transactionState.isolationMode != isolationMode)
        {
            transactionState.commit();
            transactionState.isolationMode = isolationMode;
        }

        if (isolationMode == java.sql.Connection.TRANSACTION_NONE)
        {
            transactionState.autoCommit = true;
        }
    }

    @Override
    public int getTransactionIsolation() throws SQLException
    {
        synchronized (this)
        {
            checkOpen();
            return transactionState.isolationMode;
        }
    }

    /**
     * Add the supplied warning to the end of the list of warnings on
     * this connection
     *
     * @param warning The warning to add
     */
    public void addWarning(SQLWarning warning)
    {
        // The first warning becomes the head of the chain. Later warnings go to the head's
        // setNextWarning, which appends at the end of the chain per java.sql, so warnings stay in
        // arrival order.
        synchronized (warningLock)
        {
            if (this.warnings == null)
            {
                this.warnings = warning;
            }
            else
            {
                this.warnings.setNextWarning(warning);
            }
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        // Reading warnings requires an open connection, but clearWarnings doesn't check, which
        // lets close call it after setting closed.
        checkOpen();

        synchronized (warningLock)
        {
            return warnings;
        }
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        synchronized (warningLock)
        {
            warnings = null;
        }
    }

    /**
     * Reads column 0 of the emptyIntTable row for this driver type, or returns 0 when the type
     * index is past the table's end. getPrecision reads the same value, and getMaxScale and
     * getScale read column 1 the same way.
     */
    protected int getMaxPrecision()
    {
        return getTypeIndex() < com.valsalia.global.DriverRegistry.emptyIntTable.length ? com.valsalia.global.DriverRegistry.emptyIntTable[getTypeIndex()][0] : 0;
    }

    protected int getMaxScale()
    {
        return getTypeIndex() < com.valsalia.global.DriverRegistry.emptyIntTable.length ? com.valsalia.global.DriverRegistry.emptyIntTable[getTypeIndex()][1] : 0;
    }

    /**
     * Gets the most precision of current driver type
     */
    protected int getPrecision()
    {
        return getTypeIndex() < com.valsalia.global.DriverRegistry.emptyIntTable.length ? com.valsalia.global.DriverRegistry.emptyIntTable[getTypeIndex()][0] : 0;
    }

    /**
     * Gets the most decimal digits of current driver type
     */
    protected int getScale()
    {
        return getTypeIndex() < com.valsalia.global.DriverRegistry.emptyIntTable.length ? com.valsalia.global.DriverRegistry.emptyIntTable[getTypeIndex()][1] : 0;
    }

    /**
     * Return the current driver type index in driver type table
     *
     * @return the driver type index of current driver in driver type table
     */
    protected int getTypeIndex()
    {
        // Maps dbType to a zero-based table index: positive values drop by one, so dbType 3 gives
        // 2. A dbType of 0 stays 0 and shares index 0 with dbType 1.
        int connectionType = connectionInfo.dbType;

        if (connectionType > 0)
        {
            connectionType--;
        }
        return connectionType;
    }

    /**
     * Obtains the driver name of current driver
     */
    protected String getDriverName()
    {
        // Builds the display name from entries 0 and 3 of this type's driverTable row, set around
        // fixed text.
        int typeIndex = getTypeIndex();
        return "Acme " + com.valsalia.global.DriverRegistry.driverTable[typeIndex][0] +
            " JDBC Driver -- A Type 4 JDBC" + "4.0" + " driver for " +
            com.valsalia.global.DriverRegistry.driverTable[typeIndex][3];
    }

    /**
     * Text of the error raised when a trial execution counter passes its threshold in
     * executeByType.
     */
    protected abstract String getLimitMessage();

    /**
     * Collects table and view rows for DatabaseMetaData.getTables
     */
    protected final com.valsalia.global.ObjectList getTables(String catalog,
                                                       String schemaPattern,
                                                       String tableNamePattern,
                                                       String[] types)
        throws SQLException
    {
        // Only the default schema dbo exists here, so a schema pattern that doesn't match dbo
        // yields no rows.
        String schemaName = normalizeSchema(schemaPattern);
        String defaultSchema = "dbo";
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList();

        if (matchesPattern(defaultSchema, schemaName))
        {
            String catalogPattern = normalizeCatalog(catalog);
            String tableName = stripQuotes(tableNamePattern);

            // && binds tighter than ||. Table files are listed when types is null, when it
            // includes TABLE, or when it includes VIEW and dbType is 10. Example: types ["VIEW"]
            // with dbType 3 skips table files and reports only stored views below.
            if (types == null ||
                com.valsalia.global.ArrayUtil.indexOfIgnoreCase(types, "TABLE") >= 0 ||
                com.valsalia.global.ArrayUtil.indexOfIgnoreCase(types, "VIEW") >= 0 &&
                getConfig().dbType == 10)
            {
                com.valsalia.global.ObjectList topLevelTables = new com.valsalia.global.ObjectList();
                com.valsalia.global.ObjectList aliases = new com.valsalia.global.ObjectList();
                // Fills two parallel lists for the catalog pattern: topLevelTables with catalog
                // folders or files, and aliases with their catalog names.
                addTablePrivilegeRows(topLevelTables, aliases, catalogPattern, defaultSchema);
                for (int i = 0; i < topLevelTables.size(); i++)
                {
                    addTableRows(rows, (com.valsalia.concurrent.AbstractFile) topLevelTables.get(i),
                                 (String) aliases.get(i), defaultSchema, tableName, types);
                }
            }

            if (types == null || com.valsalia.global.ArrayUtil.indexOfIgnoreCase(types, "VIEW") >= 0)
            {
                // Flag 71 makes addViewRows emit one 10-entry row of type VIEW for each stored
                // view whose name matches.
                addViewRows(71, rows, catalogPattern, defaultSchema, tableName, null);
            }
        }

        // Sorts by entries 3, 1 and 2 (type, schema, name), with quotes stripped and case ignored.
        // getDefaultCatalog supplies the character set used for comparison.
        return sortRows(rows, new int[]{3, 1, 2}, getDefaultCatalog());
    }

    /**
     * Appends one 11-entry row per table found under tpath. Names come from getTableCandidates
     * when search schemas are defined, otherwise from addColumnsHook. The hook may yield a plain
     * name, reported as type TABLE with the name repeated in entry 4, or an Object[] holding the
     * name, the type and entry 4.
     */
    private final void addTableRows(com.valsalia.global.ObjectList rows,
                                    com.valsalia.concurrent.AbstractFile tpath,
                                    String dbname,
                                    String schemaName,
                                    String tableNamePattern,
                                    String[] types)
        throws SQLException
    {
        com.valsalia.global.ObjectList tableNames;

        if (this.getSearchSchemas() != null)
        {
            tableNames = new com.valsalia.global.ObjectList();
            // Full file names are used unless only the single default schema is searched
            int wVersion = this.getSearchSchemas() != null &&
                (this.getSearchSchemas().length != 1 || this.getSearchSchemas()[0] == null) ? 1 : 0;
            com.valsalia.global.ObjectList myTs = getTableCandidates(tpath, tableNamePattern);
            for (int i = 0; i < myTs.size(); i++)
            {
                com.valsalia.concurrent.AbstractFile file = (com.valsalia.concurrent.AbstractFile) myTs.get(i);
                // Example: with search schemas ["dat"], the file orders.dat is reported by
                // getBaseName. With ["dat", "csv"] or a null first entry, it is reported by
                // getName.
                tableNames.add(wVersion != 0 ? file.getName() : file.getBaseName());
            }
        }
        else
        {
            tableNames = new com.valsalia.global.ObjectList();
            addColumnsHook(tableNames, tpath, tableNamePattern, types);
        }

        for (int i = 0; i < tableNames.size(); i++)
        {
            Object[] row = new Object[11];

            row[0] = dbname;
            row[1] = schemaName;
            Object tableName = tableNames.get(i);

            if (tableName instanceof String)
            {
                row[2] = (String) tableName;
                row[3] = "TABLE";
                row[4] = row[2];
            }
            else
            {
                Object[] names = (Object[]) tableName;
                row[2] = (String) names[0];
                row[3] = (String) names[1];
                row[4] = (String) names[2];
            }

            row[5] = null;
            row[6] = null;
            row[7] = null;
            row[8] = null;
            row[9] = null;

            // Only dbType 12 fills entry 10, with the 1-based position in the name list; other
            // types leave it null.
            switch (connectionInfo.dbType)
            {
                case 12:
                    row[10] = new Integer(i + 1);
                    break;
                default:
                    break;
            }
            rows.add(row);
        }
    }

    /**
     * Find a table with the given name under the supplied folder, trying each type in order
     */
    protected static com.valsalia.concurrent.AbstractFile findTable(com.valsalia.concurrent.AbstractFile folder,
                                                               String tableNamePattern,
                                                               String[] types)
        throws SQLException
    {
        // Resolves a table under folder. Without types it is a plain child. Otherwise types[0] is
        // tried, then each later type in order, and the first file that exists is returned. If
        // none exists, the types[0] candidate is returned even though it is missing. Example:
        // types ["dat", "txt"] with only t.txt present returns t.txt.
        com.valsalia.concurrent.AbstractFile result;
        if (types == null)
        {
            result = folder.getChild(tableNamePattern);
        }
        else
        {
            result = folder.resolveChild(tableNamePattern, types[0]);
            if (types.length > 1 && !result.exists())
            {
                for (int i = 1; i < types.length; i++)
                {
                    com.valsalia.concurrent.AbstractFile t = folder.resolveChild(tableNamePattern, types[i]);
                    if (t.exists())
                    {
                        return t;
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Uses the same resolution as findTable: a plain child without types, otherwise the first
     * existing candidate in type order, falling back to the types[0] candidate.
     */
    protected static com.valsalia.concurrent.AbstractFile findTableByName(com.valsalia.concurrent.AbstractFile folder,
            String tableNamePattern, String[] types)
            throws SQLException
    {
        com.valsalia.concurrent.AbstractFile result;
        if (types == null)
        {
            result = folder.getChild(tableNamePattern);
        }
        else
        {
            result = folder.resolveChild(tableNamePattern, types[0]);
            if (types.length > 1 && !result.exists())
            {
                for (int i = 1; i < types.length; i++)
                {
                    com.valsalia.concurrent.AbstractFile t = folder.resolveChild(tableNamePattern, types[i]);
                    if (t.exists())
                    {
                        return t;
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Adds table names found under a folder. Default implementation does nothing.
     */
    protected void addColumnsHook(com.valsalia.global.ObjectList tableNames,
                                  com.valsalia.concurrent.AbstractFile physicalPath,
                                  String tableTypePattern,
                                  String[] tableTypes)
        throws SQLException
    {
    }

    /*
     * Get the table files under a database which match the table name pattern
     */
    protected final com.valsalia.global.ObjectList getTableCandidates(com.valsalia.concurrent.AbstractFile database,
                                                                String qname)
        throws SQLException
    {
        // Lists the table files in database that match qname. The search schemas act as file
        // extensions, each giving a LIKE pattern, and a file matches when its name fits one. A
        // null extension entry matches only files with no extension. Example: extensions ["dat"]
        // and qname ord% give the pattern ord%.dat, so orders.dat matches and orders.txt doesn't;
        // an empty qname gives %.dat. Without search schemas the result is empty.
        com.valsalia.global.ObjectList result = new com.valsalia.global.ObjectList();
        String[] anytableNames = getTableNamesOf(database);
        if (anytableNames != null)
        {
            com.valsalia.concurrent.AbstractFile file = toDatabaseFolder(database);
            String[] pp = getSearchSchemas();
            com.valsalia.global.ObjectList checkedName = new com.valsalia.global.ObjectList();
            com.valsalia.global.ObjectList mm = new com.valsalia.global.ObjectList();

            if (pp != null)
            {
                if (qname != null && qname.length() != 0)
                {
                    int dotIndex = qname.indexOf('.');
                    if (dotIndex >= 0)
                    {
                        // If the text after the first dot is one of the extensions, qname already
                        // names a file and is the single pattern. Otherwise dotIndex turns
                        // negative and each extension is appended. Example: orders.dat with
                        // ["dat"] stays orders.dat; a.b with ["dat"] becomes a.b.dat.
                        dotIndex = com.valsalia.global.ArrayUtil.indexOf(pp, qname.substring(dotIndex + 1));
                    }

                    if (dotIndex >= 0)
                    {
                        checkedName.add(pp[dotIndex]);
                        mm.add(qname);
                    }
                    else
                    {
                        for (int i = 0; i < pp.length; i++)
                        {
                            checkedName.add(pp[i]);
                            if (pp[i] == null)
                            {
                                mm.add(qname);
                            }
                            else
                            {
                                mm.add(qname + "." + pp[i]);
                            }
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < pp.length; i++)
                    {
                        checkedName.add(pp[i]);
                        if (pp[i] == null)
                        {
                            mm.add("%");
                        }
                        else
                        {
                            mm.add("%." + pp[i]);
                        }
                    }
                }

                for (int i = 0; i < anytableNames.length; i++)
                {
                    com.valsalia.concurrent.AbstractFile tpath = file.getChild(anytableNames[i]);

                    if (tpath.isFile())
                    {
                        // checkedName and mm are parallel lists. The break keeps a file that
                        // matches several patterns from being added twice.
                        for (int j = 0; j < mm.size(); j++)
                        {
                            if ((checkedName.get(j) != null || tpath.getExtension() == null) &&
                                matchesPattern(tpath.getName(), (String) mm.get(j)))
                            {
                                result.add(tpath);
                                break;
                            }
                        }
                    }
                }
            }
            else if (qname == null || qname.length() == 0)
            {
                checkedName.add(null);
                mm.add("%");
            }
        }

        return result;
    }

    /**
     * Lists the entries of a database folder, or null if it isn't a folder
     */
    protected String[] getTableNamesOf(com.valsalia.concurrent.AbstractFile fileSystemPath)
        throws SQLException
    {
        // Returns null for a null or non-folder path, and when listing fails (see
        // listTableNamesOf); callers treat null as no entries.
        if (fileSystemPath != null && fileSystemPath.isDirectory())
        {
            return listTableNamesOf(fileSystemPath);
        }
        return null;
    }

    /**
     * Get all the columns of current database
     */
    protected final com.valsalia.global.ObjectList getColumns(String catalog,
                                                        String schemaPattern, String qname,
                                                        String columnName)
        throws SQLException
    {
        // Collects column rows for every matching table in every catalog folder. It also adds the
        // columns of stored views when the catalog is the current one or unspecified.
        String schemaName = normalizeSchema(schemaPattern);
        String defaultSchema = "dbo";
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList();

        if (matchesPattern(defaultSchema, schemaName))
        {
            String catalogPattern = normalizeCatalog(catalog);
            com.valsalia.global.ObjectList topLevelTables = new com.valsalia.global.ObjectList();
            com.valsalia.global.ObjectList aliases = new com.valsalia.global.ObjectList();
            addTablePrivilegeRows(topLevelTables, aliases, catalogPattern, defaultSchema);
            String tableName = stripQuotes(qname);
            for (int i = 0; i < topLevelTables.size(); i++)
            {
                addColumnRows(31, rows,
                              (com.valsalia.concurrent.AbstractFile) topLevelTables.get(i), (String) aliases.get(i),
                              defaultSchema, tableName, columnName);
            }

            if (catalogPattern == null || catalogPattern.equalsIgnoreCase("_CURRENT_"))
            {
                addViewColumns(31, rows, catalogPattern, defaultSchema, tableName, columnName);
            }
        }

        // Sorts by entries 1, 2 and 16 after quote stripping and lowercasing.
        return sortRows(rows, new int[]{1, 2, 16}, getDefaultCatalog());
    }

    /**
     * Opens tables one by one and appends their column rows. Flag 31, from getColumns, walks all
     * candidates under tpath. Flag 32, from getForeignKeys, resolves one table from dbname, schema
     * and name, and contributes nothing when that path isn't a file. Each table is opened with a
     * null transaction, table type 6 and level 0, and is closed in finally.
     */
    private final void addColumnRows(int sourceFlag,
                                     com.valsalia.global.ObjectList rows,
                                     com.valsalia.concurrent.AbstractFile tpath,
                                     String dbname,
                                     String schemaName,
                                     String qname,
                                     String columnName)
        throws SQLException
    {
        com.valsalia.global.ObjectList paths = null;
        com.valsalia.global.ObjectList tableNames = null;
        com.valsalia.concurrent.AbstractFile wholeFile = null;
        String qualifiedTableName = null;

        switch (sourceFlag)
        {
            case 31:
                if (this.getSearchSchemas() != null)
                {
                    paths = getTableCandidates(tpath, qname);
                    break;
                }
                tableNames = new com.valsalia.global.ObjectList();
                addColumnsHook(tableNames, tpath, qname, null);
                wholeFile = tpath;
                break;
            case 32:
                if (this.getSearchSchemas() != null)
                {
                    wholeFile = getTableFile(dbname, schemaName, qname);
                    qualifiedTableName = wholeFile.getBaseName();
                }
                else
                {
                    wholeFile = getTableFolder(dbname, schemaName);
                    qualifiedTableName = qname;
                }
                if (!wholeFile.isFile())
                {
                    wholeFile = null;
                }
                break;
            default:
                break;
        }

        int m;
        if (paths != null)
        {
            m = paths.size();
        }
        else if (tableNames != null)
        {
            m = tableNames.size();
        }
        else
        {
            // Flag 32 handles at most one table; any other flag leaves wholeFile null, so the loop
            // runs zero times.
            m = wholeFile == null ? 0 : 1;
        }

        for (int i = 0; i < m; i++)
        {
            if (paths != null)
            {
                wholeFile = (com.valsalia.concurrent.AbstractFile) paths.get(i);
            }
            if (tableNames != null)
            {
                Object tableName = tableNames.get(i);
                // An Object[] entry from addColumnsHook carries the table name in slot 0.
                qualifiedTableName = tableName instanceof String ? (String) tableName
                    : (String) ((Object[]) tableName)[0];
            }

            AbstractMetaData mt = null;
            try
            {
                mt = openCursor(null, wholeFile,
                                new com.valsalia.msg.QualifiedName(dbname, null, qualifiedTableName, null),
                                6, 0, false);
                AbstractMetaData.addColumnInfo(sourceFlag, rows, mt, dbname, schemaName, columnName);
            }
            catch (SQLException e)
            {
                // A table that fails to open becomes a warning on the connection instead of
                // failing the whole metadata call, so the remaining tables are still listed.
                addWarning(com.valsalia.global.DriverRegistry.toSqlWarnings(e));
            }
            finally
            {
                if (mt != null)
                {
                    CursorUtil.close(mt, getConfig().delayedCloseMillis);
                }
            }
        }
    }

    protected final com.valsalia.global.ObjectList getForeignKeys(String catalog,
                                                            String schemaPattern,
                                                            String tableNamePattern,
                                                            String columnNamePattern)
        throws SQLException
    {
        String schemaName = normalizeSchema(schemaPattern);
        String defaultSchema = "dbo";
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList();

        if (matchesPattern(defaultSchema, schemaName))
        {
            String catalogPattern = normalizeCatalog(catalog);
            String tableName = stripQuotes(tableNamePattern);
            // Uses the column-row path with flag 32 on the one named table;
            // AbstractMetaData.addColumnInfo decides what flag 32 rows contain.
            addColumnRows(32, rows, null, catalogPattern, defaultSchema, tableName, columnNamePattern);

            if (catalogPattern == null || catalogPattern.equalsIgnoreCase("_CURRENT_"))
            {
                addViewColumns(32, rows, catalogPattern, defaultSchema, tableName, columnNamePattern);
            }
        }

        // Sorts with sortBy directly on entries 2 and 6, so, unlike sortRows, strings keep their
        // quotes and case.
        rows.sortBy(new int[]{2, 6}, getDefaultCatalog());
        return rows;
    }

    /**
     * Takes a catalog and table name and returns the index information
     */
    protected final com.valsalia.global.ObjectList getIndexInfo(String catalog,
        String schemaPattern, String shortTableName, boolean unique,
        boolean approximate)
        throws SQLException
    {
        // Resolves the single table file, through the search-schema suffixes when they are
        // defined, otherwise as getTableFolder's catalog path. It reads index rows through
        // collectIndexInfo with flag 51. It then overwrites entries 0 to 2 with the catalog (null
        // becomes _CURRENT_), dbo, and the table name as given.
        String schemaName = normalizeSchema(schemaPattern);
        String defaultSchema = "dbo";
        com.valsalia.global.ObjectList result;

        if (matchesPattern(defaultSchema, schemaName))
        {
            String catalogPattern = normalizeCatalog(catalog);
            String tableName = stripQuotes(shortTableName);

            com.valsalia.concurrent.AbstractFile tableFile;
            if (this.getSearchSchemas() != null)
            {
                tableFile = getTableFile(catalogPattern, defaultSchema, tableName);
            }
            else
            {
                tableFile = getTableFolder(catalogPattern, defaultSchema);
            }
            result = collectIndexInfo(51, unique, this, tableFile, catalogPattern, tableName);

            if (catalogPattern == null)
            {
                catalogPattern = "_CURRENT_";
            }

            for (int i = 0; i < result.size(); i++)
            {
                Object[] row = (Object[]) result.get(i);
                row[0] = catalogPattern;
                row[1] = defaultSchema;
                row[2] = tableName;
            }
        }
        else
        {
            result = new com.valsalia.global.ObjectList();
        }

        // Sorts with sortBy directly on entries 3, 6, 5 and 7; case and quotes aren't normalized
        // as they are in sortRows.
        result.sortBy(new int[]{3, 6, 5, 7}, getDefaultCatalog());
        return result;
    }

    /**
     * Returns an empty list without opening anything when tableFile isn't a file. Otherwise it
     * opens the file with useLobRecord set and asks it for flag 51 or 52 rows; any other flag is
     * an internal error. The cursor is closed in finally, including when the flag is rejected.
     */
    protected static final com.valsalia.global.ObjectList collectIndexInfo(int sourceFlag,
        boolean unique,
        BaseConnection c,
        com.valsalia.concurrent.AbstractFile tableFile,
        String dbName,
        String shortTableName) throws
        SQLException
    {
        if (!tableFile.isFile())
        {
            return new com.valsalia.global.ObjectList();
        }

        AbstractMetaData table = c.openCursor(null, tableFile,
                                              new com.valsalia.msg.QualifiedName(dbName, null, shortTableName, null),
                                              6, 0, true);

        com.valsalia.global.ObjectList result;

        try
        {
            switch (sourceFlag)
            {
                case 51:
                case 52:
                    result = table.createEmptyRows(sourceFlag, unique, c.getDefaultCatalog());
                    break;
                default:
                    throw com.valsalia.global.DriverRegistry.newSqlException(
                        "Internal Error in getTableIndexInfo: " + sourceFlag, 270337);
            }
        }
        finally
        {
            CursorUtil.close(table, c.getConfig().delayedCloseMillis);
        }

        return result;
    }

    /**
     * Get the primary key information
     */
    protected final com.valsalia.global.ObjectList getPrimaryKeyColumns(String catalog,
        String schemaPattern, String shortTableName)
        throws SQLException
    {
        // Uses the same resolution as getIndexInfo, but with flag 52 and unique set, and sorts on
        // entry 3 only.
        String schemaName = normalizeSchema(schemaPattern);
        String defaultSchema = "dbo";
        com.valsalia.global.ObjectList result;

        if (matchesPattern(defaultSchema, schemaName))
        {
            String catalogPattern = normalizeCatalog(catalog);
            String tableName = stripQuotes(shortTableName);
            com.valsalia.concurrent.AbstractFile tableFile;
            if (this.getSearchSchemas() != null)
            {
                tableFile = getTableFile(catalogPattern, defaultSchema, tableName);
            }
            else
            {
                tableFile = getTableFolder(catalogPattern, defaultSchema);
            }
            result = collectIndexInfo(52, true, this, tableFile, catalogPattern, tableName);

            if (catalogPattern == null)
            {
                catalogPattern = "_CURRENT_";
            }

            for (int i = 0; i < result.size(); i++)
            {
                Object[] row = (Object[]) result.get(i);
                row[0] = catalogPattern;
                row[1] = defaultSchema;
                row[2] = tableName;
            }
        }
        else
        {
            result = new com.valsalia.global.ObjectList();
        }

        result.sortBy(new int[]{3}, getDefaultCatalog());
        return result;
    }

    /**
     * Returns an empty list; no super-type rows are produced at this level. getAttributes and
     * getUDTs below do the same but aren't final, so a subclass may supply rows there.
     */
    protected final com.valsalia.global.ObjectList getSuperTypes(String catalog,
        String schemaPattern, String shortTableName)
        throws SQLException
    {
        return new com.valsalia.global.ObjectList(0);
    }

    protected com.valsalia.global.ObjectList getAttributes(String catalog,
                                                     String schemaPattern,
                                                     String shortTableName)
        throws SQLException
    {
        return new com.valsalia.global.ObjectList(0);
    }

    protected com.valsalia.global.ObjectList getUDTs(String catalog,
                                               String schemaPattern,
                                               String shortTableName)
        throws SQLException
    {
        return new com.valsalia.global.ObjectList(0);
    }

    protected final com.valsalia.global.ObjectList getFunctionColumns(String catalog,
        String schemaPattern, String shortTableName, String qname,
        String minFileSize, String returnPath)
        throws SQLException
    {
        return new com.valsalia.global.ObjectList(0);
    }

    protected final com.valsalia.global.ObjectList getVersionColumns(String catalog,
        String schemaPattern, String shortTableName, int[] idList)
        throws SQLException
    {
        return new com.valsalia.global.ObjectList(0);
    }

    protected final com.valsalia.global.ObjectList getPseudoColumns(String catalog,
        String schemaPattern, String shortTableName)
        throws SQLException
    {
        return new com.valsalia.global.ObjectList(0);
    }

    protected com.valsalia.global.ObjectList getSchemaObjects(String catalog,
        String schemaPattern)
        throws SQLException
    {
        // Builds one row per catalog, pairing the dbo schema with the catalog name from
        // listTables; a schema pattern that doesn't match dbo gives no rows.
        String schemaName = normalizeSchema(schemaPattern);
        String defaultSchema = "dbo";

        com.valsalia.global.ObjectList result = new com.valsalia.global.ObjectList();

        if (matchesPattern(defaultSchema, schemaName))
        {
            com.valsalia.global.ObjectList topLevelFiles = listTables(normalizeCatalog(catalog));
            for (int i = 0; i < topLevelFiles.size(); i++)
            {
                result.add(new Object[]{defaultSchema, topLevelFiles.get(i)});
            }
        }

        return result;
    }

    protected com.valsalia.global.ObjectList getCatalogs()
        throws SQLException
    {
        // Each catalog name is replaced in place by a one-entry row, and the rows are then sorted
        // by that entry.
        com.valsalia.global.ObjectList result = listTables(null);

        for (int i = 0; i < result.size(); i++)
        {
            result.set(i, new Object[]{result.get(i)});
        }

        return sortRows(result, new int[]{0}, getDefaultCatalog());
    }

    protected com.valsalia.global.ObjectList listTables(String catalog)
        throws SQLException
    {
        // Passing null for files makes addTablePrivilegeRows collect names only.
        com.valsalia.global.ObjectList result = new com.valsalia.global.ObjectList(20);
        addTablePrivilegeRows(null, result, catalog, null);
        return result;
    }

    /**
     * Null means no suffix list. An override returns the file extensions that findTable tries and
     * that getTableCandidates builds patterns from. A non-null value also switches addTableRows,
     * addColumnRows, getIndexInfo and getPrimaryKeyColumns to per-file lookup.
     */
    protected String[] getSearchSchemas()
    {
        return null;
    }

    /**
     * Null means no table file extensions. Then isTableFile is false for every file,
     * isCatalogFolder is true for every folder, and getDatabaseFiles returns nothing.
     */
    protected String[] getTableExtensions()
    {
        return null;
    }

    protected com.valsalia.concurrent.AbstractFile getCatalogFile(String catalog, String schemaName)
        throws SQLException
    {
        // The root is the configured database path; a named catalog other than _CURRENT_ is a
        // child of it. The schemaName argument isn't used.
        com.valsalia.concurrent.AbstractFile root = getConfig().database2;
        if (!"_CURRENT_".equalsIgnoreCase(catalog) && catalog != null && catalog.length() > 0)
        {
            root = root.getChild(catalog);
        }
        return root;
    }

    protected com.valsalia.concurrent.AbstractFile getTableFolder(String catalog, String schemaName)
        throws SQLException
    {
        // Resolves a catalog to its database file. With no catalog, or _CURRENT_, the root is
        // returned unless it is a folder, which is an error. With a catalog, the root must be a
        // folder: a name with a dot after its first character is tried as a file first, then each
        // table extension from last to first. Example: extensions ["dbf", "db"] and catalog sales
        // try sales.db, then sales.dbf; if neither exists, sales.dbf is returned.
        if ("_CURRENT_".equalsIgnoreCase(catalog))
        {
            catalog = null;
        }
        com.valsalia.concurrent.AbstractFile result = getConfig().database2;
        String[] extensions = getTableExtensions();
        if (catalog != null && catalog.length() != 0)
        {
            if (result.isFile())
            {
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "Please assign the operating table name directly", 249856);
            }
            com.valsalia.concurrent.AbstractFile root = result;
            int searchByExtension = 1;
            if (catalog.indexOf('.') > 0)
            {
                result = root.getChild(catalog);
                // searchByExtension stays 1 when the dotted name isn't an existing file, so the
                // extension search still runs.
                if (result.isFile())
                {
                    searchByExtension = 0;
                }
            }
            if (searchByExtension != 0)
            {
                for (int i = extensions.length - 1; i >= 0; i--)
                {
                    result = root.resolveChild(catalog, extensions[i]);
                    if (result.isFile())
                    {
                        return result;
                    }
                }
                return result;
            }
        }
        else if (result.isDirectory())
        {
            throw com.valsalia.global.DriverRegistry.newSqlException(
                "Please use \"databasename\".\"tablename\" to assign the operating table", 249856);
        }
        return result;
    }

    protected com.valsalia.concurrent.AbstractFile getTableFile(String catalog, String schemaName, String tableName)
        throws SQLException
    {
        // Takes the catalog root, reduced to its folder where the database type requires it, then
        // runs findTable with the search schemas as the suffixes to try.
        return findTable(toDatabaseFolder(getCatalogFile(catalog, schemaName)), tableName, getSearchSchemas());
    }

    protected com.valsalia.concurrent.AbstractFile toDatabaseFolder(com.valsalia.concurrent.AbstractFile file)
        throws SQLException
    {
        // For database types 2, 4, 6 and 16, a path that isn't a folder is replaced by its parent
        // folder; other types, and folders, come back unchanged.
        switch (getConfig().dbType)
        {
            case 2:
            case 4:
            case 6:
            case 16:
                if (file.isDirectory())
                {
                    break;
                }
                file = file.getParentFile();
                break;
            default:
                break;
        }
        return file;
    }

    protected static final String[] listTableNamesOf(com.valsalia.concurrent.AbstractFile folder)
    {
        // A listing failure is turned into null rather than an exception.
        try
        {
            return folder.list();
        }
        catch (SQLException e)
        {
            return null;
        }
    }

    /**
     * Recursively collects catalog folders and database files whose names match the catalog pattern
     */
    protected static void collectCatalogs(BaseConnection connection,
                                          com.valsalia.global.ObjectList files,
                                          com.valsalia.global.ObjectList names,
                                          String prefix,
                                          com.valsalia.concurrent.AbstractFile folder,
                                          String catalogPattern) throws SQLException
    {
        // Walks folder recursively, adding matching catalog folders and table files to names, and
        // to files when it isn't null. Names are built from prefix, so nested entries come out as
        // qualified paths. Catalog patterns are compared with equalsIgnoreCase, not LIKE, and a
        // null pattern accepts everything.
        if (folder != null)
        {
            // At the top level (no prefix), with no pattern or _CURRENT_, the start folder itself
            // counts if it is a catalog folder or a table file, and it is listed first as
            // _CURRENT_. With an explicit _CURRENT_ pattern the walk ends there.
            if (prefix == null && (catalogPattern == null || catalogPattern.equalsIgnoreCase("_CURRENT_"))
                && (folder.isDirectory() && connection.isCatalogFolder(folder)
                    || folder.isFile() && connection.isTableFile(folder)))
            {
                if (files != null)
                {
                    files.add(folder);
                }
                names.insert(0, "_CURRENT_");
                if (catalogPattern != null)
                {
                    return;
                }
            }
            // Descends only while no pattern is set, there is no prefix yet, or the pattern is
            // longer than the prefix. Entries below are named from the prefix plus their own name,
            // so a pattern no longer than the prefix is treated as unmatched.
            if (catalogPattern == null || prefix == null || catalogPattern.length() > prefix.length())
            {
                String[] entries = null;
                if (folder.isDirectory())
                {
                    entries = listTableNamesOf(folder);
                }
                else if (!folder.isFile() && connection.getTableExtensions() != null)
                {
                    // When table extensions exist, a path that is neither a folder nor a file is
                    // treated as a one-entry listing of its own name.
                    entries = new String[]{folder.getName()};
                }
                if (entries != null)
                {
                    for (int i = 0; i < entries.length; i++)
                    {
                        com.valsalia.concurrent.AbstractFile child = folder.getChild(entries[i]);
                        if (child.isDirectory())
                        {
                            String name = com.valsalia.msg.QualifiedName.buildQualifier(prefix, child.getName());
                            if ((catalogPattern == null || catalogPattern.equalsIgnoreCase(name))
                                && connection.isCatalogFolder(child))
                            {
                                if (files != null)
                                {
                                    files.add(child);
                                }
                                names.add(name);
                            }
                            // Every subfolder is descended into, whether or not it matched, so
                            // catalogs nested deeper are still found.
                            collectCatalogs(connection, files, names, name, child, catalogPattern);
                        }
                        else if (child.isFile() && connection.isTableFile(child))
                        {
                            String name = child.getName();
                            if (prefix != null)
                            {
                                name = prefix + '/' + name;
                            }
                            // The file's extension is added to a pattern that lacks it, so a
                            // catalog given without an extension still matches its file. Example:
                            // pattern sales and file sales.db compare as sales.db against
                            // sales.db.
                            String pattern = catalogPattern;
                            if (pattern != null && child.getExtension() != null
                                && !pattern.toLowerCase().endsWith("." + child.getExtension().toLowerCase()))
                            {
                                pattern = pattern + "." + child.getExtension();
                            }
                            if (pattern == null || pattern.equalsIgnoreCase(name))
                            {
                                if (files != null)
                                {
                                    files.add(child);
                                }
                                names.add(name);
                            }
                        }
                    }
                }
            }
        }
    }

    protected boolean isTableFile(com.valsalia.concurrent.AbstractFile file) throws SQLException
    {
        // A file is a table file when its extension is in getTableExtensions; with no extensions
        // no file qualifies.
        return getTableExtensions() != null
            && com.valsalia.global.ArrayUtil.indexOf(getTableExtensions(), file.getExtension()) >= 0;
    }

    protected boolean isCatalogFolder(com.valsalia.concurrent.AbstractFile folder) throws SQLException
    {
        // Any folder is a catalog when there are no table extensions; with extensions, only
        // database type 2 treats folders as catalogs.
        return getTableExtensions() == null || getConfig().dbType == 2;
    }

    /**
     * @return List of all supported table types
     */
    protected com.valsalia.global.ObjectList getTableTypes()
        throws SQLException
    {
        // Returns the two types this connection reports, each as a one-entry row.
        com.valsalia.global.ObjectList result = new com.valsalia.global.ObjectList(2);
        result.add(new Object[]{"TABLE"});
        result.add(new Object[]{"VIEW"});
        return result;
    }

    protected abstract com.valsalia.global.ObjectList getCatalogNames()
        throws SQLException;

    /**
     * Gets the columns that best identify a row
     */
    protected final com.valsalia.global.ObjectList getRowIdentifiers(String catalog,
        String schemaPattern, String shortTableName, int scope,
        boolean nullable)
        throws SQLException
    {
        // Builds 8-entry best-row-identifier rows: scope, column name, entries 4 to 8 of that
        // column's getColumns row, and a pseudo-column marker. With no primary key, the _rowid_
        // column is used if it exists. Key columns are used only when the key has at most two
        // columns or the column is _rowid_, and only when getColumns finds exactly one row for the
        // column. Example: a three-column key without _rowid_ yields no rows.
        com.valsalia.global.ObjectList p = getPrimaryKeyColumns(catalog, schemaPattern, shortTableName);
        com.valsalia.global.ObjectList result = new com.valsalia.global.ObjectList();

        if (p.size() == 0)
        {
            Object[] rowId = getRowidColumn(catalog, schemaPattern, shortTableName);

            if (rowId != null)
            {
                result.add(rowId);
            }
        }
        else
        {
            for (int i = 0; i < p.size(); i++)
            {
                Object[] pp = (Object[]) p.get(i);

                if (p.size() <= 2 || "_rowid_".equals(pp[3]))
                {
                    Object[] row = new Object[8];
                    row[1] = pp[3];

                    // The Short values match the DatabaseMetaData constants. For _rowid_, 0 and 2
                    // are bestRowTemporary and bestRowPseudo; for an ordinary key column, 1 and 1
                    // are bestRowTransaction and bestRowNotPseudo.
                    if ("_rowid_".equals(row[1]))
                    {
                        row[0] = new Short((short) 0);
                        row[7] = new Short((short) 2);
                    }
                    else
                    {
                        row[0] = new Short((short) 1);
                        row[7] = new Short((short) 1);
                    }

                    com.valsalia.global.ObjectList pr = getColumns(catalog, schemaPattern, shortTableName,
                                                             (String) row[1]);
                    if (pr.size() == 1)
                    {
                        Object[] column = (Object[]) pr.get(0);
                        row[2] = column[4];
                        row[3] = column[5];
                        row[4] = column[6];
                        row[5] = column[7];
                        row[6] = column[8];
                        result.add(row);
                    }
                }
            }
        }

        return result;
    }

    protected Object[] getRowidColumn(String catalog,
                                      String schemaPattern,
                                      String qname)
        throws SQLException
    {
        // Returns a row for the _rowid_ column when getColumns finds exactly one, filled like the
        // key rows in getRowIdentifiers; otherwise returns null.
        com.valsalia.global.ObjectList rid = getColumns(catalog, schemaPattern, qname, "_rowid_");

        if (rid.size() == 1)
        {
            Object[] att = (Object[]) rid.get(0);
            Object[] rowId = new Object[8];
            rowId[0] = new Short((short) 0);
            rowId[1] = "_rowid_";
            rowId[2] = att[4];
            rowId[3] = att[5];
            rowId[4] = att[6];
            rowId[5] = att[7];
            rowId[6] = att[8];
            rowId[7] = new Short((short) 2);

            return rowId;
        }

        return null;
    }

    /**
     * Sort all rows according to the given fields, comparing strings case-insensitively
     *
     * @param rows      All rows that will be sorted
     * @param fields The column indexes that will be used to sort the columns
     * @param locale     The encoding used when comparing strings
     * @return Sorted rows according to fields
     */
    protected static final com.valsalia.global.ObjectList sortRows(com.valsalia.global.ObjectList rows,
                                                             int[] fields, String locale)
        throws SQLException
    {
        // Sorts without touching the row arrays. For each row, a key row is built from the chosen
        // fields, with strings stripped of outer quotes and lowercased, and the row's original
        // index in the last slot. The key rows are sorted, and the originals are gathered in that
        // order into a new list. Example: fields [2] with names "B" (quoted) and a give keys b and
        // a, so the a row comes first and the "B" row follows unchanged.
        com.valsalia.global.ObjectList x, result;
        int i, j;

        // Zero or one row comes back as the same list object.
        if (rows.size() <= 1)
        {
            return rows;
        }

        x = new com.valsalia.global.ObjectList(rows.size());

        for (i = 0; i < rows.size(); i++)
        {
            Object[] cf = (Object[]) rows.get(i);
            Object[] row = new Object[fields.length + 1];

            for (j = 0; j < fields.length; j++)
            {
                row[j] = cf[fields[j]];
                if (row[j] instanceof String)
                {
                    row[j] = stripQuotes((String) row[j]).toLowerCase();
                }
            }

            row[fields.length] = new Integer(i);
            x.add(row);
        }

        int[] ints = new int[fields.length];
        for (j = 0; j < ints.length; j++)
        {
            // The key columns are 0 to fields.length-1 of the key row. The index slot isn't a sort
            // column, so rows with equal keys keep whatever order sortBy leaves them in.
            ints[j] = j;
        }

        x.sortBy(ints, locale);

        result = new com.valsalia.global.ObjectList(rows.size());
        for (i = 0; i < x.size(); i++)
        {
            Object[] cf = (Object[]) x.get(i);
            int rowIndex = ((Number) (cf[fields.length])).intValue();
            result.add(rows.get(rowIndex));
        }
        return result;
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        // Applies the JDBC defaults, forward-only and read-only, with the transaction's
        // holdability.
        return createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,
                               java.sql.ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return createStatement(resultSetType, resultSetConcurrency,
                               transactionState.holdability);
    }

    @Override
    public Statement createStatement(int resultSetType,
                                     int resultSetConcurrency,
                                     int resultSetHoldability) throws
        SQLException
    {
        // The open check comes before construction, so a closed connection creates no statement;
        // the new statement is registered for commit and close handling.
        checkOpen();
        QueryStatement s = new QueryStatement(this, resultSetType, resultSetConcurrency,
                                              resultSetHoldability);
        registerStatement(s);

        return s;
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY,
                                java.sql.ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency)
        throws SQLException
    {
        return prepareStatement(sql, resultSetType, resultSetConcurrency,
                                transactionState.holdability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency,
                                              int resultSetHoldability)
        throws SQLException
    {
        return prepareStatementInternal(sql, resultSetType, resultSetConcurrency,
                                        resultSetHoldability, null);
    }

    /**
     * Creates a prepared statement with an optional auto-generated keys request
     */
    public PreparedStatement prepareStatementInternal(String sql,
                                                      int resultSetType,
                                                      int resultSetConcurrency,
                                                      int resultSetHoldability,
                                                      Object generatedKeys) throws
        SQLException
    {
        // generatedKeys is passed through as given: null, Boolean.TRUE, an int[] of column
        // indexes, or a String[] of names, as the overloads below supply.
        checkOpen();

        PooledPreparedStatement s = new PooledPreparedStatement(this,
            sql,
            resultSetType,
            resultSetConcurrency,
            resultSetHoldability, generatedKeys);

        registerStatement(s);

        return s;
    }

    @Override
    public Map getTypeMap() throws SQLException
    {
        // An empty map is created on first read. setTypeMap stores whatever it is given, and
        // storing null brings back this lazily created empty map.
        if (typeMap == null)
        {
            typeMap = new HashMap<>(0);
        }

        return typeMap;
    }

    @Override
    public void setTypeMap(Map map) throws SQLException
    {
        typeMap = map;
    }

    /**
     * Get the text encoding for current engine
     *
     * @return Default text encoding for all statements
     */
    public String getDefaultCatalog()
    {
        // Returns connectionInfo.charSet; the metadata methods pass it to sortRows and sortBy for
        // string comparison.
        return connectionInfo.charSet;
    }

    protected int getStatementTimeout()
    {
        // Returns the configured page size. The view and database file writers pass this value as
        // the timeout argument of DbFileOps.openWrapped.
        return getConfig().pageSize;
    }

    protected void setAutoCommitFlag(boolean autoCommit)
    {
        connectionInfo.readOnly = autoCommit;
    }

    /**
     * Remember a statement
     *
     * @param s The statement to remember
     */
    private void registerStatement(Statement s)
    {
        // Remote connections keep strong references. Local ones keep WeakReferences, so a
        // statement the application drops can be collected without being closed. Every reader of
        // statementList unwraps according to the same remote flag, so that flag must not change
        // while statements are registered.
        if (connectionInfo.remote)
        {
            synchronized (statementList)
            {
                statementList.add(s);
            }
        }
        else
        {
            WeakReference ws = new WeakReference<>(s);
            synchronized (statementList)
            {
                statementList.add(ws);
            }
        }
    }

    protected void unregisterStatement(Statement s)
    {
        synchronized (statementList)
        {
            // For a local connection the list holds WeakReference wrappers; removeElement matches
            // their referents, since ObjectList.indexOf unwraps them.
            statementList.removeElement(s);
        }
    }

    /*
     * Releases the statement state, or keeps it cached for a delayed release
     * when it is a single data statement with table sources.
     */
    protected void executeAsync(StatementState statement,
                                boolean keepOpen)
    {
        int timeoutSecs = getConfig().delayedCloseMillis;
        // Only a single-command DML or SELECT whose first result has table sources is kept for
        // delayed release, and only when delayed close is positive and the connection is open (its
        // close has released the queue before it closes the statements).
        if (keepOpen && !closed && timeoutSecs > 0 && statement.columns != null && statement.columns.length == 1)
        {
            switch (statement.columns[0].type)
            {
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                    if (statement.resultSets[0] != null && statement.resultSets[0].statementData.tables != null)
                    {
                        enqueueResult(statement, timeoutSecs);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        // A state that isn't kept is closed at once, with the delay value still passed on to
        // close.
        statement.close(timeoutSecs);
    }

    /**
     * Parks a statement state in statementCache and schedules its delayed close. Past 300 entries
     * the cache is pruned first. States with no commands are dropped without closing, states
     * without keyFlag are dropped and closed, and keyFlag states stay. If more than 150 then
     * remain, every parked state is closed.
     */
    private void enqueueResult(StatementState statement, int timeoutSecs)
    {
        if (statementCache.size() > 300)
        {
            synchronized (statementCache)
            {
                Object[] statementNodes = statementCache.values();
                for (int i = 0; i < statementNodes.length; i++)
                {
                    StatementState s = (StatementState) statementNodes[i];
                    if (s.columns == null)
                    {
                        statementCache.remove(s.getName());
                    }
                    else if (!s.keyFlag)
                    {
                        statementCache.remove(s.getName());
                        s.close(getConfig().delayedCloseMillis);
                    }
                }
            }

            if (statementCache.size() > 150)
            {
                closePendingResults();
            }
        }

        statementCache.put(statement.getName(), statement);
        synchronized (statementCache)
        {
            if (this.scheduler == null)
            {
                this.scheduler = new com.valsalia.global.TimeoutMonitor();
            }
        }

        // Scheduling uses the state's current version; getCachedStatement increments that version
        // when it takes the state back for reuse.
        scheduler.schedule(statement, statement.getVersion(), timeoutSecs, true);
    }

    /*
     * Creates the interrupt state of a statement. A timeout task is scheduled
     * only when startTimeout is positive.
     */
    protected com.valsalia.concurrent.InterruptState createTimeoutTask(int startTimeout,
        String sql) throws SQLException
    {
        // The query timeout is in seconds and the scheduler gets milliseconds, so 30 becomes
        // 30000. With zero or a negative timeout nothing is scheduled, and the returned state just
        // carries the SQL.
        com.valsalia.concurrent.InterruptState si = new com.valsalia.concurrent.InterruptState(sql);

        if (startTimeout > 0)
        {
            synchronized (statementCache)
            {
                if (this.scheduler == null)
                {
                    this.scheduler = new com.valsalia.global.TimeoutMonitor();
                }
            }
            scheduler.schedule(si, 1, startTimeout * 1000, true);
        }

        return si;
    }

    private void closePendingResults()
    {
        Object[] statementNodes;
        int i;
        synchronized (statementCache)
        {
            // Takes a snapshot of the cache and empties it under its lock, then closes the states
            // outside the lock. Closing thus doesn't block other threads on the cache, and two
            // callers can't both close the same state.
            statementNodes = statementCache.values();
            statementCache.clear();
            i = 0;
        }
        for (; i < statementNodes.length; i++)
        {
            ((StatementState) statementNodes[i]).close(getConfig().delayedCloseMillis);
        }
    }

    /*
     * Returns the cached state of a statement, or parses the statement text.
     * Backslash escapes are resolved first when requested.
     */
    protected StatementState getCachedStatement(String sql,
                                               boolean unescape)
        throws SQLException
    {
        // Backslash escapes are resolved only on request, and only if the text contains a
        // backslash. The resolved text is both the cache key and the text that is parsed.
        if (unescape && sql.indexOf("\\") >= 0)
        {
            sql = com.valsalia.global.TypeConverter.charsToString(com.valsalia.global.ByteUtil.unescapeChars(sql.toCharArray()));
        }
        // remove, not get: a reused state leaves the cache, so a later lookup can't hand it out
        // again while it runs, and executeAsync later decides again whether to park it.
        StatementState s = (StatementState) statementCache.remove(sql);

        if (s != null)
        {
            s.incrementVersion();

            // A cached state without commands isn't reused; the text is parsed again.
            if (s.columns != null)
            {
                return s;
            }
        }

        return new StatementState(this, parseStatement(sql), sql);
    }

    /**
     * Runs every command of a multi-command statement in order under the connection lock, with one
     * timeout task for all of them. Update counts are summed and appended to l, as are ResultSets;
     * other results such as SUCCESS or null are left out. A nested connection reports to its owner
     * with codes 202 and 203, the latter only on success. Example: results 2, a ResultSet and 0
     * leave l = [2, rs, 0] and a total of 2, which commits in auto-commit mode.
     */
    protected synchronized void executeStatements(com.valsalia.global.ObjectList l,
        QueryStatement statement,
        int jdbcStatementType,
        StatementState sql,
        QueryResult parameter)
        throws SQLException
    {
        try
        {
            if (owner != null)
            {
                setDescription(sql.getName());
                owner.doTransaction(202, this);
            }

            int totalUpCt = 0;
            com.valsalia.concurrent.InterruptState sj = createTimeoutTask(statement.getQueryTimeout(),
                sql.getName());

            for (int i = 0; i < sql.columns.length; i++)
            {
                Object res = executeWithLimit(statement, jdbcStatementType, sql,
                                              sql.columns[i],
                                              sql.getResultSet(i, statement),
                                              parameter, sj);

                if (res instanceof Number)
                {
                    totalUpCt += ((Number) res).intValue();
                    l.add(res);
                }
                else if (res instanceof ResultSet)
                {
                    l.add(res);
                }
            }

            if (owner != null)
            {
                owner.doTransaction(203, this);
            }

            // The automatic commit needs auto-commit on, a level other than TRANSACTION_NONE, and
            // at least one changed row, so a run of pure queries doesn't commit.
            if (transactionState.isolationMode != java.sql.Connection.TRANSACTION_NONE
                && transactionState.autoCommit && totalUpCt > 0)
            {
                commit();
            }
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Non-SQL exceptions are wrapped so callers only see SQLException; SQLExceptions pass
            // through unchanged.
            throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
        }
    }

    /*
     * Executes the first statement and returns an update count or a result set.
     */
    protected synchronized Object executeSingle(QueryStatement statement,
        int jdbcStatementType, StatementState sql, QueryResult parameter)
        throws SQLException
    {
        // Single-command form of executeStatements: only command 0 runs, and its text becomes the
        // owner's description. An update count above zero commits in auto-commit mode.
        try
        {
            if (owner != null)
            {
                setDescription(sql.columns[0].sqlText);
                owner.doTransaction(202, this);
            }

            com.valsalia.concurrent.InterruptState sj = createTimeoutTask(statement.getQueryTimeout(),
                sql.getName());
            Object res = executeWithLimit(statement, jdbcStatementType, sql,
                                          sql.columns[0],
                                          sql.getResultSet(0, statement),
                                          parameter, sj);

            if (owner != null)
            {
                owner.doTransaction(203, this);
            }

            if (transactionState.isolationMode != java.sql.Connection.TRANSACTION_NONE
                && transactionState.autoCommit && res instanceof Number
                && ((Number) res).intValue() > 0)
            {
                commit();
            }

            return res;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
        }
    }

    /**
     * Caps the rows a query fetches, in place. A node with exactly one table source gets a limit
     * of 100 for database types 12, 14, 16, 18 and 20, and 1000 otherwise. The cap is skipped
     * when, with a select list, no location and no positive start offset, a selected value is a
     * BinaryOperation whose opcode isn't 1078. A node without tables recurses into its first child
     * and into each later child whose preceding childIndexes entry is 1012.
     */
    private void applyFetchLimit(QueryNode sn)
        throws SQLException
    {
        if (sn.statementData.tables != null)
        {
            // Nodes with several table sources get no limit.
            int modifyLimit = sn.statementData.tables.length == 1 ? 1 : 0;

            if (modifyLimit != 0)
            {
                int rowLimit;
                switch (connectionInfo.dbType)
                {
                    case 12:
                    case 14:
                    case 16:
                    case 18:
                    case 20:
                        rowLimit = 100;
                        break;
                    default:
                        rowLimit = 1000;
                        break;
                }

                if (sn.owner.values != null && sn.location == null && sn.startOffset <= 0)
                {
                    for (int i = 0; i < sn.owner.values.length; i++)
                    {
                        if (sn.owner.values[i] instanceof com.valsalia.aggregate.BinaryOperation &&
                            ((com.valsalia.aggregate.BinaryOperation) sn.owner.values[i]).opcode != 1078)
                        {
                            modifyLimit = 0;
                            break;
                        }
                    }
                }

                if (modifyLimit != 0)
                {
                    CursorUtil.limitRows(sn.owner, sn.statementData.tables, 0, rowLimit);
                }
            }
        }
        else if (sn.children != null)
        {
            applyFetchLimit(sn.children[0]);
            for (int i = 1; i < sn.children.length; i++)
            {
                if (sn.childIndexes[i - 1] == 1012)
                {
                    applyFetchLimit(sn.children[i]);
                }
            }
        }
    }

    /**
     * Checks the JDBC call against the command, applies row limits, then runs the command once or
     * once per parameter row. For jdbcStatementType 63 the command must be 63, 64, 156 or 150. For
     * jdbcStatementType 65, commands 63 and 64 are rejected, each with the matching error text.
     */
    private Object executeWithLimit(QueryStatement statement,
                                    int jdbcStatementType,
                                    StatementState sql,
                                    SqlCommand command,
                                    BaseNode preparedHeader,
                                    QueryResult f3,
                                    com.valsalia.concurrent.InterruptState s7)
        throws SQLException
    {
        switch (jdbcStatementType)
        {
            case 63:
                if (command.type != 63 && command.type != 64 && command.type != 156 && command.type != 150)
                {
                    throw com.valsalia.global.DriverRegistry.newSqlException(
                        "Error: Please use executeUpdate, not executeQuery", 155648);
                }
                break;
            case 65:
                if (command.type != 63 && command.type != 64)
                {
                    break;
                }
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "Error: Please use executeQuery, not executeUpdate", 155648);
            default:
                break;
        }

        if (getConfig().trialVersion)
        {
            switch (command.type)
            {
                case 63:
                case 64:
                    applyFetchLimit((QueryNode) preparedHeader);
                    break;
                default:
                    break;
            }
        }

        // No columnTypes means no parameter batch: the command runs once, and the timeout task is
        // marked after it.
        if (f3.columnTypes == null)
        {
            if (command.type == 63 && getConfig().lockRetries > 0)
            {
                applyFetchLimit((QueryNode) preparedHeader);
            }

            Object val = executeByType(statement, jdbcStatementType, sql, command,
                                       preparedHeader, f3, s7);
            s7.markTimeout();

            return val;
        }

        // columnTypes holds an inclusive first and last parameter row, so [0, 9] gives 10
        // iterations.
        int iterationCount = f3.columnTypes[1] - f3.columnTypes[0] + 1;
        // Outside trial mode, batches of more than five rows of command 62 may take the bulk
        // insert path instead of one execution per row.
        if (iterationCount > 5 && !getConfig().trialVersion)
        {
            switch (command.type)
            {
                case 62:
                {
                    // Insert a batch of constant or parameter rows in one pass
                    ArrayRowBuffer ins = (ArrayRowBuffer) preparedHeader;
                    // Only a single VALUES row with no source cursor qualifies. Each ColumnValue
                    // records its target position in x and its parameter column index in y. Any
                    // other value is evaluated once here, and an unresolved one cancels the fast
                    // path.
                    if (ins.rows != null && ins.rows.length == 1 && ins.cursor == null)
                    {
                        Object[] vals = ins.rows[0];
                        Object[] realVals = new Object[vals.length];
                        int allOk = 1;
                        com.valsalia.global.FlagSet x = new com.valsalia.global.FlagSet();
                        com.valsalia.global.FlagSet y = new com.valsalia.global.FlagSet();
                        for (int i = 0; i < vals.length; i++)
                        {
                            if (vals[i] instanceof com.valsalia.aggregate.ColumnValue)
                            {
                                x.add(ins.positions[i]);
                                y.add(((com.valsalia.aggregate.ColumnValue) vals[i]).getColumnIndex());
                            }
                            else
                            {
                                if (com.valsalia.aggregate.SqlOps.isUnresolved(vals[i]))
                                {
                                    allOk = 0;
                                    break;
                                }
                                realVals[i] = com.valsalia.aggregate.SqlOps.evaluate(vals[i], getConfig().cachePages,
                                                                                 connectionInfo.charSet);
                            }
                        }

                        // When buffered parameter rows exist, the bulk path also needs the
                        // parameter columns used to match their width. Its Integer result is what
                        // insertBatchRows returns.
                        if (allOk != 0 && (sql.cursorBuffer.objectRows == null ||
                                           y.size() == sql.cursorBuffer.objectRows[0].length))
                        {
                            int[] rowIndexesToUse = null;
                            int[] rowValueIndexList = null;
                            if (x.size() > 0)
                            {
                                rowIndexesToUse = x.toArray();
                                rowValueIndexList = y.toArray();
                            }

                            return new Integer(CursorUtil.insertBatchRows(ins, sql, f3,
                                iterationCount, realVals, rowIndexesToUse,
                                rowValueIndexList, getConfig()));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // ret keeps one count per executed iteration, and cursorBuffer.index moves to the next
        // parameter row after each one.
        int[] ret = new int[iterationCount];
        int i = 0;

        try
        {
            for (; i < iterationCount; i++)
            {
                Object obj = executeByType(statement, jdbcStatementType, sql,
                                           command, preparedHeader, f3, s7);

                if (obj instanceof Number)
                {
                    ret[i] = ((Number) obj).intValue();
                }

                sql.cursorBuffer.index++;
            }

            s7.markTimeout();
            // The return value is the number of iterations run, not the rows changed; the per-row
            // counts go to f3.positions.
            return new Integer(i);
        }
        finally
        {
            // After a failure, ret is cut to the iterations that ran; for example, a failure on
            // iteration 3 of 5 stores a two-entry array. positions is set on success and on
            // failure alike.
            if (i < iterationCount)
            {
                ret = com.valsalia.global.ArrayUtil.subArray(ret, 0, i, i);
            }

            f3.positions = ret;
        }
    }

    /**
     * Runs one command by its type code and returns an Integer count, a result set, a SUCCESS
     * constant or null. Schema-changing types first close every parked statement state and commit,
     * so no cached or transaction cursor stays open on the objects being changed. The other types
     * skip that step.
     */
    private Object executeByType(QueryStatement statement,
                                 int jdbcStatementType,
                                 StatementState sql,
                                 SqlCommand command,
                                 BaseNode preparedHeader,
                                 QueryResult f3,
                                 com.valsalia.concurrent.InterruptState s7)
        throws SQLException
    {
        switch (command.type)
        {
            case 2:
                return new Integer(CursorUtil.executeCreateTableAs((CreateTableInfo) command, sql, s7, statement, getConfig()));
            case 3:
                return new Integer(CursorUtil.executeCreateView((CreateTableInfo) command, sql, statement, getConfig()));
            case 5:
            {
                closePendingResults();
                commit();
                AlterTableStatement alter = (AlterTableStatement) command;
                return new Integer(alterTable(alter.autoCommit != null, alter.table, alter.options));
            }
            case 6:
            {
                CreateSequenceStatement create = (CreateSequenceStatement) command;
                return new Integer(SequenceHelper.createSequence(this, create.ifExists != null,
                                                                 create.sequenceName, create.options));
            }
            case 7:
                return new Integer(createCatalog(((CreateSchemaCommand) command).schemaFlag != null,
                                                 ((CreateSchemaCommand) command).schemaName));
            case 8:
            {
                CreateDatabaseCommand create = (CreateDatabaseCommand) command;
                InputStream stream = null;
                if (create.options != null)
                {
                    com.valsalia.aggregate.ColumnValue source = (com.valsalia.aggregate.ColumnValue) create.options;
                    // The source is evaluated against the statement's parameter buffer. A value
                    // that isn't an InputStream leaves stream null, which createDatabase rejects.
                    source.setResultSet(sql.cursorBuffer);
                    Object value = source.evaluate(getConfig().cachePages, getDefaultCatalog());
                    if (value instanceof InputStream)
                    {
                        stream = (InputStream) value;
                    }
                }
                return new Integer(createDatabase(create.ifNotExists != null, create.databaseName, stream));
            }
            case 9:
                return new Integer(SequenceHelper.alterSequence(this, ((AlterSequenceCommand) command).sequenceTable,
                                                                ((AlterSequenceCommand) command).sequenceRow));
            case 10:
            {
                closePendingResults();
                commit();
                CreateIndexStatement create = (CreateIndexStatement) command;
                // One index is created for each index expression of the statement.
                int created = 0;
                // Calls createIndex once per index expression and sums the counts.
                for (int i = 0; i < create.indexes.length; i++)
                {
                    created += createIndex(create.unique != null, create.table, create.indexes[i]);
                }
                return new Integer(created);
            }
            case 12:
                return new Integer(CursorUtil.lockTables(((LockTableStatement) command).tableName, true, this));
            case 13:
                return new Integer(CursorUtil.lockTables(((UnlockTableStatement) command).tableName, false, this));
            case 14:
                closePendingResults();
                commit();
                return new Integer(dropCatalog(((DropCatalogStatement) command).ifExists != null,
                                               ((DropCatalogStatement) command).name));
            case 15:
                closePendingResults();
                commit();
                return new Integer(dropTable(((DropTableStatement) command).ifExists != null,
                                             ((DropTableStatement) command).table));
            case 16:
                closePendingResults();
                commit();
                return new Integer(alterDatabase(((TruncateDatabaseCommand) command).flag != null,
                                                 ((TruncateDatabaseCommand) command).databaseName));
            case 17:
                closePendingResults();
                commit();
                return new Integer(dropDatabase(((DropDatabaseStatement) command).ifExists != null,
                                                ((DropDatabaseStatement) command).name));
            case 18:
                closePendingResults();
                commit();
                return new Integer(flushDatabase(((FlushDatabaseCommand) command).forceFlag != null,
                                                 ((FlushDatabaseCommand) command).databaseName));
            case 19:
                closePendingResults();
                commit();
                return new Integer(dropIndex(((DropIndexStatement) command).ifExists != null,
                                             ((DropIndexStatement) command).name));
            case 20:
            {
                closePendingResults();
                commit();
                CreateTableInfo create = (CreateTableInfo) command;
                return new Integer(createTable(create.temporary != null, create.definition, create.columns,
                                               IndexDefinition.groupDefinitions(create.columns, create.indexes)));
            }
            case 21:
                closePendingResults();
                commit();
                return new Integer(dropView((DropViewStatement) command));
            case 22:
                return new Integer(SequenceHelper.dropSequence(this, ((DropSequenceCommand) command).sequenceFlag != null,
                                                               ((DropSequenceCommand) command).qualifiedName));
            case 23:
                closePendingResults();
                commit();
                return new Integer(renameTable(((RenameTableStatement) command).ifExists != null,
                                               ((RenameTableStatement) command).name));
            case 62:
                // In trial mode each insert adds 1 to the shared counter for this database type,
                // and fails once the counter passes 498.
                if (getConfig().trialVersion)
                {
                    executionCounts[connectionInfo.dbType]++;
                    if (executionCounts[connectionInfo.dbType] > 498)
                    {
                        throw com.valsalia.global.DriverRegistry.driverError(getTypeIndex(), getLimitMessage());
                    }
                }
                return new Integer(CursorUtil.executeInsert(sql.keyFlag, (ArrayRowBuffer) preparedHeader, s7,
                                                            statement, f3, getConfig()));
            case 63:
            case 64:
            {
                // Trial queries add 1 on remote connections and 10 on local ones, and fail past
                // 490; from zero, the 50th local query (500) fails. maxRows is forced to 100 for
                // database types 12, 14, 16, 18 and 20, and to 1000 otherwise.
                if (getConfig().trialVersion)
                {
                    if (connectionInfo.remote)
                    {
                        executionCounts[connectionInfo.dbType]++;
                    }
                    else
                    {
                        executionCounts[connectionInfo.dbType] += 10;
                    }

                    if (executionCounts[connectionInfo.dbType] > 490)
                    {
                        throw com.valsalia.global.DriverRegistry.driverError(getTypeIndex(), getLimitMessage());
                    }

                    switch (connectionInfo.dbType)
                    {
                        case 12:
                        case 14:
                        case 16:
                        case 18:
                        case 20:
                            statement.maxRows = 100L;
                            break;
                        default:
                            statement.maxRows = 1000L;
                            break;
                    }
                }

                QueryNode swc = (QueryNode) preparedHeader;
                // Target file of SELECT INTO OUTFILE, if any
                com.valsalia.concurrent.AbstractFile outFile = null;
                int asCsv = 1;
                // A non-null swc.name names an output file. The file goes in the database folder,
                // or in the folder holding the database file.
                if (swc.name != null)
                {
                    if (isReadOnly())
                    {
                        throw com.valsalia.global.DriverRegistry.newSqlException(
                            "Error: SELECT INTO OUTFILE sql can't be used for readonly connection", 147456);
                    }
                    com.valsalia.concurrent.AbstractFile tm = getConfig().database2;
                    if (tm.isFile())
                    {
                        tm = tm.getParentFile();
                    }

                    // A name ending in .xml, in any letter case, is written as XML under that
                    // exact name. Any other name gets the csvfileExtension property appended, or
                    // csv when that property is unset or a bare dot. Example: report becomes
                    // report.csv, while r.XML stays r.XML.
                    if (swc.name.length() > 4 && swc.name.charAt(swc.name.length() - 4) == '.' &&
                        (swc.name.charAt(swc.name.length() - 3) == 'x' || swc.name.charAt(swc.name.length() - 3) == 'X') &&
                        (swc.name.charAt(swc.name.length() - 2) == 'm' || swc.name.charAt(swc.name.length() - 2) == 'M') &&
                        (swc.name.charAt(swc.name.length() - 1) == 'l' || swc.name.charAt(swc.name.length() - 1) == 'L'))
                    {
                        outFile = tm.getChild(swc.name);
                        asCsv = 0;
                    }
                    else
                    {
                        String extension = connectionInfo.properties.getProperty("csvfileExtension");
                        if (extension == null || extension.equalsIgnoreCase("."))
                        {
                            extension = "csv";
                        }
                        outFile = tm.resolveChild(swc.name, extension);
                    }

                    // Rejects an output file that the database folder doesn't contain.
                    if (!tm.contains(outFile))
                    {
                        throw com.valsalia.global.DriverRegistry.newSqlException(
                            "Failed to select into outfile " + swc.name +
                            " since it is an invalid file name.", 249856);
                    }

                    if (outFile.exists() && !outFile.isFile())
                    {
                        throw com.valsalia.global.DriverRegistry.newSqlException(
                            "Failed to select into outfile " + outFile +
                            " because there is a directory with the same name.", 245760);
                    }
                }

                if (statement.maxRows > 4096L && getConfig().lockRetries > 0)
                {
                    statement.maxRows = (int) (com.valsalia.global.Clock.currentTicks() % 4096L / 12L);
                }
                com.valsalia.sql.common.AbstractResultSet result = CursorUtil.buildResultSet(sql.keyFlag,
                    swc, s7, statement, statement.getMaxRows(),
                    statement.getFetchSize(), false, false, getConfig());
                // The result set is exported to the file and is still returned to the caller.
                if (outFile != null)
                {
                    if (asCsv != 0)
                    {
                        CursorUtil.exportCsv(result, outFile, getProperties(), getConfig());
                    }
                    else
                    {
                        CursorUtil.exportXml(result, outFile, getProperties(), getConfig());
                    }
                }
                return result;
            }
            case 65:
                if (getConfig().trialVersion)
                {
                    // Trial updates add 1 to the counter and fail once it passes 499.
                    executionCounts[connectionInfo.dbType]++;
                    if (executionCounts[connectionInfo.dbType] > 499)
                    {
                        throw com.valsalia.global.DriverRegistry.driverError(getTypeIndex(), getLimitMessage());
                    }
                }
                return new Integer(CursorUtil.executeRows(sql.keyFlag, (UpdateState) preparedHeader, s7,
                                                            statement, getConfig()));
            case 66:
                return new Integer(CursorUtil.countRows(sql.keyFlag, (ResultHolder) preparedHeader, s7,
                                                            statement, getConfig()));
            case 73:
                return new Integer(CursorUtil.bindArrays((SetVariables) command, sql,
                                                                getConfig().cachePages, connectionInfo.charSet));
            case 114:
                closePendingResults();
                commit();
                return new Integer(reindex(((ReindexStatement) command).table, ((ReindexStatement) command).indexes));
            case 135:
            case 136:
            {
                TransactionOptions to;

                // A SetTransactionCommand only applies its options. A StartTransactionStatement
                // first turns auto-commit off, committing pending work, and then applies its
                // options.
                if (command instanceof SetTransactionCommand)
                {
                    to = ((SetTransactionCommand) command).option;
                }
                else
                {
                    setAutoCommit(false);
                    to = ((StartTransactionStatement) command).isolation;
                }

                if (to != null)
                {
                    // -80298029 marks an unset level. Any other value goes through
                    // setTransactionIsolation, which commits and then validates it.
                    if (to.isolationLevel != -80298029)
                    {
                        setTransactionIsolation(to.isolationLevel);
                    }
                    if (to.readOnly != null)
                    {
                        setReadOnly(to.readOnly);
                    }
                }
                return com.valsalia.global.Constants.SUCCESS;
            }
            case 145:
                commit();
                return com.valsalia.global.Constants.SUCCESS;
            case 146:
                // A null savepoint name here becomes a full rollback.
                rollbackToSavepointName(((RollbackSavepointStatement) command).savepoint);
                return com.valsalia.global.Constants.SUCCESS;
            case 148:
                // Type 148 covers both creating a named savepoint and releasing one, told apart by
                // the command class.
                if (command instanceof SavepointCommand)
                {
                    newNamedSavepoint(((SavepointCommand) command).savepointName);
                }
                else
                {
                    releaseSavepointName(((ReleaseSavepointCommand) command).savepointName);
                }
                return com.valsalia.global.Constants.SUCCESS;
            case 150:
                // Calls run only through a StoredProcedureStatement, the class prepareCall
                // creates.
                if (statement instanceof StoredProcedureStatement)
                {
                    return ((StoredProcedureStatement) statement).executeCall((CallStatement) command, jdbcStatementType);
                }
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "Stored procedure can be only used in CallableStatement", 270337);
            case 155:
                return new Integer(CursorUtil.bindVariables((DeclareVariableCommand) command, sql,
                                                             getConfig().cachePages, connectionInfo.charSet));
            case 156:
            {
                // Outside jdbcStatementType 63 and 64 this command produces null. Otherwise it
                // yields a one-row result whose single COMMENT column holds the command's SQL
                // text. The column has type 12 (java.sql.Types.VARCHAR) and is sized by the text's
                // display width.
                if (jdbcStatementType != 63 && jdbcStatementType != 64)
                {
                    return null;
                }
                com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList(1);
                rows.add(new Object[]{command.sqlText});

                com.valsalia.sql.common.ColumnInfo[] columnInfos = {
                    new com.valsalia.sql.common.ColumnInfo(null, 0, "COMMENT", 12, 1,
                        com.valsalia.aggregate.SqlOps.getDisplaySize(command.sqlText, getConfig().cachePages),
                        0, 0, connectionInfo.charSet)
                };
                com.valsalia.sql.common.ResultSetImpl result = new com.valsalia.sql.common.ResultSetImpl(columnInfos,
                    rows, connectionInfo.charSet);
                result.setStatement(statement);

                return result;
            }
            default:
                // Unknown command types are reported along with the statement text.
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "Inner error: an unsupported sql type: " + command.type + " for " + sql.getName(), 40960);
        }
    }

    protected abstract int createTable(boolean ifNotExists, com.valsalia.msg.QualifiedName tableName,
                                       com.valsalia.global.ObjectList columns, com.valsalia.global.ObjectList[] defaults)
        throws SQLException;

    protected abstract int importTable(boolean ifNotExists, com.valsalia.msg.QualifiedName tableName, InputStream source)
        throws SQLException;

    protected abstract int renameTable(boolean ifExists, com.valsalia.msg.QualifiedName tableName) throws SQLException;

    /**
     * Returns the view definitions of a catalog, reloading them when the view file changed
     */
    protected synchronized ViewCache getViewCache(String catalog) throws SQLException
    {
        // Returns the catalog's view cache, refreshed from the view file. On first use the file is
        // placed beside a single database file or inside the catalog folder. A missing file
        // empties the stored definitions. A file with a newer modification time is reread and
        // parsed, keeping only CreateTableInfo commands, indexed by qualified path. Temporary
        // views aren't touched here, and the method is synchronized so concurrent calls don't
        // reload the same cache at once.
        String key = catalog == null ? "" : catalog;
        ViewCache cache = (ViewCache) schemaCache.get(key);
        if (cache == null)
        {
            cache = new ViewCache();
            schemaCache.put(key, cache);
            com.valsalia.concurrent.AbstractFile folder = getCatalogFile(catalog, getSchema());
            if (folder.isFile())
            {
                cache.file = folder.resolveChild(folder.getBaseName(), viewStoreName);
            }
            else
            {
                cache.file = folder.resolveChild(hdbViewName, viewStoreName);
            }
        }
        if (!cache.file.exists())
        {
            cache.definitions.clear();
            cache.nameIndex.clear();
        }
        else if (cache.file.isFile() && cache.lastModified < cache.file.getLastModified())
        {
            cache.lastModified = cache.file.getLastModified();
            cache.definitions.clear();
            cache.nameIndex.clear();
            String text = readTextFile(cache.file);
            if (text.length() > 0)
            {
                StatementList parsed = parseStatement(text);
                for (int i = 0; i < parsed.statements.size(); i++)
                {
                    SqlCommand command = (SqlCommand) parsed.statements.get(i);
                    if (command instanceof CreateTableInfo)
                    {
                        CreateTableInfo view = (CreateTableInfo) command;
                        String path = getQualifiedPath(this, view.definition);
                        // Example: a file holding three view definitions gives definitions 0 to 2,
                        // with nameIndex entries pointing at them.
                        cache.nameIndex.put(path, cache.definitions.size());
                        cache.definitions.add(view.sqlText);
                    }
                }
            }
        }
        return cache;
    }

    /**
     * Adds view or procedure rows of the stored definitions for the given metadata request
     */
    protected final void addViewRows(int sourceFlag, com.valsalia.global.ObjectList rows, String catalog,
                                     String schemaName, String namePattern, String columnPattern)
        throws SQLException
    {
        // Emits rows from stored and temporary definitions, parsing each separately and skipping
        // any that fail to parse. Flag 71 lists definitions whose parsed count is 0 as VIEW rows.
        // Flag 61 lists every matching definition as a procedure row, with the count in entry 3
        // and the SQL text in entry 6. Flags 62 and 63 read the SELECT after the name: 63 returns
        // the first matching ProcedureColumnsReader as the only row, and 62 collects its columns.
        ViewCache cache = getViewCache(catalog);
        if (cache != null)
        {
            com.valsalia.global.ObjectList definitions =
                new com.valsalia.global.ObjectList(cache.definitions.size() + cache.temporaryViews.size());
            definitions.addAll(cache.definitions);
            // Temporary definitions follow stored ones, so getProcedure, which takes the first
            // match, prefers a stored definition over a temporary one of the same name.
            definitions.addArray(cache.temporaryViews.values(), 0);
            for (int i = 0; i < definitions.size(); i++)
            {
                String definition = (String) definitions.get(i);
                try
                {
                    StatementList parsed = parseStatement(definition);
                    if (sourceFlag == 71 && parsed.count == 0)
                    {
                        for (int j = 0; j < parsed.statements.size(); j++)
                        {
                            SqlCommand command = (SqlCommand) parsed.statements.get(j);
                            if (command instanceof CreateTableInfo)
                            {
                                String name = ((CreateTableInfo) command).definition.getName();
                                if (matchesPattern(name, namePattern))
                                {
                                    Object[] row = new Object[10];
                                    row[0] = catalog;
                                    row[1] = schemaName;
                                    row[2] = name;
                                    row[3] = "VIEW";
                                    row[4] = name;
                                    row[5] = null;
                                    row[6] = null;
                                    row[7] = null;
                                    row[8] = null;
                                    row[9] = null;
                                    rows.add(row);
                                }
                            }
                        }
                        continue;
                    }
                    if (sourceFlag == 61)
                    {
                        for (int j = 0; j < parsed.statements.size(); j++)
                        {
                            SqlCommand command = (SqlCommand) parsed.statements.get(j);
                            if (command instanceof CreateTableInfo)
                            {
                                CreateTableInfo view = (CreateTableInfo) command;
                                String name = view.definition.getName();
                                if (matchesPattern(name, namePattern))
                                {
                                    Object[] row = new Object[8];
                                    row[0] = catalog;
                                    row[1] = schemaName;
                                    row[2] = name;
                                    row[3] = new Short((short) parsed.count);
                                    row[4] = new Short((short) 0);
                                    row[5] = new Short((short) 1);
                                    row[6] = view.sqlText;
                                    row[7] = new Short((short) 2);
                                    rows.add(row);
                                }
                            }
                        }
                        continue;
                    }
                    if (sourceFlag != 63 && sourceFlag != 62)
                    {
                        continue;
                    }
                    for (int j = 0; j < parsed.statements.size(); j++)
                    {
                        SqlCommand command = (SqlCommand) parsed.statements.get(j);
                        if (command instanceof CreateTableInfo)
                        {
                            CreateTableInfo view = (CreateTableInfo) command;
                            if (matchesPattern(view.definition.getName(), namePattern))
                            {
                                String name = view.definition.getName();
                                // body starts after the view name, and select starts at the first
                                // SELECT in it, found case-insensitively.
                                String body = definition.substring(view.sqlText.indexOf(name) + name.length());
                                String select = body.substring(body.toUpperCase().indexOf("SELECT"));
                                ProcedureColumnsReader procedure = new ProcedureColumnsReader(select, parsed.count, true);
                                if (sourceFlag == 63)
                                {
                                    rows.add(procedure);
                                    return;
                                }
                                procedure.collectColumns(this, rows, catalog, null, name, columnPattern);
                            }
                        }
                    }
                }
                catch (SQLException e)
                {
                }
            }
        }
    }

    /**
     * Adds column rows for stored and temporary definitions whose parsed count is 0 and whose name
     * matches. Each such view is opened as a table through CatalogQueryTask and closed afterwards.
     * Definitions that fail to parse or open are skipped without a warning.
     */
    protected void addViewColumns(int sourceFlag, com.valsalia.global.ObjectList rows, String catalog,
                                  String schemaName, String tableNamePattern, String columnPattern)
        throws SQLException
    {
        ViewCache cache = getViewCache(catalog);
        if (cache != null)
        {
            com.valsalia.global.ObjectList definitions =
                new com.valsalia.global.ObjectList(cache.definitions.size() + cache.temporaryViews.size());
            definitions.addAll(cache.definitions);
            definitions.addArray(cache.temporaryViews.values(), 0);
            for (int i = 0; i < definitions.size(); i++)
            {
                String definition = (String) definitions.get(i);
                try
                {
                    StatementList parsed = parseStatement(definition);
                    if (parsed.count == 0)
                    {
                        for (int j = 0; j < parsed.statements.size(); j++)
                        {
                            SqlCommand command = (SqlCommand) parsed.statements.get(j);
                            if (command instanceof CreateTableInfo)
                            {
                                CreateTableInfo view = (CreateTableInfo) command;
                                if (matchesPattern(view.definition.getName(), tableNamePattern))
                                {
                                    AbstractMetaData viewTable = (AbstractMetaData) new CatalogQueryTask().open(null, 0,
                                        new Object[] { this, view.definition, view.sqlText }, 0, getConfig(), null);
                                    try
                                    {
                                        AbstractMetaData.addColumnInfo(sourceFlag, rows, viewTable, catalog,
                                                                       schemaName, columnPattern);
                                    }
                                    finally
                                    {
                                        CursorUtil.close(viewTable, getConfig().delayedCloseMillis);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (SQLException e)
                {
                }
            }
        }
    }

    /**
     * Adds or replaces a view in the current catalog. Flag bit 1 keeps it in memory as a temporary
     * view; otherwise it is stored. Unless bit 2 is set, an existing stored definition of that
     * path is an error, as is an existing temporary one when adding a temporary view. A new stored
     * view is appended to the view file followed by CR LF. Replacing a stored view rewrites the
     * file. lastModified isn't updated, so the next getViewCache call rereads the file.
     */
    protected int createView(CreateTableInfo view) throws SQLException
    {
        ViewCache cache = getViewCache(getCatalog());
        String path = getQualifiedPath(this, view.definition);
        int index = cache.nameIndex.get(path);
        if (index < 0)
        {
            if ((view.flags & 1) != 0)
            {
                if ((String) cache.temporaryViews.get(path) != null && (view.flags & 2) == 0)
                {
                    throw com.valsalia.global.DriverRegistry.newSqlException(
                        "Failed to create view " + path + " because there is a defined view.", 245760);
                }
                cache.temporaryViews.put(path, view.sqlText);
            }
            else
            {
                cache.nameIndex.put(path, cache.definitions.size());
                cache.definitions.add(view.sqlText);
                com.valsalia.global.ByteSerialBuffer buffer = new com.valsalia.global.ByteSerialBuffer(100);
                buffer.write(com.valsalia.global.ByteStringCodec.encode(view.sqlText, connectionInfo.charSet));
                buffer.append((byte) 13);
                buffer.append((byte) 10);
                com.valsalia.concurrent.RandomAccessStorage channel =
                    com.valsalia.concurrent.DbFileOps.openWrapped(cache.file, 3, getStatementTimeout(), getConfig());
                try
                {
                    // Writing at the current length appends to the file.
                    channel.writeBlock(channel.length(), buffer.toByteArray(buffer.size()), 0, buffer.size());
                }
                finally
                {
                    channel.close();
                }
            }
        }
        else
        {
            if ((view.flags & 2) == 0)
            {
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "Failed to create view " + path + " because there is a defined view.", 245760);
            }
            if ((view.flags & 1) != 0)
            {
                cache.temporaryViews.put(path, view.sqlText);
            }
            else
            {
                cache.definitions.replace(index, view.sqlText);
                com.valsalia.global.ByteSerialBuffer buffer = new com.valsalia.global.ByteSerialBuffer(100);
                for (int i = 0; i < cache.definitions.size(); i++)
                {
                    String definition = (String) cache.definitions.get(i);
                    if (definition != null)
                    {
                        buffer.write(com.valsalia.global.ByteStringCodec.encode(definition, connectionInfo.charSet));
                        buffer.append((byte) 13);
                        buffer.append((byte) 10);
                    }
                }
                com.valsalia.concurrent.RandomAccessStorage channel =
                    com.valsalia.concurrent.DbFileOps.openWrapped(cache.file, 3, getStatementTimeout(), getConfig());
                try
                {
                    // Truncating to the new size before writing drops any tail left over from a
                    // longer previous file.
                    channel.truncate(buffer.size());
                    channel.writeBlock(0L, buffer.toByteArray(buffer.size()), 0, buffer.size());
                }
                finally
                {
                    channel.close();
                }
            }
        }
        return 1;
    }

    /**
     * Removes a view from the current catalog. A stored view's slot is set to null rather than
     * removed, so the other nameIndex positions stay valid. The file is then rewritten from the
     * non-null definitions, or deleted when none remain. A temporary view is just removed. A name
     * found in neither place returns 0 when ifExists is set and raises an error otherwise.
     */
    protected int dropView(DropViewStatement drop) throws SQLException
    {
        ViewCache cache = getViewCache(getCatalog());
        String path = getQualifiedPath(this, drop.name);
        int index = cache.nameIndex.remove(path);
        if (index < 0)
        {
            if ((String) cache.temporaryViews.remove(path) == null)
            {
                if (drop.ifExists != null)
                {
                    return 0;
                }
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "Failed to drop view " + path + " because it doesn't exist.", 212992);
            }
        }
        else
        {
            cache.definitions.replace(index, null);
            com.valsalia.global.ByteSerialBuffer buffer = new com.valsalia.global.ByteSerialBuffer(100);
            for (int i = 0; i < cache.definitions.size(); i++)
            {
                String definition = (String) cache.definitions.get(i);
                if (definition != null)
                {
                    buffer.write(com.valsalia.global.ByteStringCodec.encode(definition, connectionInfo.charSet));
                    buffer.append((byte) 13);
                    buffer.append((byte) 10);
                }
            }
            if (buffer.size() == 0)
            {
                cache.file.delete();
            }
            else
            {
                com.valsalia.concurrent.RandomAccessStorage channel =
                    com.valsalia.concurrent.DbFileOps.openWrapped(cache.file, 3, getStatementTimeout(), getConfig());
                try
                {
                    channel.truncate(buffer.size());
                    channel.writeBlock(0L, buffer.toByteArray(buffer.size()), 0, buffer.size());
                }
                finally
                {
                    channel.close();
                }
            }
        }
        return 1;
    }

    /**
     * Looks for a stored definition first, then a temporary one, and returns null when the view
     * exists in neither.
     */
    protected String getViewSql(com.valsalia.msg.QualifiedName qname) throws SQLException
    {
        ViewCache cache = getViewCache(getCatalog());
        String path = getQualifiedPath(this, qname);
        int index = cache.nameIndex.get(path);
        if (index < 0)
        {
            return (String) cache.temporaryViews.get(path);
        }
        return (String) cache.definitions.get(index);
    }

    /**
     * Flag 63 stops at the first definition matching the name, which becomes the only row.
     */
    protected ProcedureColumnsReader getProcedure(String catalog, String schemaName, String procedureName)
        throws SQLException
    {
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList();
        addViewRows(63, rows, catalog, schemaName, procedureName, null);
        if (rows.size() > 0)
        {
            return (ProcedureColumnsReader) rows.get(0);
        }
        throw com.valsalia.global.DriverRegistry.newSqlException(
            "Stored procedure " + procedureName + " doesn't exist.", 212992);
    }

    /**
     * Procedure rows come from the view definitions through flag 61, sorted by entries 1 and 2;
     * only the dbo schema has any.
     */
    protected com.valsalia.global.ObjectList getProcedures(String catalog, String schemaPattern,
                                                     String procedureNamePattern) throws SQLException
    {
        String schemaName = normalizeSchema(schemaPattern);
        String defaultSchema = "dbo";
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList();
        if (matchesPattern(defaultSchema, schemaName))
        {
            addProcedureRows(rows, normalizeCatalog(catalog), defaultSchema, stripQuotes(procedureNamePattern));
        }
        return sortRows(rows, new int[]{1, 2}, getDefaultCatalog());
    }

    protected void addProcedureRows(com.valsalia.global.ObjectList rows, String catalog, String schemaName,
                                    String procedureNamePattern) throws SQLException
    {
        addViewRows(61, rows, catalog, schemaName, procedureNamePattern, null);
    }

    /**
     * Procedure column rows come through flag 62, sorted by entries 1 and 2.
     */
    protected com.valsalia.global.ObjectList getProcedureColumns(String catalog, String schemaPattern,
                                                           String procedureNamePattern,
                                                           String columnNamePattern) throws SQLException
    {
        String schemaName = normalizeSchema(schemaPattern);
        String defaultSchema = "dbo";
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList();
        if (matchesPattern(defaultSchema, schemaName))
        {
            addProcedureColumnRows(rows, normalizeCatalog(catalog), defaultSchema,
                                   stripQuotes(procedureNamePattern), stripQuotes(columnNamePattern));
        }
        return sortRows(rows, new int[]{1, 2}, getDefaultCatalog());
    }

    /**
     * Removes surrounding single or double quotes
     */
    protected static final String stripQuotes(String s)
    {
        // Strips matching outer single or double quotes repeatedly while the string is longer than
        // two characters. Example: '"t"' becomes "t", then t; a three-character 'a' becomes a,
        // while a bare pair '' stays as it is. Null passes through.
        while (s != null && s.length() > 2 && (s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\''
            || s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"'))
        {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * After stripping quotes, anything isDefaultSchema accepts, or a lone double quote, maps to
     * dbo; other names are returned as they are.
     */
    protected static final String normalizeSchema(String s)
    {
        while (s != null && s.length() > 2 && (s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\''
            || s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"'))
        {
            s = s.substring(1, s.length() - 1);
        }
        if (!com.valsalia.msg.QualifiedName.isDefaultSchema(s) && !"\"".equals(s))
        {
            return s;
        }
        return "dbo";
    }

    /**
     * Applies the same stripping, then maps anything isCurrentCatalog accepts, or a lone double
     * quote, to _CURRENT_.
     */
    protected static final String normalizeCatalog(String s)
    {
        while (s != null && s.length() > 2 && (s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\''
            || s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"'))
        {
            s = s.substring(1, s.length() - 1);
        }
        if (!com.valsalia.msg.QualifiedName.isCurrentCatalog(s) && !"\"".equals(s))
        {
            return s;
        }
        return "_CURRENT_";
    }

    protected void addProcedureColumnRows(com.valsalia.global.ObjectList rows, String catalog, String schemaName,
                                          String procedureNamePattern, String columnNamePattern)
        throws SQLException
    {
        addViewRows(62, rows, catalog, schemaName, procedureNamePattern, columnNamePattern);
    }

    protected abstract int dropIndex(boolean ifExists, com.valsalia.msg.QualifiedName indexName) throws SQLException;

    protected abstract int dropTable(boolean ifExists, com.valsalia.msg.QualifiedName tableName) throws SQLException;

    protected abstract int createIndex(boolean ifNotExists, com.valsalia.msg.QualifiedName tableName,
                                       com.valsalia.sql.IndexSpec definition) throws SQLException;

    protected abstract int alterTable(boolean ifExists, com.valsalia.msg.QualifiedName tableName,
                                      com.valsalia.global.IntHashtable changes) throws SQLException;

    protected abstract int alterTableColumns(boolean ifExists, com.valsalia.msg.QualifiedName tableName, String action,
                                             com.valsalia.global.ObjectList columns) throws SQLException;

    protected abstract int reindex(com.valsalia.msg.QualifiedName tableName, com.valsalia.global.ObjectList indexes)
        throws SQLException;

    /**
     * Drops a database path under the root. The raw name must carry a compressed file suffix, and
     * the resolved path must be contained in the root or be a CompressFile. A missing path returns
     * 0 when ifExists is set. An existing path must report isDirectory before it is deleted and 1
     * is returned. Any other name is rejected as invalid.
     */
    protected int dropDatabase(boolean ifExists, String name) throws SQLException
    {
        if (!com.valsalia.concurrent.AbstractFile.hasCompressedSuffix(name))
        {
            throw com.valsalia.global.DriverRegistry.newSqlException(
                "Refuse to drop database " + name + " since it has not compressed file suffix.", 249856);
        }
        String databaseName = stripQuotes(name);
        if (databaseName != null && databaseName.length() > 0)
        {
            com.valsalia.concurrent.AbstractFile file = getConfig().database2.getChild(databaseName);
            if (getConfig().database2.contains(file) || file instanceof com.valsalia.concurrent.CompressFile)
            {
                if (!file.exists())
                {
                    if (ifExists)
                    {
                        return 0;
                    }
                    throw com.valsalia.global.DriverRegistry.newSqlException(
                        "Failed to drop database " + file + " because it doesn't exist.", 249856);
                }
                if (!file.isDirectory())
                {
                    throw com.valsalia.global.DriverRegistry.newSqlException(
                        "Failed to drop database " + file + " because it is a directory, not a file.", 249856);
                }
                file.delete();
                return 1;
            }
        }
        throw com.valsalia.global.DriverRegistry.newSqlException(
            "Failed to drop database " + databaseName + " since it is an invalid database name.", 249856);
    }

    protected int alterDatabase(boolean hasOptions, String name) throws SQLException
    {
        return 0;
    }

    protected int dropCatalog(boolean ifExists, String name) throws SQLException
    {
        return 0;
    }

    protected int flushDatabase(boolean all, String name) throws SQLException
    {
        return 0;
    }

    /**
     * Creates a database by copying stream into a new file under the root, with the same suffix
     * and containment checks as dropDatabase. An existing file returns 0 when ifNotExists is set,
     * and missing parent folders are created. Any failure while creating or writing, including the
     * folder error thrown inside the try, surfaces as one generic "Failed to create database"
     * error.
     */
    protected int createDatabase(boolean ifNotExists, String name, InputStream stream) throws SQLException
    {
        if (!com.valsalia.concurrent.AbstractFile.hasCompressedSuffix(name))
        {
            throw com.valsalia.global.DriverRegistry.newSqlException(
                "Refuse to create database " + name + " since it has not compressed file suffix.", 249856);
        }
        String databaseName = stripQuotes(name);
        if (databaseName != null && databaseName.length() > 0)
        {
            com.valsalia.concurrent.AbstractFile file = getConfig().database2.getChild(databaseName);
            if (getConfig().database2.contains(file) || file instanceof com.valsalia.concurrent.CompressFile)
            {
                if (file.exists())
                {
                    if (ifNotExists)
                    {
                        return 0;
                    }
                    throw com.valsalia.global.DriverRegistry.newSqlException(
                        "Failed to create database " + databaseName + " since it exists.", 249856);
                }
                if (stream == null)
                {
                    throw com.valsalia.global.DriverRegistry.newSqlException(
                        "Can not create database " + databaseName + " for null inputstream.", 393216);
                }
                try
                {
                    com.valsalia.concurrent.AbstractFile parent = file.getParentFile();
                    if (!parent.exists() && !parent.mkdirs())
                    {
                        throw com.valsalia.global.DriverRegistry.newSqlException(
                            "Failed to create directory " + parent, 393216);
                    }
                    com.valsalia.concurrent.RandomAccessStorage channel =
                        com.valsalia.concurrent.DbFileOps.openWrapped(file, 1, getStatementTimeout(), getConfig());
                    try
                    {
                        channel.writeStream(0L, stream);
                    }
                    finally
                    {
                        channel.close();
                    }
                    return 1;
                }
                catch (Exception e)
                {
                    throw com.valsalia.global.DriverRegistry.newSqlException(
                        "Failed to create database " + databaseName + ".", 249856);
                }
            }
        }
        throw com.valsalia.global.DriverRegistry.newSqlException(
            "Failed to create database " + databaseName + " since it is an invalid database name.", 249856);
    }

    /**
     * Creates a catalog folder under the root. Empty names, _CURRENT_ and folders the root doesn't
     * contain are rejected. An existing folder returns 0 when ifNotExists is set.
     */
    protected int createCatalog(boolean ifNotExists, String name) throws SQLException
    {
        String catalogName = stripQuotes(name);
        if (catalogName != null && catalogName.length() > 0 && !catalogName.equalsIgnoreCase("_CURRENT_"))
        {
            com.valsalia.concurrent.AbstractFile folder = getConfig().database2.getChild(catalogName);
            if (getConfig().database2.contains(folder))
            {
                if (folder.exists())
                {
                    if (ifNotExists)
                    {
                        return 0;
                    }
                    throw com.valsalia.global.DriverRegistry.newSqlException(
                        "Failed to create catalog " + catalogName + " since it exists.", 249856);
                }
                if (folder.mkdirs())
                {
                    return 1;
                }
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "Failed to create catalog " + catalogName + ".", 249856);
            }
        }
        throw com.valsalia.global.DriverRegistry.newSqlException(
            "Failed to create catalog " + catalogName + " since it is an invalid catalog name.", 249856);
    }

    /**
     * Reads the non-empty lines of a text file, each terminated by CR LF
     */
    protected String readTextFile(com.valsalia.concurrent.AbstractFile file) throws SQLException
    {
        // Reads the file line by line from offset 0, advancing by the bytes each readLine
        // consumed. Each line is decoded with the configured character set, and only non-empty
        // lines are kept, each followed by CR LF. A zero-length file returns an empty string
        // without being opened.
        int length = (int) file.getLength();
        if (length > 0)
        {
            com.valsalia.concurrent.RandomAccessStorage channel =
                com.valsalia.concurrent.DbFileOps.openWrapped(file, 6, getStatementTimeout(), getConfig());
            StringBuffer buffer = new StringBuffer(length);
            int offset = 0;
            com.valsalia.global.ByteSerialBuffer line = new com.valsalia.global.ByteSerialBuffer(100);
            byte[] chunk = new byte[512];
            int read;
            try
            {
                while ((read = channel.readLine(offset, line, chunk)) > 0)
                {
                    offset += read;
                    String text = line.decode(getConfig().charSet);
                    line.reset();
                    if (text != null && text.length() != 0)
                    {
                        buffer.append(text);
                        buffer.append('\r');
                        buffer.append('\n');
                    }
                }
            }
            finally
            {
                channel.close();
            }
            return buffer.toString();
        }
        return "";
    }

    /**
     * When tryFullName is set and the name has a dot after its first character, the qualified path
     * is tried as an exact file name first. Otherwise, or if that file doesn't exist, findTable
     * applies the suffixes.
     */
    protected static final com.valsalia.concurrent.AbstractFile resolveTableFile(BaseConnection connection,
                                                                            com.valsalia.concurrent.AbstractFile folder,
                                                                            com.valsalia.msg.QualifiedName qname,
                                                                            String[] types,
                                                                            boolean tryFullName) throws SQLException
    {
        String path = getQualifiedPath(connection, qname);
        if (tryFullName && qname.getName().indexOf('.') > 0)
        {
            com.valsalia.concurrent.AbstractFile file = folder.getChild(path);
            if (file.exists())
            {
                return file;
            }
        }
        return findTable(folder, path, types);
    }

    /**
     * Builds catalog/schema/name path of a qualified name, prefixed with the current catalog when relative
     */
    private static final String getQualifiedPath(BaseConnection connection, com.valsalia.msg.QualifiedName qname)
        throws SQLException
    {
        // Joins catalog, schema and name with slashes, leaving out null parts. If the connection
        // has a catalog and AbstractFile.rootIndex reports -1 for the joined path, the catalog is
        // prefixed. Example: a bare name t with connection catalog sales becomes sales/t when
        // rootIndex gives -1. The same path keys tableCache and the view cache's name index.
        StringBuffer buffer = new StringBuffer(64);
        if (qname.getCatalog() != null)
        {
            buffer.append(qname.getCatalog());
            buffer.append('/');
        }
        if (qname.getSchema() != null)
        {
            buffer.append(qname.getSchema());
            buffer.append('/');
        }
        buffer.append(qname.getName());
        String path = buffer.toString();
        if (connection.getCatalog() != null && com.valsalia.concurrent.AbstractFile.rootIndex(path) == -1)
        {
            buffer.insert(0, '/');
            buffer.insert(0, connection.getCatalog());
            path = buffer.toString();
        }
        return path;
    }

    /**
     * The lookup runs under the tableCache lock, so concurrent callers don't resolve and insert
     * the same path at once. A cached file is trusted only while it exists; otherwise
     * findTableFile resolves the path afresh. Past 300 entries the whole cache is cleared before
     * the new entry goes in.
     */
    protected com.valsalia.concurrent.AbstractFile lookupTableFile(com.valsalia.msg.QualifiedName qname) throws SQLException
    {
        String path = getQualifiedPath(this, qname);
        com.valsalia.concurrent.AbstractFile result;
        synchronized (tableCache)
        {
            com.valsalia.concurrent.AbstractFile file = (com.valsalia.concurrent.AbstractFile) tableCache.get(path);
            if (file == null || !file.exists())
            {
                file = findTableFile(qname);
                if (tableCache.size() > 300)
                {
                    tableCache.clear();
                }
                tableCache.put(path, file);
            }
            result = file;
        }
        return result;
    }

    protected abstract com.valsalia.concurrent.AbstractFile findTableFile(com.valsalia.msg.QualifiedName qname)
        throws SQLException;

    @Override
    public void setHoldability(int holdability) throws SQLException
    {
        // Accepts 1 and 2, the JDBC values of HOLD_CURSORS_OVER_COMMIT and
        // CLOSE_CURSORS_AT_COMMIT; the value becomes the default holdability for statements
        // created afterwards.
        if (holdability != 1 && holdability != 2)
        {
            throw com.valsalia.global.DriverRegistry.newSqlException(
                "Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT",
                139299);
        }
        transactionState.holdability = holdability;
    }

    @Override
    public int getHoldability() throws SQLException
    {
        return transactionState.holdability;
    }

    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        // Wraps the transaction's savepoint, identified by its id and name, in the JDBC Savepoint
        // that createSavepoint returns.
        synchronized (this)
        {
            TransactionSavepoint savepoint = newSavepoint();
            return createSavepoint(savepoint.getId(), savepoint.getName());
        }
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException
    {
        synchronized (this)
        {
            TransactionSavepoint savepoint = newNamedSavepoint(name);
            return createSavepoint(savepoint.getId(), savepoint.getName());
        }
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException
    {
        // Rolls back to the savepoint by its name. A null savepoint or auto-commit mode is
        // rejected, and a failure inside the transaction is rethrown after the lock is released.
        if (savepoint == null)
        {
            throw com.valsalia.global.DriverRegistry.newSqlException("savepoint is null", 139299);
        }
        SQLException ne = null;
        synchronized (this)
        {
            checkOpen();
            if (transactionState.autoCommit)
            {
                throw com.valsalia.global.DriverRegistry.newSqlException("connection is autocommit", 139299);
            }
            try
            {
                transactionState.rollbackTo(savepoint.getSavepointName());
            }
            catch (SQLException e)
            {
                ne = e;
            }
        }
        if (ne != null)
        {
            throw ne;
        }
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        if (savepoint == null)
        {
            throw com.valsalia.global.DriverRegistry.newSqlException("savepoint is null", 139299);
        }
        SQLException ne = null;
        synchronized (this)
        {
            checkOpen();
            if (transactionState.autoCommit)
            {
                throw com.valsalia.global.DriverRegistry.newSqlException("connection is autocommit", 139299);
            }
            try
            {
                transactionState.releaseSavepoint(savepoint.getSavepointName());
            }
            catch (SQLException e)
            {
                ne = e;
            }
        }
        if (ne != null)
        {
            throw ne;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        return prepareStatementInternal(sql, 1003, 1007, transactionState.holdability,
                                        autoGeneratedKeys == 1 ? Boolean.TRUE : null);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        return prepareStatementInternal(sql, 1003, 1007, transactionState.holdability, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        return prepareStatementInternal(sql, 1003, 1007, transactionState.holdability, columnNames);
    }

    /**
     * Accepts the three JDBC result set types 1003 to 1005 (forward-only, scroll-insensitive,
     * scroll-sensitive) and returns the value unchanged.
     */
    private static int checkResultSetType(int type) throws SQLException
    {
        switch (type)
        {
            case 1003:
            case 1004:
            case 1005:
                return type;
            default:
                throw com.valsalia.global.DriverRegistry.newSqlException("Invalid resultSet type: " + type, 139299);
        }
    }

    /**
     * Accepts 1007 and 1008, ResultSet.CONCUR_READ_ONLY and CONCUR_UPDATABLE.
     */
    private static int checkResultSetConcurrency(int concurrency) throws SQLException
    {
        switch (concurrency)
        {
            case 1007:
            case 1008:
                return concurrency;
            default:
                throw com.valsalia.global.DriverRegistry.newSqlException(
                    "Invalid resultSet concurrency: " + concurrency, 139299);
        }
    }

    /**
     * Null suffixes make resolveDatabase reject a path that names a file.
     */
    public static void initDatabase(com.valsalia.concurrent.StorageConfig config) throws SQLException
    {
        resolveDatabase(config, null);
    }

    /**
     * Resolves the database path of the configuration. The suffixes argument is either the
     * accepted file suffixes or a one-element array receiving the suffix of a database file.
     */
    public static void resolveDatabase(com.valsalia.concurrent.StorageConfig config, Object suffixes) throws SQLException
    {
        // Sets config.database2 from databasePath. An empty or missing path gives a virtual
        // database, and a folder is used as is. A file is rejected when suffixes is null, and must
        // carry one of them when they are a String[]. Otherwise its extension goes into slot 0 of
        // the Object[] and its parent folder becomes the database. A missing local path is an
        // error; a non-local one is accepted unchecked.
        String path = config.databasePath;
        if (path != null && path.length() > 0)
        {
            com.valsalia.concurrent.AbstractFile file = com.valsalia.concurrent.DbFileOps.fromPath(path, config);
            if (!file.isDirectory())
            {
                if (file.isFile())
                {
                    if (suffixes == null)
                    {
                        throw com.valsalia.global.DriverRegistry.newSqlException(
                            path + " isn't a database directory path!", 188416);
                    }
                    if (suffixes instanceof String[])
                    {
                        if (file.getExtension() == null
                            || com.valsalia.global.ArrayUtil.indexOf((String[]) suffixes, file.getExtension()) < 0)
                        {
                            throw com.valsalia.global.DriverRegistry.newSqlException(
                                path + " isn't a database file with correct suffix!", 188416);
                        }
                    }
                    else
                    {
                        ((Object[]) suffixes)[0] = file.getExtension();
                        file = file.getParentFile();
                    }
                }
                else if (file.isLocal() && !file.isDirectory())
                {
                    throw com.valsalia.global.DriverRegistry.newSqlException(path
                        + " doesn't exist or can't be accessed. If you're using mapped drives to access database files, you may need to check the security permissions.",
                        188416);
                }
            }
            config.database2 = file;
        }
        else
        {
            config.database2 = com.valsalia.concurrent.VirtualFile.open(true, null, null, config);
        }
    }

    /**
     * Matches a name against a LIKE pattern case-insensitively; null, empty or "%" match all
     */
    protected static boolean matchesPattern(String name, String pattern)
    {
        // Null, empty and a lone % match everything without looking at name; any other pattern is
        // a LIKE match between the lowercased name and the lowercased pattern.
        if (pattern != null && pattern.length() != 0 && (pattern.length() != 1 || pattern.charAt(0) != '%'))
        {
            return com.valsalia.util.ArrayOps.matchLike(name.toLowerCase(), pattern.toLowerCase());
        }
        return true;
    }

    /**
     * Parses under the parser lock and returns the statement list it produced. Parse errors with
     * code 172032 are rethrown as 270337 errors that keep the cause, and other SQLExceptions pass
     * through. Other exceptions become a 270337 error without a cause, and Errors one with the
     * cause.
     */
    protected StatementList parseStatement(String sql) throws SQLException
    {
        try
        {
            StatementList result;
            synchronized (sqlParser)
            {
                sqlParser.parse(sql);
                result = (StatementList) sqlParser.getResult().value;
            }
            return result;
        }
        catch (SQLException e)
        {
            if (e.getErrorCode() == 172032)
            {
                throw com.valsalia.global.DriverRegistry.newSqlExceptionWithCause("Can't parse " + sql + "!", e, 270337);
            }
            throw e;
        }
        catch (Exception e)
        {
            throw com.valsalia.global.DriverRegistry.newSqlException("Can't parse " + sql + "!", 270337);
        }
        catch (Error e)
        {
            throw com.valsalia.global.DriverRegistry.newSqlExceptionWithCause("Can't parse " + sql + "!", e, 270337);
        }
    }

    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        try
        {
            // Validity is only whether the connection is open; the timeout argument isn't used.
            checkOpen();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Lists the two fixed connection variables, DATABASE and USER, that match namePattern, sorted
     * by entries 0, 1, 2 and 5.
     */
    protected com.valsalia.global.ObjectList getConnectionVariables(String catalog, String schemaPattern,
                                                              String namePattern) throws SQLException
    {
        String schemaName = normalizeSchema(schemaPattern);
        String catalogName = normalizeCatalog(catalog);
        String name = stripQuotes(namePattern);
        int[] fields = {0, 1, 2, 5};
        return sortRows(buildVariableRows(this, catalogName, schemaName, name, getDefaultCatalog()), fields,
                        getDefaultCatalog());
    }

    private static final com.valsalia.global.ObjectList buildVariableRows(BaseConnection connection, String catalog,
                                                                    String schemaName, String namePattern,
                                                                    String encoding)
        throws SQLException
    {
        // Each row has 6 entries: catalog, a null schema, the name, a description, the Short 1,
        // and the name again.
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList(40);
        Object noSchema = null;
        String databaseName = "DATABASE";
        if (matchesPattern(databaseName, namePattern))
        {
            Object[] row = new Object[6];
            row[0] = catalog;
            row[1] = noSchema;
            row[2] = databaseName;
            row[3] = "the name of the database of this connection";
            row[4] = new Short((short) 1);
            row[5] = row[2];
            rows.add(row);
        }
        String userName = "USER";
        if (matchesPattern(userName, namePattern))
        {
            Object[] row = new Object[6];
            row[0] = catalog;
            row[1] = noSchema;
            row[2] = userName;
            row[3] = "the user name of this connection";
            row[4] = new Short((short) 1);
            row[5] = row[2];
            rows.add(row);
        }
        return rows;
    }

    /**
     * Column rows for the same two variables, quotes stripped from both patterns, sorted by
     * entries 0, 1, 2 and 16.
     */
    protected com.valsalia.global.ObjectList getVariableColumns(String catalog, String schemaPattern,
                                                          String namePattern, String columnNamePattern)
        throws SQLException
    {
        String schemaName = normalizeSchema(schemaPattern);
        String catalogName = normalizeCatalog(catalog);
        String name = stripQuotes(namePattern);
        String columnName = stripQuotes(columnNamePattern);
        int[] fields = {0, 1, 2, 16};
        return sortRows(buildVariableColumnRows(this, catalogName, schemaName, name, columnName), fields,
                        getDefaultCatalog());
    }

    private static final com.valsalia.global.ObjectList buildVariableColumnRows(BaseConnection connection,
                                                                          String catalog, String schemaName,
                                                                          String namePattern,
                                                                          String columnNamePattern)
        throws SQLException
    {
        // Each variable is described as one VARCHAR (type 12) column of size 128, with "?" as its
        // column name and the name repeated in entry 16.
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList(40);
        Object noSchema = null;
        String databaseName = "DATABASE";
        if (matchesPattern(databaseName, namePattern))
        {
            Object[] row = new Object[17];
            row[0] = catalog;
            row[1] = noSchema;
            row[2] = databaseName;
            row[3] = "?";
            row[4] = new Short((short) 4);
            row[5] = new Integer(12);
            row[6] = "VARCHAR";
            row[7] = new Integer(12);
            row[8] = new Integer(128);
            row[9] = null;
            row[10] = null;
            row[11] = new Short((short) 1);
            row[12] = "the name of the database of this connection";
            row[13] = new Integer(128);
            row[14] = com.valsalia.global.Constants.EMPTY_VALUE;
            row[15] = "YES";
            row[16] = row[2];
            rows.add(row);
        }
        String userName = "USER";
        if (matchesPattern(userName, namePattern))
        {
            Object[] row = new Object[17];
            row[0] = catalog;
            row[1] = noSchema;
            row[2] = userName;
            row[3] = "?";
            row[4] = new Short((short) 4);
            row[5] = new Integer(12);
            row[6] = "VARCHAR";
            row[7] = new Integer(12);
            row[8] = new Integer(128);
            row[9] = null;
            row[10] = null;
            row[11] = new Short((short) 1);
            row[12] = "the user name of this connection";
            row[13] = new Integer(128);
            row[14] = com.valsalia.global.Constants.EMPTY_VALUE;
            row[15] = "YES";
            row[16] = row[2];
            rows.add(row);
        }
        return rows;
    }

    protected com.valsalia.global.ObjectList getDatabaseFiles(String catalog, String schemaPattern, String unused)
        throws SQLException
    {
        // Lists catalog files only when table extensions exist and the schema matches dbo. Entries
        // 2 and 3 of each row come from describeFolder with kind 1, and entry 4 stays null.
        String schemaName = normalizeSchema(schemaPattern);
        String defaultSchema = "dbo";
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList();
        if (getTableExtensions() != null && matchesPattern(defaultSchema, schemaName))
        {
            String catalogName = normalizeCatalog(catalog);
            com.valsalia.global.ObjectList files = new com.valsalia.global.ObjectList();
            com.valsalia.global.ObjectList names = new com.valsalia.global.ObjectList();
            addTablePrivilegeRows(files, names, catalogName, defaultSchema);
            for (int i = 0; i < files.size(); i++)
            {
                Object[] row = new Object[5];
                row[0] = catalogName;
                row[1] = names.get(i);
                String[] description = describeFolder(1, files.get(i));
                row[2] = description[0];
                row[3] = description[1];
                rows.add(row);
            }
        }
        return sortRows(rows, new int[]{0, 1}, getDefaultCatalog());
    }

    /**
     * Collects the database folders or files visible for a catalog pattern
     */
    protected void addTablePrivilegeRows(com.valsalia.global.ObjectList files, com.valsalia.global.ObjectList names,
                                         String catalog, String schemaName) throws SQLException
    {
        com.valsalia.concurrent.AbstractFile folder;
        String prefix;
        // A literal catalog name (not _CURRENT_, no % or _) with no table extensions starts the
        // walk at that catalog's folder, with the name as prefix and _CURRENT_ as pattern. Any
        // other catalog starts at the root with no prefix and the catalog itself as pattern.
        // Nothing is collected when the start folder doesn't exist.
        if (catalog != null && !catalog.equalsIgnoreCase("_CURRENT_") && getTableExtensions() == null
            && catalog.indexOf('%') < 0 && catalog.indexOf('_') < 0)
        {
            folder = getCatalogFile(catalog, schemaName);
            prefix = catalog;
            catalog = "_CURRENT_";
        }
        else
        {
            folder = getCatalogFile(null, schemaName);
            prefix = null;
        }
        if (folder.exists())
        {
            collectCatalogs(this, files, names, prefix, folder, catalog);
        }
    }

    protected String[] describeFolder(int kind, Object folder) throws SQLException
    {
        return null;
    }

    @Override
    public void setSchema(String schema) throws SQLException
    {
        this.schema = schema;
    }

    @Override
    public String getSchema() throws SQLException
    {
        return schema;
    }

    public static int getDriverLevel()
    {
        return 3;
    }

    public static int getSqlTypeFor(int kind)
    {
        // Maps kinds 3, 4 and 6 to java.sql.Types.INTEGER (4), and every other kind to VARCHAR
        // (12).
        switch (kind)
        {
            case 1:
                return 12;
            case 3:
            case 4:
            case 6:
                return 4;
            default:
                return 12;
        }
    }

    public void resetConnection() throws SQLException
    {
        // Rolls back and closes all statements while keeping the connection open.
        closeAllStatements();
    }

    /**
     * Rolls back the transaction and closes all statements without closing the connection
     */
    public void closeAllStatements() throws SQLException
    {
        // Does the same cleanup as close without ending the connection: parked states closed,
        // transaction rolled back, statements closed and removed with errors chained, warnings
        // cleared. Unlike close, it leaves the exit hook, the transaction's resources, metaData
        // and the owner alone, and it does nothing on a closed connection.
        synchronized (this)
        {
            if (closed)
            {
                return;
            }
            closePendingResults();
            SQLException ne = null;
            try
            {
                transactionState.rollback();
            }
            catch (SQLException e)
            {
                ne = e;
            }
            try
            {
                synchronized (statementList)
                {
                    for (int i = statementList.size() - 1; i >= 0; i = statementList.size() - 1)
                    {
                        Statement stmt;
                        if (connectionInfo.remote)
                        {
                            stmt = (Statement) statementList.get(i);
                        }
                        else
                        {
                            stmt = (Statement) ((WeakReference) statementList.get(i)).get();
                        }
                        statementList.removeAt(i);
                        if (stmt != null)
                        {
                            try
                            {
                                stmt.close();
                            }
                            catch (SQLException e)
                            {
                                e.setNextException(ne);
                                ne = e;
                            }
                        }
                    }
                }
            }
            finally
            {
                clearWarnings();

                if (ne != null)
                {
                    throw ne;
                }
            }
        }
    }
}
