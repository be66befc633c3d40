/*
 * Binds the items of a FROM clause to opened table sources, and resolves the columns, variables
 * and context functions that expressions, default values and index expressions refer to. Each FROM
 * item is stored in a tables array, and its alias or its bare and qualified names are recorded in
 * a ChangeTracker name cache that maps each key to that array index. Later lookups
 * (findTableIndex, findColumnRef, resolveFunction) build the same key formats to find a table
 * again, so bindFromItem must run for every FROM item before any expression is resolved. closeAll
 * releases the array once the statement is done with it.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.ColumnValue;
import com.valsalia.aggregate.CompositeKey;
import com.valsalia.aggregate.FunctionCall;
import com.valsalia.aggregate.NativeFunction;
import com.valsalia.aggregate.RowEncoder;
import com.valsalia.aggregate.SortedRowStore;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.aggregate.UnaryOperation;
import com.valsalia.base64.Base64;
import com.valsalia.collection.ByteKeySet;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CacheMap;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.Clock;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.Constants;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.StringUtil;
import com.valsalia.global.TypeConverter;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.JdbcValueConverter;
import com.valsalia.util.ByteArrayList;
import com.valsalia.util.ByteCursor;
import com.valsalia.util.Cursor;
import com.valsalia.util.ParameterValue;
import com.valsalia.util.PathSet;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public final class CursorUtil
{
    private static final int FLAG_NEW = 1;

    private static final int MIN_TABLES = 2;

    private static final int CHUNK_FLAG_4 = 4;

    private static final int CHUNK_FLAG_8 = 8;

    private static final int MODE_PARAM = 16;

    private static final int BUFFER_SIZE = 32;

    /**
     * Private because every member is static, so the class is never instantiated.
     */
    private CursorUtil()
    {
    }

    /**
     * Makes sure that a table name/alias is not used more than one time.
     * 
     * @param table the table name being declared
     * @param map the names already declared in the statement
     * @throws SQLException if there is a failure.
     */
    private static final void checkDuplicateName( com.valsalia.msg.QualifiedName table, com.valsalia.global.ChangeTracker map )
            throws SQLException
    {
        // An alias takes precedence: when one is given, only the alias is checked and the table's
        // real name may repeat freely.
        if ( table.getAlias() != null )
        {
            // A non-negative index means the key was already registered by registerName for an
            // earlier FROM item.
            if ( map.indexOf( table.getAlias() ) >= 0 )
                throw com.valsalia.global.DriverRegistry.newSqlException( "Alias name " + table.getAlias()
                        + " has been declared more than one time in a same statement.", 212992 );
        }
        else if ( map.indexOf( table.getName() ) >= 0 )
        {
            // A bare name that clashes with no catalog or schema given is always a duplicate. A
            // qualified name that only matches on its bare part is still allowed, provided its own
            // qualified key is not registered yet.
            if ( table.getCatalog() == null && table.getSchema() == null )
                throw com.valsalia.global.DriverRegistry.newSqlException( "Table name " + table.getName()
                        + " has been declared more than one time in a same statement.", 212992 );

            // Example: after "db.t" registered both "t" and "db.t", a later "db2.t" finds "t" but
            // not "db2.t" and is accepted, while "db.t" again is rejected here.
            if ( table.getSchema() == null )
            {
                if ( map.indexOf( table.getCatalog() + "." + table.getName() ) >= 0 )
                {
                    throw com.valsalia.global.DriverRegistry.newSqlException( "Table  " + table.getCatalog() + "."
                        + table.getName() + " has been declared more than one time in a same statement.",
                        212992 );
                }
            }
            else if ( table.getCatalog() == null )
            {
                // Schema-only qualification uses the "schema.name" key format that registerName
                // writes.
                if ( map.indexOf( table.getSchema() + "." + table.getName() ) >= 0 )
                {
                    throw com.valsalia.global.DriverRegistry.newSqlException( "Table " + table.getSchema() + "."
                        + table.getName() + " has been declared more than one time in a same statement.",
                        212992 );
                }
            }
            else if ( map.indexOf( table.getCatalog() + "." + table.getSchema() + "." + table.getName() ) >= 0 )
            {
                throw com.valsalia.global.DriverRegistry.newSqlException( "Table " + table.getCatalog() + "."
                    + table.getSchema() + "." + table.getName()
                    + " has been declared more than one time in a same statement.", 212992 );
            }
        }
    }

    /**
     * Registers the local name for the specified table.
     */
    protected static void registerName( com.valsalia.global.ChangeTracker map, AbstractMetaData table, int idx )
    {
        // An aliased table is registered only under its alias, so column references must then use
        // the alias to reach it through findTableIndex.
        if ( table.getAlias() != null )
        {
            map.put( table.getAlias(), idx );
        }
        else if ( table.getName() != null )
        {
            // The bare name is registered with add and the qualified form with put, using the same
            // key formats that checkDuplicateName and findTableIndex build. A table with neither
            // alias nor name registers nothing.
            map.add( table.getName(), idx );

            if ( table.getCatalog() != null || table.getSchema() != null )
            {
                if ( table.getSchema() == null )
                    map.put( table.getCatalog() + "." + table.getName(), idx );
                else if ( table.getCatalog() == null )
                    map.put( table.getSchema() + "." + table.getName(), idx );
                else
                    map.put( table.getCatalog() + "." + table.getSchema() + "." + table.getName(), idx );
            }
        }
    }

    /**
     * Returns the index into s.tables for a column's table qualifier by rebuilding the registered
     * key from its alias, catalog and schema. If that fails, it searches unaliased-or-aliased
     * joined tables recursively and returns the outer index of the joined table that contains it,
     * or a negative value when nothing matches.
     */
    private static int findTableIndex( QueryState s, Column column )
    {
        int idx;
        if ( column.getTableAlias() != null )
        {
            idx = s.cache.indexOf( column.getTableAlias() );
        }
        else if ( column.getCatalogName() == null && column.getSchemaName() == null )
        {
            idx = s.cache.indexOf( column.getTableName() );
        }
        else if ( column.getSchemaName() == null )
        {
            idx = s.cache.indexOf( column.getCatalogName() + "." + column.getTableName() );
        }
        else if ( column.getCatalogName() == null )
        {
            idx = s.cache.indexOf( column.getSchemaName() + "." + column.getTableName() );
        }
        else
        {
            idx = s.cache.indexOf( column.getCatalogName() + "." + column.getSchemaName() + "." + column.getTableName() );
        }

        // Not found at the top level, so each JoinedTable's own nested name cache is searched. The
        // first joined table that resolves the qualifier wins.
        if ( idx < 0 )
        {
            for ( int i = 0; i < s.tables.length; i++ )
            {
                if ( s.tables[i] instanceof JoinedTable )
                {
                    JoinedTable joinedTables = (JoinedTable) s.tables[i];
                    // The recursion uses the joined table's nested tables and cache, so joins
                    // nested inside joins are found as well.
                    if ( findTableIndex( joinedTables.tables, column ) >= 0 )
                    {
                        idx = i;
                        break;
                    }
                }
            }
        }
        return idx;
    }

    /**
     * Bind AST object of table name/joinedtable/alias in FROM clause to an opened ResultSet.
     * 
     * @param type int
     * @param tables AbstractMetaData[]
     * @param idx index in tables
     * @param entry Object
     * @param info StatementData
     * @param base int
     * @param fields int
     * @param open StorageConfig
     * @throws SQLException if there is a failure.
     */
    protected static void bindFromItem( int type, AbstractMetaData[] tables, int idx, Object entry, StatementData info, int base,
            int fields, com.valsalia.concurrent.StorageConfig open ) throws SQLException
    {
        // Runs before anything is stored, so a duplicate name leaves tables[idx] untouched. Every
        // entry kind is cast to QualifiedName here, so each accepted entry type must be one.
        checkDuplicateName( (com.valsalia.msg.QualifiedName) entry, info.cache );

        // Already-built sources (column refs, VALUES lists, pivots, sequences) are stored as they
        // are; only plain table names are opened through the connection.
        if ( entry instanceof ColumnCountExpr )
        {
            tables[idx] = (ColumnCountExpr) entry;
        }
        else if ( entry instanceof ValuesInsert )
        {
            tables[idx] = (ValuesInsert) entry;
        }
        else if ( entry instanceof JoinedTable )
        {
            JoinedTable joinedTable = (JoinedTable) entry;
            tables[idx] = joinedTable;
            ( (JoinedTable) entry ).initTables( info, base, fields, open );

            // An aliased join keeps its alias only if one of its inner names collides with a name
            // already in the outer cache. Without a collision it is treated as unaliased, so its
            // inner names become visible.
            if ( ( (JoinedTable) entry ).hasAlias )
            {
                boolean noDuplicate = true;
                Object[] names = ( (JoinedTable) entry ).tables.cache.getObjects();

                for ( int i = 0; i < names.length; i++ )
                {
                    if ( info.cache.indexOf( names[i] ) >= 0 )
                    {
                        noDuplicate = false;
                        break;
                    }
                }

                if ( noDuplicate )
                    ( (JoinedTable) entry ).hasAlias = false;
            }

            // Inner table names are copied into the outer cache, all pointing at this join's
            // index, so a column qualified by an inner table name resolves to the join.
            if ( !joinedTable.hasAlias || joinedTable.getName() == null )
            {
                Object[] names = ( (JoinedTable) entry ).tables.cache.getObjects();

                for ( int i = 0; i < names.length; i++ )
                {
                    info.cache.add( names[i], idx );
                }
            }
        }
        else if ( entry instanceof PivotResultSet )
        {
            tables[idx] = (PivotResultSet) entry;
        }
        else if ( entry instanceof SequenceResultSet )
        {
            tables[idx] = (SequenceResultSet) entry;
        }
        else
        {
            com.valsalia.msg.QualifiedName table = (com.valsalia.msg.QualifiedName) entry;
            try
            {
                // Plain table names are opened through the connection with the requested type,
                // base and fields.
                tables[idx] = info.owner.connection.getTable( type, table, base, fields, true );
            }
            catch ( SQLException ex )
            {
                // Only error code 212992 is recovered from; any other open failure propagates
                // unchanged.
                if ( ex.getErrorCode() != 212992 )
                    throw ex;
                try
                {
                    // Fallback: a stored table definition is turned into a CachedTable. If no
                    // definition exists, or building it fails in any way, the original open
                    // exception is rethrown, so callers never see the fallback's own error.
                    String on = info.owner.connection.getViewSql( (com.valsalia.msg.QualifiedName) entry );
                    if ( on == null )
                        throw ex;
                    tables[idx] = CachedTable.openTableByName( info.owner.connection, table, on );
                }
                catch ( Exception ex1 )
                {
                    throw ex;
                }
            }
        }
        // Registers the name from the bound metadata in tables[idx], not from the parsed entry,
        // after the slot has been filled.
        registerName( info.cache, tables[idx], idx );
    }

    /**
     * Closes all tables.
     * 
     * @param tables AbstractMetaData[]
     * @param mask int
     */
    /**
     * LOCK TABLE (lock true) and UNLOCK TABLE: the table must exist and be updatable. A lock opens
     * it the way SELECT ... FOR UPDATE does (operation 64), so outside autocommit the transaction
     * keeps its cursor until it ends; an unlock opens it only to check it. Returns 0 rows.
     */
    protected static int lockTables( com.valsalia.msg.QualifiedName table, boolean lock, BaseConnection connection )
        throws SQLException
    {
        AbstractRecordSet recordSet = connection.getUpdatableTable( lock ? 64 : 13, table, 3, 1, true );
        close( recordSet, connection.getConfig().delayedCloseMillis );
        return 0;
    }

    /**
     * The trial row cap: the table at index of a single-table query returns at most limit rows.
     * filter is the query's row cursor, whose conditions the caller has checked.
     */
    /**
     * Flags the conditions of the table at index that its lookup cursor answers (level 0 of the
     * plan) as applied, so that rows read through the index are not checked again.
     */
    private static void bindCondition( FilterPlan cursor, AbstractMetaData[] tables, int index )
    {
        int[] applied = cursor.cacheLevel0[0][index];
        if ( applied != null )
        {
            for ( int i = 0; i < applied.length; i++ )
                ( (FilterCondition) cursor.values[applied[i]] ).applied = true;
        }
    }

    protected static void limitRows( FilterPlan filter, AbstractMetaData[] tables, int index, int limit )
        throws SQLException
    {
        if ( tables[index] instanceof AbstractRecordSet )
        {
            ( (AbstractRecordSet) tables[index] ).setRowLimit( limit );
        }
    }

    protected static final void closeAll( AbstractMetaData[] tables, int mask )
    {
        // A null array is ignored, so closeAll can be called when binding never happened.
        if ( tables != null )
        {
            for ( int i = 0; i < tables.length; i++ )
            {
                close( tables[i], mask );
                // Clearing the slot means a second closeAll on the same array does not close the
                // table again.
                tables[i] = null;
            }
        }
    }

    /**
     * Closes a table.
     * 
     * @param metaData AbstractMetaData
     * @param cursors int
     */
    public static final void close( AbstractMetaData metaData, int cursors )
    {
        if ( metaData != null )
        {
            try
            {
                // A failing close is swallowed, so closeAll still goes on to close the remaining
                // tables.
                metaData.releaseResources( cursors );
            }
            catch ( SQLException ex2 )
            {
            }
        }
    }

    /**
     * Binds a context function to the table, schema, catalog, connection or environment it needs.
     * For functions that select a table, the chosen index is recorded in taHits when taHits is
     * given. Returns false only when the table reference is invalid and prepared is true, which
     * lets the caller defer the error; otherwise it throws or returns true.
     */
    private static boolean resolveFunction( com.valsalia.global.FlagSet taHits, com.valsalia.aggregate.NativeFunction f, QueryState s,
            boolean prepared ) throws SQLException
    {
        // Starts at a fixed sentinel value that stays in place for functions that do not select a
        // table.
        int hit_id = -2147483545;
        switch ( f.getFunctionId() )
        {
        case 66:
        case 74:
        case 90:
        case 91:
            // The first parameter chooses the table: absent, a 1-based number, or a name looked up
            // in the cache. Example: a parameter of 2 gives hit_id 1, the second FROM item.
            Object name = f.getParameters() == null ? null : f.getParameter( 0 );
            if ( name == null )
            {
                // With no parameter, a table is chosen only when there is exactly one.
                if ( s.tables.length == 1 )
                    hit_id = 0;
            }
            else if ( name instanceof Number )
                hit_id = ( (Number) name ).intValue() - 1;
            else
                hit_id = s.cache.indexOf( name );

            // This range check also rejects a name that was not found (-1) and a number of 0 or
            // one larger than the table count.
            if ( hit_id >= 0 && hit_id < s.tables.length )
            {
                AbstractMetaData t = s.tables[hit_id];
                if ( t instanceof JoinedTable && name != null && !( name instanceof Number ) )
                {
                    // By name, the walk goes down through unaliased joins to the inner table that
                    // carries the name, using each join's nested cache. Numeric selection stays at
                    // the join itself.
                    while ( t instanceof JoinedTable && !( (JoinedTable) t ).hasAlias )
                    {
                        JoinedTable joinedTable = (JoinedTable) t;
                        int pos = joinedTable.tables.cache.indexOf( name );
                        t = joinedTable.tables.tables[pos];
                    }
                }
                f.bindObject( t );

                // Function 91 binds its table but resets hit_id, so its table is not recorded in
                // taHits.
                if ( f.getFunctionId() == 91 )
                    hit_id = -2147483545;
                else if ( f.getFunctionId() == 90
                        && t instanceof AbstractRecordSet )
                    ( (AbstractRecordSet) t ).getResultContext().charRequested = true;
            }
            else if ( prepared )
                return false;
            else
                throw com.valsalia.global.DriverRegistry.newSqlException( "Invalid nWorkArea or cTableAlias in " + f + ".",
                    212992 );
            break;
        case 67:
            f.bindValue( s.owner.connection.getSchema() );
            break;
        case 107:
            f.bindValue( s.owner.connection.getCatalog() );
            break;
        case 149:
            // Function 149 always binds a new SequenceValue, and any failure to build it
            // propagates.
            f.bindObject( new SequenceValue( s.owner.connection, f.getFunctionId(), f.getParameter( 0 ) ) );
            break;
        case 150:
            try
            {
                f.bindObject( new SequenceValue( s.owner.connection, f.getFunctionId(), f.getParameter( 0 ) ) );
            }
            catch ( SQLException ex )
            {
                // If the SequenceValue cannot be built, a two-argument call whose arguments are
                // both strings binds the connection instead. Any other shape rethrows the original
                // failure.
                if ( f.getParameters().length == 2 )
                {
                    if ( !( f.getParameter( 0 ) instanceof String ) )
                    {
                        throw com.valsalia.global.DriverRegistry.newSqlException( "Invalid cTableName in " + f + ".",
                            212992 );
                    }
                    if ( !( f.getParameter( 1 ) instanceof String ) )
                    {
                        throw com.valsalia.global.DriverRegistry.newSqlException( "Invalid cColumnName in " + f + ".",
                            212992 );
                    }
                    f.bindObject( s.owner.connection );
                }
                else
                    throw ex;
            }
            break;
        case 186:
            // Function 186 requires a string table name and binds the connection.
            if ( !( f.getParameter( 0 ) instanceof String ) )
            {
                throw com.valsalia.global.DriverRegistry.newSqlException( "Invalid cTableName in " + f + ".",
                    212992 );
            }
            f.bindObject( s.owner.connection );
            break;
        case 238:
            f.bindObject( s.owner.connection.getConfig().properties );
            break;
        default:
            break;
        }
        // resolveExpressionRefs passes null here, so hits are collected only by callers that
        // supply a FlagSet.
        if ( taHits != null )
            addIfAbsent( taHits, hit_id );
        return true;
    }

    /**
     * Binds a context function to the given column value source.
     * 
     * @param f NativeFunction
     * @param tableFunction ColumnValueSource
     * @throws SQLException if there is a failure.
     */
    protected static void bindFunction( com.valsalia.aggregate.NativeFunction f,
            ColumnValueSource tableFunction ) throws SQLException
    {
        // Only functions 66 and 74 are bound to the column value source; every other function id
        // is left unbound here.
        switch ( f.getFunctionId() )
        {

        case 66:
        case 74:
            f.bindObject( tableFunction );
            break;

        default:
            break;
        }
    }

    /**
     * Resolves the column index referenced by a cell.
     * 
     * @param cell Cell
     * @param tableFunction ColumnValueSource
     * @param s BaseStatement
     * @param table QualifiedName
     * @return int index, if &lt; 0, failed
     * @throws SQLException if there is a failure.
     */
    protected static int resolveColumnIndex( com.valsalia.aggregate.Cell cell,
            ColumnValueSource tableFunction, BaseStatement s, com.valsalia.msg.QualifiedName table ) throws SQLException
    {
        com.valsalia.global.DottedName path = null;
        // A Column value supplies its own path. Otherwise the cell's source name is used.
        if ( cell.getValue() instanceof Column )
            path = new com.valsalia.global.DottedName( ( (Column) cell.getValue() ).getPath() );
        else
            path = cell.getSource();

        // First resolve local name.
        int index = s.findIdFor( path );
        // When the name is not found and is qualified by this statement's own table name (compared
        // case-insensitively), the qualifier is stripped through getParent and the lookup is
        // retried. The cell's source stays changed even if the retry also fails.
        if ( index < 0 && path.size() > 1 )
        {
            if ( s.getTableName().equalsIgnoreCase( path.getPart( 0 ) ) )
            {
                cell.setSource( path.getParent() );
                index = s.findIdFor( cell.getSource() );
            }
        }
        // A negative index tells callers such as resolveDefault and resolveIndexExpr to raise
        // their own error.
        if ( index < 0 )
            return -1;
        // The cell's value is replaced by what openIndexFor returns, so later evaluation of the
        // cell reads through tableFunction.
        cell.setValue( s.openIndexFor( tableFunction, -1, table, index, s.name ) );
        return index;
    }

    /**
     * Makes sure that all columns referenced in the specified default value were found.
     * 
     * @param value Object
     * @param tableFunction ColumnValueSource
     * @param s BaseStatement
     * @param table QualifiedName
     * @throws SQLException if column is not defined.
     */
    public static void resolveDefault( Object value, ColumnValueSource tableFunction, BaseStatement s,
            com.valsalia.msg.QualifiedName table ) throws SQLException
    {
        // Only deferred expressions and arrays are walked; literals and any other values are
        // accepted as they are.
        if ( value instanceof com.valsalia.global.DeferredValue )
        {
            // CachedValue wrappers are unwrapped first, so the checks below see the underlying
            // expression.
            while ( value instanceof CachedValue )
                value = ( (CachedValue) value ).getRaw();

            if ( value instanceof com.valsalia.aggregate.Cell )
            {
                com.valsalia.aggregate.Cell cell = (com.valsalia.aggregate.Cell) value;
                int index = resolveColumnIndex( cell, tableFunction, s, table );
                // An unresolved column makes the whole default invalid, reported with code 213249.
                if ( index < 0 )
                {
                    throw com.valsalia.global.DriverRegistry.newSqlException( "Default " + value
                        + " is an invalid expression since failed to parse " + cell.getSource() + " !",
                        213249 );
                }
            }
            else if ( value instanceof com.valsalia.aggregate.NativeFunction )
            {
                // Context functions are bound to the value source; other functions have their
                // parameters resolved recursively.
                if ( com.valsalia.aggregate.NativeFunction.isContextFunction(
                        (com.valsalia.aggregate.NativeFunction) value ) )
                {
                    bindFunction( (com.valsalia.aggregate.NativeFunction) value, tableFunction );
                }
                else
                {
                    resolveDefault( ( (com.valsalia.aggregate.NativeFunction) value ).getParameters(), tableFunction, s,
                        table );
                }
            }
            else if ( value instanceof com.valsalia.aggregate.AggregateFunction )
            {
                resolveDefault( ( (com.valsalia.aggregate.AggregateFunction) value ).getValue(), tableFunction,
                    s, table );
            }
            else if ( value instanceof com.valsalia.aggregate.BinaryOperation )
            {
                com.valsalia.aggregate.BinaryOperation biex = (com.valsalia.aggregate.BinaryOperation) value;
                resolveDefault( biex.left, tableFunction, s, table );
                resolveDefault( biex.right, tableFunction, s, table );
            }
            else if ( value instanceof com.valsalia.aggregate.UnaryOperation )
            {
                resolveDefault( ( (com.valsalia.aggregate.UnaryOperation) value ).value, tableFunction, s,
                        table );
            }
            else if ( value instanceof com.valsalia.aggregate.CompositeKey )
            {
                resolveDefault( ( (com.valsalia.aggregate.CompositeKey) value ).values, tableFunction, s, table );
            }
            else if ( value instanceof com.valsalia.aggregate.FunctionCall )
            {
                resolveDefault( ( (com.valsalia.aggregate.FunctionCall) value ).getArguments(),
                    tableFunction, s, table );
            }
        }
        else if ( value instanceof Object[] )
        {
            // Arrays, such as function parameters or composite key values, are resolved element by
            // element.
            Object[] arr = (Object[]) value;
            for ( int i = 0; i < arr.length; i++ )
                resolveDefault( arr[i], tableFunction, s, table );
        }
    }

    /**
     * Resolves the columns referenced by the expressions of an index.
     * 
     * @param table ColumnValueSource
     * @param o Object
     * @param indexName String
     * @param indexManager ListCache
     * @param s Object
     * @param index Object
     * @param dontUse Object
     * @throws SQLException if there is any failure.
     */
    public static void resolveIndexColumns( ColumnValueSource table, Object o, String indexName,
            ListCache indexManager, Object s, Object index, Object dontUse ) throws SQLException
    {
        // An OpenCursor is replaced by its session. fromTalk then suppresses the final version
        // entry below.
        boolean fromTalk = o instanceof OpenCursor;
        if ( fromTalk )
            o = ( (OpenCursor) o ).getSession();

        String tableName;
        if ( o instanceof AbstractMetaData )
            tableName = ( (AbstractMetaData) o ).getName();
        else
            tableName = ( (BaseStatement) o ).getTableName();
        // The table name alone forms the QualifiedName passed to resolveColumnIndex, so no catalog
        // or schema is involved.
        com.valsalia.msg.QualifiedName qat = new com.valsalia.msg.QualifiedName( tableName );
        boolean resolved = resolveIndexExpr( index, table, o, qat, indexName, indexManager, s, index, dontUse );
        if ( dontUse != null )
        {
            // The non-short-circuit |= makes sure the dontUse expression is always resolved, even
            // when the index expression already reported true.
            resolved |= resolveIndexExpr( dontUse, table, o, qat, indexName, indexManager, s, index, dontUse );
        }
        // The version entry is cached only when some context function was bound and the call did
        // not come from an OpenCursor.
        if ( resolved && !fromTalk )
        {
            int version = 0;
            if ( o instanceof AbstractMetaData )
                version = ( (AbstractMetaData) o ).getVersion();
            else
                version = ( (BaseStatement) o ).getVersion();
            if ( indexManager != null )
                indexManager.addToCache( o, version, s );
        }
    }

    /**
     * Resolve column names referenced in given index expression.
     * 
     * @param value Object
     * @param tableFunction ColumnValueSource
     * @param o Object
     * @param table QualifiedName
     * @param indexName String
     * @param indexManager ListCache
     * @param s Object
     * @param index Object
     * @param dontUse Object
     * @return boolean, true if a context function was bound
     * @throws SQLException if column is not defined.
     */
    private static boolean resolveIndexExpr( Object value, ColumnValueSource tableFunction, Object o,
            com.valsalia.msg.QualifiedName table, String indexName, ListCache indexManager, Object s, Object index,
            Object dontUse ) throws SQLException
    {
        // Stays false unless a context function is bound somewhere in the expression tree.
        boolean resolved = false;
        if ( value instanceof com.valsalia.global.DeferredValue )
        {
            while ( value instanceof CachedValue )
                value = ( (CachedValue) value ).getRaw();

            if ( value instanceof com.valsalia.aggregate.Cell )
            {
                com.valsalia.aggregate.Cell cell = (com.valsalia.aggregate.Cell) value;
                int component_idx = -1;
                // An ArrayStatement resolves the source to a Column directly and stores it in the
                // cell. Other owners go through resolveColumnIndex, which casts o to
                // BaseStatement.
                if ( o instanceof ArrayStatement )
                {
                    // Find Column.
                    Column c = ( (ArrayStatement) o ).findColumn( cell.getSource() );
                    if ( c != null )
                    {
                        cell.setValue( c );
                        component_idx = c.getColumnIndex();
                    }
                    else
                    {
                        component_idx = -1;
                    }
                }
                else
                {
                    component_idx = resolveColumnIndex( cell, tableFunction, (BaseStatement) o, table );
                }
                // The error names the index and its expression, and adds the dontUse expression
                // only when one was given.
                if ( component_idx < 0 )
                    throw com.valsalia.global.DriverRegistry
                        .newSqlException( "Index "
                            + indexName
                            + " should have an invalid index expression "
                            + index
                            + ( dontUse == null ? "" : " for " + dontUse )
                            + ", since failed to find column "
                            + cell.getSource() + " !",
                            213249 );

                // Each resolved column's index is cached against the owner together with s.
                if ( indexManager != null )
                    indexManager.addToCache( o, component_idx, s );
            }
            else if ( value instanceof com.valsalia.aggregate.NativeFunction )
            {
                com.valsalia.aggregate.NativeFunction func = (com.valsalia.aggregate.NativeFunction) value;
                if ( com.valsalia.aggregate.NativeFunction.isContextFunction( func ) )
                {
                    bindFunction( func, tableFunction );
                    resolved = true;
                }
                else
                {
                    try
                    {
                        // The non-short-circuit | means all parameters are resolved before the
                        // result is combined.
                        resolved = resolved
                            | resolveIndexExpr( func.getParameters(), tableFunction, o, table, indexName, indexManager, s,
                                index, dontUse );
                    }
                    catch ( SQLException ex )
                    {
                        /* Functions 222 and 224 tolerate arguments that cannot be resolved. */
                        if ( func.getFunctionId() == 222
                                || func.getFunctionId() == 224 )
                        {
                            if ( func.getFunctionId() == 222 )
                                func.bindValue( "U" );
                        }
                        else
                        {
                            throw ex;
                        }
                    }
                }
            }
            else if ( value instanceof com.valsalia.aggregate.AggregateFunction )
            {
                resolved = resolveIndexExpr( ( (com.valsalia.aggregate.AggregateFunction) value ).getValue(),
                    tableFunction, o, table, indexName, indexManager, s, index, dontUse );
            }
            else if ( value instanceof com.valsalia.aggregate.BinaryOperation )
            {
                com.valsalia.aggregate.BinaryOperation biex = (com.valsalia.aggregate.BinaryOperation) value;

                resolved = resolveIndexExpr( biex.left, tableFunction, o, table, indexName, indexManager, s,
                    index, dontUse );
                // Both operands are always resolved; the right side's result is ORed into the left
                // side's.
                resolved |= resolveIndexExpr( biex.right, tableFunction, o, table, indexName, indexManager,
                    s, index, dontUse );
            }
            else if ( value instanceof com.valsalia.aggregate.UnaryOperation )
            {
                resolved = resolveIndexExpr( ( (com.valsalia.aggregate.UnaryOperation) value ).value, tableFunction, o, table, indexName,
                    indexManager, s, index, dontUse );
            }
            else if ( value instanceof com.valsalia.aggregate.CompositeKey )
            {
                resolved = resolveIndexExpr( ( (com.valsalia.aggregate.CompositeKey) value ).values, tableFunction, o, table,
                    indexName, indexManager, s, index, dontUse );
            }
            else if ( value instanceof com.valsalia.aggregate.FunctionCall )
            {
                resolved = resolveIndexExpr( ( (com.valsalia.aggregate.FunctionCall) value ).getArguments(),
                    tableFunction, o, table, indexName, indexManager, s, index, dontUse );
            }
        }
        else if ( value instanceof Object[] )
        {
            Object[] arr = (Object[]) value;
            for ( int i = 0; i < arr.length; i++ )
            {
                // The bitwise OR keeps resolving later elements after one has returned true, so
                // every column in the array is checked.
                resolved = resolved
                    | resolveIndexExpr( arr[i], tableFunction, o, table, indexName, indexManager, s, index,
                        dontUse );
            }
        }
        return resolved;
    }

    /**
     * Finds table-qualified identifier.
     * 
     * @param name DottedName
     * @param s QueryState
     * @return Column
     * @throws SQLException if there is a failure.
     */
    protected static Column findColumnRef( com.valsalia.global.DottedName name, QueryState s ) throws SQLException
    {
        Column general = null;

        // For a qualified name, the first part is tried as a table key in the cache.
        if ( name.size() > 1 )
        {
            int idx = s.cache.indexOf( name.getPart( 0 ) );

            if ( idx >= 0 )
            {
                AbstractMetaData metaData = s.tables[idx];

                // A joined table gets the full name so it can use the qualifier to choose its
                // inner table. A plain table gets the parent name instead.
                if ( metaData instanceof JoinedTable )
                {
                    general = metaData.findColumn( name );
                }
                else
                {
                    general = metaData.findColumn( name.getParent() );
                }
            }
        }

        // Fallback, also used for unqualified names: every table is scanned in FROM order and the
        // first match is returned, so an ambiguous name quietly resolves to the earliest table.
        // Returns null when no table has the column.
        if ( general == null )
        {
            for ( int i = 0; i < s.tables.length; i++ )
            {
                general = s.tables[i].findColumn( name );
                if ( general != null )
                    return general;
            }
        }

        return general;
    }

    /**
     * A TableRef counts as its own work table. A StatementData has one only when workTable is set.
     */
    private static boolean hasWorkTable( QueryState s )
    {
        return s instanceof TableRef
                || ( s instanceof StatementData && ( (StatementData) s ).workTable != null );
    }

    /**
     * Must only be called after hasWorkTable returned true; otherwise the cast or the null
     * workTable fails.
     */
    private static TableRef getWorkTable( QueryState s )
    {
        if ( s instanceof TableRef )
            return (TableRef) s;
        return ( (StatementData) s ).workTable;
    }

    /**
     * Resolves the columns, variables and functions referenced in an expression.
     * 
     * @param value Object
     * @param s QueryState
     * @throws SQLException if there is a failure.
     */
    private static final void resolveExpressionRefs( Object value, QueryState s ) throws SQLException
    {
        if ( value instanceof com.valsalia.global.DeferredValue )
        {
            // Column values are bound to the owner's result set rather than resolved by name.
            if ( value instanceof com.valsalia.aggregate.ColumnValue )
            {
                ( (com.valsalia.aggregate.ColumnValue) value ).setResultSet( s.owner.cursorBuffer );
            }
            else if ( value instanceof Column )
            {
                Column ref = (Column) value;

                // A table-qualified column is located by its qualifier. If the qualifier is
                // unknown, the work table's source is searched instead, when there is one.
                int idx = findTableIndex( s, ref );

                if ( idx < 0 )
                {
                    if ( !hasWorkTable( s ) )
                    {
                        throw com.valsalia.global.DriverRegistry.newSqlException( "Invalid cursor name: " + ref.getTableReference() + ".",
                            212992 );
                    }
                    resolveExpressionRefs( ref, getWorkTable( s ).source );
                }
                else
                {
                    // The qualifier matched, so the column must exist in that table, and the
                    // reference is then bound to the column's metadata.
                    Column ref2 = s.tables[idx].findColumn( ref.getPath() );

                    if ( ref2 == null )
                    {
                        throw com.valsalia.global.DriverRegistry.newSqlException( "Invalid column: " + ref,
                            213249 );
                    }
                    ref.bindTo( (ColumnMeta) ref2 );
                }
            }
            else if ( value instanceof com.valsalia.aggregate.Cell )
            {
                com.valsalia.aggregate.Cell field = (com.valsalia.aggregate.Cell) value;
                Object raw = field.getValue();

                // An unbound cell is resolved in priority order: connection variable first, then a
                // table column, then a trace name value, and finally a newly created variable.
                if ( raw == null )
                {
                    Object var = s.owner.connection.getVariable( field.getSource() );
                    if ( var != null )
                    {
                        field.setValue( var );
                        return;
                    }

                    Column ref = findColumnRef( field.getSource(), s );

                    if ( ref == null )
                    {
                        // A trace name may supply a value. Even so, a variable may still be
                        // created afterwards for an unnamed field, and that replaces it.
                        if ( s instanceof StatementData && ( (StatementData) s ).traceNames != null )
                        {
                            StatementData statement = (StatementData) s;
                            int idx = statement.traceNames.indexOf( field.getSource() );

                            if ( idx >= 0 )
                                field.setValue( statement.traceValues[idx] );
                        }

                        // Tries to resolve the name as a variable.
                        if ( field.getName() == null && s.owner.parsedStatement != null )
                        {
                            com.valsalia.aggregate.ColumnValue variable = s.owner.resolveVariable( field.getSource() );
                            field.setValue( variable );
                            resolveExpressionRefs( variable, s );
                        }

                        // Nothing matched in any of the lookups, so the cell is rejected with code
                        // 213249.
                        if ( field.isEmpty() )
                            throw com.valsalia.global.DriverRegistry.newSqlException( "Invalid column or variable: " + field,
                                213249 );
                    }
                    else
                    {
                        field.setValue( ref );
                    }
                }
                else
                {
                    // An already-bound cell has its bound value resolved in turn.
                    resolveExpressionRefs( raw, s );
                }
            }
            else if ( value instanceof com.valsalia.aggregate.NativeFunction )
            {
                com.valsalia.aggregate.NativeFunction f = (com.valsalia.aggregate.NativeFunction) value;
                if ( com.valsalia.aggregate.NativeFunction.isContextFunction( f ) )
                {
                    // No hit set is collected and prepared is false, so an invalid table reference
                    // in a context function throws right away.
                    resolveFunction( null, f, s, false );
                }
                else
                {
                    resolveExpressionRefs( f.getParameters(), s );
                }
            }
            else if ( value instanceof com.valsalia.aggregate.BinaryOperation )
            {
                com.valsalia.aggregate.BinaryOperation biex = (com.valsalia.aggregate.BinaryOperation) value;

                resolveExpressionRefs( biex.left, s );

                resolveExpressionRefs( biex.right, s );
            }
            else if ( value instanceof com.valsalia.aggregate.UnaryOperation )
            {
                resolveExpressionRefs( ( (com.valsalia.aggregate.UnaryOperation) value ).value, s );
            }
            else if ( value instanceof com.valsalia.aggregate.CompositeKey )
            {
                resolveExpressionRefs( ( (com.valsalia.aggregate.CompositeKey) value ).values, s );
            }
            else if ( value instanceof com.valsalia.aggregate.AggregateFunction )
            {
                // Aggregates are rejected here with code 270336, so this walk handles only
                // non-SELECT expressions.
                throw com.valsalia.global.DriverRegistry.newSqlException( "The aggregate function " + value
                        + " can only be used in SELECT statement.", 270336 );
            }
        }
        else if ( value instanceof Object[] )
        {
            Object[] arr = (Object[]) value;
            for ( int i = 0; i < arr.length; i++ )
                resolveExpressionRefs( arr[i], s );
        }
        else if ( value instanceof com.valsalia.global.ColumnNameList )
        {
            com.valsalia.global.ColumnNameList intNames = (com.valsalia.global.ColumnNameList) value;
            for ( int i = 0; i < intNames.size(); i++ )
            {
                resolveExpressionRefs( intNames.get( i ), s );
            }
        }
    }

    /**
     * Appends o only if that exact instance is not already listed. The check uses identity (==),
     * so two equal but distinct objects are both kept. The scan runs from the end of the list.
     */
    private static final void addUniqueObject( Object o, StatementData s )
    {
        for ( int i = s.referencedObjects.size() - 1; i >= 0; i-- )
            if ( s.referencedObjects.get( i ) == o )
                return;
        s.referencedObjects.add( o );
    }



