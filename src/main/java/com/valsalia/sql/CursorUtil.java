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

import com.valsalia.sql.common.ColumnMeta;
import java.sql.SQLException;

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
        if ( entry instanceof ColumnRef )
        {
            tables[idx] = (ColumnRef) entry;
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
                Object[] names = ( (JoinedTable) entry ).tables.cache.keys();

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
                Object[] names = ( (JoinedTable) entry ).tables.cache.keys();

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
                tables[idx] = info.owner.connection.openTable( type, table, base, fields, true );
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
                    String on = info.owner.connection.getTableDefinition( (com.valsalia.msg.QualifiedName) entry );
                    if ( on == null )
                        throw ex;
                    tables[idx] = CachedTable.create( info.owner.connection, table, on );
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
                metaData.close( cursors );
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
            f.bindValue( s.owner.info.schemaName );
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
            f.bindObject( s.owner.connection.getEnvironment() );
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
                    Column c = ( (ArrayStatement) o ).resolveColumn( cell.getSource() );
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
                    general = metaData.lookupColumn( name );
                }
                else
                {
                    general = metaData.lookupColumn( name.getParent() );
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
                general = s.tables[i].lookupColumn( name );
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
                ( (com.valsalia.aggregate.ColumnValue) value ).setResultSet( s.owner.resultSet );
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
                    Object var = s.owner.connection.lookupVariable( field.getSource() );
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
                        if ( field.getName() == null && s.owner.variables != null )
                        {
                            com.valsalia.aggregate.ColumnValue variable = s.owner.createVariable( field.getSource() );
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


}