/*
 * Walks the expression trees of a query, binding unbound references to session values, columns,
 * select-list items, a shared level reference or owner variables. It records in a FlagSet which
 * table indexes or special marker values each expression depends on. walkExpression recurses
 * through operations, functions, lists and arrays, passing along the mode bits, a visited list for
 * cycle checks and a depth counter; with isCase set it returns false instead of throwing when a
 * name cannot be resolved. collectFlags runs the walk for one entry of a container, normalizeFlags
 * turns the set into a sorted array and reduceFlags collapses that array to one index or marker.
 * resolveOperand uses that result to swap an operand for a shared CachedValue, and
 * replaceOperand does the swap in place in whatever container holds the operand.
 */
// Resolves and walks SQL expression trees, binding column, cursor and function
// references and collecting the tables they depend on as a set of flags.
	/**
	 * Mode bit set while walking an aggregate's argument: a nested aggregate met with it set is
	 * rejected, and it stops the cell and function binding done under bit 0x2.
	 */


	/**
	 * Swaps oldSub for newSub by identity (==, not equals) and reports whether a slot was found;
	 * only one match is changed. Listener wrappers are unwrapped first, so the swap lands in the
	 * wrapped node. Arrays and lists are scanned from the end, so with duplicates the last one is
	 * replaced, while function arguments are scanned from the start.
	 */
	private static final boolean replaceOperand(Object container,
			Object oldSub, DeferredValue newSub) {
		if (container instanceof DeferredValue) {
			while (container instanceof CachedValue)
				container = ((CachedValue) container).getRaw();
			if (container instanceof Cell) {
				Cell reference = (Cell) container;
				if (reference.getValue() == oldSub) {
					reference.setValue(newSub);
					return true;
				}
			} else if (container instanceof BinaryOperation) {
				BinaryOperation operation = (BinaryOperation) container;
				if (operation.left == oldSub) {
					operation.left = newSub;
					return true;
				}
				if (operation.right == oldSub) {
					operation.right = newSub;
					return true;
				}
			} else if (container instanceof NativeFunction) {
				NativeFunction function = (NativeFunction) container;
				Object[] args = function.getParameters();
				for (int i = 0; i < args.length; i++) {
					if (args[i] == oldSub) {
						function.setParameter(i, newSub);
						return true;
					}
				}
			} else if (container instanceof UnaryOperation) {
				UnaryOperation unary = (UnaryOperation) container;
				if (unary.value == oldSub) {
					unary.value = newSub;
					return true;
				}
			} else if (container instanceof CompositeKey)
				return replaceOperand(((CompositeKey) container).values,
						oldSub, newSub);
		} else if (container instanceof Object[]) {
			// A CompositeKey reaches this branch through its values container.
			Object[] array = (Object[]) container;
			for (int i = array.length - 1; i >= 0; i--) {
				if (array[i] == oldSub) {
					array[i] = newSub;
					return true;
				}
			}
		} else if (container instanceof ObjectList) {
			ObjectList list = (ObjectList) container;
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i) == oldSub) {
					list.set(i, newSub);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the single table an operand depends on; if it is a AbstractRecordSet, the operand is
	 * replaced in its owner by a listener from that table's result context, matched with equals so
	 * equal expressions share one listener. Bit 0x20 marks a nested call and makes it a no-op, so
	 * the walk below cannot re-enter here; bit 0x10 allows a new listener to be created and is
	 * cleared for the inner walk.
	 */
	private static final void resolveOperand(int mode, Object value,
			Object ownerValue, QueryState queryState)
			throws SQLException {
		if ((mode & 0x00000020) != 0)
			return;

		int innerMode = mode | 0x00000020;
		if ((innerMode & 0x00000010) != 0)
			innerMode -= 0x00000010;
		// Only a lone plain table index comes back non-negative; markers are negative and skip the
		// listener step. For example, flags [3] give 3, while [1, 3] give -2147483542.
		int tableIndex = reduceFlags(collectFlags(
				new Object[] { value }, 0, queryState, innerMode));
		if (tableIndex >= 0
				&& queryState.tables[tableIndex] instanceof AbstractRecordSet) {
			AbstractRowBuffer buffer2 = ((AbstractRecordSet) queryState.tables[tableIndex])
					.getResultContext();
			CachedValue liListener = null;
			if (buffer2.listeners != null) {
				for (int i = 0; i < buffer2.listeners.length; i++) {
					if (value.equals(buffer2.listeners[i])) {
						liListener = (CachedValue) buffer2.listeners[i];
						break;
					}
				}
			}
			// If the owner already is this listener nothing changes; otherwise an existing
			// listener is reused, or a new one is appended when bit 0x10 allows it.
			if (liListener != ownerValue) {
				if (liListener == null
						&& (mode & 0x00000010) != 0) {
					liListener = new CachedValue(value, buffer2);
					if (buffer2.listeners == null)
						buffer2.listeners = new CachedValue[] { liListener };
					else
						buffer2.listeners = (CachedValue[]) ArrayUtil.append(
								buffer2.listeners, liListener);
				}
				if (liListener != null)
					replaceOperand(ownerValue, value, liListener);
			}
		}
	}

	/**
	 * Collects table/function/column references from an expression tree.
	 *
	 * @return false if a reference cannot be resolved and isCase is set.
	 */
	protected static final boolean walkExpression(
			FlagSet flagSet, ObjectList visited, int mode,
			Object expr, Object ownerValue,
			QueryState state, boolean isCase, int depth)
			throws SQLException {
		// Composite branches recurse with themselves as ownerValue so a child can be replaced in
		// place, and they return false as soon as a child does, so an isCase failure reaches the
		// top.
		if (expr instanceof DeferredValue) {
			if (expr instanceof ColumnValue) {
				// A parameter marker needs the owner's result set to bind to, so a statement with
				// ? that has none is refused.
				if (state.owner.cursorBuffer == null)
					throw DriverRegistry
							.newSqlException(
									"A sql with ? can not run directly.",
									213250);
				((ColumnValue) expr)
						.setResultSet(state.owner.cursorBuffer);
				// normalizeFlags restores this marker even after it clears the set.
				addIfAbsent(flagSet, -2147483546);
			} else if (expr instanceof Column) {
				Column column = (Column) expr;
				int tableIndex = findTableIndex(state, column);
				// An unknown table is an error unless a work table exists; in that case the column
				// is charged to -2147483543, which normalizeFlags lets override every other entry.
				if (tableIndex < 0) {
					if (!hasWorkTable(state)) {
						if (isCase)
							return false;
						throw DriverRegistry
								.newSqlException("Invalid cursor name: "
										+ column.getName() + ".",
										212992);
					}
					tableIndex = -2147483543;
				}
				addIfAbsent(flagSet, tableIndex);
			} else if (expr instanceof Cell) {
				Cell reference = (Cell) expr;
				// An unbound reference is tried in order against a session value, a column, a
				// select-list name, the work table, the level pseudo-column and finally an owner
				// variable.
				if (reference.isEmpty()) {
					Object value = state.owner.connection
							.getVariable(reference.getSource());
					// A session value binds directly and adds no flags.
					if (value != null) {
						reference.setValue(value);
						return true;
					}

					Column column = findColumnRef(
							reference.getSource(), state);
					if (column == null) {
						if (state instanceof StatementData
								&& ((StatementData) state).nameIndex != null) {
							StatementData select = (StatementData) state;
							// A name found in nameIndex binds the reference to that select-list
							// item and walks the item, with visited used to catch items that refer
							// back to each other.
							int pos = select.nameIndex
									.indexOf(reference.getSource());
							if (pos >= 0) {
								// The list is created only when first needed and passed down, so
								// the whole chain of items followed from the top reference is
								// checked.
								ObjectList visitedList = visited == null ? new ObjectList(5)
										: visited;
								visitedList.add(select.columns[pos]);
								// A case value that leads back to this
								// reference, or nesting too deep, is a cycle.
								for (int i = 0; i < visitedList.size(); i++) {
									Object item = visitedList.get(i);
									// A cycle is this reference being in the list, being the value
									// of a listed reference, or being the operand of a unary held
									// by a listed reference; any listed reference met past depth
									// 65 counts as one too.
									if (expr == item
											|| (item instanceof Cell && expr == ((Cell) item)
													.getValue())
											|| (item instanceof Cell
													&& ((Cell) item).getValue() instanceof UnaryOperation && expr == ((UnaryOperation) ((Cell) item)
													.getValue()).value)
											|| (item instanceof Cell && depth > 65)) {
										Object first = expr;
										// The partner named in the message is the previous entry,
										// or the next one for the first entry, clamped to the last
										// index; with a list of size 1 and i=0, j becomes 1 and
										// then 0.
										int j = i > 0 ? i - 1 : i + 1;
										if (j == visitedList.size())
											j--;
										Object second = visitedList.get(j);
										if (first == second
												&& first instanceof Cell) {
											second = ((Cell) first).getName();
										} else {
											if (first instanceof Cell
													&& ((Cell) first).getName() != null)
												first = ((Cell) first).getName();
											if (second instanceof Cell
													&& ((Cell) second).getName() != null)
												second = ((Cell) second).getName();
										}
										throw DriverRegistry
												.newSqlException("Across reference: "
														+ first
														+ " and "
														+ second,
														213249);
									}
								}
								// Adding the reference after the check lets deeper walks detect a
								// path that comes back to it.
								if (expr instanceof Cell
										&& ((Cell) expr).getName() != null)
									visitedList.add(expr);
								reference.setValue(select.columns[pos]);
								// The select-list array is passed as owner, so operands found in
								// the item are replaced inside that array.
								if (!walkExpression(flagSet, visitedList, mode,
										select.columns[pos],
										select.columns, state,
										isCase, depth + 1))
									return false;
							}
						}

						if (reference.isEmpty()) {
							if (hasWorkTable(state)) {
								TableRef workTable = getWorkTable(state);
								// The reference is validated against the work table's own state
								// using a throwaway flag set; the work table entry is then marked
								// materialized and the outer expression is charged to -2147483543.
								boolean isValid = walkExpression(
										new FlagSet(1), null, 0, expr,
										ownerValue, workTable.source,
										isCase, depth + 1);
								if (!isValid)
									return false;
								workTable.source.indexes[workTable.index].materialized = true;
								addIfAbsent(flagSet, -2147483543);
							} else if (reference.getSource().isNamed("level")
									&& state instanceof StatementData
									&& ((StatementData) state).connectBy != null) {
								// One shared level reference, fixed at 1, is created on first use,
								// and every other level reference points to it.
								if (((StatementData) state).connectBy.reader == null) {
									((StatementData) state).connectBy.reader = new Cell(
											"level");
									((StatementData) state).connectBy.reader
											.setFixedValue(Integer.valueOf(1));
								}
								if (((StatementData) state).connectBy.reader != reference)
									reference.setValue(((StatementData) state).connectBy.reader);
							} else {
								if (isCase)
									return false;
								// A named reference, or one in a state whose owner has no
								// fallback, is an error; a source whose text contains character 40
								// past its first position is reported as an invalid function.
								if (reference.getName() != null
										|| state.owner.parsedStatement == null) {
									if (reference.getSource().toString().indexOf(40) > 0)
										throw DriverRegistry
												.newSqlException("Invalid function or variable:"
														+ reference.getSource()
														+ ".",
														213251);
									throw DriverRegistry
											.newSqlException("Invalid column or variable: " + reference, 213249);
								}
								// Otherwise the name becomes an owner variable, which is walked
								// like any parameter marker and so adds that marker's flag.
								ColumnValue parameter = state.owner
										.resolveVariable(reference.getSource());
								reference.setValue(parameter);
								walkExpression(flagSet, visited, mode, parameter,
										reference, state, isCase, depth + 1);
							}
						}
					} else {
						// The column is bound first, and then its table must be among the query's
						// tables.
						reference.setValue(column);

						int tableIndex = findTableIndex(state,
								column);
						if (tableIndex < 0) {
							if (isCase)
								return false;
							else
								throw DriverRegistry
										.newSqlException("Invalid cursor name: "
												+ column.getName()
												+ ".",
												212992);
						}
						addIfAbsent(flagSet, tableIndex);
					}
				} else {
					// An already bound reference is walked through its value, with the reference
					// itself as owner.
					boolean isValid = walkExpression(flagSet,
							visited, mode, reference.getValue(), reference, state,
							isCase, depth + 1);
					if (!isValid)
						return false;
				}
				// Bit 0x2 outside an aggregate binds the column to the statement; like
				// collectFlags' second pass, it assumes a StatementData.
				if ((mode & 0x00000002) != 0
						&& (mode & CHUNK_FLAG_4) == 0
						&& reference.getValue() instanceof Column)
					addUniqueObject(reference, (StatementData) state);
			} else if (expr instanceof CachedValue) {
				CachedValue listener = (CachedValue) expr;
				boolean isValid = walkExpression(flagSet, visited,
						mode, listener.getRaw(), listener, state,
						isCase, depth + 1);
				if (!isValid)
					return false;
			} else if (expr instanceof NativeFunction) {
				NativeFunction function = (NativeFunction) expr;
				// Deferred functions go to resolveFunction instead of being walked; codes 67 and
				// 107 are never bound to the statement.
				if (NativeFunction.isDeferred(function)) {
					if (!resolveFunction(flagSet, function, state,
							isCase))
						return false;
					if ((mode & 0x00000002) != 0
							&& (mode & CHUNK_FLAG_4) == 0
							&& function.getFunctionId() != 67
							&& function.getFunctionId() != 107)
						addUniqueObject(function,
								(StatementData) state);
				} else {
					boolean isValid = walkExpression(flagSet, visited,
							mode, function.getParameters(), function,
							state, isCase, depth + 1);
					if (!isValid)
						return false;
					// Once the arguments are walked, a null function adds -2147483544, and any
					// other function may be swapped for a shared listener.
					if (NativeFunction.isNullFunction(function))
						addIfAbsent(flagSet, -2147483544);
					else
						resolveOperand(mode, function,
								ownerValue, state);
				}
			} else if (expr instanceof BinaryOperation) {
				BinaryOperation operation = (BinaryOperation) expr;
				boolean isValid = walkExpression(flagSet, visited, mode,
						operation.left, operation, state, isCase, depth + 1);
				if (!isValid)
					return false;
				isValid = walkExpression(flagSet, visited, mode,
						operation.right, operation, state, isCase, depth + 1);
				if (!isValid)
					return false;
				// Both sides are walked first; then a non-empty string on the right of a plain,
				// unwrapped reference of date or time kind is parsed here, once, into a date
				// value.
				if ((operation.left instanceof Cell)
						&& !(operation.left instanceof CachedValue)
						&& operation.right instanceof String
						&& ((String) operation.right).length() > 0) {
					// 91, 92, 93: date, time and timestamp columns
					switch (((Cell) operation.left).getSqlType()) {
						case 91:
						case 92:
						case 93:
							operation.right = Clock.parseDate((String) operation.right);
							break;
						default:
							break;
					}
				}
			} else if (expr instanceof UnaryOperation) {
				UnaryOperation unary = (UnaryOperation) expr;
				boolean isValid = walkExpression(flagSet, visited, mode,
						unary.value, unary, state, isCase, depth + 1);
				if (!isValid)
					return false;
			} else if (expr instanceof CompositeKey) {
				CompositeKey valueList = (CompositeKey) expr;
				boolean isValid = walkExpression(flagSet, visited, mode,
						valueList.values, valueList, state, isCase, depth + 1);
				if (!isValid)
					return false;
			} else if (expr instanceof AggregateFunction) {
				AggregateFunction aggregate = (AggregateFunction) expr;
				// Aggregates are allowed only in a SELECT, never inside another aggregate, and
				// only when the caller sets bit 0x1.
				if (!(state instanceof StatementData))
					throw DriverRegistry.newSqlException(
							"The aggregate function " + expr
									+ " can only be used in SELECT statement.",
							270336);
				if ((mode & CHUNK_FLAG_4) != 0)
					throw DriverRegistry.newSqlException(
							"The aggregate function " + aggregate
									+ " is contained in other aggregate function.",
							270336);
				if ((mode & 0x00000001) == 0)
					throw DriverRegistry
							.newSqlException(
									"The aggregate function "
											+ expr
											+ " can only be used in select-list, HAVING clause, and ORDER BY clause of SELECT statement.",
									270336);
				boolean isValid = walkExpression(flagSet, visited,
						mode | CHUNK_FLAG_4, aggregate.getValue(),
						aggregate, state, isCase, depth + 1);
				if (!isValid)
					return false;
				// Type 3 also forces -2147483543; every aggregate adds -2147483548, which
				// collectFlags checks before starting its second pass.
				if (aggregate.getType() == 3)
					addIfAbsent(flagSet, -2147483543);
				addIfAbsent(flagSet, -2147483548);
				StatementData select = (StatementData) state;
				if (select.aggregates == null)
					select.aggregates = new ObjectList();
				// Aggregates are pooled on the select state: if indexOf finds an equal one, it
				// replaces this node in the owner so both share one instance; if none is found or
				// the owner cannot be patched, this one is added.
				int pos = select.aggregates.indexOf(aggregate);
				if (pos < 0 || !replaceOperand(ownerValue, aggregate,
						(AggregateFunction) select.aggregates.get(pos)))
					select.aggregates.add(aggregate);
			} else if (expr instanceof SubqueryValue) {
				SubqueryValue derived = (SubqueryValue) expr;
				if (derived.materialized)
					addIfAbsent(flagSet, -2147483543);
			} else if (expr instanceof FunctionCall) {
				FunctionCall special = (FunctionCall) expr;
				boolean isValid = walkExpression(flagSet, visited, mode,
						special.getArguments(), special, state, isCase, depth + 1);
				if (!isValid)
					return false;
			}
		} else if (expr instanceof Object[]) {
			// Elements keep the owner passed with the array, such as the function whose arguments
			// they are, so a replacement lands in that owner's slot.
			Object[] array = (Object[]) expr;
			for (int i = 0; i < array.length; i++) {
				boolean isValid = walkExpression(flagSet, visited, mode,
						array[i], ownerValue, state, isCase, depth + 1);
				if (!isValid)
					return false;
			}
		}
		return true;
	}

	private static int[] collectFlags(
			Object values, int op,
			QueryState queryState, int mode)
			throws SQLException {
		// Reads entry op from an array or ObjectList and walks it with the whole container as
		// owner, in a set sized to the query's tables.
		Object container = values instanceof Object[] ? ((Object[]) values)[op]
				: ((ObjectList) values).get(op);
		FlagSet flagSet = new FlagSet(
				queryState.tables.length);
		walkExpression(flagSet, null, mode, container, values,
				queryState, false, 0);
		// If an aggregate was found in a select-list entry, the entry is marked in aggregateFlags and
		// walked again with bit 0x2, which binds its columns and functions to the statement.
		if ((mode & 0x00000001) != 0
				&& flagSet.contains(-2147483548)) {
			StatementData select = (StatementData) queryState;
			if (select.columns == values) {
				select.aggregateFlags[op] = true;
				walkExpression(flagSet, null, mode | 0x00000002,
						container, values, queryState, false,
						0);
			}
		}
		return normalizeFlags(flagSet);
	}

	/**
	 * Converts the flag set into a sorted array and reshapes aggregate,
	 * constant, and work-table markers.
	 */
	public static final int[] normalizeFlags(FlagSet flagSet) {
		// -2147483545 gives way to any other entry, -2147483543 wipes every other entry, an empty
		// set becomes -2147483545, and -2147483546 is restored after a wipe; for example,
		// {2, -2147483545} becomes [2] and {2, -2147483543, -2147483546} becomes
		// [-2147483546, -2147483543].
		boolean fromCaller = flagSet.remove(-2147483546);
		flagSet.remove(-2147483545);
		if (flagSet.size() > 1)
			flagSet.contains(-2147483544);
		boolean otherTable = flagSet.contains(-2147483543);
		if (otherTable)
			flagSet.clear();
		if (otherTable) {
			addIfAbsent(flagSet, -2147483543);
		}
		if (flagSet.size() == 0)
			addIfAbsent(flagSet, -2147483545);
		if (fromCaller)
			addIfAbsent(flagSet, -2147483546);
		int[] flags = flagSet.toArray();
		ArrayUtil.sortInts(flags);
		return flags;
	}

	/**
	 * Reduces a sorted flag array to a single table index or special marker.
	 */
	public final static int reduceFlags(int[] flags) {
		// Expects a non-empty array sorted as normalizeFlags returns it. A leading -2147483546 is
		// skipped and turns a lone table into -2147483541; on its own it gives -2147483545. Two or
		// more remaining entries give -2147483542; for example, [-2147483546, 4] gives -2147483541
		// and [4] gives 4.
		int i = 0;
		boolean fromCaller = false;
		if (flags[0] == -2147483546) {
			fromCaller = true;
			i++;
			if (i >= flags.length)
				return -2147483545;
		}
		if (flags[i] == -2147483544) {
			i++;
			if (i >= flags.length)
				return -2147483544;
		} else if (flags[i] == -2147483543)
			return -2147483543;

		if (flags[i] == -2147483545) {
			return -2147483545;
		}
		if (flags.length - 1 > i) {
			return -2147483542;
		}
		if (fromCaller)
			return -2147483541;
		return flags[i];

	}

	/**
	 * Determines whether the operation can be evaluated immediately.
	 */
	private static boolean canEvaluateDirectly(
			BinaryOperation ob, QueryState queryState)
			throws SQLException {
		// A fixed set of opcodes is always direct; others count as direct only when a slot of the
		// right-hand array is null, or when the array's length and trailing values match.
		if (ob.opcode == 1036
				|| (ob.opcode == 1082 && ob.left instanceof Object[])
				|| ob.opcode == 1037
				|| ob.opcode == 1031 || ob.opcode == 1032
				|| ob.opcode == 1033 || ob.opcode == 1034
				|| (ob.opcode == 1078 && ((Object[]) ob.right)[0] == null)
				|| (ob.opcode == 1081 && ((Object[]) ob.right)[0] == null)
				|| (ob.opcode == 1071
						&& ((Object[]) ob.right)[2] == null
						&& ((((Object[]) ob.right).length == 5 && ((Number) ((Object[]) ob.right)[4]).intValue() >= 0)
								|| (((Object[]) ob.right).length == 7 && ((Object[]) ob.right)[5] instanceof ColumnValue)))) {
			return true;
		}
		// Opcodes 1093 and 1091 are refused when auto-commit is off and isolation is neither 0 nor
		// 1; 1093 is also refused in query mode 8, and 1091 in mode 2 unless keepOpen is set.
		if (ob.opcode == 1093
				&& queryState.owner.queryMode == 8)
			return false;
		if (ob.opcode == 1093 || ob.opcode == 1091) {
			if (queryState.owner.connection.getTransactionIsolation() != 0
					&& queryState.owner.connection.getTransactionIsolation() != 1
					&& !queryState.owner.connection.getAutoCommit())
				return false;
			if (ob.opcode != 1093
					&& !queryState.owner.keepOpen
					&& queryState.owner.queryMode == 2) {
				return false;
			}
			return true;
		}
		// Every opcode not listed above is never evaluated directly.
		return false;
	}


/*
 * Reorders the tables of a multi-table statement by a numeric score, lowest first, and rewrites
 * its plan entries to match. optimizeJoinOrder gives each table a starting score and groups
 * two-table conditions that share literals. It then runs every plan entry through applyJoinCosts
 * and penalizeOrder, and sorts the scores into one permutation. That permutation is applied to the
 * plan entries, the statement mapping and the table array together. The where list and the plan
 * list run in parallel: entry i of each describes condition i, and createPlanEntry rebuilds an
 * entry whenever that condition's operands are rewritten.
 */
/**
 * Query planning helpers.
 *
 * <p>Orders the tables of a multi-table statement by estimated cost and
 * builds the plan entries that describe how each condition can use the
 * indexes of the tables it refers to.</p>
 */
    /**
     * Expects pl to hold one IndexCandidate per condition in wl, at the same index. fl is passed unchanged
     * to createPlanEntry as its mode. Results go back into s: its tables and mapping are permuted
     * in place, and entries of pl may be replaced.
     */
    private static void optimizeJoinOrder(QueryState s,
        ObjectList wl, ObjectList pl, int fl) throws SQLException
    {
        // With zero or one table there is no order to choose, and only a StatementData carries the
        // mapping that must follow a reordering.
        if (s.tables.length <= 1 || !(s instanceof StatementData))
            return;
        final AbstractMetaData[] tables = s.tables;
        final int totalCost = tables.length;
        int[] costs = new int[totalCost];
        for (int i = 0; i < totalCost; i++) {
            // Lower scores sort first. The i*200 step keeps the original order as the tie-break:
            // with no other change, table 2 scores 600000400 and stays after table 1 at 600000200.
            costs[i] = 600000000 + i * 200;
            if (tables[i] instanceof JoinedTable) {
                // Example: a JoinedTable at position 1 scores 600000200 - 80000 = 599920200, below
                // a plain table at position 0 with 600000000, so the two swap unless later steps
                // change that.
                costs[i] -= 80000;
            }
            else
            if (tables[i] instanceof ColumnCountExpr) {
                final ColumnCountExpr column = (ColumnCountExpr)tables[i];
                if (!column.isCorrelated()) {
                    // An inactive descriptor lowers the score by far more than any other single
                    // adjustment here, so such tables move ahead of active ones.
                    costs[i] -= 200000000;
                }
                // The 300 taken here is more than the 200 step between neighbours, so when nothing
                // else differs this table passes the one just before it.
                if (column.isLoaded()) {
                    costs[i] -= 200;
                    costs[i] -= 100;
                }
            }
            else
            if (tables[i] instanceof AbstractRecordSet) {
            }
        }
        boolean hasClause = false;
        CacheMap alides = null;
        // First pass: only conditions naming more than one table count. Among those, an
        // opcode-1036 binary operation between two single-table operands is grouped, and groups
        // merge whenever two conditions share a literal, so a chain of such conditions ends up in
        // one FlagSet of condition indexes.
        for (int i = 0; i < pl.size(); i++) {
            final IndexCandidate ti = (IndexCandidate) pl.get(i);
            if (ti.columnGroups == null)
                continue;
            int idx = 0;
            // a leading marker entry is skipped
            if (ti.columns[idx] == -2147483546)
                idx++;
            // Entries whose first real table id is negative are ignored here, in the second pass
            // and in applyJoinCosts.
            if (ti.columns[idx] < 0)
                continue;
            // A single remaining id means a one-table condition, which is left for the second
            // pass.
            if (idx == ti.columns.length - 1)
                continue;
            // Any multi-table condition, grouped or not, turns on the follow-set bookkeeping
            // below.
            hasClause = true;
            if (ti.columns.length - idx != 2 || ti.sources.length != 2 ||
                ti.columnGroups[0].length != 1 || ti.columnGroups[1].length != 1 ||
                !(wl.get(i) instanceof com.valsalia.aggregate.BinaryOperation) ||
                ((com.valsalia.aggregate.BinaryOperation)wl.get(i)).opcode != 1036 ||
                wl.get(i) instanceof FilterCondition
                   && ((FilterCondition)wl.get(i)).right instanceof IndexedValues)
                continue;
            // conditions linked through a shared literal are collected into one group
            if (alides == null)
                alides = new CacheMap(10, true);
            // Example: condition 0 with literals A and B finds no group, so a new group is stored
            // under both keys; condition 1 with B and C gets that group as g1 and null as g2, so C
            // is mapped to it and index 1 joins it.
            FlagSet g1 = (FlagSet)
                alides.get(ti.names[0]);
            FlagSet g2 = (FlagSet)
                alides.get(ti.names[1]);
            FlagSet group;
            if (g1 == g2) {
                group = g1;
                if (g1 == null) {
                    group = new FlagSet();
                    alides.put(ti.names[0], group);
                    alides.put(ti.names[1], group);
                }
            }
            else if (g2 == null) {
                group = g1;
                alides.put(ti.names[1], group);
            }
            else {
                // When the two literals already map to different groups, g1's members move into g2
                // and every key that pointed at g1 is repointed, so no literal keeps a stale
                // group.
                group = g2;
                alides.put(ti.names[0], group);
                if (g1 != null) {
                    group.addAll(g1);
                    Object[] alides2 = alides.keys();
                    for (int k = 0; k < alides2.length; k++) {
                        if (alides.get(alides2[k]) != g1)
                            continue;
                        alides.put(alides2[k], group);
                    }
                }
            }
            group.add(i);
        }
        if (alides != null) {
            // Second pass: a one-table opcode-1036 condition, where exactly one operand has a
            // non-negative table id, seeds propagation through the group keyed by that operand's
            // literal.
            for (int i = 0; i < pl.size(); i++) {
                final IndexCandidate ti = (IndexCandidate) pl.get(i);
                if (ti.columnGroups == null)
                    continue;
                int idx = 0;
                if (ti.columns[idx] == -2147483546)
                    idx++;
                if (ti.columns[idx] < 0)
                    continue;
                if (idx != ti.columns.length - 1)
                    continue;
                if (ti.sources.length != 2 || ti.columnGroups[0].length != 1 ||
                    ti.columnGroups[1].length != 1 ||
                    (ti.columnGroups[0][0] < 0 || ti.columnGroups[1][0] >= 0) &&
                    (ti.columnGroups[0][0] >= 0 || ti.columnGroups[1][0] < 0) ||
                    !(wl.get(i) instanceof com.valsalia.aggregate.BinaryOperation) ||
                    ((com.valsalia.aggregate.BinaryOperation)wl.get(i)).opcode != 1036 ||
                    wl.get(i) instanceof FilterCondition
                       && ((FilterCondition)wl.get(i)).right instanceof IndexedValues)
                    continue;
                Object other = null;
                CacheMap aliases = new CacheMap(10, true);
                FlagSet g1 = null;
                Object obj = null;
                // obj is the operand on the side with the negative table id. Removing this key
                // stops a later seed with the same literal from taking the group again.
                if (ti.columnGroups[0][0] >= 0) {
                    g1 = (FlagSet)
                        alides.remove(ti.names[0]);
                    if (g1 != null) {
                        com.valsalia.aggregate.BinaryOperation jp = (com.valsalia.aggregate.BinaryOperation)
                            wl.get(i);
                        obj = jp.right;
                        aliases.put(ti.names[0], jp);
                    }
                } else {
                    g1 = (FlagSet)
                        alides.remove(ti.names[1]);
                    if (g1 != null) {
                        com.valsalia.aggregate.BinaryOperation cond = (com.valsalia.aggregate.BinaryOperation)
                            wl.get(i);
                        obj = cond.left;
                        aliases.put(ti.names[1], cond);
                    }
                }
                if (g1 != null) {
                    // Each group condition with a literal already reached gets that side replaced
                    // by obj, which turns it into a condition on its other table, and its other
                    // literal becomes reachable. The entry is rebuilt and removed from the group.
                    // The scan then restarts at 0, because a newly reached literal may unlock
                    // conditions already passed.
                    for (int j = 0; j < g1.size(); j++) {
                        final int k = g1.get(j);
                        final com.valsalia.aggregate.BinaryOperation jp = (com.valsalia.aggregate.BinaryOperation)
                            wl.get(k);
                        final IndexCandidate entry = (IndexCandidate) pl.get(k);
                        if (aliases.get(entry.names[0]) != null) {
                            aliases.put(entry.names[1], jp);
                            jp.left = obj;
                        }
                        else if (aliases.get(entry.names[1]) != null) {
                            aliases.put(entry.names[0], jp);
                            jp.right = obj;
                        }
                        else
                            continue;
                        pl.set(k, createPlanEntry(s, wl.get(k),
                            collectFlags(wl, k, s, 32), fl));
                        g1.removeAt(j);
                        j = -1;
                    }
                    // A fully consumed group is removed from every key so it is not scored as a
                    // group below.
                    if (g1.size() == 0) {
                        Object[] keys = alides.keys();
                        for (int j = 0; j < keys.length; j++) {
                            if (alides.get(keys[j]) == g1)
                                alides.remove(keys[j]);
                        }
                    }
                }
            }
        }
        // calc marks tables that have already received the one-time 200000000 increase in
        // applyJoinCosts. geToFollow[t] collects the tables that share a multi-table condition
        // with t.
        final boolean[] calc = new boolean[totalCost];
        FlagSet appeared;
        if (hasClause) {
            appeared = new FlagSet();
        } else {
            appeared = null;
        }
        FlagSet geToFollow[];
        if (hasClause) {
            geToFollow = new FlagSet[totalCost];
        } else {
            geToFollow = null;
        }
        final ObjectList groupsList;
        if (alides == null) {
            groupsList = null;
        } else {
            groupsList = new ObjectList();
        }
        FlagSet[] groupMembers = null;
        // Each distinct group is scored with its own tmpBoolArray, so a table gets the 50-point
        // index bonus once per group rather than once per condition. Every table of the group then
        // lists all group members in its follow set.
        if (alides != null) {
            if (alides.size() > 0) {
                Object[] tmpAlides = alides.keys();
                for (int i = 0; i < tmpAlides.length; i++) {
                    final FlagSet g = (FlagSet)
                        alides.get(tmpAlides[i]);
                    if (groupsList.indexOf(g) < 0) {
                        groupsList.add(g);
                    }
                }
            }
            groupMembers = new FlagSet[groupsList.size()];
            for (int i = 0; i < groupMembers.length; i++) {
                groupMembers[i] = new FlagSet();
                final FlagSet g = (FlagSet)
                    groupsList.get(i);
                final boolean[] tmpBoolArray = new boolean[totalCost];
                for (int j = 0; j < g.size(); j++) {
                    final int idx = g.get(j);
                    applyJoinCosts(costs, calc, tmpBoolArray, geToFollow, wl, pl, idx);
                    appeared.add(idx);
                    final IndexCandidate ti = (IndexCandidate) pl.get(idx);
                    for (int k = 0; k < ti.columns.length; k++) {
                        if (ti.columns[k] >= 0 && groupMembers[i]
                            .indexOf(ti.columns[k]) < 0)
                            groupMembers[i]
                                .add(ti.columns[k]);
                    }
                }
                for (int j = 0; j < groupMembers[i].size(); j++) {
                    final int idx = groupMembers[i].get(j);
                    if (geToFollow[idx] == null) {
                        geToFollow[idx] = new FlagSet();
                    }
                    geToFollow[idx].addAll(groupMembers[i]);
                }
            }
        }
        // Conditions outside any group are scored one by one with gm null, so they also add their
        // own tables to the follow sets.
        for (int i = 0; i < pl.size(); i++) {
            if (appeared == null || appeared.indexOf(i) < 0)
                applyJoinCosts(costs, calc, null, geToFollow, wl, pl, i);
        }
        if (geToFollow != null) {
            // penalizeOrder runs once for each rank except the last, each time re-sorting the
            // current scores.
            for (int i = 0; i < totalCost - 1; i++)
                penalizeOrder(i, costs, geToFollow);
        }
        // syt maps each score to the table indexes holding it. When two tables tie, costs is
        // replaced by the distinct scores, so each score is visited once and all its tables are
        // numbered in turn.
        com.valsalia.util.IntHashTable syt = new com.valsalia.util.IntHashTable(totalCost);
        for (int i = 0; i < totalCost; i++)
            syt.addValue(costs[i], i);
        if (syt.getCount() != totalCost)
            costs = syt.keys();
        ArrayUtil.sort(costs);
        // adjust maps an old table index to its new position. In the JoinedTable example adjust
        // becomes {1, 0} and needAdjust is set; if every table keeps its position, nothing below
        // runs.
        final int[] adjust = new int[totalCost];
        boolean needAdjust = false;
        int idx = 0;
        for (int i = 0; i < costs.length; i++) {
            FlagSet ti = syt.get(costs[i]);
            for (int j = 0; j < ti.size(); j++) {
                if (ti.get(j) != idx)
                    needAdjust = true;
                adjust[ti.get(j)] = idx;
                idx++;
            }
        }
        StatementData ss = (StatementData)
            s;
        if (needAdjust) {
            int k;
            if (alides != null) {
                // For each group, head is the member that the new order places earliest.
                final FlagSet[] akt = groupMembers;
                for (k = 0; k < akt.length; k++) {
                    int head = -1;
                    for (int l = 0; l < akt[k].size(); l++) {
                        if (head < 0 || adjust[head] > adjust[akt[k].get(l)])
                            head = akt[k].get(l);
                    }
                    final FlagSet g = (FlagSet)
                        groupsList.get(k);
                    Object lj = null;
                    // Conditions for which ArrayUtil.indexOf gives head a position above 0 supply
                    // lj, the operand on head's side. Their tables leave akt and they leave the
                    // group.
                    for (int l = 0; l < g.size(); l++) {
                        final IndexCandidate li = (IndexCandidate) pl.get(g.get(l));
                        if (ArrayUtil.indexOf(li.columns, head) <= 0)
                            continue;
                        final com.valsalia.aggregate.BinaryOperation ojp = (com.valsalia.aggregate.BinaryOperation) wl.get(g.get(l));
                        lj = li.columnGroups[0][0] == head ? ojp.left : ojp.right;
                        for (int m = 0; m < li.columns.length; m++) {
                            if (li.columns[m] >= 0)
                                akt[k].remove(li.columns[m]);
                        }
                        g.removeAt(l--);
                    }
                    if (lj == null)
                        continue;
                    // For each remaining condition not wholly inside akt: if only
                    // operandTables[1][0] is still in akt, the left operand becomes lj and that
                    // table leaves akt; otherwise the right operand becomes lj and
                    // operandTables[0][0] leaves akt. The entry is rebuilt and the scan restarts,
                    // because akt has shrunk.
                    for (int l = 0; l < g.size(); l++) {
                        final IndexCandidate li = (IndexCandidate) pl.get(g.get(l));
                        final com.valsalia.aggregate.BinaryOperation ojp = (com.valsalia.aggregate.BinaryOperation) wl.get(g.get(l));
                        if (akt[k].contains(li.columnGroups[0][0]) &&
                            akt[k].contains(li.columnGroups[1][0]))
                            continue;
                        if (akt[k].contains(li.columnGroups[1][0])) {
                            ojp.left = lj;
                            akt[k].remove(li.columnGroups[1][0]);
                        }
                        else {
                            ojp.right = lj;
                            akt[k].remove(li.columnGroups[0][0]);
                        }
                        pl.set(g.get(l), createPlanEntry(s, wl.get(g.get(l)),
                            collectFlags(wl, g.get(l),
                                            s, 32), fl));
                        g.removeAt(l);
                        l = -1;
                    }
                }
            }
            // Every plan entry's table ids are renumbered through adjust and re-sorted. The
            // statement mapping and the table array then get the same permutation, copied into the
            // existing array, so ids in pl still point at the same tables.
            for (k = 0; k < pl.size(); k++) {
                final IndexCandidate li = (IndexCandidate) pl.get(k);
                ArrayUtil.remap(li.columns, adjust);
                ArrayUtil.sort(li.columns);
                ArrayUtil.remapAll(li.columnGroups, adjust);
                ArrayUtil.sortAll(li.columnGroups);
            }
            ss.cache.remap(adjust);
            AbstractMetaData[] neweligible = new AbstractMetaData[totalCost];
            for (int i = 0; i < totalCost; i++)
                neweligible[adjust[i]] = ss.tables[i];
            for (int i = 0; i < totalCost; i++)
                ss.tables[i] = neweligible[i];
        }
    }

    /**
     * Applies the score changes for plan entry i. For a multi-table entry it records follow sets
     * when gm is null and rewards each table whose operand has a positive index flag without bit
     * 128. For a one-table entry it rewards the table according to the opcode and flag bits of its
     * first qualifying operand. calc limits the 200000000 increase to once per table across all
     * calls.
     */
    private static void applyJoinCosts(int[] costs, boolean[] calc,
        boolean[] gm, FlagSet[] geToFollow, ObjectList wl, ObjectList pl,
        int i) {
        final IndexCandidate ti = (IndexCandidate) pl.get(i);
        if (ti.columnGroups == null)
            return;
        int idx = 0;
        if (ti.columns[idx] == -2147483546)
            idx++;
        if (ti.columns[idx] < 0)
            return;
        if (idx != ti.columns.length - 1) 
        {
            int m0;
            for (m0 = idx; m0 < ti.columns.length; m0++) {
                final int t = ti.columns[m0];
                // Inside a group the caller fills the follow sets from the whole group, so only
                // ungrouped conditions add their own ids here.
                if (gm == null) {
                    if (geToFollow[t] == null)
                        geToFollow[t] = new FlagSet();
                    geToFollow[t]
                        .insert(0, ti.columns, idx,
                            ti.columns.length
                                 - idx);
                }
            }
            for (m0 = 0; m0 < ti.flags.length; m0++) {
                idx = 0;
                if (ti.columnGroups[m0][idx] == -2147483546)
                    idx++;
                if (ti.flags[m0] <= 0 || (ti.flags[m0] & 128) != 0)
                    continue;
                idx = ti.columnGroups[m0][idx];
                // With gm given, the 50 is taken once per table per group; without it, once per
                // qualifying operand.
                if (gm == null ||
                    !gm[idx]) {
                    costs[idx] -= 50;
                    if (gm != null)
                        gm[idx] = true;
                }
                if (calc[idx])
                    continue;
                costs[idx] += 200000000;
                calc[idx] = true;
            }
            return;
        }
        idx = ti.columns[idx];
        // When both operands are on the same table the score drops by only 100, and no index
        // priority is applied.
        if (ti.columnGroups.length == 2 &&
            ArrayUtil.indexOf(ti.columnGroups[0], idx) >= 0 &&
            ArrayUtil.indexOf(ti.columnGroups[1], idx) >= 0) {
            costs[idx] -= 100;
            return;
        }
        costs[idx] -= 200;
        for (int m = 0; m < ti.names.length; m++) {
            if (ti.flags[m] <= 0 ||
                (ti.flags[m] & 128) != 0)
                continue;
            // Worked example: opcode 1071 starts at 9000. With flag bit 2 set and bit 4 clear it
            // becomes 13000, and the score drops by 13000 before the one-time 200000000 increase.
            // Only the first operand that passes the flag check is scored, because every path
            // after it returns.
            int priority = 10000;
            if (wl.get(i) instanceof com.valsalia.aggregate.BinaryOperation)
                switch (((com.valsalia.aggregate.BinaryOperation)wl.get(i)).
                        opcode)
                {
                case 1036:
                case 1037:
                    break;

                case 1071:
                    priority = 9000;
                    break;

                case 1081:
                    priority = 8000;
                    break;

                default:
                    priority = 5000;
                }
            if ((ti.flags[m] & 4) != 0)
                priority += 3000;
            else if ((ti.flags[m] & 2) != 0)
                priority += 4000;
            else if ((ti.flags[m] & 8) != 0)
                priority += 100;
            costs[idx] -= priority;
            if (calc[idx])
                return;
            costs[idx] += 200000000;
            calc[idx] = true;
            return;
        }
    }

    /**
     * Walks tables in ascending score order and takes 300 from each one up to and including rank
     * i. At rank i it also takes 30 from every other table in that table's follow set, which pulls
     * joined tables toward it at the next sort. Tables ranked after i are unchanged.
     */
    private static final void penalizeOrder(int i, int[] costs, FlagSet[] gm) {
        com.valsalia.util.IntHashTable syt = new com.valsalia.util.IntHashTable(costs.length);
        for (int j = 0; j < costs.length; j++)
            syt.addValue(costs[j], j);
        int[] tmpSorted = syt.keys();
        ArrayUtil.sort(tmpSorted);
        int idx = 0;
        for (int j = 0; j < tmpSorted.length; j++) {
            FlagSet ti = syt.get(tmpSorted[j]);
            for (int k = 0; k < ti.size(); k++) {
                costs[ti.get(k)] -= 300;
                if (idx != i)
                    idx++;
                else {
                    FlagSet gt = gm[ti.get(k)];
                    if (gt == null)
                        return;
                    for (int l = 0; l < gt.size(); l++) {
                        if (ti.get(k) == gt.get(l))
                            continue;
                        costs[gt.get(l)] -= 30;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Renders a value as SQL text with the table's format temporarily cleared.
     */
    protected static String toSqlLiteral(AbstractMetaData cursor, Object v)
        throws SQLException
    {
        // The finally block puts the format back even when appendValue throws; when the format was
        // null, nothing is cleared or restored.
        StringBuffer sb = new StringBuffer();
        String format = cursor.getFormat();
        if (format != null)
            cursor.setFormat(null);
        try {
            sb = com.valsalia.aggregate.SqlOps.appendValue(sb, v);
        } finally {
            if (format != null)
                cursor.setFormat(format);
        }
        return sb.toString();
    }

    /**
     * Builds the IndexCandidate for one condition, with tables as its table ids. If canEvaluateDirectly
     * rejects a binary operation, the entry is returned with operands and operandTables unset,
     * which every caller here skips. Any other kind of condition is treated as a single operand
     * with opcode 1036.
     */
    private static IndexCandidate createPlanEntry(QueryState s, Object where, int[] tables, int mode) throws SQLException {
        IndexCandidate ls = new IndexCandidate();
        ls.columns = tables;
        int operator;
        boolean thisTableInFirst = false;
        if (where instanceof CachedValue)
            where = ((CachedValue) where).getRaw();
        if (where instanceof com.valsalia.aggregate.BinaryOperation) {
            final com.valsalia.aggregate.BinaryOperation cp = (com.valsalia.aggregate.BinaryOperation) where;
            if (!canEvaluateDirectly(cp, s)) {
                return ls;
            }
            Object v1 = cp.left, v2 = cp.right;
            if (v1 instanceof CachedValue)
                v1 = ((CachedValue) v1).getRaw();
            if (v2 instanceof CachedValue)
                v2 = ((CachedValue) v2).getRaw();
            ls.sources = new Object[] { v1, v2 };
            operator = cp.opcode;
            // A first table id equal to the marker value sets thisTableInFirst, which later forces
            // the context array into getIndexFlags.
            thisTableInFirst = ls.columns[0] == -2147483546;
        }
        else {
            ls.sources = new Object[] { where };
            operator = 1036;
        }
        ls.columnGroups = new int[ls.sources.length][];
        ls.names = new String[ls.sources.length];
        ls.flags = new int[ls.sources.length];
        for (int i = 0; i < ls.sources.length; i++)
            ls.columnGroups[i] = collectFlags(ls.sources, i, s, 32);
        // Literals and index flags are filled only when the operands do not end on the same table
        // id. Otherwise they stay null and 0, and applyJoinCosts ignores flags of 0 or less.
        if (ls.columnGroups.length != 2
            || ls.columnGroups[0][ls.columnGroups[0].length - 1] != ls.columnGroups[1][ls.
            columnGroups[1].length - 1]) 
        {
            for (int i = 0; i < ls.sources.length; i++) {
                int idx = reduceFlags(ls.columnGroups[i]);
                // When reduceFlags gives an id outside the table range, that operand gets no
                // literal and keeps 0 flags.
                if (idx < 0 || idx >= s.tables.length)
                    continue;
                StorageConfig lj = s.owner.
                    lockManager;
                // With cachePages bit 8 set and a mode other than 10, a Cell operand of data type
                // 12 is skipped the same way.
                if ((lj.cachePages & 8) != 0
                    && lj.mode != 10 && (ls.sources[i] instanceof com.valsalia.aggregate.Cell) &&
                    ((com.valsalia.aggregate.Cell) ls.sources[i]).getSqlType() == 12)
                    continue;
                ls.names[i] = toSqlLiteral(s.tables[idx], ls.sources[i]);
                // Null is passed as the context only when mode is 0, thisTableInFirst is false,
                // delayedCloseMillis is at most 60000 and the table is not a ColumnCountExpr; in every
                // other case the operand and config go in.
                ls.flags[i] = s.tables[idx].
                                executeUpdate(operator, ls.names[i],
                              mode == 0 &&
                              !thisTableInFirst &&
                              lj.delayedCloseMillis <=
                              60000 && !(s.tables[idx] instanceof
                                        ColumnCountExpr) ? null : new Object[] {
                              ls.sources[i], lj});
            }
        }
        return ls;
    }


/*
 * Turns a query's filter list into a per-table plan (FilterPlan), uses that plan to fill row-key
 * results table by table, and resolves SELECT, GROUP BY and ORDER BY items to the tables they
 * touch. buildPlan calls resolveBranches, which sorts each filter into one of several places:
 * constant selections, direct lookups (joinsMap0) or row checks (joinsMap). These are keyed by a
 * [start table][end table] pair and flattened into cacheLevel0 and cacheLevel1. The fill methods
 * read those arrays: lookups go through getCellValue or fetchBinding, and row checks drive a scan
 * filtered by matchesAt. A plan must be built before filling, and cells are filled in ascending
 * order because each slot starts from the one before it. The binding helpers record touched tables
 * as FlagSets in a ColumnNameList, and mergeSets folds overlapping sets together.
 */
/**
 * All members are static, so every piece of shared data travels in the QueryState, StatementData,
 * FilterPlan and arrays passed in.
 */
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
    // One IndexCandidate is built per filter in the same order, so cons2 index i always matches filters
    // index i; filters are later replaced in place at that index.
    for (int i = 0; i < filters.size(); i++) {
      cons2.add(createPlanEntry(state, filters.get(i), collectFlags(filters, i, state, 16), hint));
    }

    int length = state.tables.length;
    for (int i = 0; i < length; i++) {
      // Every table is notified with its own position and the full filter and branch lists before
      // optimisation and before any path is read below.
      state.tables[i].notifyChange(i, filters, cons2, hint, state.owner.cacheHint, optimize);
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
      IndexCandidate con2 = (IndexCandidate) cons2.get(i);
      int off = 0;
      // A leading -2147483546 marker sets the returned flag and moves every later marker check to
      // the second path slot (off = 1).
      if (con2.columns[0] == -2147483546) {
        usewithin = true;
        off = 1;
      }
      // Marker -2147483544 becomes table 0. Marker -2147483543 becomes the last table when there
      // is one table, and otherwise the two-table path {length-2, length-1}; for example, length 3
      // gives {1, 2}.
      if (con2.columns[off] == -2147483544) {
        con2.columns[off] = 0;
      } else if (con2.columns[off] == -2147483543) {
        if (length == 1) {
          con2.columns[off] = length - 1;
        } else {
          con2.columns = new int[]{length - 2, length - 1};
        }
      }
      // Paths marked -2147483545 are only recorded in selections and get no map entry.
      if (con2.columns[off] == -2147483545) {
        selections.add(i); // selection
      } else {
        // The last path entry is the table that completes the filter. columnIndex0 is one past the
        // entry before it, or 0 for a single-table path; for example, path {0, 2} gives
        // columnIndex0 1 and columnIndex 2.
        int columnIndex = con2.columns[con2.columns.length - 1];
        int columnIndex0 = 0;
        if (con2.columns.length - 1 > off) {
          columnIndex0 = con2.columns[con2.columns.length - 2] + 1;
        } else {
          // On a single-table path over a RowFilter, a two-value filter whose keys end on
          // different tables and which the RowFilter accepts is left out of both maps.
          if (state.tables[columnIndex] instanceof RowFilter && con2.columnGroups != null && con2.sources.length == 2 && con2.columnGroups[0][con2.columnGroups[0].length - 1] != con2.columnGroups[1][con2.columnGroups[1].length - 1] && ((RowFilter) state.tables[columnIndex]).accepts((BinaryOperation) filters.get(i))) {
            continue;
          }
        }
        if (con2.columnGroups != null) {
          // A single-key filter becomes a lookup when its kind is positive without bit 128, or has
          // bit 128 and either is past table 0 or a work table exists. It is then stored as a
          // FilterCondition with opcode 1036 against Boolean.TRUE.
          if (con2.flags.length == 1) {
            if (con2.flags[0] > 0 && (con2.flags[0] & 128) == 0 || (con2.flags[0] & 128) != 0 && (columnIndex > 0 || hasWorkTable(state))) {
              saveIt = true;
              if (con2.sources[0] instanceof FilterCondition) {
                filters.set(i, con2.sources[0]);
              } else {
                filters.set(i, new FilterCondition(0, 1036, con2.sources[0], Boolean.TRUE, con2.names[0], hint));
              }
            }
          } else {
            BinaryOperation con1 = (BinaryOperation) filters.get(i);
            // Two-key filters are only turned into lookups when their keys end on different
            // tables; the side whose key ends on columnIndex decides which op index is used.
            if (con2.columnGroups[0][con2.columnGroups[0].length - 1] != con2.columnGroups[1][con2.columnGroups[1].length - 1]) {
              if ((con2.flags[0] > 0 && (con2.flags[0] & 128) == 0 || (con2.flags[0] & 128) != 0 && (columnIndex > 0 || hasWorkTable(state))) && con2.columnGroups[0][con2.columnGroups[0].length - 1] == columnIndex) {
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
                  filters.set(i, new FilterCondition(0, con1.opcode, val1, val2, con2.names[0], hint));
                }
              } else if ((con2.flags[1] > 0 && (con2.flags[1] & 128) == 0 || (con2.flags[1] & 128) != 0 && (columnIndex > 0 || hasWorkTable(state))) && con2.columnGroups[1][con2.columnGroups[1].length - 1] == columnIndex) {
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
                filters.set(i, new FilterCondition(0, con1.opcode, val1, val2, con2.names[1], hint));
              } else if (usewithin && columnIndex == columnIndex0 && con2.columnGroups[0][con2.columnGroups[0].length - 1] == columnIndex && con2.columnGroups[0][0] == -2147483546) {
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
  protected static FilterPlan buildPlan(ObjectList filters, QueryState state, boolean optimize, int hint) throws SQLException {
    int length = state.tables.length;
    FilterPlan cb = new FilterPlan();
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

  private static void fillColumns(KeyEntry[][] expressions, int fromIdx, FilterPlan cb, AbstractMetaData[] resultSets,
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

  private static void fillSpan(KeyEntry[][] expressions, int ks0, FilterPlan cb, AbstractMetaData[] resultSets, InterruptState is,
                                int columnIndex0, int columnIndex, int joinType, StorageConfig cs) throws SQLException {
    // Slots columnIndex0+1 through columnIndex of row ks0 are filled in ascending order, with an
    // interrupt check after each cell.
    for (int i = columnIndex0 + 1; i <= columnIndex; i++) {
      fillCell(expressions[ks0], i, ks0, resultSets[ks0], cb, joinType, cs);
      is.checkInterrupted();
    }
  }

  protected static void fillFromRow(KeyEntry[][] expressions, int j, FilterPlan cb, AbstractMetaData[] resultSets, InterruptState is,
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

  private static void fillCell(KeyEntry[] expressions, int i, int columnIndex, AbstractMetaData resultSet, FilterPlan cb, int joinType, StorageConfig cs) throws SQLException {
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
    rewindTable(resultSet, oldValue);
    // Scanning continues while canFetch allows and the result is under the limit. A row is added
    // only when matchesAt accepts it, and the closed check is bypassed when skipCheck is set.
    while (canFetch(resultSet, oldValue, 1) && expressions[i].size() < joinType) {
      if (cs.skipCheck || !resultSet.isClosed()) {
      if (cb.matchesAt(i, columnIndex, cs.cachePages, cs.encoding)) {
        expressions[i].addItem(resultSet);
      }
      }
    }
  }

  // ── Single-cell lookup and helpers ─────────────────────────────────

  private static ParameterValue lookupCell(AbstractRecordSet rs, FilterPlan cb, int cachePages) throws SQLException {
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

  private static boolean canExtend(int fromIdx, int index, AbstractMetaData[] resultSets, FilterPlan cb, ParameterValue joinCondition, boolean checkNull, StorageConfig cs) throws SQLException {
    // True when the table is open (or checkNull is set) and either the pair is off the diagonal,
    // the table is not the last, or the last table's diagonal check matches.
    return (checkNull || !resultSets[index].isClosed()) && (fromIdx != index || index < resultSets.length - 1 || cb.matchesAt(fromIdx, index, cs.cachePages, cs.encoding));
  }

  private static boolean canExtendSelf(int index, AbstractMetaData[] resultSets, FilterPlan cb, ParameterValue joinCondition, boolean checkNull, StorageConfig cs) throws SQLException {
    // Same rule as canExtend, applied to the diagonal cell of index.
    return (checkNull || !resultSets[index].isClosed()) && (index < resultSets.length - 1 || cb.matchesAt(index, index, cs.cachePages, cs.encoding));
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
        if (((String[]) selectValue).length == 1) { // table name or column name
          String tableName = ((String[]) selectValue)[0];
          int index = st.cache.indexOf(tableName);
          if (index >= 0) {
            AbstractMetaData rs = st.tables[index];
            // For a joined table without an alias, only columns whose table name or column name
            // equals the given name (ignoring case) are added.
            if (rs instanceof JoinedTable && !((JoinedTable) rs).hasAlias) {
              // select * from a, b where tablename.id=b.id
              for (int j = 0; j < rs.getColumnCount(); j++) {
                Column vc = rs.getColumn(j);
                if (tableName.equalsIgnoreCase(vc.getTableName()) || tableName.equalsIgnoreCase(vc.getName())) {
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
          // A named Cell is registered under the position it is added at in the expanded list.
          if (fc.getName() != null) {
            if (st.nameIndex == null) st.nameIndex = new ChangeTracker(10, true);
            st.nameIndex.put(fc.getName(), select.size());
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
        sort.remove(i);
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
    int[] ksm = map.keys();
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
      // When binding st.columns themselves, an item whose array flag is set spans every table
      // 0..n-1 without path analysis.
      if (selectValues == st.columns && st.arrayFlags != null && st.arrayFlags[i]) {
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
        // Cells holding a session variable (sql.ColumnValue, constant for every row) are skipped as well and do not appear in da.values.
        if (selectValues[i] instanceof Cell) {
          Object value = ((Cell) selectValues[i]).getValue();
          if (value instanceof com.valsalia.sql.ColumnValue) {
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
        expression = ((Object[]) key)[0];
        ascend = true;
      } else {
        expression = key;
        ascend = false;
      }
      // An Integer from 1 to the number of select items is replaced by that item; for example,
      // ORDER BY 2 uses selectValues[1], and an out-of-range number stays an Integer.
      if (expression instanceof Integer) {
        int index = ((Integer) expression).intValue(); // 1..n
        if (index >= 1 && index <= st.columns.length) { // order by 1
          expression = st.columns[index - 1];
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

  // reopen (rewind) the table/cursor simply
  protected static final void rewindTable(AbstractMetaData rs, Cursor cursor) throws SQLException {
    // Without a cursor only rs is opened. With a cursor, rs is reopened only for row sets and
    // joined tables, and the cursor is always opened.
    if (cursor == null) {
      rs.beforeFirst();
    } else {
      if (rs instanceof AbstractRowSet || rs instanceof JoinedTable) {
        rs.beforeFirst();
      }
      cursor.open();
    }
  }


/*
 * Static helpers that walk an array of joined table cursors as nested loops, one depth per cursor,
 * to skip, count and materialize result rows. At each depth canFetch advances either the cursor or
 * its bound parameter index, and canExtendSelf filters the row. On success the walk descends to
 * the next depth through bindLevel and bindParameters, or at the innermost depth tests the
 * conditions with allTrue. A ParamBatch carries state between calls: the current depth in
 * batchCount, each depth's index in the diagonal of paramValues, and the resolved buffer that is
 * copied into every output row. IndexedStatement states route the same operations through their
 * resultHandle store instead.
 */
	/**
	 * With no index the cursor itself is closed. With an index, the cursor is closed only when it
	 * is an AbstractRowSet or a JoinedTable, and the index is always closed.
	 */
	protected static final void closeCursor(AbstractMetaData cursor,
			Cursor index) throws SQLException {
		if (index == null) {
			cursor.afterLast();
		} else {
			if ((cursor instanceof AbstractRowSet)
					|| (cursor instanceof JoinedTable)) {
				cursor.afterLast();
			}
			index.close();
		}
	}

	protected static final void closeWriter(com.valsalia.util.RowCursor writer)
			throws SQLException {
		writer.beforeFirst();
	}

	protected static final void release(com.valsalia.util.RowCursor writer) throws SQLException {
		writer.afterLast();
	}

	/**
	 * With no parameter value the cursor steps itself. Otherwise the index steps, and the cursor
	 * must also accept the index position; the short-circuit means accept is never called once the
	 * index is exhausted.
	 */
	protected static boolean canFetch(AbstractMetaData outer,
			ParameterValue pv, int directionStep) throws SQLException {
		if (pv == null) {
			return outer.advance(directionStep);
		} else {
			return pv.advance(directionStep) && outer.seekToRow(pv);
		}
	}

	/**
	 * Moves by the absolute value of offset over qualifying innermost rows, going backward when
	 * offset is negative, and starts at the depth saved in curState.batchCount. For example,
	 * offset -3 becomes 3 steps with directionStep -1.
	 */
	protected static final void fetchNestedRows(int offset,
			AbstractMetaData[] cursors, Object[] tables,
			InterruptState interruptedState, ParamBatch curState,
			int rowLimit, StorageConfig storageConfig) throws SQLException {
		int depth = curState.batchCount;
		int directionStep = 1;
		if (offset < 0) {
			offset = -offset;
			directionStep = 0 - directionStep;
		}
		// Each pass either consumes one innermost row, descends a depth, or backs out a depth, so
		// offset falls only on rows that pass every condition.
		while (offset > 0) {
			if (canFetch(cursors[depth], curState.paramValues[depth][depth],
					directionStep)) {
				if (canExtendSelf(depth, cursors, curState.cursor,
						curState.paramValues[depth][depth],
						storageConfig.includeAll, storageConfig)) {
					// Re-resolves the column values owned by this depth, except those flagged
					// direct, so that conditions and deeper bindings see the new row.
					if (curState.partitions[depth] != null) {
						for (int k = 0; k < curState.partitions[depth].length; k++) {
							int idx = curState.partitions[depth][k];
							if (curState.directFlags == null
									|| !curState.directFlags[idx]) {
								curState.values[idx] = SqlOps.resolveValue(
										tables[idx],
										storageConfig.cachePages,
										storageConfig.encoding);
							}
						}
					}
					if (depth == cursors.length - 1) {
						boolean satisfied = allTrue(curState.conditions,
								storageConfig);
						if (satisfied) {
							offset--;
						}

					} else {
						// Going forward restarts the new depth with bindParameters, while going
						// backward closes it through closeCursor.
						depth++;
						fillFromRow(curState.paramValues, depth,
								curState.cursor, cursors,
								interruptedState, 1003, rowLimit,
								storageConfig);
						if (directionStep > 0) {
							rewindTable(cursors[depth],
									curState.paramValues[depth][depth]);
						} else
							closeCursor(cursors[depth],
									curState.paramValues[depth][depth]);
					}
				}
			} else if (depth == 0) {
				// The outermost depth is exhausted, so the walk stops even if offset is still
				// above zero.
				break;
			} else {
				depth--;
			}
			// Checked once per step, so a long skip can be interrupted between rows.
			interruptedState.checkInterrupted();
		}
		// Saves the reached depth so the next fetch resumes at the same nesting point.
		curState.batchCount = depth;
	}

	/**
	 * For an IndexedStatement the call reaches deleteRow only when the handle is a SortedRowStore.
	 * Otherwise it goes to the depth-0 index, and only when one is bound.
	 */
	protected final static void setBatchSize(CursorSource cs, int batchSize)
			throws SQLException {
		if (cs instanceof IndexedStatement) {
			IndexedStatement statement = (IndexedStatement) cs;
			if (statement.resultHandle instanceof SortedRowStore) {
				statement.resultHandle.deleteRow(batchSize);
			}
		} else {
			ParamBatch batch = (ParamBatch) cs;
			if (batch.paramValues != null && batch.paramValues[0][0] != null) {
				batch.paramValues[0][0].removeRow(batchSize);
			}
		}
	}

	protected final static void setBinaryAt(CursorSource cs, int n, byte[] o)
			throws SQLException {
		if (cs instanceof IndexedStatement) {
			IndexedStatement statement = (IndexedStatement) cs;
			if (statement.resultHandle instanceof SortedRowStore) {
				statement.resultHandle.updateRow(n, o);
			}
		} else {
			ParamBatch batch = (ParamBatch) cs;
			if (batch.paramValues != null && batch.paramValues[0][0] != null) {
				batch.paramValues[0][0].setBytes(n, o);
			}
		}
	}

	/**
	 * Unlike the sibling setters, the IndexedStatement path does not check the handle type. On the
	 * ParamBatch path offset is not passed on.
	 */
	protected final static void setBytes(CursorSource cs, byte[] bbuf, int offset)
			throws SQLException {
		if (cs instanceof IndexedStatement) {
			IndexedStatement statement = (IndexedStatement) cs;
			statement.resultHandle.insertRow(bbuf, offset);
		} else {
			ParamBatch batch = (ParamBatch) cs;
			if (batch.paramValues != null && batch.paramValues[0][0] != null) {
				batch.paramValues[0][0].addBytes(bbuf);
			}
		}
	}

	/**
	 * Steps the result handle of cs by the absolute value of offset over rows whose conditions all
	 * hold, and stops early when moveCursor reports the end. Each row is loaded, the cursors
	 * repositioned and the values re-resolved as in fillSimpleRows before the test.
	 */
	protected static final void fetchRows(int offset, AbstractMetaData[] cursors,
			Object[] tables, IndexedStatement cs,
			StorageConfig storageConfig) throws SQLException {
		int directionStep = 1;
		if (offset < 0) {
			offset = -offset;
			directionStep = 0 - directionStep;
		}

		while (offset > 0) {
			if (!cs.resultHandle.moveCursor(directionStep)) {
				break;
			}
			if (cs.resultSet != null) {
				if (cs.hasParams) {
					cs.resultHandle.fetchRow(null, 0, storageConfig.cachePages);
				} else {
					cs.resultHandle.fetchRowWithListener(null, 0, storageConfig.cachePages);
				}
			}
			for (int i = 0; i < cs.indexes.length; i++) {
				cursors[cs.indexes[i]].seekBytes(cs.resultHandle.getColumn(i));
			}
			for (int i = 0; i < tables.length; i++) {
				cs.values[i] = SqlOps.resolveValue(tables[i],
						storageConfig.cachePages, storageConfig.encoding);
			}

			boolean satisfied = allTrue(cs.conditions, storageConfig);
			if (satisfied) {
				offset--;
			}
		}
	}

	/**
	 * Returns 1 whenever lobs are present. For a forward count with a filter, or when includeAll
	 * is off, the rows are counted by scanning. Otherwise the count is the product of the
	 * per-depth counts; for example, depths of 10 and 20 rows give 200.
	 */
	protected static final int countRows(boolean forward,
			AbstractMetaData[] cursors, Object[] tables,
			InterruptState interruptedState, CursorSource state,
			StorageConfig storageConfig) throws SQLException {
		int n = 1;
		if (state instanceof ParamBatch) {
			ParamBatch batch = (ParamBatch) state;
			int ch;
			if (batch.lobs != null) {
				return 1;
			}

			if (forward && (batch.parameters.filter != null
					|| !storageConfig.includeAll)) {
				if (cursors.length != 0) {
					n = 0;
					int depth = 0;
					// The scan is capped at the state's row limit (TOP / LIMIT).
					int originalPosition = state.rowLimit;
					while (n < originalPosition) {
						if (canFetch(cursors[depth],
								batch.paramValues[depth][depth], 1)) {
							if (canExtendSelf(depth, cursors, batch.cursor,
									batch.paramValues[depth][depth],
									storageConfig.includeAll, storageConfig)) {
								if (depth == cursors.length - 1) {
									n++;
								} else {
									depth++;
									fillFromRow(batch.paramValues, depth,
											batch.cursor, cursors,
											interruptedState, 1003,
											originalPosition, storageConfig);
									rewindTable(cursors[depth],
											batch.paramValues[depth][depth]);
								}
							}
						} else if (depth == 0) {
							break;
						} else {
							depth--;
						}
						interruptedState.checkInterrupted();
					}
					// Rebinds every depth after the scan so a later fetch starts each cursor
					// afresh.
					for (int k4 = 0; k4 < cursors.length; ++k4) {
						rewindTable(cursors[k4], batch.paramValues[k4][k4]);
					}
				} else {
					// With no cursors there is one row, unless an array value spreads it; n
					// becomes the longest array length, so arrays of 3 and 5 give 5.
					int depth = 0;

					if (batch.partitions[depth] != null) {
						for (int k = 0; k < batch.partitions[depth].length; k++) {
							int idx = batch.partitions[depth][k];
							if (batch.directFlags == null
									|| !batch.directFlags[idx]) {
								batch.values[idx] = SqlOps.resolveValue(
										tables[idx],
										storageConfig.cachePages,
										storageConfig.encoding);
								if (batch.values[idx] instanceof Object[]) {
									int len = ((((Object[]) batch.values[idx]).length));
									if (n < len) {
										n = len;
									}
								}

							}
						}
					}
				}
			} else {
				int depth = 0;
				for (depth = 0; depth < cursors.length; depth++) {
					// Only depth 0 can use its bound index's row count; deeper depths and an
					// unbound depth 0 ask the cursor.
					if (depth > 0 || batch.paramValues[depth][depth] == null) {
						ch = cursors[depth].getCount(forward);
					} else {
						ch = batch.paramValues[depth][depth].size();
					}
					n *= ch;
				}
			}

			// An overflowed product keeps its low 31 bits and gains bit 28. For example,
			// 0x80000005 becomes 0x10000005.
			if (n < 0) {
				n = (0x10000000 | (n & 0x7fffffff));
			}
			return n;
		} else {
			IndexedStatement statement = (IndexedStatement) state;
			return statement.resultHandle.getRowCount();
		}
	}

	/**
	 * Appends rows to resolvedRows until rowCountEstimate rows exist or the outermost depth runs
	 * out, and resumes from curState.batchCount. When lobs are present at least 2 rows are asked
	 * for, yet only the first qualifying row is stored, while the lobs are prepared for every
	 * innermost row reached.
	 */
	protected static void fillRows(AbstractMetaData[] cursors, Object[] tables,
			ColumnNameList resolvedRows, InterruptState interruptedState,
			ParamBatch curState, int rowCountEstimate, boolean applyChanges,
			StorageConfig storageConfig) throws SQLException {
		int nLevel = curState.batchCount;
		int necessaryRowCount = rowCountEstimate;
		if (necessaryRowCount <= 1 && curState.lobs != null) {
			necessaryRowCount = 2;
		}
		// With no cursors the resolved buffer is evaluated once instead of walking.
		if (cursors.length == 0) {
			int repeatTimes = 0;
			if (curState.partitions[nLevel] != null) {
				for (int k = 0; k < curState.partitions[nLevel].length; k++) {
					int idx = curState.partitions[nLevel][k];
					if (curState.directFlags == null
							|| !curState.directFlags[idx]) {
						curState.values[idx] = SqlOps.resolveValue(
								tables[idx], storageConfig.cachePages,
								storageConfig.encoding);
						if (curState.values[idx] instanceof Object[]) {
							int len = ((((Object[]) curState.values[idx]).length));
							if (repeatTimes < len) {
								repeatTimes = len;
							}
						}

					}
				}
			}
			if (curState.lobs != null) {
				for (int i = 0; i < curState.lobs.length; i++) {
					curState.lobs[i].update(storageConfig.cachePages,
							storageConfig.encoding);
				}
				// With lobs present only the first row is recorded; later passes only prepare the
				// lobs.
				if (resolvedRows.size() == 0) {
					Object[] vals = ArrayUtil.copyOf(curState.values);

					resolvedRows.add(vals);
				}
			} else {
				boolean satisfied = allTrue(curState.conditions, storageConfig);
				if (satisfied) {
					// A buffer one slot longer than tables gets a RowFlagHolder built from the
					// cursor's position bytes and closed flag.
					if (curState.values.length > tables.length) {
						curState.values[tables.length] = new RowFlagHolder(
								cursors[nLevel].getPositionBytes(),
								cursors[nLevel].isClosed());
					}
					Object[] vals = ArrayUtil.copyOf(curState.values);
					resolvedRows.add(vals);
				}
			}
			// If no row was kept, defaults are applied only when applyChanges is set. Otherwise
			// applyNewValues either refreshes the direct columns of the last row or drops that
			// row. The lobs are committed in both cases.
			if (curState.lobs != null && curState.directFlags != null) {
				if (resolvedRows.size() == 0) {
					if (applyChanges) {
						applyDefaults(
								resolvedRows,
								tables,
								curState.directFlags,
								storageConfig.cachePages,
								storageConfig.encoding);
					}
				} else {
					applyNewValues(resolvedRows, tables, curState,
							storageConfig);
				}
				for (int i = 0; i < curState.lobs.length; i++) {
					curState.lobs[i].setResult(curState.lobs[i].evaluate(storageConfig.cachePages, storageConfig.encoding));
				}
			}
			// Array values spread the last row into one row per element
			if (repeatTimes > 0) {
				// The original last row stays in the list and repeatTimes copies follow it. With
				// arrays of 3 and 2 at two slots, three copies are added, and the shorter array
				// yields null in the third copy.
				Object[] lastRow = (Object[]) resolvedRows
						.get(resolvedRows.size() - 1);
				for (int r = 0; r < repeatTimes; r++) {
					Object[] row = ArrayUtil.copyOf(lastRow);
					for (int k = 0; k < curState.partitions[nLevel].length; k++) {
						int idx = curState.partitions[nLevel][k];
						if (lastRow[idx] instanceof Object[]
								&& (curState.directFlags == null || !curState.directFlags[idx])) {
							Object[] values = (Object[]) lastRow[idx];
							if (values.length > r) {
								row[idx] = values[r];
							} else {
								row[idx] = null;
							}
						}
					}
					resolvedRows.add(row);
				}
			}
			return;
		}
		// Same nested walk as fetchNestedRows, but it always moves forward and collects rows
		// instead of counting them.
		while (resolvedRows.size() < necessaryRowCount) {
			if (canFetch(cursors[nLevel], curState.paramValues[nLevel][nLevel],
					1)) {
				if (canExtendSelf(nLevel, cursors, curState.cursor,
						curState.paramValues[nLevel][nLevel],
						storageConfig.includeAll, storageConfig)) {
					if (curState.partitions[nLevel] != null) {
						for (int k = 0; k < curState.partitions[nLevel].length; k++) {
							int idx = curState.partitions[nLevel][k];
							if (curState.directFlags == null
									|| !curState.directFlags[idx]) {
								curState.values[idx] = SqlOps.resolveValue(
										tables[idx],
										storageConfig.cachePages,
										storageConfig.encoding);
							}
						}
					}
					if (nLevel == cursors.length - 1) {
						if (curState.lobs != null) {
							for (int i = 0; i < curState.lobs.length; i++) {
								curState.lobs[i].update(
										storageConfig.cachePages,
										storageConfig.encoding);
							}
							if (resolvedRows.size() == 0) {
								Object[] vals = ArrayUtil
										.copyOf(curState.values);

								resolvedRows.add(vals);
							}
						} else {
							boolean satisfied = allTrue(curState.conditions,
									storageConfig);
							if (satisfied) {
								// The extra trailing slot records where the innermost cursor
								// stood, so the row can be located again later.
								if (curState.values.length > tables.length) {
									curState.values[tables.length] = new RowFlagHolder(
											cursors[nLevel].getPositionBytes(),
											cursors[nLevel].isClosed());
								}
								Object[] vals = ArrayUtil
										.copyOf(curState.values);
								resolvedRows.add(vals);
							}
						}
					} else {
						// Descending binds the next depth from the outer rows, with the row target
						// passed as the limit.
						nLevel++;
						fillFromRow(curState.paramValues, nLevel,
								curState.cursor, cursors,
								interruptedState, 1003,
								necessaryRowCount, storageConfig);
						rewindTable(cursors[nLevel],
								curState.paramValues[nLevel][nLevel]);
					}
				}
			} else if (nLevel == 0) {
				break;
			} else {
				// The inner depth is exhausted, so the walk returns to the next row of the outer
				// depth.
				nLevel--;
			}
			interruptedState.checkInterrupted();
		}
		// Same follow-up as the cursorless path, but the lobs are not committed here.
		if (curState.lobs != null && curState.directFlags != null) {
			if (resolvedRows.size() == 0) {
				if (applyChanges) {
					applyDefaults(resolvedRows, tables, curState.directFlags,
							storageConfig.cachePages, storageConfig.encoding);
				}
			} else {
				applyNewValues(resolvedRows, tables, curState, storageConfig);
			}
		}
		// Saves the depth so the next call continues the same walk.
		curState.batchCount = nLevel;
	}

	/*
	 * Collects the rows of a CONNECT BY hierarchy depth first, detecting
	 * loops by the visited row positions.
	 */
	private static void collectConnectBy(ConnectByClause connectBy,
			ByteKeySet visited, int level, Object priorValue,
			AbstractMetaData cursor, Object[] tables,
			ColumnNameList resolvedRows, InterruptState interruptedState,
			int rowLimit, StorageConfig storageConfig) throws SQLException {
		// The holder shows the depth of the current level, starting at the level passed by the
		// caller.
		if (connectBy.reader != null) {
			connectBy.reader.setValue(Integer.valueOf(level));
		}
		// The extra slot holds the row's RowFlagHolder.
		Object[] row = new Object[tables.length + 1];
		if (connectBy.source == null) {
			// Without an index condition every row is scanned from the start, and a row matches
			// when evaluate with op 1036 of the match expression against priorValue returns TRUE.
			cursor.beforeFirst();
			while (resolvedRows.size() < rowLimit && cursor.advance(1)) {
				if ((storageConfig.includeAll || !cursor.isClosed())
						&& SqlOps.evaluateBinary(1036, SqlOps.resolveValue(
								connectBy.value,
								storageConfig.cachePages,
								storageConfig.encoding), priorValue,
								storageConfig.cachePages,
								storageConfig.encoding) == Boolean.TRUE) {
					for (int i = 0; i < tables.length; i++) {
						row[i] = SqlOps.resolveValue(tables[i],
								storageConfig.cachePages,
								storageConfig.encoding);
					}
					byte[] position = cursor.getPositionBytes();
					// A position already on the current hierarchy means a loop; it throws unless
					// noCycle is set, in which case the row is skipped.
					if (visited.contains(position)) {
						if (!connectBy.enabled) {
							throw ErrorFactory.sqlException(
									"CONNECT BY loop in user data", 5174);
						}
					} else {
						row[tables.length] = new RowFlagHolder(position,
								cursor.isClosed());
						resolvedRows.add(row);
						// A new array is needed because the previous one is now owned by
						// resultRows.
						row = new Object[tables.length + 1];
						visited.add(position);
						// The recursive scan moves the shared cursor, so the position is saved and
						// restored before the outer scan continues.
						byte[] savedPosition = cursor.getPositionBytes();
						collectConnectBy(connectBy, visited, level + 1,
								SqlOps.resolveValue(connectBy.key,
										storageConfig.cachePages,
										storageConfig.encoding), cursor,
								tables, resolvedRows, interruptedState,
								rowLimit, storageConfig);
						cursor.seekBytes(savedPosition);
						// Restores this level's number after the deeper level overwrote it.
						if (connectBy.reader != null) {
							connectBy.reader.setValue(Integer
									.valueOf(level));
						}
					}
				}
				interruptedState.checkInterrupted();
			}
		} else {
			// With an index condition, priorValue becomes the lookup value, and only rows the
			// index returns and the cursor accepts are visited.
			connectBy.source.right = priorValue;
			ParameterValue index = cursor.getCellValue(connectBy.source,
					storageConfig.cachePages);
			rewindTable(cursor, index);
			while (resolvedRows.size() < rowLimit && index.advance(1)
					&& cursor.seekToRow(index)) {
				if (storageConfig.includeAll || !cursor.isClosed()) {
					for (int i = 0; i < tables.length; i++) {
						row[i] = SqlOps.resolveValue(tables[i],
								storageConfig.cachePages,
								storageConfig.encoding);
					}
					byte[] position = cursor.getPositionBytes();
					if (visited.contains(position)) {
						if (!connectBy.enabled) {
							throw ErrorFactory.sqlException(
									"CONNECT BY loop in user data", 5174);
						}
					} else {
						row[tables.length] = new RowFlagHolder(position,
								cursor.isClosed());
						resolvedRows.add(row);
						row = new Object[tables.length + 1];
						visited.add(position);
						collectConnectBy(connectBy, visited, level + 1,
								SqlOps.resolveValue(connectBy.key,
										storageConfig.cachePages,
										storageConfig.encoding), cursor,
								tables, resolvedRows, interruptedState,
								rowLimit, storageConfig);
						if (connectBy.reader != null) {
							connectBy.reader.setValue(Integer
									.valueOf(level));
						}
					}
				}
				interruptedState.checkInterrupted();
			}
		}
	}

	/**
	 * A null array counts as all true, and the loop stops at the first condition that is not true.
	 */
	private static final boolean allTrue(Object[] conditions,
			StorageConfig storageConfig) throws SQLException {
		if (conditions != null) {
			for (int i = 0; i < conditions.length; i++) {
				if (!SqlOps.isTrue(conditions[i], storageConfig.cachePages,
						storageConfig.encoding)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Works on the last collected row. If its conditions hold, the direct-flagged columns are
	 * re-resolved in place; otherwise the row is removed.
	 */
	private static final void applyNewValues(ColumnNameList resolvedRows,
			Object[] tables, ParamBatch curState, StorageConfig storageConfig)
			throws SQLException {
		if (allTrue(curState.conditions, storageConfig)) {
			Object[] row = (Object[]) resolvedRows
					.get(resolvedRows.size() - 1);
			for (int i = 0; i < curState.directFlags.length; i++) {
				if (curState.directFlags[i]) {
					row[i] = SqlOps.resolveValue(tables[i],
							storageConfig.cachePages, storageConfig.encoding);
				}
			}
		} else {
			resolvedRows.remove(resolvedRows.size() - 1);
		}
	}

	/**
	 * Replays rows from the statement's result handle. Each cursor listed in cs.indexes is
	 * repositioned from the stored column bytes before the tables are resolved and tested.
	 */
	protected static void fillSimpleRows(AbstractMetaData[] cursors,
			Object[] tables, ColumnNameList resolvedRows,
			InterruptState interruptedState, IndexedStatement cs,
			int rowCountEstimate, boolean applyChanges,
			StorageConfig storageConfig) throws SQLException {
		while (resolvedRows.size() < rowCountEstimate
				&& cs.resultHandle.moveCursor(1)) {

			// With a resultSet, the row is loaded by fetchRow when the statement has parameters
			// and by readRow when it does not.
			if (cs.resultSet != null) {
				if (cs.hasParams) {
					cs.resultHandle.fetchRow(null, 0,
							storageConfig.cachePages);
				} else {
					cs.resultHandle.fetchRowWithListener(null, 0,
							storageConfig.cachePages);
				}
			}
			for (int i = 0; i < cs.indexes.length; i++) {
				cursors[cs.indexes[i]].seekBytes(cs.resultHandle
						.getColumn(i));
			}

			for (int i = 0; i < tables.length; i++) {
				cs.values[i] = SqlOps.resolveValue(tables[i],
						storageConfig.cachePages, storageConfig.encoding);
			}
			boolean satisfied = allTrue(cs.conditions, storageConfig);
			if (satisfied) {
				if (cs.values.length > tables.length) {
					cs.values[tables.length] = new RowFlagHolder(
							cursors[cs.indexes[0]].getPositionBytes(),
							cursors[cs.indexes[0]].isClosed());
				}
				// When a resultSet exists, there are no parameters and exactly one row is already
				// held, the new row goes to the front instead of the end.
				if (cs.resultSet == null || cs.hasParams
						|| resolvedRows.size() != 1) {

					if (cs.resultSet != null
							&& cs.resultSet.nullBitmap != null) {
						// Each mask pair is a column index and a bit. If the bit is set in f, the
						// column is nulled; for example, f 5 with mask {2, 4} clears column 2.
						int f = 0;
						Object flags = cs.resultSet.nullBitmap
								.evaluate(storageConfig.cachePages,
										storageConfig.encoding);
						if (flags instanceof Number) {
							f = ((Number) flags).intValue();
						}
						if (f != 0) {
							int[][] masks = cs.resultSet.bitmasks;
							for (int i = 0; i < masks.length; i++) {
								if ((f & masks[i][1]) != 0) {
									cs.values[masks[i][0]] = null;
								}
							}
						}
					}
					Object[] vals = ArrayUtil.copyOf(cs.values);
					resolvedRows.add(vals);
				} else {
					Object[] vals = ArrayUtil.copyOf(cs.values);
					resolvedRows.insert(0, vals);

				}
			}
			interruptedState.checkInterrupted();
		}
		// Defaults are added only when nothing qualified and applyChanges is set.
		if (resolvedRows.size() == 0 && applyChanges
				&& cs.directFlags != null) {
			applyDefaults(resolvedRows, tables, cs.directFlags,
					storageConfig.cachePages, storageConfig.encoding);
		}
	}

	/**
	 * Flushes the old handle before replacing it. keys holds one slot per cursor pair and is
	 * filled during the build.
	 */
	protected static void refreshResult(IndexedStatement statement,
			FilterPlan rowCursor,
		AbstractMetaData[] joinedTables,
		RowArrays resultSet, RowEncoder pse,
		InterruptState interruptedState, int currentIndex,
			StorageConfig storageConfig) throws SQLException {
		AbstractMetaData cursors[] = joinedTables;
		KeyEntry[][] keys = new KeyEntry[cursors.length][cursors.length];
		if (statement.resultHandle != null) {
			statement.resultHandle.close();
		}

		statement.resultHandle = buildStages(cursors, rowCursor,
				keys, resultSet, pse, interruptedState, currentIndex,
				storageConfig);
	}

		/**
		 * Builds a SortedRowStore whose key per row is the record lengths of the sorted cursors.
		 * It either walks the join afresh or, when reused is given, replays the rows of reused.
		 */
		private static SortedRowStore buildResult(
		AbstractMetaData[] joinedTables, FilterPlan rowCursor,
				KeyEntry[][] keys, RowArrays resultSet,
				final RowEncoder pse, SortedRowStore reused,
				InterruptState interruptedState, int currentIndex,
				StorageConfig storageConfig) throws SQLException {
		/*
		 * collect symbol information for building result set
		 */
		AbstractMetaData[] columnSets = joinedTables;
		int nColumnSet = 0;
		int[] indexes = resultSet.sortIndex;
		int[] keyLen = new int[indexes.length];

		// For example, record lengths 8 and 12 give nColumnSet 20.
		for (int i = 0; i < indexes.length; i++) {
			keyLen[i] = columnSets[indexes[i]].getCursorWidth();
			nColumnSet += keyLen[i];
		}

		RowBuffer rs = new RowBuffer(indexes,
				resultSet.values,
				resultSet.flags,
				resultSet.positions,
				resultSet.pending,
				nColumnSet,
				pse,
				null,
				false,
				storageConfig.cachePages);
		// A null encoding falls back to ISO8859_1 for the store.
		final String charEncoding = storageConfig.encoding != null
				? storageConfig.encoding
				: "ISO8859_1";
		SortedRowStore result = new SortedRowStore(
				1091,
				rs.data.length,
				rs.totalLength,
				rs.truncated,
				rs.offsets,
				rs.lengths,
				rs.trailerSize,
				keyLen,
				pse, interruptedState, storageConfig,charEncoding);
		
		if (reused == null) {
			int joinCursor = 0;
			fillColumns(keys, joinCursor, rowCursor, columnSets,
					interruptedState, indexes, currentIndex,
					storageConfig);
			int i = indexes[joinCursor];
			rewindTable(columnSets[i], keys[i][i]);
			// Same descend and back-out walk as fillRows, ordered by sortIndex, with joinCursor as
			// the depth.
			while (true) {
				if (!canFetch(columnSets[i], keys[i][i], 1)) {
					if (joinCursor == 0) {
						break;
					}
					joinCursor--;
					i = indexes[joinCursor];
					continue;
				}
				if (!canExtendSelf(i, columnSets, rowCursor, keys[i][i],
						storageConfig.includeAll, storageConfig)) {
					// A rejected row makes the same depth advance again.
					continue;
				}
				// Writes only the fields that groupMap assigns to this depth into their offsets in
				// rs.data.
				if (rs.groupMap[joinCursor] != null) {
					for (int k = 0; k < rs.groupMap[joinCursor].length; k++) {
						int idx = rs.groupMap[joinCursor][k];
						int fieldNo = rs.columnIndexes[idx];
						Object value = SqlOps.resolveValue(
								rs.values[fieldNo],
								storageConfig.cachePages,
								storageConfig.encoding);

						result.transformField(rs.truncated[idx],
								rs.types[idx], rs.nulls[fieldNo], value,
								rs.data, rs.offsets[idx], rs.lengths[idx],
								(byte) 0);

					}
				}
				columnSets[i].loadFromStore(result, rs.data, joinCursor);

				if (joinCursor != indexes.length - 1) {
					joinCursor++;
					fillColumns(keys, joinCursor, rowCursor,
							columnSets, interruptedState, indexes,
							currentIndex, storageConfig);
					i = indexes[joinCursor];
					rewindTable(columnSets[i], keys[i][i]);
					continue;
				}
				// The row is encoded, when an encoder is given, only once every depth has bound
				// its part, and is then appended.
				if (pse != null) {
					pse.writeTo(rs.data, rs.totalLength
							+ rs.trailerSize, storageConfig);
				}
				result.appendRow(rs.data, storageConfig.cachePages);
			}

		} else {
			reused.beforeFirst();
			// Replay path: each stored row repositions all cursors, rebinds them and then
			// recomputes every field.
			while (reused.moveCursor(1)) {
				reused.fetchRow(rs.data, rs.totalLength + rs.trailerSize,
						storageConfig.cachePages);
				for (int i = 0; i < indexes.length; i++) {
					int columnIndex = indexes[i];
					columnSets[columnIndex].seekBytes(reused
							.getColumn(i));
					columnSets[columnIndex].loadFromStore(result, rs.data, i);
				}
				for (int i = 0; i < rs.columnIndexes.length; i++) {
					int fieldNo = rs.columnIndexes[i];
					Object value = SqlOps.resolveValue(rs.values[fieldNo],
							storageConfig.cachePages,
							storageConfig.encoding);

					result.transformField(rs.truncated[i], rs.types[i],
							rs.nulls[fieldNo], value, rs.data,
							rs.offsets[i], rs.lengths[i], (byte) 0);

				}
				if (pse != null) {
					pse.writeTo(rs.data,
							rs.totalLength + rs.trailerSize, storageConfig);
				}
				result.appendRow(rs.data, storageConfig.cachePages);

			}
		}

		// Finishes writing, then truncates the store to currentIndex.
		result.finishWrite(storageConfig.cachePages);
		result.truncate(currentIndex);

		return result;

	}

/*
 * Builds the sorted intermediate row stores for a multi-table query and prepares the plans those
 * stores depend on. The stage builders walk the table cursors in `theSubTables` depth-first as a
 * nested loop, in the order given by an `RowArrays`. Each table's cursor state sits at
 * `theData[t][t]`. Every complete combination of rows is packed into one byte frame and appended
 * to a `SortedRowStore`. `buildStages` chains up to three such stores, each one read by the next
 * and then closed. The remaining helpers build sub-query plans for select-list columns, build
 * union plan trees, append record-number conditions to a `FilterPlan` and flatten nested
 * from-lists.
 */
/**
 * Static helpers only; every method gets all of its state through its arguments, so calls do not
 * share data between them.
 */
	/**
	 * Walks every table in `reverse.sortIndex` order as a nested loop and appends one frame per
	 * row combination that passes each table's filter. When `combineResult` is set it also writes
	 * combined values into each frame. The store is then truncated to `matchRows` and its
	 * combinations are built from `cachedResult`.
	 */
	private static SortedRowStore buildFirstStage (final AbstractMetaData[] theSubTables,
			final FilterPlan subTable, final KeyEntry[][] theData, final RowArrays reverse,
			final RowEncoder combineResult, final InterruptState interrupt,
			int matchRows, final com.valsalia.concurrent.StorageConfig storageConfig) throws SQLException {
		// Position widths are taken in traversal order rather than table order, so `tablesRows[k]`
		// is the width of the table at depth k (the store keeps each table's position).
		final int[] tablesRows = new int[reverse.sortIndex.length];
		int theRows = 0;

		for (int i = 0; i < tablesRows.length; i++) {
			tablesRows[i] = theSubTables[reverse.sortIndex[i]].getCursorWidth();
			theRows += tablesRows[i];
		}

		// The layout for this stage uses the raw-value columns. It is told whether `reverse.keys`
		// is absent, the same flag `buildCombinations` receives at the end.
		RowBuffer excerpt = new RowBuffer(reverse.sortIndex,
				reverse.rawValues, reverse.skipFlags,
				reverse.ordinals, reverse.hasPending, theRows,
				combineResult, reverse.cachedResult, reverse.keys == null,
				storageConfig.cachePages);
		// The store's type code depends only on whether a combining encoder is present.
		final SortedRowStore result = new SortedRowStore(
				combineResult == null
					? 1091
					: 1092,
				excerpt.data.length, excerpt.totalLength, excerpt.truncated, excerpt.offsets, excerpt.lengths, excerpt.trailerSize, tablesRows, combineResult, interrupt, storageConfig, storageConfig.encoding != null ? storageConfig.encoding : "ISO8859_1");

		// Traversal stack.

		int i = 0;

		// The first stage sets up each level with no row limit, unlike the second stage, which
		// passes `matchRows`.
		fillColumns(theData, i, subTable, theSubTables, interrupt, reverse.sortIndex, Integer.MAX_VALUE, storageConfig);
		int theTable = reverse.sortIndex[i];
		rewindTable(theSubTables[theTable], theData[theTable][theTable]);

		// `i` is the depth in the traversal stack and `theTable` is the table at that depth. For
		// example, with tables A (2 rows) and B (3 rows), each A row descends into a fresh pass
		// over B, a frame is appended at depth 1, and exhausting B returns to A's next row, giving
		// at most 6 frames.
		for (;;) {
			if (canFetch(theSubTables[theTable],
					theData[theTable][theTable], +1) == true) {
				// A rejected row only advances the same cursor again; the depth does not change.
				if (canExtendSelf(theTable, theSubTables, subTable,
						theData[theTable][theTable],storageConfig.includeAll, storageConfig)==false)
					continue;

				// Transform certain fields of stack frame to other types to sort.

				if (excerpt.groupMap[i] != null) {
					// Only the columns that `groupMap` assigns to this depth are converted to
					// their sortable form, as soon as their table's row is current.
					for (int j = 0; j < excerpt.groupMap[i].length; j++) {
						final int idx = excerpt.groupMap[i][j];
						final int ssIdx = excerpt.columnIndexes[idx];
						final Object tmp = SqlOps.resolveValue(excerpt.values[ssIdx],
								storageConfig.cachePages, storageConfig.encoding);
						result.transformField(excerpt.truncated[idx], excerpt.types[idx],
								excerpt.nulls[ssIdx], tmp, excerpt.data, excerpt.offsets[idx],
								excerpt.lengths[idx], (byte) 0);
					}
				}

				// Save the column values to frame of traverse stack.

				theSubTables[theTable].loadFromStore(result,
						excerpt.data, i);

				// Save the frame of traverse stack to result table.

				if (i == reverse.sortIndex.length - 1) {
					// Combined values are written only for a complete frame, after the column
					// part, with `totalLength + trailerSize` as the extent passed in.
					if (combineResult != null) {
						combineResult
								.writeTo(excerpt.data,
										excerpt.totalLength
												+ excerpt.trailerSize, storageConfig);
					}

					result.appendRow(excerpt.data, storageConfig.cachePages);
				} else {
					++i;

					fillColumns(theData, i, subTable, theSubTables, interrupt, reverse.sortIndex, Integer.MAX_VALUE, storageConfig);
					theTable = reverse.sortIndex[i];
					rewindTable(theSubTables[theTable], theData[theTable][theTable]);
				}
			} else {
				// Exhausting the outermost table ends the traversal; any deeper level pops back
				// one table and resumes that cursor where it stood.
				if (i == 0) {
					break;
				} else {
					--i;
					theTable = reverse.sortIndex[i];
					// Interruption is polled on every backtrack, so a long nested scan can be
					// stopped between inner passes.
					interrupt.checkInterrupted();
				}
			}
		}

		// Writing must be finished before the store is cut down to `matchRows` and before the
		// combinations are built from it.
		result.finishWrite (storageConfig.cachePages);
		result.truncate (matchRows);

		result.buildCombinations(reverse.cachedResult,reverse.keys == null,excerpt.data, storageConfig.cachePages);
		return result;
	}

	/**
	 * Produces the store sorted by `reverse.keys`. It either runs the same nested traversal as the
	 * first stage or, when an earlier stage's store `rs` is given, replays that store row by row.
	 * It never writes combined values itself.
	 */
	private static SortedRowStore buildSecondStage (final AbstractMetaData[] theSubTables,
			final FilterPlan subTable, final KeyEntry[][] theData, final RowArrays reverse,
			final RowEncoder combineResult, SortedRowStore rs, final InterruptState interrupt,
			int matchRows, final com.valsalia.concurrent.StorageConfig storageConfig) throws SQLException {
		final int[] tablesRows = new int[reverse.sortIndex.length];
		int theRows = 0;

		for (int i = 0; i < tablesRows.length; i++) {
			tablesRows[i] = theSubTables[reverse.sortIndex[i]].getCursorWidth();
			theRows += tablesRows[i];
		}

		RowBuffer excerpt = new RowBuffer(reverse.sortIndex,
				reverse.keys, reverse.keyFlags,
				reverse.keyOrder, reverse.pendingKeys, theRows,
				combineResult, null, false, storageConfig.cachePages);
		final SortedRowStore result = new SortedRowStore(
				1093,
				excerpt.data.length, excerpt.totalLength, excerpt.truncated, excerpt.offsets, excerpt.lengths, excerpt.trailerSize, tablesRows, combineResult, interrupt, storageConfig, storageConfig.encoding != null ? storageConfig.encoding : "ISO8859_1");

		// With no earlier store the cursors are traversed directly; here each level is prepared
		// with `matchRows` as its limit.
		if (rs == null){
		// Traversal stack.

		int i = 0;

		fillColumns(theData, i, subTable, theSubTables, interrupt, reverse.sortIndex, matchRows, storageConfig);
		int theTable = reverse.sortIndex[i];
		rewindTable(theSubTables[theTable], theData[theTable][theTable]);

		for (;;) {
			if (canFetch(theSubTables[theTable],
					theData[theTable][theTable], +1) == true) {
				if (canExtendSelf(theTable, theSubTables, subTable,
						theData[theTable][theTable],storageConfig.includeAll, storageConfig)==false)
					continue;

				// Transform certain fields of stack frame to other types to sort.

				if (excerpt.groupMap[i] != null) {
					for (int j = 0; j < excerpt.groupMap[i].length; j++) {
						final int idx = excerpt.groupMap[i][j];
						final int ssIdx = excerpt.columnIndexes[idx];
						final Object tmp = SqlOps.resolveValue(excerpt.values[ssIdx],
								storageConfig.cachePages, storageConfig.encoding);
						result.transformField(excerpt.truncated[idx], excerpt.types[idx],
								excerpt.nulls[ssIdx], tmp, excerpt.data, excerpt.offsets[idx],
								excerpt.lengths[idx], (byte) 0);
					}
				}

				// Save the column values to frame of traverse stack.

				theSubTables[theTable].loadFromStore(result,
						excerpt.data, i);

				// Save the frame of traverse stack to result table.

				if (i == reverse.sortIndex.length - 1) {
					result.appendRow(excerpt.data, storageConfig.cachePages);
				} else {
					++i;

					fillColumns(theData, i, subTable, theSubTables, interrupt, reverse.sortIndex, matchRows, storageConfig);
					theTable = reverse.sortIndex[i];
					rewindTable(theSubTables[theTable], theData[theTable][theTable]);
				}
			} else {
				if (i == 0) {
					break;
				} else {
					--i;
					theTable = reverse.sortIndex[i];
					interrupt.checkInterrupted();
				}
			}
		}
		} else {
			// Traverse of the SortedRowStore.

			rs.beforeFirst ();
			// Each stored row carries one cursor position per depth; the frame is reloaded from it
			// before the columns are copied again; a stored group's aggregates are restored, not
			// folded into the previous group's.
			while (rs.moveCursor(1)) {
				rs.fetchRow(excerpt.data, excerpt.totalLength
						+ excerpt.trailerSize, storageConfig.cachePages);

				for (int i = 0, size = reverse.sortIndex.length; i < size; i++) {
					int theTable = reverse.sortIndex[i];
					// The cursor must be moved to the recorded row before `copyTo`, otherwise the
					// frame would get whatever row the cursor last held.
					theSubTables[theTable].seekBytes(rs.getColumn(i));
					theSubTables[theTable].loadFromStore(result,
							excerpt.data, i);
				}

				// Unlike the traversal branch, every key column is converted here, since all
				// tables are positioned at once instead of one depth at a time.
				for (int i = 0; i < excerpt.columnIndexes.length; i++) {
					final int ssIdx = excerpt.columnIndexes[i];
					final Object tmp = SqlOps.resolveValue(excerpt.values[ssIdx],
							storageConfig.cachePages, storageConfig.encoding);

					result.transformField(excerpt.truncated[i], excerpt.types[i],
							excerpt.nulls[ssIdx], tmp, excerpt.data, excerpt.offsets[i],
							excerpt.lengths[i], (byte) 0);
				}

				result.appendRow(excerpt.data, storageConfig.cachePages);
			}
		}

		result.finishWrite (storageConfig.cachePages);
		result.truncate (matchRows);

		return result;
	}

	/**
	 * Chains the stages: the first store exists only when `hasPending` is set, `buildResult` runs
	 * only when `pending` is set, and `buildSecondStage` runs only when `pendingKeys` is set. Each
	 * consumed store is closed. If all three are null the method returns null.
	 */
	private static SortedRowStore buildStages(final AbstractMetaData[] theSubTables,
			final FilterPlan subTable, final KeyEntry[][] theData, final RowArrays reverse,
			final RowEncoder combineResult, final InterruptState interrupt,
			int matchRows, final com.valsalia.concurrent.StorageConfig storageConfig) throws SQLException {
		SortedRowStore rsFrom = null;
		// The first stage gets the combining encoder only when no `buildResult` step follows it;
		// otherwise that step receives it.
		if (reverse.hasPending != null)
			rsFrom = buildFirstStage (theSubTables, subTable,
					theData, reverse, reverse.pending == null ? combineResult : null,
					interrupt, matchRows, storageConfig);
		SortedRowStore rsTo;
		// `buildResult` receives `rsFrom`, which may be null when the first stage was skipped.
		if (reverse.pending != null){
			rsTo = buildResult (theSubTables, subTable,
					theData, reverse, combineResult, rsFrom, interrupt, matchRows, storageConfig);
			if (rsFrom != null)
				rsFrom.close();
		} else
			rsTo = rsFrom;
		// Each stage reads the previous one, which is closed once it has been consumed.
		SortedRowStore rsLast;
		// `rsTo` may be the first-stage store itself, so closing it here also covers the case
		// where `buildResult` was skipped.
		if (reverse.pendingKeys != null) {
			rsLast = buildSecondStage (theSubTables, subTable,
					theData, reverse, combineResult, rsTo, interrupt, matchRows, storageConfig);
			if (rsTo != null)
				rsTo.close();
		} else
			rsLast = rsTo;
		return rsLast;
	}

	/**
	 * Builds a plan for every select-list column entry that does not have one yet. For one entry
	 * kind it first tries to push the outer `WHERE` of a single-column, single-table `SelectQuery`
	 * into that column's sub query.
	 */
	private static void bindTableRefs(final AbstractKeyIndex table, final SqlCommand input, final QueryState h, final int nature, final com.valsalia.concurrent.StorageConfig storageConfig)
			throws SQLException {
		if (input.refs != null) {

			// When the scope has no entries of its own yet, it shares the `input` array, so plans
			// set below are visible through both.
			if (h.indexes == null)
				h.indexes = input.subqueries;

			for (int i = 0; i < input.refs.length; i++) {
				// Entries that already have a plan are skipped, so calling this again only builds
				// what is still missing.
				if (h.indexes[i].plan == null) {
					ColumnScope parent = new ColumnScope(h, i);
					SelectQuery subQuery = input.refs[i].subQuery;

					switch (h.indexes[i].operatorCode) {
					case -80298029:

						// Push-down is attempted only for one select column over exactly one
						// `AbstractRecordSet` whose sub query has no `extra` part; with one column `i` is
						// 0, so `h.tables[i]` is the only table.
						if (input instanceof SelectQuery && input.refs.length == 1
								&& h.tables.length == 1
								&& h.tables[i] instanceof AbstractRecordSet
								&& subQuery.extra == null) {

							boolean check = true;
							final SelectQuery current = (SelectQuery) input;

							// A named `Cell` in the group-by list cancels the push-down.
							if (current.whereClause != null) {
								for (int j = 0; j < current.groupBy.size(); j++) {
									final Object __opr__ = current.groupBy
											.get(j);
									if (__opr__ instanceof Cell
											&& ((Cell) __opr__)
													.getName() != null) {
										check = false;
										break;
									}
								}

								if (check == true) {
									if (current.whereClause != null) {
										check = true;
										// Each binary condition is tested on whether its sides are
										// plain column references and on `hasUnresolvedParam` of
										// the opposite side. A bare non-parameter `Cell` passes,
										// and any other `Evaluable` cancels the push-down.
										for (int j = 0; j < current.whereClause
												.size()
												&& check == true; j++) {
											Object __obj__ = current.whereClause
													.get(j);
											if (__obj__ instanceof BinaryOperation) {
												BinaryOperation bo = (BinaryOperation) __obj__;
												if (!(bo.left instanceof Cell)
														|| bo.left instanceof ColumnValue
														|| SqlOps
																.hasUnresolvedParam(bo.right))
													if (!(bo.right instanceof Cell)
															|| bo.right instanceof ColumnValue
															|| !SqlOps
																	.hasUnresolvedParam(bo.left))
														check = false;
											} else {
												if (__obj__ instanceof Cell
														&& !(__obj__ instanceof ColumnValue))
													continue;
												else if (__obj__ instanceof DeferredValue)
													check = false;
											}
										}
										if (check == true) {
											// Strip the table qualifier from references to the only table.
											for (int j = 0; j < current.whereClause
													.size()
													&& check == true; j++) {
												Cell ref = null;
												Object __obj__ = current.whereClause
														.get(j);

												if (__obj__ instanceof BinaryOperation) {
													BinaryOperation bo = (BinaryOperation) __obj__;
													if (bo.left instanceof Cell
															&& !(bo.left instanceof ColumnValue))
														ref = (Cell) bo.left;
													else if (bo.right instanceof Cell
															&& !(bo.right instanceof ColumnValue))
														ref = (Cell) bo.right;
												} else {
													if (__obj__ instanceof Cell
															&& !(__obj__ instanceof ColumnValue))
														ref = (Cell) __obj__;
												}

												if (ref != null) {
													DottedName name = ref
															.getSource();
													// Only two-part names whose first part equals the
													// table alias, ignoring case, are shortened; for
													// example `T.price` with alias `t` becomes `price`.
													if (name.size() == 2
															&& name
																	.getComponent(
																			0)
																	.equalsIgnoreCase(
																			h.tables[i]
																					.getAlias()))
														name.remove(0);
												}
											}
										}
									}
									if (check == true) {
										// Push the outer conditions down into the sub query.
										if (subQuery.having != null) {
											// When the sub query has a having clause the moved
											// conditions go to `havingValue`; otherwise they go to
											// its where list. The outer where list is cleared
											// either way, so the conditions are held only by the
											// sub query.
											if (subQuery.havingValue == null)
												subQuery.havingValue = new ObjectList();
											subQuery.havingValue
													.addAll(current.whereClause);
											current.whereClause = null;
										} else {
											if (subQuery.whereClause == null)
												subQuery.whereClause = new ObjectList();
											subQuery.whereClause
													.addAll(current.whereClause);
											current.whereClause = null;
										}
									}
								}
							}
						}
						break;
					// This kind only gets the default alias before planning.
					case 1082:
						subQuery.alias = Constants.DEFAULT_ALIAS;
						break;
					default:
					}

					// Every pending entry is planned with produce mode 2 and its own
					// `ColumnScope`, including entries whose push-down was rejected.
					h.indexes[i].plan = buildPlan (2, table, subQuery,
							parent, nature, true, storageConfig);
				}
			}
		}
	}

	/**
	 * Runs each column entry in array order with the same arguments; does nothing when the scope
	 * has no entries.
	 */
	private static void applyEachColumn(final boolean CODE_UPDATE, final QueryState context, final InterruptState interrupt, final QueryStatement writable, final int theOrdinal,
			final int fetchRows, final com.valsalia.concurrent.StorageConfig storageConfig) throws SQLException {
		if (context.indexes != null)
			for (int i = 0; i < context.indexes.length; i++)
				context.indexes[i].execute(CODE_UPDATE, interrupt,
						writable, theOrdinal, fetchRows, storageConfig);
	}

	/**
	 * True for exactly three type codes.
	 */
	private static final boolean isUnionType(int type) {
		if (type == 1011
				|| type == 1013
				|| type == 1015)
			return true;
		return false;
	}

	/**
	 * Recursively turns a union tree into `QueryNode`s. Every node after the root gets its own
	 * child context, and all leaves report to the root node `up`. The first leaf fixes the result
	 * columns and, when `columnNames` is given, the sort keys; later leaves must match those
	 * columns in count and SQL type.
	 */
	private static QueryNode buildUnionNode(final int produce, final AbstractKeyIndex table, Object __obj__,
			final ObjectList columnNames, QueryNode up, final StatementData prt, final int nature, final com.valsalia.concurrent.StorageConfig storageConfig)
			throws SQLException {
		final StatementData cur;
		// The root reuses the caller's context; nested operands get a child context whose
		// `parentRef` is set when the parent is a column scope.
		if (up == null)
			cur = prt;
		else {
			cur = new StatementData(prt);
			if (prt instanceof ColumnScope)
				cur.parentRef = (ColumnScope) prt;
		}

		QueryNode node;
		if (__obj__ instanceof UnionQuery) {
			UnionQuery uns = (UnionQuery) __obj__;

			// Child 0 is the left-most select (`uns.parent`) and children 1..n are the operands,
			// in the same order as `opTypes`.
			node = new QueryNode(cur, new QueryNode[1 + uns.operands.size()], uns.opTypes.toArray());
			if (up == null)
				up = node;
			node.children[0] = buildUnionNode(produce, table,
					uns.parent, columnNames, up, cur, nature, storageConfig);
			for (int i = 0; i < uns.operands.size(); i++) {
				node.children[i + 1] = buildUnionNode(produce,
						table, uns.operands.get(i), columnNames, up, cur, nature, storageConfig);
			}
		} else {
			final SelectQuery sub = (SelectQuery) __obj__;

			node = buildPlan(produce, table, sub, cur, nature, true, storageConfig);
			// The root node's data holds the context that collects the union's column ids.
			final StatementData up_m = (StatementData) up.statementData;
			if (up_m.columns == null) {
				// The first select of the union defines the columns.
				up_m.columns = cur.columns;
				if (columnNames != null) {
					ObjectList list = new ObjectList(1);
					addToSet(list,0);
					IntMap map = new IntMap(columnNames.size());
					RowArrays reverse = new RowArrays();
					// The order list is resolved against the first select's context, and each
					// resulting key is mapped to its position in that select's columns. For
					// example, with column ids [a, b, c] a key equal to c gives 2, and a key not
					// found gives -1, which raises an error.
					bindOrderBy((ColumnNameList) columnNames, cur, reverse, (ColumnNameList) list, map);
					reverse.pendingKeys = new int[reverse.keys.length];
					for (int i = 0; i < reverse.keys.length; i ++){
						reverse.pendingKeys[i] = ArrayUtil.indexOf(cur.columns, reverse.keys[i]);
						if (reverse.pendingKeys[i] < 0)
							throw ErrorFactory.create("unmatched order list for table union.", 270337);
					}
					up.location = reverse;
				}
			} else {
				// A second select with 2 columns after a first with 3 fails here, before any type
				// is compared.
				if (up_m.columns.length != cur.columns.length)
					throw ErrorFactory.create("unmatched column list for table union.", 270337);

				// Types are compared position by position through their JDBC SQL types, not by
				// column name.
				for (int j = 0; j < up_m.columns.length; j++)
					if (JdbcValueConverter.getSqlType(up_m.columns[j]) != JdbcValueConverter
							.getSqlType(cur.columns[j]))
						throw ErrorFactory.create("unmatched column type for table union.", 270337);
			}
		}
		return node;
	}

	/**
	 * With a non-null `markers` this only probes: it sets `markers[0]` and returns at the first
	 * equal cursor. With null it appends a record-number condition for every cursor equal to
	 * `theColumn`.
	 */
	protected static void markMatchingColumn(boolean[] markers,
			final FilterPlan subTable, final AbstractMetaData[] theSubTables, final AbstractKeyIndex theColumn) throws SQLException {
		for (int i = 0; i < theSubTables.length; i++) {
			if (theSubTables[i].equals(theColumn) == true) {
				if (markers != null){
					markers[0] = true;
					return;
				} else
					appendColumnEntry(subTable, theSubTables, i);
			}
		}
	}

	/**
	 * Uses the cursor's current record number as the value for the new condition.
	 */
	private static void appendColumnEntry(final FilterPlan subTable,
			final AbstractMetaData[] theSubTables, final int theIndex) throws SQLException {
		final long tmp = theSubTables[theIndex].getIndex();
		appendColumnEntryWithId (subTable, theSubTables, theIndex, tmp);
	}

	/**
	 * Appends a condition pairing native function 66 on the given table with `tmp + 1`, and
	 * records its index among the conditions of that table. For example, record 41 stores 42.
	 */
	protected static void appendColumnEntryWithId(final FilterPlan subTable,
			final AbstractMetaData[] theSubTables, final int theIndex, final long tmp) throws SQLException {
		NativeFunction ef = new NativeFunction(66, null);
		ef.addArgument(theSubTables[theIndex]);

		subTable.values = ArrayUtil.appendObject(subTable.values,
				new BinaryOperation(1032, ef, Long.valueOf(tmp + 1)));
		// The index recorded is the position of the condition just appended, so it stays valid
		// only while `subTable.values` is appended to and never reordered.
		subTable.cacheLevel1[0][theIndex] = ArrayUtil
				.appendInt(subTable.cacheLevel1[0][theIndex], subTable.values.length - 1);
	}

	/**
	 * Binds every from-item of `cur` that refers back to the enclosing query. Parent references
	 * attach to the column scope planned for their entry in `prt`. Table groups are handled
	 * recursively, and function and query tables bind themselves; other items are left unchanged.
	 */
	private static void propagateBindings(final StatementData prt, final StatementData cur, final int nature, final com.valsalia.concurrent.StorageConfig storageConfig)
			throws SQLException {
		for (int i = 0; i < cur.tables.length; i++) {
			final AbstractMetaData table = cur.tables[i];
			if (table instanceof ColumnCountExpr) {
				((ColumnCountExpr) table).bind(
						(ColumnScope) prt.indexes[((ColumnCountExpr) table).tableIndex].plan.statementData,
						storageConfig.getTmpDir());
			} else if (table instanceof JoinedTable) {
				final JoinedTable virtualList = (JoinedTable) table;
				propagateBindings(prt, virtualList.tables, nature, storageConfig);
			} else if (table instanceof PivotResultSet)
				((PivotResultSet) table).executePivot(prt, cur, nature, storageConfig);
			else if (table instanceof SequenceResultSet){
				((SequenceResultSet) table).openCursor(prt, cur, nature, storageConfig);
			}
		}
	}

	/**
	 * Flattens table groups into one from-list and re-registers every plain table's name at its
	 * new position. It returns true if any group's `flatten` returned true.
	 */
	protected static final boolean resolveFilters (final StatementData h, final JoinedTable except, final ObjectList notes)
			throws SQLException {
		boolean standard = false;
		ObjectList docTables = new ObjectList (h.tables.length + 5);

		// Name state is cleared first, so only the names registered by this pass remain.
		h.cache.clear();

		for (int i = 0; i < h.tables.length; i++) {
			final AbstractMetaData tableScheme = h.tables[i];
			if (tableScheme instanceof JoinedTable) {
				standard |= ((JoinedTable) tableScheme).finishJoin (docTables,
						h.cache, except, notes);
			} else {
				// The position is taken before `add`, so it is the index the table will have in
				// the flattened list.
				registerName(h.cache, tableScheme, docTables.size());
				docTables.add(tableScheme);
			}
		}

		// `fromItems` is replaced only when flattening changed the number of items.
		if (docTables.size() != h.tables.length) {
			h.tables = new AbstractMetaData[docTables.size()];
			docTables.toArray(h.tables);
		}

		return standard;
	}

/*
 * Builds the executable plan node for one SELECT statement, delegating unions to buildUnionNode
 * and otherwise working through a fixed sequence of steps. It binds the FROM items into
 * state.tables, binds and expands the select list, and folds join and HAVING conditions into the
 * WHERE list. It checks the INTO and CONNECT BY clauses, builds the row cursor, assigns each
 * select item to a table, and prepares a RowArrays sort index for DISTINCT, GROUP BY and ORDER BY.
 * Almost every step reads fields an earlier step wrote on the shared StatementData and
 * SelectQuery, so the steps cannot be reordered freely.
 */
/**
 * Static helpers only; buildPlan changes both the SelectQuery and the StatementData it receives,
 * for example nulling orderBy or moving HAVING conditions into whereConditions.
 */
	/**
	 * logicOp is handed to every buildCursor call, indexMode to the binding helpers, existingIndex
	 * only to markMatchingColumn, and isSubquery chooses bindingMode and is then recomputed for
	 * the node.
	 */
	protected static QueryNode buildPlan(int logicOp, AbstractKeyIndex existingIndex, SelectQuery query,
			StatementData state, int indexMode, boolean isSubquery, StorageConfig config) throws SQLException {
		// A union is planned as a whole, with this query's ORDER BY applied to the combined
		// result.
		if (query.extra != null) {
			return buildUnionNode(logicOp, existingIndex, query.extra, query.limit,
					null, state, indexMode, config);
		}
		// A query whose queryType is 64 is planned as top-level even when nested; the same test
		// becomes a QueryNode constructor argument.
		if ((query.type == 64) && (isSubquery)) {
			isSubquery = false;
		}
		// Mode 3 applies only to a top-level query whose first FROM item is not already an
		// AbstractMetaData, with at most one item; a join or a subquery gets mode 6. The choice
		// later also forces isSubquery to true in mode 6.
		int bindingMode = !isSubquery && query.selectColumns != null && query.selectColumns.size() <= 1
				&& !(query.selectColumns.get(0) instanceof AbstractMetaData)
				? 3
				: 6;
		// Tables are bound only when state has none yet, so a state that already holds tables
		// keeps them.
		if (state.tables == null) {
			state.tables = new AbstractMetaData[query.selectColumns == null ? 0 : query.selectColumns.size()];

			for (int i = 0; i < state.tables.length; i++) {
				int idx = i;
				// With joinOrder 7 the items are stored in reverse: with three FROM items, item 0
				// goes to slot 2 and item 2 to slot 0.
				if (state.owner.lockManager.joinOrder == 7) {
					idx = state.tables.length - 1 - i;
				}
				bindFromItem(query.type, state.tables, idx, query.selectColumns.get(i), state, bindingMode,
						indexMode, config);
			}
		}
		// Select binding needs the tables bound above, and propagateBindings runs after both.
		bindTableRefs(existingIndex, query, state, indexMode, config);
		propagateBindings(state, state, indexMode, config);
		boolean joinedTableFound = false;
		// Each JoinedTable contributes its ON conditions to the WHERE list, so one cursor filters
		// joins and plain predicates alike.
		for (int i = 0; i < state.tables.length; i++) {
			AbstractMetaData table = state.tables[i];
			if ((table instanceof JoinedTable)) {
				JoinedTable jt = (JoinedTable) table;
				if (query.whereClause == null) {
					query.whereClause = new ObjectList(5);
				}
				jt.prepareJoin(query.whereClause);
				joinedTableFound = true;
			}
		}
		if (joinedTableFound) {
			// An emptied list is reset to null because later steps test for null, not size zero.
			resolveFilters(state, null, query.whereClause);
			if (query.whereClause.size() == 0) {
				query.whereClause = null;
			}
		}
		// expandArgs may turn one select entry into several; the tracker is sized to the original
		// list and kept only if it recorded something.
		state.expandTracker = new ChangeTracker(query.groupBy.size(), true);
		state.columns = expandArgs(query.groupBy, state);
		if (state.expandTracker.size() == 0) {
			state.expandTracker = null;
		}
		// One flag per expanded select item; the array is dropped further down when
		// state.aggregates stays null.
		state.aggregateFlags = new boolean[state.columns.length];
		com.valsalia.sql.ColumnValue[] cvs = null;
		if (query.orderBy != null) {
			// Example: three INTO variables and two columns gives "missed 1 insert-value"; two
			// variables and three columns gives "missed 1 column-identifier".
			if (query.orderBy.size() != state.columns.length) {
				if (query.orderBy.size() > state.columns.length) {
					throw DriverRegistry.newSqlException("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
							+ (query.orderBy.size() - state.columns.length) + " insert-value.", 135169);
				}
				throw DriverRegistry.newSqlException("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
						+ (state.columns.length - query.orderBy.size()) + " column-identifier.", 135169);
			}

			cvs = new com.valsalia.sql.ColumnValue[query.orderBy.size()];
			// Every INTO name must resolve to a variable on the current connection, otherwise
			// planning fails before any cursor is built.
			for (int i = 0; i < cvs.length; i++) {
				cvs[i] = state.owner.connection.findHandle(
						new DottedName((String) query.orderBy.get(i)));
				if (cvs[i] == null)
					throw DriverRegistry.newSqlException("Can't find variable: " + query.orderBy.get(i)
							+ " in connection " + state.owner.connection.getId(), 213250);
			}
		}
		// START WITH ... CONNECT BY is only allowed on a single table
		ConnectByClause cwcc = null;
		// connectBy holds the START WITH condition at 0, an enabled flag at 1, a direction flag at
		// 2 and two expressions at 3 and 4.
		if (query.values != null) {
			if (state.tables.length > 1) {
				throw DriverRegistry.newSqlException("The START WITH initial-condition connect by [nocycle] recurse-condition  can not assign filter condition or join filter condition in multi table.", 270337);
			}
			// More than one entry from collectFlags in mode 3 or 4 means the conditions reach
			// beyond one table, which is rejected.
			if ((collectFlags(query.values, 3, state, 32).length > 1)
					|| (collectFlags(query.values, 4, state, 32).length > 1)) {
				throw DriverRegistry.newSqlException("The START WITH initial-condition connect by [nocycle] recurse-condition  can not assign filter condition or join filter condition in multi table.", 270337);
			}
			// The START WITH condition simply becomes one more WHERE filter.
			if (query.values[0] != null) {
				if (query.whereClause == null) {
					query.whereClause = new ObjectList(5);
				}
				query.whereClause.add(query.values[0]);
			}
			cwcc = new ConnectByClause();
			cwcc.enabled = (query.values[1] == Boolean.TRUE);
			// TRUE keeps element 3 as key and 4 as value, FALSE swaps them.
			if (query.values[2] == Boolean.TRUE) {
				cwcc.key = query.values[3];
				cwcc.value = query.values[4];
			} else if (query.values[2] == Boolean.FALSE) {
				cwcc.key = query.values[4];
				cwcc.value = query.values[3];
			} else {
				cwcc = null;
			}
			String dot = toSqlLiteral(state.tables[0], cwcc.value);
			// A FilterCondition source is attached only when the single table reports a nonzero
			// capability for the value's literal form.
			if (state.tables[0].executeUpdate(1082, dot,
					new Object[]{cwcc.value, config}) != 0) {
				cwcc.source = new FilterCondition(0,
						1036, cwcc.value, null, dot, 1);
			}
			state.connectBy = cwcc;
		}
		// Each HAVING condition is bound first. Without GROUP BY they all move into WHERE; with
		// GROUP BY only those for which SqlOps.hasNonConstant is false move, and the rest stay in
		// state.havingConditions.
		if (query.havingValue != null) {
			for (int i = 0; i < query.havingValue.size(); i++) {
				collectFlags(query.havingValue, i, state, 11);
			}
			if (query.having == null) {
				if (query.whereClause == null) {
					query.whereClause = query.havingValue;
				} else {
					query.whereClause.addAll(query.havingValue);
				}
				query.havingValue = null;
			} else {
				if (query.whereClause == null) {
					query.whereClause = new ObjectList(5);
				}
				// Walking backward lets remove(i) run without shifting entries not yet visited.
				for (int i = query.havingValue.size() - 1; i >= 0; i--) {
					if (!SqlOps.hasNonConstant(query.havingValue.get(i))) {
						query.whereClause.add(query.havingValue.remove(i));
					}
				}
				if (query.havingValue.size() == 0) {
					query.havingValue = null;
				}
			}
			if (query.havingValue != null)
				state.havingConditions = query.havingValue.toArray();
		}
		// The cursor sees the final WHERE list, including join, START WITH and moved HAVING
		// conditions.
		FilterPlan cursor = buildPlan(query.whereClause, state, true, logicOp);
		// With a WHERE filter countRows counts the rows by scanning them.
		state.filter = cursor.values;
		boolean openRecord = false;
		// openRecord can become true only for a RowCursor index with a match; it later clears
		// forceSingle.
		if (existingIndex != null) {
			boolean[] matched = null;
			if ((existingIndex instanceof RowCursor)) {
				matched = new boolean[1];
			}
			markMatchingColumn(matched, cursor, state.tables, existingIndex);

			if (matched != null)
				openRecord = matched[0];
		}
		// Each select item goes either to gbc, computed once for all rows, or to the set in ncs of
		// the last table its flags name.
		FlagSet gbc = new FlagSet(state.columns.length);
		FlagSet[] ncs = FlagSet.newArray(state.tables.length == 0 ? 1 : state.tables.length,
				state.columns.length);
		for (int i = 0; i < state.columns.length; i++) {
			int[] flags = collectFlags(state.columns, i, state, 17);

			int pos = 0;
			// When the first flag equals this marker, the table index is read from position 1.
			if (flags[0] == -2147483546)
				pos = 1;
			// One marker maps to table 0; the other maps to the only table, or to the last two
			// tables. Example: with three tables flags become {1, 2} and the item lands in ncs[2].
			if (flags[pos] == -2147483544) {
				flags[pos] = 0;
			} else if (flags[pos] == -2147483543) {
				int len = state.tables.length;
				switch (len) {
				case 0:
					flags[pos] = 0;
					break;
				case 1:
					flags[pos] = (len - 1);
					break;
				default:
					flags = new int[]{len - 2, len - 1};
				}

			}
			// Items with the global marker, a lone marker value, or any negative flag when no
			// tables exist are evaluated globally.
			if ((flags[pos] == -2147483545)
					|| ((flags[pos] == -2147483548) && (flags.length == 1))
					|| ((state.tables.length == 0) && (flags[pos] < 0))) {
				gbc.add(i);
			} else {
				ncs[flags[flags.length - 1]].add(i);
			}
		}
		int[] globals = null;
		if (gbc.size() > 0) {
			globals = gbc.toArray();
		}
		int[][] redundant = FlagSet.toArrays(ncs);

		// Without aggregates the flag array is dropped; with aggregates CONNECT BY is refused, and
		// ORDER BY is discarded when there is no GROUP BY.
		if (state.aggregates == null) {
			state.aggregateFlags = null;
		} else {
			if (state.connectBy != null) {
				throw DriverRegistry.newSqlException("The START WITH initial-condition connect by [nocycle] recurse-condition  can not allow aggregate functions.", 270337);
			}
			if (query.having == null) {
				query.limit = null;
			}
		}
		// The bounds start at 0 and Integer.MAX_VALUE and are narrowed by TOP, LIMIT, INTO and
		// empty DISTINCT.
		int lowerLimit = 0;
		int upperLimit = Integer.MAX_VALUE;
		boolean haveNeedColumns = query.table != null;
		RowArrays buildSortIndex;
		if ((!haveNeedColumns) && (query.having == null) && (query.limit == null)) {
			buildSortIndex = null;
		} else {
			// gbi starts with one entry per table; a condition whose flags name several tables
			// adds a range tying them together.
			ObjectList gbi = new ObjectList(
					state.tables.length);
			for (int i = 0; i < state.tables.length; i++) {
				addToSet(gbi, i);
			}
			if (cursor.values != null) {
				for (int i = 0; i < cursor.values.length; i++) {
					int[] flags = collectFlags(cursor.values, i, state, 32);

					int pos = 0;
					if (flags[0] == -2147483546)
						pos = 1;
					if (pos < flags.length - 1) {
						addRange(gbi, flags, pos, flags.length);
					}
				}
			}
			buildSortIndex = new RowArrays();

			IntMap n2m = null;
			if (haveNeedColumns) {
				Object[] nonaggCols = null;
				// DISTINCT forms: an ObjectList names the columns explicitly; Boolean.TRUE uses
				// the distinct non-aggregate select items; any other value uses key columns of the
				// referenced tables.
				if ((query.table instanceof ObjectList)) {
					nonaggCols = ((ObjectList) query.table).toArray();
				} else if (query.table != Boolean.TRUE) {
					// Collect the key columns of every table referenced by the select list
					ObjectList ca = new ObjectList(20);
					FlagSet tableFlags = new FlagSet(state.tables.length);
					for (int i = 0; i < state.columns.length; i++) {
						// The scan stops early once every table is referenced.
						int[] flags = collectFlags(state.columns, i, state, 33);

						int pos = 0;
						if (flags[0] == -2147483548)
							pos = 1;
						if (flags[0] == -2147483546)
							pos = 1;
						if (flags[pos] == -2147483544) {
							flags[pos] = 0;
						} else if (flags[pos] == -2147483543) {
							int len = state.tables.length;
							if (len == 1) {
								flags[pos] = (len - 1);
							} else {
								flags = new int[]{len - 2, len - 1};
							}
						}
						if (flags[pos] == -2147483545) {
							gbc.add(i);
						} else {
							for (int j = pos; j < flags.length; j++) {
								if (!tableFlags.contains(flags[j])) {
									tableFlags.add(flags[j]);
								}
							}
							if (tableFlags.size() == state.tables.length) {
								break;
							}
						}
					}

					// Standard-typed columns are appended until a primary key or row id column
					// appears; the earlier ones are then removed so only the key remains. Example:
					// all-standard columns a, b, id with id as key leaves just id; a table without
					// a key keeps all of them.
					for (int i = 0; i < tableFlags.size(); i++) {
						AbstractMetaData tbl = state.tables[tableFlags.get(i)];
						int end = ca.size();
						for (int j = 0; j < tbl.getColumnCount(); j++) {
							Column col = tbl.getColumn(j);
							if (!JdbcValueConverter.isNonStandardType(col.getType())) {
								Cell cell = new Cell(col.getName());
								cell.setValue(col);
								ca.add(cell);

								if ((col.isPrimaryKey()) || (col.isRowId())) {
									if (j > 0) {
										ca.removeRange(end, ca.size() - 1);
									}
									break;
								}
							}
						}
					}
					// Move columns that also appear in the select list to the front
					for (int i = state.columns.length - 1; i >= 0; i--) {
						// Going backward over the select list leaves matching columns at the front
						// in select-list order.
						int k = ca.indexOf(state.columns[i]);
						if (k >= 0) {
							ca.insert(0, ca.remove(k));
						}
					}
					nonaggCols = ca.toArray();
				} else {
					ObjectList ca = new ObjectList(20);
					// Aggregates and repeated items are skipped; if nothing remains, nonaggCols
					// stays null and no distinct map is built.
					for (int i = 0; i < state.columns.length; i++) {
						if (((state.aggregateFlags != null) && (state.aggregateFlags[i]))
								|| (ca.indexOf(state.columns[i]) >= 0))
							continue;
						ca.add(state.columns[i]);
					}

					if (ca.size() > 0) {
						nonaggCols = ca.toArray();
					}
				}

				if (nonaggCols != null) {
					n2m = new IntMap(nonaggCols.length);
					bindColumns(nonaggCols, state, buildSortIndex, gbi, n2m);
				}
			}

			IntMap h2m = null;
			if (query.having != null) {
				h2m = new IntMap(query.having.size());
				bindGroupBy(query.having, state, buildSortIndex, gbi, h2m);
			}

			IntMap o2m = null;
			if (query.limit != null) {
				o2m = new IntMap(query.limit.size());
				bindOrderBy((ColumnNameList) query.limit, state, buildSortIndex,
						(ColumnNameList) gbi, o2m);
			}

			// Table indexes are derived only after DISTINCT, GROUP BY and ORDER BY have all added
			// to gbi.
			buildSortIndex.sortIndex = mergeSets(gbi);

			if (n2m != null) {
				// A DISTINCT that bound no columns limits the result to one row.
				if (n2m.size() == 0) {
					upperLimit = 1;
				} else {
					buildSortIndex.pending = filterColumns(n2m,
							buildSortIndex.sortIndex);
				}
			}
			if (h2m != null)
				buildSortIndex.hasPending = filterColumns(h2m,
						buildSortIndex.sortIndex);
			if (o2m != null)
				buildSortIndex.pendingKeys = filterColumns(o2m,
						buildSortIndex.sortIndex);
		}
		// Checked columns matter only when there are aggregates or distinct/group keys. Each one
		// must appear among the sort keys, and the first that does not raises the error. With
		// aggregates but no such keys, i stays 0, so the first checked column fails.
		if ((state.checkedColumns.size() == 0)
				|| ((state.aggregateFlags == null)
				&& ((buildSortIndex == null)
				|| ((buildSortIndex.values == null)
				&& (buildSortIndex.rawValues == null))))) {
			state.checkedColumns = null;
		} else {
			int i = 0;
			if ((buildSortIndex != null)
					&& ((buildSortIndex.values != null)
					|| (buildSortIndex.rawValues != null))) {
				while (i < state.checkedColumns.size()) {
					if (!containsItem(state.checkedColumns.get(i), buildSortIndex))
						break;
					i++;
				}

			}

			if (i < state.checkedColumns.size()) {
				throw DriverRegistry.newSqlException("The column " + state.checkedColumns.get(i) + " can't calculate since it's not a distinct or group by column.", 270336);
			}
		}
		if (buildSortIndex != null) {
			// Rollup is kept only with both aggregates and a group map, and at most 30 group keys
			// are accepted.
			if ((query.distinct != null) && (state.aggregateFlags != null)
					&& (buildSortIndex.ordinals != null)) {
				buildSortIndex.cachedResult = query.distinct;
				if ((buildSortIndex.cachedResult != null) && (buildSortIndex.rawValues.length > 30)) {
					throw DriverRegistry.newSqlException("The maximum number of columns or expressions in a GROUP BY WITH CUBE or WITH ROLLUP statement is 30.", 40960);
				}
			}
			// prepare runs before the key arrays are examined below.
			buildSortIndex.applyPendingRows();
			// A single-table sort on one key may be served directly by an index condition
			if (buildSortIndex.sortIndex.length <= 1) {
				if ((buildSortIndex.keys != null)
						&& (buildSortIndex.keys.length == 1)
						&& (buildSortIndex.rawValues == null)
						&& (buildSortIndex.values == null)) {
					String dot = toSqlLiteral(state.tables[0],
							buildSortIndex.keys[0]);
					if (state.tables[0].executeUpdate(1093, dot,
							new Object[]{
							buildSortIndex.keys[0],
							state.owner.lockManager}) > 0) {
						// Without filters a synthetic condition on the key is tried. It is used
						// only if the new cursor gets an index plan, and then the order keys are
						// dropped. The separator becomes 79 or 78 depending on orderFlags[0].
						if (cursor.values == null) {
							BinaryOperation bo = new BinaryOperation(1093, buildSortIndex.keys[0],
									buildSortIndex.keyFlags[0]
							? Boolean.TRUE : Boolean.FALSE);
							ObjectList factors = new ObjectList(1);
							factors.add(bo);
							FilterPlan tempCursor = buildPlan(factors, state, false, logicOp);
							if ((tempCursor.cacheLevel0 != null)
									&& (tempCursor.cacheLevel0[0] != null)
									&& (tempCursor.cacheLevel0[0][0] != null)) {
								cursor = tempCursor;
								FilterCondition cc = (FilterCondition) cursor.values[0];
								buildSortIndex.keys = null;
								buildSortIndex.keyOrder = null;
								cc.separator = (buildSortIndex.keyFlags[0]
										? 79 : 78);
								cc.prefixChar = 1093;
							}
						} else if ((cursor.cacheLevel0 != null)
								&& (cursor.cacheLevel0[0] != null)
								&& (cursor.cacheLevel0[0][0] != null)) {
							// m ends on the single planned condition whose name equals the key
							// literal; a second match resets it to -1 and the sort is kept. The
							// chosen condition is swapped to the front of the plan.
							int m = -1;
							for (int i = 0; i < cursor.cacheLevel0[0][0].length; i++) {
								if (((FilterCondition) cursor.values[cursor.cacheLevel0[0][0][i]]).name.equals(dot)) {
									if (m >= 0) {
										m = -1;
										break;
									}
									m = i;
								}
							}
							if (m >= 0) {
								buildSortIndex.keys = null;
								buildSortIndex.keyOrder = null;
								FilterCondition fc = (FilterCondition) cursor.values[cursor.cacheLevel0[0][0][m]];
								fc.separator = (buildSortIndex.keyFlags[0]
										? 79 : 78);
								fc.prefixChar = 1093;
								if (m != 0) {
									int tmp = cursor.cacheLevel0[0][0][m];
									cursor.cacheLevel0[0][0][m] = cursor.cacheLevel0[0][0][0];
									cursor.cacheLevel0[0][0][0] = tmp;
								}
							}
						}
					}
				} else if ((buildSortIndex.values != null)
						&& (buildSortIndex.values.length == 1)
						&& (buildSortIndex.rawValues == null)
						&& (buildSortIndex.keys == null)
						&& (state.aggregates == null)
						&& ((state.tables[0] instanceof LobValue))) {
					String dot = toSqlLiteral(state.tables[0],
							buildSortIndex.values[0]);
					Object[] paramValues = {buildSortIndex.values[0], state.owner.lockManager};
					if (state.tables[0].executeUpdate(1091, dot, paramValues) > 0) {
						int likeOp = OperatorMapper.operatorFor(state.tables[0].executeUpdate(1091,
								dot, paramValues));
						if (cursor.values == null) {
							BinaryOperation bo = new BinaryOperation(likeOp, buildSortIndex.values[0], buildSortIndex.flags[0] ? Boolean.TRUE : Boolean.FALSE);

							ObjectList factors = new ObjectList(1);
							factors.add(bo);
							FilterPlan tempCursor = buildPlan(factors, state, false, logicOp);
							if ((tempCursor.cacheLevel0 != null)
									&& (tempCursor.cacheLevel0[0] != null)
									&& (tempCursor.cacheLevel0[0][0] != null)) {
								cursor = tempCursor;
								FilterCondition cc = (FilterCondition) cursor.values[0];
								buildSortIndex.values = null;
								buildSortIndex.positions = null;
								cc.separator = (buildSortIndex.flags[0]
										? 79 : 78);
								cc.prefixChar = likeOp;
							}
						} else if ((cursor.cacheLevel0 != null)
								&& (cursor.cacheLevel0[0] != null)
								&& (cursor.cacheLevel0[0][0] != null)
								&& (likeOp == 1093)) {
							int m = -1;
							for (int i = 0; i < cursor.cacheLevel0[0][0].length; i++) {
								if (((FilterCondition) cursor.values[cursor.cacheLevel0[0][0][i]]).name.equals(dot)) {
									if (m >= 0) {
										m = -1;
										break;
									}
									m = i;
								}
							}
							if (m >= 0) {
								buildSortIndex.values = null;
								buildSortIndex.positions = null;
								FilterCondition fc = (FilterCondition) cursor.values[cursor.cacheLevel0[0][0][m]];
								fc.separator = (buildSortIndex.flags[0]
										? 79 : 78);
								fc.prefixChar = likeOp;
								if (m != 0) {
									int tmp = cursor.cacheLevel0[0][0][m];
									cursor.cacheLevel0[0][0][m] = cursor.cacheLevel0[0][0][0];
									cursor.cacheLevel0[0][0][0] = tmp;
								}
							}
						}
					}
				}
			}
			// Once all three key sets are empty, no sort step is needed and the index is
			// discarded.
			if ((SqlOps.isEmpty(buildSortIndex.values))
					&& (SqlOps.isEmpty(buildSortIndex.rawValues))
					&& (SqlOps.isEmpty(buildSortIndex.keys))) {
				buildSortIndex = null;
			}
		}
		// Mode 6, aggregates or grouping make the node behave as a subquery even at top level.
		if ((!isSubquery) && ((bindingMode == 6) || (state.aggregateFlags != null) || ((buildSortIndex != null) && (buildSortIndex.rawValues != null)))) {
			isSubquery = true;
		}
		// A numeric TOP lowers upperLimit; the array form sets maxMatches from its first element
		// instead.
		short maxMatches = 100;
		if (query.alias != null) {
			if ((query.alias instanceof Number)) {
				int mm = ((Number) query.alias).intValue();
				if (upperLimit > mm)
					upperLimit = mm;
			} else if ((query.alias instanceof Object[])) {
				maxMatches = ((Number) ((Object[]) query.alias)[0]).shortValue();
			}
		}
		Object[] limit = null;
		// The copy leaves query.params untouched. Numeric bounds are folded into the limits and
		// nulled: LIMIT 10, 20 gives lowerLimit 10 and upperLimit min(upperLimit, 20). Only
		// non-numeric bounds go through resolveExpressionRefs.
		if (query.params != null) {
			limit = new Object[2];
			limit[0] = query.params[0];
			limit[1] = query.params[1];
			if ((limit[0] instanceof Number)) {
				if (lowerLimit < ((Number) limit[0]).intValue())
					lowerLimit = ((Number) limit[0]).intValue();
				limit[0] = null;
			}
			if ((limit[1] instanceof Number)) {
				if (upperLimit > ((Number) limit[1]).intValue())
					upperLimit = ((Number) limit[1]).intValue();
				limit[1] = null;
			}
			if ((limit[0] == null) && (limit[1] == null)) {
				limit = null;
			} else
				resolveExpressionRefs((Object) limit, (QueryState) state);
		}
		// forceSingle comes from the work table's singleRow flag, or is true for tables without
		// aggregates; an INTO target instead caps upperLimit at 2.
		boolean forceSingle = false;
		if (state.tables.length == 0) {
			if (hasWorkTable(state)) {
				TableRef tr = getWorkTable(state);
				forceSingle = tr.source.indexes[tr.index].isSingleRow();
			}
		} else if (cvs != null) {
			if (upperLimit > 2)
				upperLimit = 2;
		} else if (state.aggregateFlags == null) {
			forceSingle = true;
		} else if (hasWorkTable(state)) {
			TableRef tr = getWorkTable(state);
			forceSingle = tr.source.indexes[tr.index].isSingleRow();
		}
		if (openRecord) {
			forceSingle = false;
		}
		// Unless optimizeLevel is 4096, every condition referenced by any index plan gets negated
		// set to true.
		if ((cursor.cacheLevel0 != null)
				&& (state.owner.lockManager.optimizeLevel != 4096)) {
			for (int i = 0; i < cursor.cacheLevel0.length; i++) {
				if (cursor.cacheLevel0[i] != null) {
					for (int j = 0; j < cursor.cacheLevel0[i].length; j++) {
						if (cursor.cacheLevel0[i][j] != null) {
							for (int k = 0; k < cursor.cacheLevel0[i][j].length; k++) {
								((FilterCondition) cursor.values[cursor.cacheLevel0[i][j][k]]).negated = true;
							}
						}
					}
				}
			}
		}
		QueryNode node = new QueryNode(state, cvs, query.outFile, cursor,
				cwcc, globals, redundant, buildSortIndex, isSubquery,
				query.type == 64, lowerLimit, upperLimit,
				limit, maxMatches, forceSingle);
		// Detect a lone plain aggregate over tables without any index or join plan
		if ((state.aggregateFlags != null)
				&& (state.aggregateFlags.length == 1) && (
				(buildSortIndex == null)
				|| ((buildSortIndex.values == null)
				&& (buildSortIndex.rawValues == null)))) {
			AggregateFunction t = (AggregateFunction) state.aggregates.get(0);
			boolean toc = (t.getType() == 3) && (t.getValue() == null) && ((t == state.columns[0])
					|| (((state.columns[0] instanceof Cell))
					&& (t == ((Cell) state.columns[0]).getValue())));
			if (toc) {
				for (int i = 0; i < state.tables.length; i++) {
					for (int j = 0; j < state.tables.length; j++) {
						if (cursor.cacheLevel1[i][i] != null) {
							toc = false;
							break;
						}
					}
				}
			}
			if (toc) {
				for (int i = 1; i < state.tables.length; i++) {
					for (int j = 0; j < state.tables.length; j++) {
						if (cursor.cacheLevel0[i][i] != null) {
							toc = false;
							break;
						}
					}
				}
				node.dirty = toc;
			}
		}
		return node;
	}

/*
 * Builds result sets and update state from parsed query nodes. buildResultSet is the entry point.
 * It narrows the row window from bound parameters. Compound nodes go to buildCompoundResult, which
 * builds each child recursively and either chains the children or materializes them and combines
 * their rows by operator code. Plain nodes are planned, run through a ParamBatch or
 * IndexedStatement cursor, and wrapped in a CursorResultSet. nestedLoopJoin, prepareSelect,
 * countRows and fetchRows prepare single-table or joined state: the ResultHolder from
 * prepareSelect is what countRows consumes, and fetchRows checks an assignment list before packing
 * it into an UpdateState.
 */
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
                    insertUniqueRows(i3 == 1 || i3 > 1 && !isUnionType(eg1.childIndexes[i3 - 2]), az1, c2, a1, bf1.encoding);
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
        // With a location (the union's ORDER BY) the merged rows are sorted by the column
        // positions location.pendingKeys, descending where location.keyFlags is set. The interrupt
        // check follows the sort because the sort can be long.
        if (eg1.location != null) {
            com.valsalia.global.ArrayUtil.sortListByKeys(az1, 0, az1.size(), eg1.location.pendingKeys, eg1.location.keyFlags, bf1.encoding);
            a1.checkInterrupted();
        }
        // The rows are copied into a materialized ResultSetImpl that reuses the first child's
        // column infos, statement and warnings before that child is closed.
        com.valsalia.sql.common.ColumnInfo[] ks = c1.getColumnInfos();
        com.valsalia.sql.common.ResultSetImpl b2 = new com.valsalia.sql.common.ResultSetImpl(ks, az1, bf1.encoding);
        b2.setStatement(c1.getStatement());
        if (c1.getWarnings() != null) {
            b2.addWarning(c1.getWarnings());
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
            az1.add(com.valsalia.global.ArrayUtil.copyOf(c1.getCurrentRow()));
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
                l1 = SqlOps.convert(4, eg1.params[0], bf1.cachePages, bf1.encoding);
                if (l1 instanceof Number) {
                    int intValue = ((Number) l1).intValue();
                    if (intValue > startOffset) {
                        startOffset = intValue;
                    }
                }
            }
            if (eg1.params[1] != null) {
                l1 = SqlOps.convert(4, eg1.params[1], bf1.cachePages, bf1.encoding);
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
        // eg1.statementData.
        if (eg1.children != null) {
            return buildCompoundResult(w1, eg1, a1, aq1, i1, i2, z, bf1);
        }
        StatementData a2 = (StatementData) eg1.statementData;
        applyEachColumn(w1, a2, a1, aq1, i1, i2, bf1);
        // With no tables, the select list is evaluated once into a one-row result. A lone column
        // whose display name is the same object as its declaration is renamed "Expression".
        // Aggregates are computed first when groupKeys exist.
        if (a2.tables.length == 0 && !z1) {
            com.valsalia.sql.common.ColumnInfo[] ks = Column.fromObjects(a2.columns, bf1.encoding);
            if (ks.length == 1 && ks[0].getDisplayName() == ks[0].getDeclaration()) {
                ks[0].setDisplayName("Expression");
            }
            if (a2.aggregates != null) {
                for (int i4 = 0; i4 < a2.aggregates.size(); i4++) {
                    ((com.valsalia.aggregate.AggregateFunction) a2.aggregates.get(i4)).update(bf1.cachePages, bf1.encoding);
                }
            }
            Object[] os = new Object[ks.length];
            for (int i4 = 0; i4 < ks.length; i4++) {
                os[i4] = SqlOps.evaluate(a2.columns[i4], bf1.cachePages, bf1.encoding);
            }
            com.valsalia.global.ObjectList a3 = new com.valsalia.global.ObjectList(1);
            a3.add(os);
            com.valsalia.sql.common.ResultSetImpl b2 = new com.valsalia.sql.common.ResultSetImpl(ks, a3, bf1.encoding);
            b2.setStatement(aq1);
            // When eg1.columns is set, each computed value is converted to its target column's
            // type and stored there.
            if (eg1.columns != null) {
                for (int i4 = 0; i4 < os.length; i4++) {
                    eg1.columns[i4].setValue(SqlOps.convert(eg1.columns[i4].getSqlType(), os[i4], bf1.cachePages, bf1.encoding));
                }
            }
            return b2;
        }
        // A joined table is capped at i3 only when the owner has no conditions. Otherwise it is
        // given Integer.MAX_VALUE.
        for (int i4 = 0; i4 < a2.tables.length; i4++) {
            AbstractMetaData cl1 = a2.tables[i4];
            if (cl1 instanceof JoinedTable) {
                ((JoinedTable) cl1).execute(eg1.owner.values == null ? i3 : Integer.MAX_VALUE, a1, bf1);
            }
        }
        CursorSource et1 = null;
        // c1 decides whether the cursor stays with the returned result set. When it is false, the
        // finally block closes et1.
        boolean c1 = eg1.cacheable;
        try {
            // Initial list capacity follows the expected row count. For a grouped query: 50 when
            // ordering by non-constant columns, else 1. For a capped query: the cap, at most 500;
            // for example, a cap of 150 gives 150 and a cap of 5000 gives 500. For an uncapped
            // query: 300. A detached node that failed to open gets 1 and turns off caching and the
            // cap.
            boolean a3 = eg1.owner.refreshBindings(eg1.statementData, bf1);
            com.valsalia.global.ObjectList a7;
            if (a3) {
                if (a2.aggregates != null) {
                    if (eg1.location != null && SqlOps.hasUnresolvedParam(eg1.location.values)) {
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
            Object[] os = new Object[a2.columns.length + (c1 && !eg1.detached || eg1.source != null ? 1 : 0)];
            if (eg1.keyIndexes != null) {
                for (int i4 = 0; i4 < eg1.keyIndexes.length; i4++) {
                    os[eg1.keyIndexes[i4]] = SqlOps.evaluate(a2.columns[eg1.keyIndexes[i4]], bf1.cachePages, bf1.encoding);
                }
            }
            // i4 is the cursor fetch size: i2 by default, the cap when a source is present, and
            // unbounded when there are no tables.
            if (a3) {
                // a fetch size of 0 gives no hint: rows are read up to the cap (as CursorResultSet does)
                int i4 = i2 > 0 ? i2 : i3;
                if (eg1.source != null) {
                    i4 = i3;
                }
                if (a2.tables.length == 0) {
                    i4 = Integer.MAX_VALUE;
                }
                // Without a location a ParamBatch is used, with an n-by-n stage matrix for n
                // tables. With a location an IndexedStatement is used, and it either keeps a
                // ResourcePair for later (z1) or builds its sorted plan now.
                if (eg1.location == null) {
                    ParamBatch ee1 = new ParamBatch(eg1, a2, os, i3, i4);
                    et1 = ee1;
                    ee1.partitions = eg1.partitions;
                    ee1.paramValues = new KeyEntry[a2.tables.length][a2.tables.length];
                    if (a2.aggregates != null) {
                        // an ungrouped query folds every row into its aggregate functions
                        ee1.lobs = new com.valsalia.aggregate.AggregateFunction[a2.aggregates.size()];
                        a2.aggregates.copyInto(ee1.lobs);
                    }
                } else {
                    IndexedStatement eb1 = new IndexedStatement(eg1, a2, os, i3, i4, bf1.cachePages);
                    // the sorted store keeps the position of each table in sortIndex order
                    eb1.indexes = eg1.location.sortIndex;
                    if (a2.aggregates != null) {
                        // grouped rows keep their aggregate values (and the GROUPING bits) in the sorted store
                        eb1.resultSet = new RowEncoder(a2.aggregates, eg1.location.values, a2.columns, bf1.cachePages);
                        // with GROUP BY keys each stored row is one group, read back as it is
                        eb1.hasParams = !SqlOps.isEmpty(eg1.location.rawValues);
                    }
                    et1 = eb1;
                    if (z1) {
                        eb1.lobStream = new ResourcePair(eg1.owner, eg1.location);
                    } else {
                        refreshResult(eb1, eg1.owner, a2.tables, eg1.location, eb1.resultSet, a1, i3, bf1);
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
            CursorResultSet di1 = new CursorResultSet(a1, aq1, a2.tables, a2.indexes, a2.columns, a7, eg1.active, bf1);
            di1.attachCursor(et1, eg1.source == null);
            if (!z1) {
                di1.prefetch();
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
                        if (eg1.dirty && (bf1.fullScan || eg1.statementData.owner.lockManager.mode != 2)) {
                            int i4 = 1;
                            int i5 = 0;
                            while (i4 > 0) {
                                if (ee1.paramValues[i5][i5] == null) {
                                    i4 *= a2.tables[i5].getCount(true);
                                } else {
                                    i4 *= ee1.paramValues[i5][i5].size();
                                }
                                if (i5 == a2.tables.length - 1) {
                                    break;
                                }
                                i5++;
                                fillFromRow(ee1.paramValues, i5, ee1.cursor, a2.tables, a1, 1003, i3, bf1);
                            }
                            a7.add(new Object[]{new Integer(i4)});
                        } else {
                            // The first et1.startOffset rows are skipped here only when there is no
                            // source. With a source, the offset is applied after expansion.
                            if (et1.startOffset != 0 && eg1.source == null) {
                                fetchNestedRows(et1.startOffset, a2.tables, a2.columns, a1, ee1, et1.fetchSize, bf1);
                            }
                            // The last argument is true only when the cursor has neither a filter
                            // nor an index, as for CursorResultSet's first block: an aggregate over
                            // no rows still gives its one row.
                            fillRows(a2.tables, a2.columns, a7, a1, ee1, et1.fetchSize, et1.cursorFilter == null && et1.index == null, bf1);
                        }
                    } else {
                        IndexedStatement eb1 = (IndexedStatement) et1;
                        if (et1.startOffset != 0 && eg1.source == null) {
                            fetchRows(et1.startOffset, a2.tables, a2.columns, eb1, bf1);
                        }
                        fillSimpleRows(a2.tables, a2.columns, a7, a1, eb1, et1.fetchSize, et1.cursorFilter != null && et1.index == null, bf1);
                    }
                }
                // The collected rows are moved aside and re-added one by one. Each row is kept
                // only if the first table can reposition to the row number in its trailing slot,
                // and buildSecondStage then appends the expansion rows for it.
                if (eg1.source != null) {
                    com.valsalia.global.ObjectList a10 = new com.valsalia.global.ObjectList();
                    a10.addAll(a7);
                    a7.clear();
                    AbstractMetaData cl1 = a2.tables[0];
                    for (int i4 = 0; i4 < a10.size(); i4++) {
                        Object[] os1 = (Object[]) a10.get(i4);
                        if (cl1.seekBytes(((RowFlagHolder) os1[a2.columns.length]).rowKey)) {
                            a7.add(os1);
                            com.valsalia.collection.ByteKeySet s1 = new com.valsalia.collection.ByteKeySet(16);
                            collectConnectBy(eg1.source, s1, 2, SqlOps.evaluate(eg1.source.key, bf1.cachePages, bf1.encoding), cl1, a2.columns, a7, a1, i3, bf1);
                        }
                    }
                    // The offset is removed first and the limit applied to what remains. For 10
                    // rows, detached 2 and limit 5, removing 0..2 leaves 8 rows and removing 5..8
                    // leaves 5.
                    if (et1.startOffset > 0) {
                        a7.removeRange(0, et1.startOffset);
                    }
                    if (et1.rowLimit < a7.size()) {
                        a7.removeRange(et1.rowLimit, a7.size());
                    }
                }
                // INTO targets are filled from the os buffer only when exactly one row was
                // produced. Zero rows leave them untouched, and more than one raises error 5159.
                if (eg1.columns != null) {
                    if (a7.size() == 1) {
                        for (int i4 = 0; i4 < os.length; i4++) {
                            eg1.columns[i4].setValue(SqlOps.convert(eg1.columns[i4].getSqlType(), os[i4], bf1.cachePages, bf1.encoding));
                        }
                    } else if (a7.size() > 1) {
                        throw DriverRegistry.newSqlException("single-row query returns more than one row for INTO variable[,...]", 5159);
                    }
                }
            }
            // A cached cursor is either kept open (w1) or has its table and key references dropped
            // from the statement data. An uncached cursor is released from the result set before
            // start().
            if (c1) {
                if (w1) {
                    di1.keepStatement = w1;
                } else {
                    a2.tables = null;
                    a2.indexes = null;
                }
            } else {
                di1.releaseResources();
            }
            di1.lockRows();
            return di1;
        } finally {
            // a kept (prepared) statement runs again on the same query state
            if (!c1 && et1 != null && !w1) {
                et1.release();
            }
        }
    }

    /**
     * Depth-first nested-loop join that records matched row positions per table. Type-4 tables use
     * a FlagSet list with a RowCountCondition recorder, and other tables use a byte list with a
     * DeleteOperation recorder. The join stops once the first table's list reaches i2 entries.
     */
    protected static KeyEntry[] nestedLoopJoin(int i1, AbstractMetaData[] cls, FilterPlan cu1, com.valsalia.concurrent.InterruptState a1, int i2, com.valsalia.concurrent.StorageConfig bf1) throws SQLException {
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
        fillFromRow(ds, i3, cu1, cls, a1, i1, i2, bf1);
        rewindTable(cls[i3], ds[i3][i3]);
        // i5 is set for codes 1001 and 1004, and i6 for 1002 and 1004.
        int i5 = i1 == 1001 || i1 == 1004 ? 1 : 0;
        int i6 = i1 == 1002 || i1 == 1004 ? 1 : 0;
        while (czs[0].size() < i2) {
            // On a row that extends the join, the table's recorder stores its position. At the
            // last depth every table's recorded position is appended, so all lists grow together
            // and keep equal sizes.
            if (canFetch(cls[i3], ds[i3][i3], 1)) {
                if (canExtendSelf(i3, cls, cu1, ds[i3][i3], bf1.fullScan, bf1)) {
                    cs1[i3].record(cls[i3]);
                    if (i3 == cls.length - 1) {
                        for (int i7 = 0; i7 < cls.length; i7++) {
                            czs[i7].append(cs1[i7]);
                        }
                    } else {
                        i3++;
                        cs1[i3].reset();
                        fillFromRow(ds, i3, cu1, cls, a1, i1, i2, bf1);
                        rewindTable(cls[i3], ds[i3][i3]);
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
                if (i5 != 0 && i3 > 0 && cs1[i3].isZero()) {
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
            rewindTable(cls[1], ds[1][0]);
            while (czs[0].size() < i2 && canFetch(cls[1], ds[1][0], 1)) {
                if (canExtend(0, 1, cls, cu1, ds[1][0], bf1.fullScan, bf1) && czs[1].compare(o, cls[1]) < 0) {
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
        at1.tables = new AbstractKeyIndex[]{at1.owner.connection.getUpdatableTable(bm1.type, bm1.tableName, 3, i1, true)};
        registerName(at1.cache, at1.tables[0], 0);
        bindTableRefs(null, bm1, at1, i1, bf1);
        FilterPlan cu1 = buildPlan(bm1.condition, at1, false, 0);
        int[] is = cu1.cacheLevel0[0][0];
        if (is != null) {
            for (int i2 = 0; i2 < is.length; i2++) {
                ((FilterCondition) cu1.values[is[i2]]).applied = true;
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
        AbstractRecordSet a2 = (AbstractRecordSet) c1.statementData.tables[0];
        applyEachColumn(z, c1.statementData, a1, aq1, aq1.getMaxRows(), aq1.getFetchSize(), bf1);
        int i1 = 0;
        if (c1.result.refreshBindings(c1.statementData, bf1)) {
            ParameterValue l1 = lookupCell(a2, c1.result, bf1.cachePages);
            rewindTable(a2, l1);
            while (canFetch(a2, l1, 1)) {
                if (canExtendSelf(0, c1.statementData.tables, c1.result, l1, false, bf1) && a2.validate(true)) {
                    i1++;
                }
                a1.checkInterrupted();
            }
        }
        return i1;
    }

    /**
     * Checks the assignment list of an update against the table and packs it into an UpdateState.
     * Batch update support decides whether the condition is bound to the table.
     */
    protected static UpdateState fetchRows(UpdateRowsDescriptor a1, QueryState at1, int i1, com.valsalia.concurrent.StorageConfig bf1) throws SQLException {
        AbstractKeyIndex b2 = at1.owner.connection.getUpdatableTable(a1.type, a1.tableName, 3, i1, true);
        at1.tables = new AbstractKeyIndex[]{b2};
        registerName(at1.cache, b2, 0);
        AbstractRecordSet a2 = null;
        if (b2 instanceof AbstractRecordSet && !((AbstractRecordSet) b2).isForwardOnly()) {
            a2 = (AbstractRecordSet) b2;
        }
        bindTableRefs(a2, a1, at1, i1, bf1);
        FilterPlan cu1 = buildPlan(a1.keyValue, at1, false, 0);
        if (a2 != null) {
            bindCondition(cu1, at1.tables, 0);
        }
        ObjectList x1 = a1.columnGroups;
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
                        throw DriverRegistry.newSqlException(s1 + " can not be used in update batch column list", 139264);
                    } else if ("_DeletedFlag".equals(s1)) {
                        if ((o1 instanceof Boolean) && !((Boolean) o1)) {
                            z = true;
                        } else {
                            throw DriverRegistry.newSqlException("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
                        }
                    } else if (!"_rowid_".equals(s1)) {
                        throw DriverRegistry.newSqlException("Can't find column: " + s1 + " in table " + b2.getTableName(), 213249);
                    }
                } else if (ed1.getIndex() < 0) {
                    if (a7.size() > 1) {
                        throw DriverRegistry.newSqlException(s1 + " can not be used in update batch column list", 139264);
                    } else {
                        switch (ed1.getIndex()) {
                            case -2:
                                obj = o1;
                                if (obj == null) {
                                    obj = Boolean.FALSE;
                                    break;
                                } else {
                                    collectFlags(new Object[]{obj}, 0, at1, 32);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                } else if (ed1.isReadOnly()) {
                    throw DriverRegistry.newSqlException(s1 + " is readonly, and can not be used in update batch column list", 139264);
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
                        q1.addRow(new int[]{am3.get(i4)});
                        a3.add(os1[i4]);
                        int[] is = collectFlags(os1, i4, at1, 32);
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
                    q1.addRow(am3.toArray());
                    a3.add(o1);
                    int[] is = collectFlags(a3, a3.size() - 1, at1, 32);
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
            o1 = q1.copyRows();
        } else if (q1.getColumnCount() == 0) {
            o1 = Constants.EMPTY;
        } else {
            o1 = q1.getRow(0);
        }
        Object[] os = a3.toArray();
        int[] is = cu1.cacheLevel0[0][0];
        if (is != null) {
            for (int i3 = 0; i3 < is.length; i3++) {
                ((FilterCondition) cu1.values[is[i3]]).applied = true;
            }
        }
        // The am1 and am2 position sets are passed as null when empty, not as empty arrays.
        return new UpdateState(at1, cu1, obj, o1, os, am1.size() == 0 ? null : am1.toArray(), am2.size() == 0 ? null : am2.toArray(), z);
    }


/*
 * Turns statement-level requests into storage and connection work. It builds a StorageConfig from
 * a protocol and path, probes or reads tables through a BaseConnection, and checks a CREATE VIEW
 * column-name list against a built query plan. It also binds DECLARE and SET variables on the
 * connection and writes a ResultSet to a file as CSV or XML. Both exports follow the same steps:
 * pass the file to DbFileOps.writeBytes with no data, reopen it through openWrapped, truncate it
 * to zero and write from offset 0, then close the storage in a finally block. CSV behaviour is
 * driven by underscore-prefixed keys in StorageConfig.properties.
 */
// Helpers for storage configuration, table lookups, declared variables, CREATE VIEW,
// and the export of result sets as CSV or XML.
	static public StorageConfig createConfig(int protocol, String path, Properties p) throws SQLException {
		// Protocols 3 and 4 are raised by two, to 5 or 6, only when DriverRegistry reports that
		// the path matches the URL prefix of the raised protocol. Every other protocol passes
		// through unchanged.
		switch (protocol){
		case 3:
		case 4:
			if (DriverRegistry.matchesUrlPrefix(protocol + 2, path))
				protocol = protocol + 2;
		break;
		}
		// The caller's Properties become the defaults of a fresh object, so lookups still see p's
		// entries while anything stored later goes into the copy and leaves p untouched.
		Properties prop = new Properties(p);

		String url = DriverRegistry.getPropertyOrDefault(prop, path);
		// The database name is resolved after the URL because parseDatabaseName takes that URL
		// alongside the protocol, path and properties.
		String databaseName = DriverRegistry.parseDatabaseName(protocol, path, prop, url);
		return new StorageConfig(protocol, url, prop, databaseName);
	}

	/**
	 * Returns null when the context has no database. It returns FALSE when the first probe reports
	 * a count above zero, and TRUE when that count is zero or less or when the probe fails with
	 * the one error code handled below.
	 */
	public static Boolean checkTable(NativeFunction context) throws SQLException {
		String tableName = (String) context.getParameter(0);
		BaseConnection database = (BaseConnection) context.getDatabase();
		if (database == null) return null;

		QualifiedName name = new QualifiedName(tableName);
		try {
			if (checkRowExists(name, true, database) > 0) {
				// This second probe, with the flag false, runs only after a positive first probe,
				// and its result is not used.
				checkRowExists(name, false, database);
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		} catch (SQLException ex) {
			// Only this error code is turned into a TRUE result; every other SQLException reaches
			// the caller unchanged.
			if (ex.getErrorCode() == 393216) return Boolean.TRUE;
			throw ex;
		}
	}

	public static Object lookupTableValue(NativeFunction context) throws SQLException {
		String tableName = (String) context.getParameter(0);
		String key = (String) context.getParameter(1);
		BaseConnection database = (BaseConnection) context.getDatabase();
		if (database == null) return null;

		// The table is opened with fixed arguments and then read by the key string from the second
		// function argument.
		AbstractMetaData table = database.getTable(63, new QualifiedName(tableName), 6, 0, true);
		try {
			return table.getObjectByName(key);
		} finally {
			// Closing in finally, with the configured releaseDelay, happens even when
			// getNamedValue throws.
			close(table, database.getConfig().delayedCloseMillis);
		}
	}

	private static void setEmptyParams(Object value, StatementState state) throws SQLException {
		// The QueryState has a zero-length tables array, so expression references are resolved
		// with no table in scope. This runs before a DECLARE default is cast and before SET
		// assignments are stored.
		QueryState query = new QueryState(state);
		query.tables = new AbstractMetaData[0];
		resolveExpressionRefs(value, query);
	}

	static protected int executeCreateView(CreateTableInfo sql, StatementState state, QueryStatement ms, StorageConfig cfg) throws SQLException {
		int aff = -1;
		ObjectList columns = sql.columns;

		QueryNode union = null;
		try {
			StatementData statements = new StatementData(state);
			SelectQuery query = (SelectQuery) sql.extra;
			try {
				// The plan is built only to learn how many columns the SELECT yields; the view
				// itself is created from the command by the connection afterwards.
				union = CursorUtil.buildPlan(0, null, query, statements, ms.getFetchSize(), true, cfg);
			} catch (SQLException ex) {
				// If buildPlan throws, union is still null and the outer finally has nothing to
				// dispose, so the statement data is released here before rethrowing.
				statements.release(-1);
				throw ex;
			}
			int minColumnLength = statements.columns.length;
			// With no column-name list, the names come from the display names of the plan's
			// values, so the counts match by construction.
			if (columns == null) {
				ColumnInfo[] cis = Column.fromObjects(statements.columns, cfg.encoding);
				columns = new ObjectList(cis.length);
				for (int i = 0; i < cis.length; i++) {
					ColumnInfo ci = cis[i];
					columns.add(ci.getDisplayName());
				}
			} else if (minColumnLength != columns.size()) {
				// Example: 3 SELECT columns against 5 names reports "missed 2 SELECT column",
				// while 5 columns against 3 names reports "missed 2 column-definition".
				if (minColumnLength < columns.size()) {
					throw DriverRegistry.newSqlException("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + (columns.size() - minColumnLength) + " SELECT column.", 135169);
				} else {
					throw DriverRegistry.newSqlException("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + (minColumnLength - columns.size()) + " column-definition.", 135169);
				}
			}
			aff = ms.connection.createView(sql);
		} finally {
			// The plan is disposed on success and on a count mismatch alike, because disposal sits
			// in finally.
			if (union != null) union.release(-1);
		}

		return aff;
	}

	// ~ Variables Related.

	protected static int bindVariables(DeclareVariableCommand wire, StatementState state, int threadTimeout, String encoding) throws SQLException {
		// Works out one SQL type and one value, binds that same value object under every name in
		// wire.variables, and returns how many names were bound. A non-SqlDataType declaration keeps
		// its object as the value with type 1132.
		Object param;
		int sqlType;
		if (wire.initialValue instanceof SqlDataType) {
			SqlDataType sdt = (SqlDataType) wire.initialValue;
			sqlType = sdt.getType();
			switch (sqlType) {
			case -80298029:	// Takes type and value from another variable
				// This type code copies both the SQL type and the current value of an existing
				// connection variable. If that variable cannot be found, an exception is thrown
				// instead.
				com.valsalia.sql.ColumnValue cv = state.connection.findHandle(new DottedName(sdt.getTypeName()));
				if (cv == null) throw DriverRegistry.newSqlException("Can't find variable: " + sdt.getTypeName() + " in connection " + state.connection.getId(), 213250);
				sqlType = cv.getSqlType();
				param = TypeConverter.copyValueDeep(cv.evaluate(threadTimeout, encoding));
			break;
			case Types.OTHER:
				throw DriverRegistry.newSqlException("DECLARE variable don't know the SQL type " + sdt.getTypeName() + " of " + sdt.getDeclaration(), 139264);
			default:
				param = sdt.getValue();
				// A missing default stays null for every type except ARRAY, which is passed to
				// convertToArray with the declared type arguments.
				if (param == null) {
					switch (sqlType) {
					case Types.ARRAY:
						param = SqlOps.convertToArray(sdt.getTypeArgs(), param, true, encoding);
					break;
					}
				} else {
					// A given default has its expression references resolved first, then it is
					// cast to the declared type using the caller's timeout and encoding.
					setEmptyParams(param, state);
					param = SqlOps.castToType(sqlType, param, threadTimeout, encoding);
				}
			}
		} else {
			sqlType = 1132;
			param = wire.initialValue;
		}

		// Each name gets its own ColumnValue, but all of them hold the same param reference.
		for (int i = 0; i < wire.variables.size(); i++) {
			com.valsalia.sql.ColumnValue cv = new com.valsalia.sql.ColumnValue(new DottedName((String) wire.variables.get(i)), sqlType, param);
			state.connection.bindHandle(cv);
		}

		return wire.variables.size();
	}

	protected static int bindArrays(SetVariables wire, StatementState state, int threadTimeout, String encoding) throws SQLException {
		// References across the whole list are resolved once, before any assignment. Each element
		// is an Object[] whose slot 0 is the variable name and slot 1 the value. The return value
		// is the number of pairs.
		setEmptyParams(wire.variables, state);
		for (int i = 0; i < wire.variables.size(); i++) {
			Object[] vars = (Object[]) wire.variables.get(i);
			state.connection.setVariable(new DottedName((String) vars[0]), vars[1], threadTimeout, encoding);
		}

		return wire.variables.size();
	}

	public static Object getRowValue(Object exp, int column, String encoding) throws SQLException {
		// When the expression resolves to null and is a Cell whose Column has AbstractMetaData,
		// the cursor is stepped with advance(-1) until it yields a non-null value or advance
		// returns false. In the second case the result stays null.
		Object value = SqlOps.resolveValue(exp, column, encoding);
		if (value == null) try {
			Cell c = ((Cell) exp);
			Column col = (Column) c.getValue();
			if (col.getCore() instanceof AbstractMetaData) {
				AbstractMetaData md = (AbstractMetaData) col.getCore();
				byte[] state = md.getPositionBytes();
				try {
					while (md.advance(-1)) {
						value = col.evaluate(column, encoding);
						if (value != null) break;
					}
				} finally {
					// Restoring the saved state in finally leaves the caller's cursor where it
					// was, even when getValue throws partway through.
					md.seekBytes(state);
				}
			}
		} catch (ClassCastException invalidArgument) {
			// Not a column reference: keep the resolved value
		}

		return value;
	}

	public static Object getRowValueNonNull(Object exp, int column, String encoding) throws SQLException {
		// Same search as getRowValue, but TypeConverter.isBlankValue decides both when to start
		// searching and when to stop, so a blank value is skipped as well as null.
		Object value = SqlOps.resolveValue(exp, column, encoding);
		if (TypeConverter.isBlankValue(value, encoding)) try {
			Cell c = ((Cell) exp);
			Column col = (Column) c.getValue();
			if (col.getCore() instanceof AbstractMetaData) {
				AbstractMetaData md = (AbstractMetaData) col.getCore();
				byte[] state = md.getPositionBytes();
				try {
					while (md.advance(-1)) {
						value = col.evaluate(column, encoding);
						if (TypeConverter.isBlankValue(value, encoding) == false) break;
					}
				} finally {
					md.seekBytes(state);
				}
			}
		} catch (ClassCastException invalidArgument) {
			// Not a column reference: keep the resolved value
		}

		return value;
	}

	static protected void exportCsv(ResultSet resultSet, AbstractFile file, ConnectionProperties options, StorageConfig config) throws SQLException {
		// Reads the CSV options: _CSV_Header (default true), _CSV_EOL, _CSV_Comment,
		// _CSV_Separator and _CSV_Quoter, then writes rows through writeRows.
		boolean addHeader = StorageConfig.getBooleanProperty(config.properties, "_CSV_Header", true);
		String encoding = config.encoding;
		byte rowTerminator[] = DriverRegistry.getLineSeparatorBytes();
		String temp = config.properties.getProperty("_CSV_EOL");
		if (temp != null && temp.length() > 0) {
			byte[] terminator = ByteUtil.unescapeBytes(TypeConverter.toByteArray(temp, encoding));
			// An escaped terminator such as a backslash-r backslash-n pair unescapes to two bytes
			// and is accepted. Anything three bytes or longer keeps the platform line separator.
			if (terminator.length < 3) rowTerminator = terminator;
		}

		int totalCommentLine = 0;
		String commemt = config.properties.getProperty("_CSV_Comment");
		if (commemt != null) {
			commemt = TypeConverter.charsToString(ByteUtil.unescapeChars(commemt.toCharArray()));
			try {
				// A numeric comment from 1 to 2999 becomes that many bare terminators. For example
				// "2" with CRLF yields two CRLF pairs and totalCommentLine 2. Any other text is
				// kept as the comment itself.
				int n = Integer.parseInt(commemt);
				if (n > 0 && n < 3000) {	// A number stands for that many empty comment lines
					totalCommentLine = n;
					commemt = "";
					for (int i = 0; i < n; i++)
						commemt += TypeConverter.toStr(rowTerminator, encoding);
				}
			} catch (NumberFormatException nfe) {
			}
			// A text comment's lines are counted by terminator bytes. A first byte followed
			// directly by the last byte counts once, so "a\r\nb\r\n" under CRLF gives 2. A comment
			// with no terminator byte counts 0 and is dropped.
			if (totalCommentLine == 0) {
				byte[] ccs = commemt.getBytes();
				for (int i = 0; i < ccs.length; i++) {
					if (ccs[i] == rowTerminator[rowTerminator.length - 1]) {
						totalCommentLine++;
					} else if (ccs[i] == rowTerminator[0]) {
						totalCommentLine++;

						if (i + 1 < ccs.length && ccs[i + 1] == rowTerminator[rowTerminator.length - 1]) i++;
					}
				}
				if (totalCommentLine <= 0) commemt = null;
			}
		}

		byte[] separatorChars = {','};
		String v = config.properties.getProperty("_CSV_Separator");
		if (v != null && v.length() > 0) {
			// The separator is unescaped and then encoded, so it may span several bytes;
			// multi-byte separators are matched whole by matchesAt.
			separatorChars = TypeConverter.toByteArray(TypeConverter.charsToString(ByteUtil.unescapeChars(v.toCharArray())), encoding);
		}

		Byte quoteCharacter = new Byte((byte) '\"');
		v = config.properties.getProperty("_CSV_Quoter");
		if (v != null) {
			// An empty value or the literal "null" turns quoting off. Otherwise the first
			// unescaped character, cast to a byte, becomes the quote.
			if (v.length() <= 0 || v.equals("null")) {
				quoteCharacter = null;
			} else {
				v = TypeConverter.charsToString(ByteUtil.unescapeChars(v.toCharArray()));
				quoteCharacter = new Byte((byte) v.charAt(0));
			}
		} else if (separatorChars.length == 1 && separatorChars[0] != ',' && separatorChars[0] != ';') {
			// A single separator other than ',' or ';' is exported without a quoter
			quoteCharacter = null;
		}
		// The file is passed to writeBytes with no data, then reopened and truncated to zero, so
		// the export always starts at offset 0.
		DbFileOps.writeBytes(file, null, 4096, config);
		RandomAccessStorage out = DbFileOps.openWrapped(file, 1, 4096, config);
		try {
			out.truncate(0);
			writeRows(resultSet, out, totalCommentLine, commemt, addHeader, quoteCharacter, separatorChars, rowTerminator, encoding, options, config);
		} finally {
			out.close();
			resultSet = null;
		}
	}

	private static void writeRows(ResultSet resultSet, RandomAccessStorage dbf, int commentLine, String commemt, boolean addHeader, Byte quoteCharacter, byte[] separatorChars, byte[] rowTerminator, String encoding, ConnectionProperties options, StorageConfig config) throws SQLException {
		// Writes any comment block at offset 0, then the optional header, then one buffered block
		// per row. Each block is written at a running position that grows by the block size.
		long position = 0;
		if (commentLine > 0) {
			byte[] data = TypeConverter.toByteArray(commemt, encoding);
			dbf.writeAt(0, data);
			position += data.length;
		}
		ResultSetMetaData rsmd = resultSet.getMetaData();
		int columnCount = rsmd.getColumnCount();
		int[] columnTypes = new int[columnCount];
		Object[] formatters = new Object[columnCount];
		// Formatters are chosen once per column before any row is read, so the per-row switch only
		// looks them up by column index.
		for (int i = 1; i <= columnCount; ++i) {
			columnTypes[i - 1] = rsmd.getColumnType(i);
			String pattern = null;
			switch (columnTypes[i - 1]) {
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				pattern = options.numberFormat;
				if (pattern == null) {
					if (options.decimalSymbols == null) {
					}
				}
			break;
			case Types.DATE:
				pattern = options.dateFormat;
				if (pattern == null) pattern = "yyyy-MM-dd";
			break;
			case Types.TIME:
				pattern = options.timeFormat;
				if (pattern == null) pattern = "HH:mm:ss";
			break;
			case Types.TIMESTAMP:
				pattern = options.timestampFormat;
				if (pattern == null) pattern = "yyyy-MM-dd HH:mm:ss";
			break;
			}

			switch (columnTypes[i - 1]) {
			case Types.DECIMAL:
			case Types.NUMERIC:
				DecimalFormat formatter = null;
				// Without decimal symbols or a numeric pattern the formatter stays null, and such
				// values are written by TypeConverter.toByteArray instead.
				if (options.decimalSymbols == null) {
					if (pattern != null) formatter = new DecimalFormat(pattern);
				} else {
					if (pattern == null) {
						formatter = new DecimalFormat();
						formatter.setDecimalFormatSymbols(options.decimalSymbols);
					} else {
						formatter = new DecimalFormat(pattern, options.decimalSymbols);
					}
				}
				formatters[i - 1] = formatter;
			break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// Date, time and timestamp columns always get a formatter here, built from the
				// option pattern or the default shown above, with options.locale.
				formatters[i - 1] = Clock.createDateFormat(pattern, options.locale);
			break;
			}
		}
		ByteSerialBuffer outs = new ByteSerialBuffer(512);
		if (addHeader) {
			for (int i = 1; i <= columnCount; ++i) {
				String columnName = rsmd.getColumnName(i);
				byte[] bytes = TypeConverter.toByteArray(columnName, encoding);
				outs.write(bytes);

				// The separator goes only between columns, so a row of three columns holds two
				// separators before the terminator.
				if (separatorChars != null && i < columnCount) outs.write(separatorChars);
			}
			outs.write(rowTerminator);
			dbf.writeBlock(position, outs.getBuffer(), 0, outs.getSize());	// Flush!
			position += outs.getSize();
		}
		boolean GMT = false;
		Calendar calendar = config.calendar;
		final ByteSerialBuffer bos = new ByteSerialBuffer(256);	// Cache for Quoted Fragment
		while (resultSet.next()) {
			outs.reset();
			for (int i = 1; i <= columnCount; i++) {
				byte[] bytes = null;
				Object field = resultSet.getObject(i);

				if (field instanceof java.util.Date) {
					// When the config carries a calendar, each date value is converted by its
					// exact subtype before any formatting, with GMT passed as false.
					if (calendar != null) {
						if (field instanceof java.sql.Date) {
							field = Clock.toSqlDate((java.sql.Date) field, calendar, GMT);
						} else if (field instanceof Time) {
							field = Clock.toSqlTime((Time) field, calendar, GMT);
						} else {
							field = Clock.toTimestamp((java.util.Date) field, calendar, GMT);
						}
					}
				}

				// A null field writes no bytes, leaving an empty slot. Values 1, null and 3 become
				// "1,,3" plus the terminator.
				if (field != null) {
					switch (columnTypes[i - 1]) {
					case java.sql.Types.LONGVARCHAR:
					case java.sql.Types.VARCHAR:
					case java.sql.Types.CHAR:
					case java.sql.Types.INTEGER:
					case java.sql.Types.BIGINT:
					case java.sql.Types.SMALLINT:
					case java.sql.Types.TINYINT:
					case java.sql.Types.DOUBLE:
					case java.sql.Types.FLOAT:
					case java.sql.Types.REAL:
					case java.sql.Types.LONGVARBINARY:
					case java.sql.Types.BINARY:
					case java.sql.Types.VARBINARY:
					{
						bytes = TypeConverter.toByteArray(field, encoding);
					}
					break;
					case java.sql.Types.DECIMAL:
					case java.sql.Types.NUMERIC:
					{
						DecimalFormat formatter = (DecimalFormat) formatters[i - 1];
						if (formatter == null) {
							bytes = TypeConverter.toByteArray(field, encoding);
						} else {
							bytes = formatter.format(field).getBytes();
						}
					}
					break;
					case java.sql.Types.DATE:
					{
						// The value is first converted to java.sql.Date with the column's
						// formatter, then printed by that formatter; the US-locale pattern is used
						// only when the slot holds none.
						java.sql.Date date = TypeConverter.toSqlDate(field, encoding, formatters[i - 1]);
						SimpleDateFormat formatter = (SimpleDateFormat) formatters[i - 1];
						if (formatter == null) formatter = Clock.createDateFormat("yyyy-MM-dd", Locale.US);
						bytes = formatter.format(date).getBytes();
					}
					break;
					case java.sql.Types.TIME:
					{
						Time s = TypeConverter.toSqlTime(field, encoding, formatters[i - 1]);
						SimpleDateFormat formatter = (SimpleDateFormat) formatters[i - 1];
						if (formatter == null) formatter = Clock.createDateFormat("HH:mm:ss", Locale.US);
						bytes = formatter.format(s).getBytes();
					}
					break;
					case java.sql.Types.TIMESTAMP:
					{
						Timestamp s = TypeConverter.toTimestamp(field, encoding, formatters[i - 1]);
						SimpleDateFormat formatter = (SimpleDateFormat) formatters[i - 1];
						if (formatter == null) formatter = Clock.createDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
						bytes = formatter.format(s).getBytes();
					}
					break;
					case java.sql.Types.BIT:
					case java.sql.Types.BOOLEAN:
					{
						// Boolean and bit columns are written as the single byte T or F.
						bytes = new byte[1];
						if (TypeConverter.toBooleanValue(field, encoding)) {
							bytes[0] = 'T';
						} else {
							bytes[0] = 'F';
						}
					}
					break;
					default:
						// Any other column type ends the export with an exception; rows already
						// flushed to storage stay in the file.
						throw DriverRegistry.newSqlException(rsmd.getColumnName(i) + " has an unsupported SQL type" + columnTypes[i - 1] + " for OUTFILE.", 139264);
					}

					writeQuotedField(outs, bos, quoteCharacter, separatorChars, rowTerminator, bytes);
				}

				if (separatorChars != null && i < columnCount) outs.write(separatorChars);
			}
			outs.write(rowTerminator);
			// Each row is written as soon as it is complete, so outs never holds more than one
			// row.
			dbf.writeBlock(position, outs.getBuffer(), 0, outs.getSize());	// Flush!
			position += outs.getSize();
		}
		// A com.valsalia.sql.common.AbstractResultSet reported as forward-only is retyped as scroll-insensitive, so the
		// previous() call below runs for it; other forward-only result sets skip that call.
		if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
			if (resultSet instanceof com.valsalia.sql.common.AbstractResultSet) {
				com.valsalia.sql.common.AbstractResultSet base = (com.valsalia.sql.common.AbstractResultSet) resultSet;
				base.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
			}
		}

		if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) resultSet.previous();
	}

	/**
	 * Writes one field to <code>out</code>. The field is quoted when it holds the quote
	 * character, a row terminator byte or a separator; quote characters are doubled.
	 *
	 * @param out ByteSerialBuffer
	 * @param bos ByteSerialBuffer
	 * @param quoteCharacter Byte
	 * @param separatorChars byte[]
	 * @param rowTerminator byte[]
	 * @param bytes byte[]
	 * @throws SQLException
	 */
	static private void writeQuotedField(final ByteSerialBuffer out, final ByteSerialBuffer bos, final Byte quoteCharacter, final byte[] separatorChars, final byte[] rowTerminator, final byte[] bytes) throws SQLException {
		// Example with quote '"' and separator ',': a"b becomes "a""b" and a,b becomes "a,b". The
		// content is gathered in bos first, because quoting is only known once every byte has been
		// scanned.
		boolean quoted = false;
		bos.reset();
		for (int j = 0; j < bytes.length; j++) {
			byte ch = bytes[j];
			if (quoteCharacter != null && ch == quoteCharacter.byteValue()) {
				// The quote byte is written here and again by the common write below, which
				// doubles it.
				bos.writeRawByte(ch);
				quoted = true;
			} else if (separatorChars != null && (containsByte(rowTerminator, ch) || matchesAt(separatorChars, bytes, j, bytes.length - j))) {
				quoted = true;
			}
			bos.writeRawByte(ch);
		}
		if (quoted) {
			if (quoteCharacter == null) {
				// If a field needs quoting but quoting was turned off, the export stops with this
				// exception instead of writing an ambiguous field.
				throw DriverRegistry.newSqlException("Hasn't defined quote character, but has a value need to be quoted", 139264);
			} else {
				out.writeRawByte(quoteCharacter.byteValue());
			}
		}
		out.write(bos.getBufferWithCapacity(0), 0, bos.getSize());
		if (quoted) {
			out.writeRawByte(quoteCharacter.byteValue());
		}
	}

	static private boolean containsByte(byte[] rowTerminator, byte ch) {
		// Returns true when ch equals any byte of the terminator. Lengths 1 and 2 are compared
		// directly, longer ones are scanned, and an empty array gives false.
		boolean found = false;
		opt: {
			switch (rowTerminator.length) {
			case 1:
				found = (ch == rowTerminator[0]);
			break opt;
			case 2:
				found = (ch == rowTerminator[0]) || (ch == rowTerminator[1]);
			break opt;
			default:
			{
				for (int k = 0; k < rowTerminator.length; k++) {
					if (ch == rowTerminator[k]) {
						found = true;
						break opt;
					}
				}
				found = false;
			}
			}
		}
		return found;
	}

	static private boolean matchesAt(byte[] separatorChars, byte[] bytes, int beginIndex, int remain) {
		// A one-byte separator is compared at beginIndex alone. A longer one matches only when at
		// least its length remains and every byte agrees: "||" matches in "a||" at index 1, but
		// not at index 2, where only one byte remains.
		boolean matches = false;
		opt: {
			switch (separatorChars.length) {
			case 1:
				matches = bytes[beginIndex] == separatorChars[0];
			break opt;
			default:
				do {
					if (remain >= separatorChars.length) {
						int k = 0;
						do {
							if (k >= separatorChars.length) {
								matches = true;	// It can separate!
								break;
							}
							if (bytes[beginIndex + k] != separatorChars[k]) {
								break;
							}
							k++;
						} while (true);
					}
				} while (false);
			}
		}

		return matches;
	}

	static protected void exportXml(ResultSet rs, AbstractFile file, ConnectionProperties options, StorageConfig config) throws SQLException {
		String encoding = config.encoding;
		// Output falls back to UTF-8 when the config has no encoding, and the same name goes into
		// the declaration and into every byte conversion.
		if (encoding == null) encoding = "UTF-8";
		DbFileOps.writeBytes(file, null, 4096, config);
		RandomAccessStorage dbf = DbFileOps.openWrapped(file, 1, 4096, config);

		try {
			dbf.truncate(0);
			CharStringBuilder sw = new CharStringBuilder();
			sw.appendString("<?xml");
			sw.appendString(" version=\"1.0\"");
			if (encoding != null) {
				sw.appendString(" encoding=\"");
				sw.appendString(encoding);
				sw.appendString("\"");
			}

			sw.appendString("?>");
			flushXmlHeader(dbf, sw, encoding);
			// The root element name is the file's base name after escapeXmlName has replaced
			// characters that would break the markup.
			writeResultSet(escapeXmlName(file.getBaseName()), rs, dbf, sw, encoding, options, config);
		} finally {
			dbf.close();
			rs = null;
		}
	}

	private static final void flushXmlHeader(RandomAccessStorage dbf, CharStringBuilder sw, String encoding) throws SQLException {
		// Encodes whatever the builder holds, writes it at the storage's current position, and
		// clears the builder so it can be reused. Nothing is written when it is empty.
		if (sw.getCount() > 0) {
			byte[] bytes = sw.getBytes(encoding);
			dbf.write(bytes, 0, bytes.length);
			sw.clear();
		}
	}

	/**
	 * Appends <code>decode</code> to <code>sw</code>, escaping the XML special characters
	 * as <code>&amp;apos;</code>, <code>&amp;quot;</code>, <code>&amp;amp;</code>,
	 * <code>&amp;lt;</code> and <code>&amp;gt;</code>.
	 *
	 * @param sw CharStringBuilder
	 * @param decode String
	 * @return boolean false when the text holds a control character other than tab, CR or LF
	 */
	static private boolean writeXmlEscaped(CharStringBuilder sw, String decode) {
		for (int i = 0, size = decode.length(); i < size; i++) {
			char charAt = decode.charAt(i);
			switch (charAt) {
			case '\'':
				sw.appendString("&apos;");
			break;
			case '\"':
				sw.appendString("&quot;");
			break;
			case '&':
				sw.appendString("&amp;");
			break;
			case '<':
				sw.appendString("&lt;");
			break;
			case '>':
				sw.appendString("&gt;");
			break;
			default:
			{
				// A control character below space returns false at once, leaving characters
				// already appended in sw. Other characters fall through into the tab, CR and LF
				// case and are appended as they are.
				if (charAt < ' ') return false;	// Other control characters can't be written
			}
			case '\r':
			case '\t':
			case '\n':
			{
				sw.append(charAt);
			}
			break;
			}
		}

		return true;
	}

	static private String escapeXmlName(String decode) {
		// Spaces, ampersands, double quotes and single quotes all become underscores, so "my
		// file's" turns into "my_file_s".
		decode = StringUtil.replace(decode, " ", "_");
		decode = StringUtil.replace(decode, "&", "_");
		decode = StringUtil.replace(decode, "\"", "_");
		decode = StringUtil.replace(decode, "\'", "_");
		return decode;
	}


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
  /**
   * Updates the single table in node.statementData.tables[0] by scanning it and returns how many rows were
   * counted as changed. Expressions listed in computedIndexes are evaluated once before the scan,
   * so every row gets the same value for those slots; the other slots of values stay null and are
   * passed alongside node.expressions to updateRow.
   */
  protected static int executeRows(boolean b, UpdateState node, InterruptState lock, QueryStatement statement, StorageConfig config) throws SQLException {
    AbstractRecordSet record = (AbstractRecordSet) node.statementData.tables[0];
    int count = 0;
    applyEachColumn(b, node.statementData, lock, statement, statement.getMaxRows(), statement.getFetchSize(), config);
    // When prepare returns false, no row is scanned and zero is returned.
    if (node.cursor.refreshBindings(node.statementData, config)) {
      Object[] values = new Object[node.columns.length];
      if (node.columnOffsets != null) {
        for (int i = 0; i < node.columnOffsets.length; i++) {
          values[node.columnOffsets[i]] = SqlOps.resolveValue(node.columns[node.columnOffsets[i]], config.cachePages, config.encoding);
        }
      }
      // The scan parameter is derived from the where condition, but matches is still checked for
      // every row the scan returns.
      ParameterValue param = lookupCell(record, node.cursor, config.cachePages);
      rewindTable(record, param);
      while (canFetch(record, param, 1)) {
        // skip deleted rows unless forced, and rows that fail the condition
        if (!node.cached && !config.showDeleted && record.isDeleted() || !node.cursor.matchesAt(0, 0, config.cachePages, config.encoding)) {
          // Because && binds tighter than ||, a deleted row is skipped only when neither
          // forceUpdate nor showDeleted is set; a row failing matches is skipped in every case.
          continue;
        }
        // Column updates run only when specific columns were named or forceUpdate is set; with
        // ALL_COLUMNS and no force, only the LOB branch below can add to count. The row counts
        // here only when updateRow returns true.
        if ((node.value != Constants.ALL_COLUMNS || node.cached) && record.encodeAndCheck(node.value, values, node.columns, node.columnTypes, node.cached)) {
          ++count;
        }
        // A true lobExpression only tests whether a LOB stream exists at the current position;
        // otherwise updateLob is called there. Either result adds to count only when columnIndexes
        // is ALL_COLUMNS.
        if (node.key != null) {
          boolean hasLob;
          if (SqlOps.asBoolean(node.key, config.cachePages, config.encoding)) {
            hasLob = record.getLobStream(statement.connection.transactionState, record.getPositionBytes()) != null;
          } else {
            hasLob = record.updateLob(statement.connection.transactionState, record.getPositionBytes());
          }
          if (hasLob && node.value == Constants.ALL_COLUMNS) {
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
      close(record, connection.getConfig().delayedCloseMillis);
    }
    return isLob ? 1 : 0;
  }

  /**
   * Opens the target table, installs it as the only table of state, resolves target column
   * positions, normalizes node.source into rows, a plan or a ColumnValue, and checks that column
   * and value counts agree. Without a column list, every table column is targeted in table order.
   */
  protected static ArrayRowBuffer prepareInsert(boolean b, InsertNode node, QueryState state, int fetchSize, StorageConfig config) throws SQLException {
    AbstractKeyIndex table = state.owner.connection.getUpdatableTable(node.type, node.tableName, 3, 1, true);
    state.tables = new AbstractKeyIndex[] { table };
    registerName(state.cache, table, 0);
    bindTableRefs(null, node, state, fetchSize, config);
    ColumnNameList columnNames = node.columnNames;
    int[] indices;
    if (columnNames == null) {
      indices = new int[table.getColumnCount()];
      for (int i2 = 0; i2 < indices.length; i2++) {
        indices[i2] = table.getColumn(i2).position();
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
            if (objList.size() == 1 && objList.get(0) instanceof Object[] && ((Object[]) objList.get(0)).length == indices.length) {
              objList.set(0, ArrayUtil.removeAt((Object[]) objList.get(0), i2));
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
    Object[][] values = null;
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
        valueCount = ((Object[]) objList.get(0)).length;
        if (valueCount == indices.length) {
          values = new Object[objList.size()][];
          for (int i2 = 0; i2 < objList.size(); i2++) {
            if (!(objList.get(i2) instanceof Object[])) {
              throw DriverRegistry.createException("Insert Grammar Error: column-identifier list must correspond to insert-value list, " + "but you had missed " + (1 - indices.length) + " column-identifier.", 135169);
            }
            Object[] vals = (Object[]) objList.get(i2);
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
   * Binds table to a CursorResultSet (addUpdateTable), recursing into both sides of a CompositeResultSet; other
   * result set types are left untouched.
   */
  private static void attachTable(ResultSet resultSet, AbstractKeyIndex table) throws SQLException {
    if (resultSet instanceof CursorResultSet) {
      ((CursorResultSet) resultSet).addUpdateTable(table);
    } else if (resultSet instanceof CompositeResultSet) {
      attachTable(((CompositeResultSet) resultSet).primary, table);
      attachTable(((CompositeResultSet) resultSet).secondary, table);
    }
  }

  /**
   * Executes an insert prepared by prepareInsert and returns the number of rows inserted.
   */
  protected static int executeInsert(boolean b, ArrayRowBuffer buffer, InterruptState lock, QueryStatement statement, QueryResult vt, StorageConfig config) throws SQLException {
    AbstractKeyIndex table = (AbstractKeyIndex) buffer.statementData.tables[0];
    applyEachColumn(b, buffer.statementData, lock, statement, statement.getMaxRows(), statement.getFetchSize(), config);
    if (buffer.rows != null) {
      // A generated-key request is normalized into table column positions: TRUE means all columns,
      // names go through findColumn, and 1-based indexes map through buffer.positions.
      // Example: columnIndexes {4,0,7} and request {2} give {0}, while 0 or 4 is rejected.
      if (QueryResult.hasValue(vt)) {
        int[] gkColIndices = null;
        if (vt.value == Boolean.TRUE) {
          gkColIndices = Constants.ALL_COLUMNS;
        } else if (vt.value instanceof String[]) {
          String[] keyColLabels = (String[]) vt.value;
          gkColIndices = new int[keyColLabels.length];
          for (int i1 = 0; i1 < gkColIndices.length; i1++) {
            gkColIndices[i1] = table.findColumn(keyColLabels[i1]).position();
          }
        } else if (vt.value instanceof int[]) {
          int[] pos = (int[]) vt.value;
          gkColIndices = new int[pos.length];
          for (int i1 = 0; i1 < gkColIndices.length; i1++) {
            if (pos[i1] < 1 || pos[i1] > buffer.positions.length) {
              throw DriverRegistry.createException("Invalid column index: " + pos[i1], 217346);
            }
            gkColIndices[i1] = buffer.positions[pos[i1] - 1];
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
          SqlOps.mapArrayInto(buffer.rows[row], valueRow, config.cachePages, config.encoding);
          table.sendPacket(buffer.positions, valueRow, null);
        }
      }
      // only the last row reports generated keys
      SqlOps.mapArrayInto(buffer.rows[row], valueRow, config.cachePages, config.encoding);
      table.sendPacket(buffer.positions, valueRow, vt);
      // row stops at the last index, so three rows return 3.
      return row+1;
    } else if (buffer.cursor != null) {
      com.valsalia.sql.common.AbstractResultSet source = null;
      try {
        // The subquery plan is run into a result set and streamed into insertRows; close errors
        // are ignored so they never replace the insert's own result or exception.
        source = buildResultSet(b, buffer.cursor, lock, statement, statement.getMaxRows(), statement.getFetchSize(), false, false, config);
        return table.readLength(buffer.positions, source);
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
      Object param = buffer.dataSource.evaluate(config.cachePages, config.encoding);
      if (param instanceof ResultSet) {
        ResultSet paramRS = (ResultSet) param;
        int colCount = paramRS.getMetaData().getColumnCount();
        if (buffer.positions.length != colCount) {
          if (buffer.positions.length > colCount) {
            throw DriverRegistry.createException("Insert Grammar Error: column-identifier list must correspond to insert-value list, " + "but you had missed " + (buffer.positions.length - colCount) + " insert-value.", 135169);
          } else {
            throw DriverRegistry.createException("Insert Grammar Error: column-identifier list must correspond to insert-value list, " + "but you had missed " + (colCount - buffer.positions.length) + " column-identifier.", 135169);
          }
        }
        attachTable(paramRS, table);
        // 1003 is ResultSet.TYPE_FORWARD_ONLY; a scrollable set is rewound so rows already read
        // are inserted too, while a forward-only set cannot be rewound.
        if (paramRS.getType() != 1003) {
          paramRS.beforeFirst();
        }
        return table.readLength(buffer.positions, paramRS);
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
    AbstractKeyIndex table = (AbstractKeyIndex) buffer.statementData.tables[0];
    int idx = 0;
    try {
      int[] allCols = buffer.positions;
      if (batchCols != null) {
        com.valsalia.aggregate.RowBuffer rb = state.cursorBuffer;
        // buffered rows can be inserted directly when the source columns are already in order
        boolean sequential = (allCols.length == batchCols.length);
        if (sequential) for (int j = 0; j < srcCols.length; j++) if (j != srcCols[j]) {
          sequential = false;
          break;
        }
        if (sequential) {
          while (idx < count) {
            table.sendPacket(allCols, rb.objectRows[rb.index], null);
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
            table.sendPacket(allCols, batchRow, null);
            ++rb.index;
            ++idx;
          }
        }
      } else {
        while (idx < count) {
          table.sendPacket(allCols, batchRow, null);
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
            ColumnInfo[] ci = Column.fromObjects(stmtDat.columns, config.encoding);
            columns = new ObjectList(ci.length);
            for (int counter = 0; counter < ci.length; counter++) {
              columns.add(SqlDataType.fromBase(ci[counter]));
            }
          }
        } else {
          ColumnValue value = (ColumnValue) info.extra;
          value.setResultSet(state.cursorBuffer);
          Object param = value.evaluate(config.cachePages, config.encoding);
          if (!(param instanceof ResultSet)) {
            if (param instanceof InputStream) {
              return statement.connection.importTable(isTemporary, qualified, (InputStream)param);
            }
            throw DriverRegistry.createException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
          }
          resultSet = (ResultSet) param;
          ResultSetMetaData metaData = resultSet.getMetaData();
          colCount = metaData.getColumnCount();
          if (columns == null) {
            ColumnInfo[] ci = Column.fromMetaData(qualified, metaData, config.encoding);
            columns = new ObjectList(ci.length);
            boolean adjustTypes = false;
            // Types are adjusted only when the source result set comes from a QueryStatement whose
            // connection config has driverType 6, or driverType 0 with a subprotocol index of 5.
            if (resultSet instanceof com.valsalia.sql.common.AbstractResultSet && ((com.valsalia.sql.common.AbstractResultSet)resultSet).getStatement() instanceof QueryStatement) {
              StorageConfig cfg = ((QueryStatement)((com.valsalia.sql.common.AbstractResultSet)resultSet).getStatement()).connection.getConfig();
              if (cfg.driverType == 6 || cfg.driverType == 0 && DriverRegistry.findDriverIndex(cfg.properties.getProperty("hxtt.jdbc.subprotocol")) == 5) {
                adjustTypes = true;
              }
            }
            for (int counter = 0; counter < ci.length; counter++) {
              SqlDataType dt = SqlDataType.fromBase(ci[counter]);
              if (adjustTypes) {
                // short long-character columns become VARCHAR, oversized VARCHAR becomes long-character
                if (dt.getSqlType() == -1) {
                  int len = dt.getPrecision();
                  // When precision is unknown, the length is asked from the DeferredValue; a
                  // failure leaves len unchanged, so the column stays LONGVARCHAR. Example: length
                  // 50 becomes VARCHAR, 200 stays LONGVARCHAR.
                  if (len <= 0 && ci[counter] instanceof DeferredValue) {
                    try {
                      len = ((DeferredValue) ci[counter]).getLength(96);
                    } catch (SQLException ignore) {}
                  }
                  if (len > 0 && len < 128) {
                    dt.setType(12);
                  }
                } else if (dt.getSqlType() == 12 && (dt.getPrecision() <= 0 || dt.getPrecision() > 255)) {
                  dt.setType(-1);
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
      result = statement.connection.createTable(isTemporary, qualified, columns, IndexDefinition.groupDefinitions(columns, info.indexes));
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
          return table.readLength(pos, resultSet);
        } finally {
          // The result set is closed only when built here from the plan; a ResultSet passed as a
          // parameter is left open.
          close(table, -1);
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


/*
 * Writes a JDBC result set as XML text into a character buffer, which flushXmlHeader passes on to
 * storage, and combines a sorted row list with rows read from a second result set. The XML writer
 * works in two passes. The metadata pass emits one attribute per column and prepares a formatter
 * for it. The row pass converts each value according to its SQL type and appends one element per
 * column. The row helpers find rows with ArrayUtil.binarySearch under a shared rowComparator, and
 * each checks the interrupt flag once per right-hand row.
 */
   /**
    * Emits <type col="sqlType,displaySize,scale" ...>, then one <row> per result row, then a
    * closing </type>. For example, a DECIMAL column AMT with display size 10 and scale 2 becomes
    * AMT="3,10,2". Column names are escaped once here and reused for every element tag.
    */
   private static void writeResultSet(
      String type, ResultSet rs, RandomAccessStorage output, CharStringBuilder buf, String outfile, ConnectionProperties options, StorageConfig config
   ) throws SQLException {
      ResultSetMetaData rmd = rs.getMetaData();
      int columnCount = rmd.getColumnCount();
      String[] columnLabels = new String[columnCount];
      int[] columnTypes = new int[columnCount];
      // Per-column formatter, indexed like the labels: a DecimalFormat or null for NUMERIC and
      // DECIMAL, a date format for DATE, TIME and TIMESTAMP, and null for every other type.
      Object[] formats = new Object[columnCount];
      buf.append('<');
      buf.appendString(type);

      for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
         columnLabels[columnIndex - 1] = escapeXmlName(rmd.getColumnName(columnIndex));
         buf.append(' ');
         buf.appendString(columnLabels[columnIndex - 1]);
         buf.append('=');
         int colType = rmd.getColumnType(columnIndex);
         columnTypes[columnIndex - 1] = colType;
         buf.append('"');
         buf.appendString(colType + ",");
         buf.appendString(rmd.getColumnDisplaySize(columnIndex) + ",");
         buf.appendString(rmd.getScale(columnIndex) + "");
         buf.append('"');

         // Despite its name, this holds the number pattern for NUMERIC (2) and DECIMAL (3). For
         // the java.sql.Types date codes 91, 92 and 93 it holds the date pattern, with a fixed
         // default when none is configured.
         String dateFormat = null;
         switch (colType) {
            case 2:
            case 3:
               dateFormat = options.numberFormat;
               if (dateFormat == null && options.decimalSymbols == null) {
                  // no pattern and no symbols: numeric values are written unformatted
               }
               break;
            case 91:
               dateFormat = options.dateFormat;
               if (dateFormat == null) {
                  dateFormat = "yyyy-MM-dd";
               }
               break;
            case 92:
               dateFormat = options.timeFormat;
               if (dateFormat == null) {
                  dateFormat = "HH:mm:ss";
               }
               break;
            case 93:
               dateFormat = options.timestampFormat;
               if (dateFormat == null) {
                  dateFormat = "yyyy-MM-dd HH:mm:ss";
               }
         }

         switch (colType) {
            case 2:
            case 3:
               // With neither symbols nor a pattern the slot stays null, so values are later
               // written by toString. A pattern alone uses default symbols, symbols alone keep the
               // default pattern, and both together are combined.
               DecimalFormat decimalFormat = null;
               if (options.decimalSymbols == null) {
                  if (dateFormat != null) {
                     decimalFormat = new DecimalFormat(dateFormat);
                  }
               } else if (dateFormat == null) {
                  decimalFormat = new DecimalFormat();
                  decimalFormat.setDecimalFormatSymbols(options.decimalSymbols);
               } else {
                  decimalFormat = new DecimalFormat(dateFormat, options.decimalSymbols);
               }

               formats[columnIndex - 1] = decimalFormat;
               break;
            case 91:
            case 92:
            case 93:
               formats[columnIndex - 1] = com.valsalia.global.Clock.getDateFormat(dateFormat, options.locale);
         }
      }

      buf.append('>');
      // Always false in this method, so every Clock adjust call below receives false.
      boolean timestampPrecision = false;
      Calendar defaultCal = config.calendar;

      while (rs.next()) {
         buf.appendString("<row>");

         for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
            Object value = rs.getObject(columnIndex);
            // When the configuration carries a calendar, every java.util.Date value is shifted
            // through Clock. java.sql.Date and Time are tested first because both extend
            // java.util.Date; anything else takes the timestamp branch.
            if (value instanceof Date && defaultCal != null) {
               if (value instanceof java.sql.Date) {
                  value = com.valsalia.global.Clock.adjustDate((java.sql.Date)value, defaultCal, timestampPrecision);
               } else if (value instanceof Time) {
                  value = com.valsalia.global.Clock.adjustTime((Time)value, defaultCal, timestampPrecision);
               } else {
                  value = com.valsalia.global.Clock.adjustTimestamp((Date)value, defaultCal, timestampPrecision);
               }
            }

            buf.appendString("<");
            buf.appendString(columnLabels[columnIndex - 1]);
            if (value != null) {
               // Dispatches on the java.sql.Types code saved in the metadata pass. Boolean, binary
               // and character types are normalised through TypeConverter, while integer and
               // floating types pass through unchanged. Any other code aborts the export with an
               // SQLException that names the column.
               switch (columnTypes[columnIndex - 1]) {
                  case -7:
                  case 16:
                     value = com.valsalia.global.TypeConverter.toBooleanValue(value, outfile);
                     break;
                  case -6:
                  case -5:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                     break;
                  case -4:
                  case -3:
                  case -2:
                  case 2000:
                  case 2004:
                     value = com.valsalia.global.TypeConverter.toBytes(value, outfile);
                     break;
                  case -1:
                  case 1:
                  case 12:
                  case 2005:
                     value = com.valsalia.global.TypeConverter.toStringValue(value, outfile);
                     break;
                  case 2:
                  case 3:
                     DecimalFormat decimalFormat = (DecimalFormat)formats[columnIndex - 1];
                     if (decimalFormat != null) {
                        value = decimalFormat.format(value);
                     }
                     break;
                  case 91:
                     // The value is converted using the column's format as a hint, then rendered
                     // with that same format, or with a US-locale default pattern when the slot is
                     // null.
                     java.sql.Date date = com.valsalia.global.TypeConverter.toDate(value, outfile, formats[columnIndex - 1]);
                     SimpleDateFormat dateFormat1 = (SimpleDateFormat)formats[columnIndex - 1];
                     if (dateFormat1 == null) {
                        dateFormat1 = com.valsalia.global.Clock.getDateFormat("yyyy-MM-dd", Locale.US);
                     }

                     value = dateFormat1.format(date);
                     break;
                  case 92:
                     Time time = com.valsalia.global.TypeConverter.toTime(value, outfile, formats[columnIndex - 1]);
                     SimpleDateFormat dateFormat2 = (SimpleDateFormat)formats[columnIndex - 1];
                     if (dateFormat2 == null) {
                        dateFormat2 = com.valsalia.global.Clock.getDateFormat("HH:mm:ss", Locale.US);
                     }

                     value = dateFormat2.format(time);
                     break;
                  case 93:
                     Timestamp timestamp = com.valsalia.global.TypeConverter.toTimestamp(value, outfile, formats[columnIndex - 1]);
                     SimpleDateFormat dateFormat3 = (SimpleDateFormat)formats[columnIndex - 1];
                     if (dateFormat3 == null) {
                        dateFormat3 = com.valsalia.global.Clock.getDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                     }

                     value = dateFormat3.format(timestamp);
                     break;
                  default:
                     throw com.valsalia.global.DriverRegistry.create(
                        rmd.getColumnName(columnIndex) + " has an unsupported SQL type " + columnTypes[columnIndex - 1] + " for OUTFILE.", 139264
                     );
               }
            }

            // A null value becomes a self-closing element such as <AMT/> with no text.
            if (value == null) {
               buf.appendString("/>");
            } else {
               buf.appendString(">");
               if (value instanceof String) {
                  // Records the buffer length before escaping so that, if writeXmlEscaped reports
                  // failure, the partly written text can be cut off.
                  int length = buf.getCount();
                  if (!writeXmlEscaped(buf, (String)value)) {
                     // text that cannot be escaped is rewritten as base64 in a CDATA section
                     buf.setLength(length);
                     buf.appendString("<![CDATA[");
                     // The base64s marker identifies the payload as UTF-8 text, while base64b
                     // below identifies raw bytes.
                     buf.appendString("base64s");
                     Base64.encodeTo(buf, com.valsalia.global.ByteStringCodec.getBytes((String)value, "UTF_8"));
                     buf.appendString("]]>");
                  }
               } else if (value instanceof Number) {
                  // Covers integer and floating columns, plus NUMERIC and DECIMAL columns that
                  // have no formatter; formatted decimals arrive as String instead.
                  buf.appendString(((Number)value).toString());
               } else if (value instanceof Boolean) {
                  buf.appendString(((Boolean)value).toString());
               } else if (value instanceof byte[]) {
                  buf.appendString("<![CDATA[");
                  buf.appendString("base64b");
                  Base64.encodeTo(buf, (byte[])value);
                  buf.appendString("]]>");
               }

               buf.appendString("</");
               buf.appendString(columnLabels[columnIndex - 1]);
               buf.append('>');
            }
         }

         buf.appendString("</row>");
         // Called after each row and once after the closing tag, so each completed row's text is
         // handed on before the next row is read.
         flushXmlHeader(output, buf, outfile);
      }

      buf.appendString("</");
      buf.appendString(type);
      buf.append('>');
      flushXmlHeader(output, buf, outfile);
      // Order matters here: a forward-only com.valsalia.sql.common.AbstractResultSet is first given the JDBC
      // scroll-insensitive code 1004, so the getType test below treats it as scrollable. After the
      // loop the cursor sits past the last row, and previous() moves it back onto that row.
      if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY && rs instanceof com.valsalia.sql.common.AbstractResultSet) {
         ((com.valsalia.sql.common.AbstractResultSet)rs).setType(1004);
      }

      if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
         rs.previous();
      }
   }

   /**
    * Unions right-hand rows into the sorted left list. Each right row that is absent is copied in
    * at the insertion point that binarySearch encodes as a negative result (-3 means index 2),
    * which keeps the list sorted. Rows already present, including repeats within the right side,
    * are skipped. removeMatching runs first only when left is true.
    */
   private static void insertRows(
      boolean left, com.valsalia.concurrent.ReferenceList leftRows, com.valsalia.sql.common.AbstractResultSet rightRows, com.valsalia.concurrent.InterruptState flag, String rowComparator
   ) throws SQLException {
      if (left) {
         leftRows.removeMatching(flag, rowComparator);
      }

      while (rightRows.next()) {
         int insertIndex = com.valsalia.global.ArrayUtil.binarySearch(leftRows, 0, leftRows.size(), rightRows.getCurrentRow(), rowComparator);
         if (insertIndex < 0) {
            leftRows.insert(-1 - insertIndex, com.valsalia.global.ArrayUtil.copyOf(rightRows.getCurrentRow()));
         }

         flag.checkInterrupted();
      }
   }

   /**
    * Keeps only the left rows that some right row matches. The search covers only the original
    * prefix [0, start). Each matched left row is appended once, with intMap recording indices
    * already copied (a negative get means not yet), and then the prefix is dropped. Example: left
    * [a, b, c] with right b, b, c gives [b, c].
    */
   private static void insertUniqueRows(
      boolean left, com.valsalia.concurrent.ReferenceList leftRows, com.valsalia.sql.common.AbstractResultSet rightRows, com.valsalia.concurrent.InterruptState flag, String rowComparator
   ) throws SQLException {
      if (left) {
         leftRows.removeMatching(flag, rowComparator);
      }

      int start = leftRows.size();
      com.valsalia.global.IntMap intMap = new com.valsalia.global.IntMap(16);

      while (rightRows.next()) {
         int index = com.valsalia.global.ArrayUtil.binarySearch(leftRows, 0, start, rightRows.getCurrentRow(), rowComparator);
         if (index >= 0 && intMap.get(index) < 0) {
            intMap.put(index, index);
            leftRows.add(leftRows.get(index));
         }

         flag.checkInterrupted();
      }

      leftRows.removeRange(0, start);
   }

   /**
    * After sorting, the first match of a left row copies it and every equal neighbour in the
    * original range to the tail. Each matching right row then adds its own copy. Example: left [a,
    * a, b] with right a, a gives a tail of a, a, a, a; the final removeRange drops the original
    * rows, leaving only that tail. Right rows with no match add nothing.
    */
   private static void insertDistinctRows(
      com.valsalia.concurrent.ReferenceList result, com.valsalia.sql.common.AbstractResultSet rows, com.valsalia.concurrent.InterruptState flag, String rowComparator
   ) throws SQLException {
      com.valsalia.global.ArrayUtil.sort(result, 0, result.size(), rowComparator);
      int startIndex = result.size();
      com.valsalia.global.IntMap intMap = new com.valsalia.global.IntMap(16);

      while (rows.next()) {
         int index = com.valsalia.global.ArrayUtil.binarySearch(result, 0, startIndex, rows.getCurrentRow(), rowComparator);
         if (index >= 0) {
            if (intMap.get(index) < 0) {
               intMap.put(index, index);
               Object[] rowBuffer = (Object[])result.get(index);
               result.add(com.valsalia.global.ArrayUtil.copyOf(rowBuffer));

               int left = index - 1;
               while (left >= 0 && com.valsalia.global.ArrayUtil.compare((Object)rowBuffer, result.get(left), rowComparator) == 0) {
                  result.add(com.valsalia.global.ArrayUtil.copyOf(rowBuffer));
                  left--;
               }

               int right = index + 1;
               while (right < startIndex && com.valsalia.global.ArrayUtil.compare((Object)rowBuffer, result.get(right), rowComparator) == 0) {
                  result.add(com.valsalia.global.ArrayUtil.copyOf(rowBuffer));
                  right++;
               }
            }

            result.add(com.valsalia.global.ArrayUtil.copyOf(rows.getCurrentRow()));
         }

         flag.checkInterrupted();
      }

      result.removeRange(0, startIndex);
   }

   /**
    * For each right row, removes one equal row from the left list, so duplicates cancel one for
    * one: left [a, a, b] with right a leaves [a, b]. The list shrinks as it goes, so each search
    * uses the current size.
    */
   private static void deleteRows(
      boolean left, com.valsalia.concurrent.ReferenceList leftRows, com.valsalia.sql.common.AbstractResultSet rightRows, com.valsalia.concurrent.InterruptState flag, String rowComparator
   ) throws SQLException {
      if (left) {
         leftRows.removeMatching(flag, rowComparator);
      }

      while (rightRows.next()) {
         int index = com.valsalia.global.ArrayUtil.binarySearch(leftRows, 0, leftRows.size(), rightRows.getCurrentRow(), rowComparator);
         if (index >= 0) {
            leftRows.delete(index);
         }

         flag.checkInterrupted();
      }
   }

   /**
    * Sorts the list, then for each right row removes the whole run of equal rows around the
    * binarySearch hit, widening begin and end until the comparator reports a difference. Example:
    * left [a, a, b] with right a leaves [b]; a later right a finds nothing.
    */
   private static void markEqualRanges(com.valsalia.concurrent.ReferenceList result, com.valsalia.sql.common.AbstractResultSet rows, com.valsalia.concurrent.InterruptState flag, String rowComparator) throws SQLException {
      com.valsalia.global.ArrayUtil.sort(result, 0, result.size(), rowComparator);

      while (rows.next()) {
         int index = com.valsalia.global.ArrayUtil.binarySearch(result, 0, result.size(), rows.getCurrentRow(), rowComparator);
         if (index >= 0) {
            int begin = index;
            int end = index + 1;

            while (begin > 0 && com.valsalia.global.ArrayUtil.compare((Object)rows.getCurrentRow(), result.get(begin - 1), rowComparator) == 0) {
               begin--;
            }

            while (end < result.size() && com.valsalia.global.ArrayUtil.compare((Object)rows.getCurrentRow(), result.get(end), rowComparator) == 0) {
               end++;
            }

            result.removeRange(begin, end);
         }

         flag.checkInterrupted();
      }
   }
}
