/*
 * Turns each JDBC-level operation into one request on the inherited getResult call, each with its
 * own protocol constant or numeric request code, and casts the reply to the type the caller
 * expects. Connection, statement and result-set wrappers all go through this one class. Creating a
 * statement, prepared statement or callable statement sends a request whose reply holds a path,
 * and that path becomes a new child RemoteAgent built with this one, so later calls on the
 * statement travel through the child. Primitive arguments are always wrapped in int[] or boolean[]
 * arrays, and multi-argument requests pack their values into an Object[] in parameter order.
 * createConnection rewrites agentId from the connect reply, so requests sent after it address the
 * server-side connection.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.ProtocolTypes;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.msg.remote.Agent;
import com.valsalia.msg.remote.RemoteConnection;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * 客户端代理，RemoteXXX 类对应的服务器端类的虚拟引用。
 * 作用就是把 RemoteXXX 的方法转化为对应的远程请求，并将结果自动转型，
 * 因此客户端不需考虑底层实现。
 */
class RemoteAgent extends Agent
{
    /**
     * Builds a root agent addressed by a raw path over the given RemoteConnection;
     * createConnection later replaces its agentId with the connect reply.
     */
    protected RemoteAgent(byte[] rawPath, RemoteConnection factory)
    {
        super(rawPath, factory);
    }

    /**
     * Builds a child agent from a path returned by the server, tied to an existing agent; every
     * statement factory below uses this form with this as the parent.
     */
    protected RemoteAgent(byte[] firstRequest, Agent anotherAgent)
    {
        super(firstRequest, anotherAgent);
    }

    // connection property
    protected SQLWarning fetchWarnings()
            throws SQLException
    {
        Object ret = getResult(ProtocolTypes.GET_WARNINGS);
        // A null reply means there are no warnings and is returned as is; any reply that is not a
        // SQLWarning is taken to be an SQLException object sent back by the server and is rethrown
        // here.
        if (ret == null || ret instanceof SQLWarning)
            return (SQLWarning) ret;
        throw (SQLException) ret;
    }

    protected void clearWarnings()
            throws SQLException
    {
        getResult(ProtocolTypes.CLEAR_WARNINGS);
    }

    protected boolean isRemoteClosed()
            throws SQLException
    {
        // The reply is unboxed from a Boolean; every boolean query below follows the same pattern.
        return ((Boolean) getResult(ProtocolTypes.IS_CLOSED)).booleanValue();
    }

    // connection method
    protected Statement createStatement(RemoteConnection2 connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException
    {
        // The reply is taken as the byte[] path of the new server-side statement; the three
        // result-set settings travel in one int[] in the order type, concurrency, holdability.
        Object sConfig = getResult(8193, new int[] { resultSetType, resultSetConcurrency, resultSetHoldability });
        RemoteAgent agent = new RemoteAgent((byte[]) sConfig, this);
        return new BaseStatement(agent, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    protected PreparedStatement prepareStatement(RemoteConnection2 connection, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, Object autoGenKey)
            throws SQLException
    {
        // The reply is a two-element array: [0] is the byte[] path of the server-side statement
        // and [1] is an int[] whose first slot is the count handed to the statement constructor.
        // autoGenKey is sent unchanged and may be Boolean.TRUE, null, an int[] or a String[],
        // depending on which RemoteConnection2 overload made the call.
        Object[] pConfig = (Object[]) getResult(8194, new Object[] { sql, new int[] { resultSetType, resultSetConcurrency, resultSetHoldability }, autoGenKey });
        byte[] path = (byte[]) pConfig[0];
        int count = ((int[]) pConfig[1])[0];
        RemoteAgent agent = new RemoteAgent(path, this);
        return new PreparedStatementImpl(agent, connection, resultSetType, resultSetConcurrency, resultSetHoldability, count, autoGenKey);
    }

    protected CallableStatement prepareCall(RemoteConnection2 connection, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException
    {
        // Same reply shape as prepareStatement, but no generated-key argument is sent and the
        // result is a RemoteCallableStatement2.
        Object[] pConfig = (Object[]) getResult(8261, new Object[] { sql, new int[] { resultSetType, resultSetConcurrency, resultSetHoldability } });
        byte[] path = (byte[]) pConfig[0];
        int count = ((int[]) pConfig[1])[0];
        RemoteAgent agent = new RemoteAgent(path, this);
        return new RemoteCallableStatement2(agent, connection, resultSetType, resultSetConcurrency, resultSetHoldability, count);
    }

    protected void setAutoCommit(boolean autoCommit)
            throws SQLException
    {
        // Connection setters send their single value wrapped in a one-element array and ignore the
        // reply.
        getResult(8195, new boolean[] { autoCommit });
    }

    protected void setCatalog(String catalog)
            throws SQLException
    {
        getResult(8196, catalog);
    }

    protected void setHoldability(int holdability)
            throws SQLException
    {
        getResult(8197, new int[] { holdability });
    }

    protected void setReadOnly(boolean readOnly)
            throws SQLException
    {
        getResult(8198, new boolean[] { readOnly });
    }

    protected void setTransactionIsolation(int transactionIsolation)
            throws SQLException
    {
        getResult(8199, new int[] { transactionIsolation });
    }

    protected Object[] createSavepoint()
            throws SQLException
    {
        // The reply is read by RemoteConnection2.setSavepoint as an int[] holding the savepoint id
        // at [0] and the name at [1].
        return (Object[]) getResult(8256);
    }

    protected Object[] createNamedSavepoint(String name)
            throws SQLException
    {
        return (Object[]) getResult(8257, name);
    }

    protected void rollbackToSavepoint(int No, String name)
            throws SQLException
    {
        // Rolling back to a savepoint shares request code 8258 with rollback(); the payload tells
        // them apart, with an Object[] holding the id in an int[] plus the name here, and null
        // there.
        getResult(8258, new Object[] { new int[] { No }, name });
    }

    protected void rollback()
            throws SQLException
    {
        getResult(8258, null);
    }

    protected void commit()
            throws SQLException
    {
        getResult(8260);
    }

    protected void releaseSavepoint(int No, String name)
            throws SQLException
    {
        // Same payload shape as rollbackToSavepoint, sent on its own code.
        getResult(8259, new Object[] { new int[] { No }, name });
    }

    // metadata
    protected String getCatalogName()
            throws SQLException
    {
        // RemoteConnection2.getProductName returns this reply and falls back to a fixed string if
        // this call throws.
        return (String) getResult(8200);
    }

    protected String getServerName()
            throws SQLException
    {
        // RemoteConnection2.getProductVersion returns this reply, with the same fallback.
        return (String) getResult(8201);
    }

    protected ObjectList getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException
    {
        // Metadata requests return the server's rows as an ObjectList; arguments, nulls included,
        // are sent in parameter order inside one Object[].
        return (ObjectList) getResult(8208, new Object[] { catalog, schemaPattern, tableNamePattern, types });
    }

    protected ObjectList getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws SQLException
    {
        return (ObjectList) getResult(8209, new Object[] { catalog, schemaPattern, tableNamePattern, columnNamePattern });
    }

    protected ObjectList getIndexInfo(String catalog, String schema, String table, String unique)
            throws SQLException
    {
        return (ObjectList) getResult(8210, new Object[] { catalog, schema, table, unique });
    }

    protected ObjectList getProcedures(String catalog, String schemaPattern)
            throws SQLException
    {
        return (ObjectList) getResult(8211, new Object[] { catalog, schemaPattern });
    }

    protected ObjectList getTableTypes()
            throws SQLException
    {
        return (ObjectList) getResult(8212);
    }

    protected ObjectList getCatalogs()
            throws SQLException
    {
        return (ObjectList) getResult(8213);
    }

    protected ObjectList getTypeInfo()
            throws SQLException
    {
        return (ObjectList) getResult(8214);
    }

    protected ObjectList getSuperTables(String catalog, String schemaPattern, String tableNamePattern, boolean a, boolean b)
            throws SQLException
    {
        // Both booleans share one boolean[] in the order a, b.
        return (ObjectList) getResult(8215, new Object[] { catalog, schemaPattern, tableNamePattern, new boolean[] { a, b }});
    }

    protected ObjectList getPrimaryKeys(String catalog, String schema, String table)
            throws SQLException
    {
        return (ObjectList) getResult(8216, new Object[] { catalog, schema, table });
    }

    protected ObjectList getVersionColumns(String catalog, String schema, String table, int a, boolean b)
            throws SQLException
    {
        // Unlike getSuperTables, the int and the boolean go in separate one-element arrays.
        return (ObjectList) getResult(8217, new Object[] { catalog, schema, table, new int[] { a }, new boolean[] { b }});
    }

    protected ObjectList getExportedKeys(String catalog, String schema, String table)
            throws SQLException
    {
        return (ObjectList) getResult(8224, new Object[] { catalog, schema, table });
    }

    protected ObjectList getImportedKeys(String catalog, String schema, String table)
            throws SQLException
    {
        return (ObjectList) getResult(8225, new Object[] { catalog, schema, table });
    }

    protected ObjectList getCrossReference(String parentCatalog, String parentSchema, String parentTable)
            throws SQLException
    {
        return (ObjectList) getResult(8226, new Object[] { parentCatalog, parentSchema, parentTable });
    }

    protected ObjectList getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException
    {
        return (ObjectList) getResult(8227, new Object[] { catalog, schemaPattern, typeNamePattern });
    }

    protected ObjectList getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern, String a, String b)
            throws SQLException
    {
        return (ObjectList) getResult(8228, new Object[] { catalog, schemaPattern, typeNamePattern, attributeNamePattern, a, b });
    }

    protected ObjectList getUDTsByTypes(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException
    {
        // The types array is sent exactly as the caller supplied it.
        return (ObjectList) getResult(8229, new Object[] { catalog, schemaPattern, typeNamePattern, types });
    }

    protected ObjectList getFunctions(String catalog, String schemaPattern, String functionNamePattern)
            throws SQLException
    {
        return (ObjectList) getResult(8230, new Object[] { catalog, schemaPattern, functionNamePattern });
    }

    protected ObjectList getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
            throws SQLException
    {
        return (ObjectList) getResult(8231, new Object[] { catalog, schemaPattern, functionNamePattern, columnNamePattern });
    }

    // result set method
    protected Object fetchValue(int columnNo)
            throws SQLException
    {
        // The column number travels as a one-element int[]; the reply is returned uncast, so its
        // Java type depends on what the server sends for that column.
        return getResult(28673, new int[] { columnNo });
    }

    protected int getPropertyInt(String name)
            throws SQLException
    {
        // Any Number reply is accepted and narrowed with intValue, so a Long reply above
        // Integer.MAX_VALUE would wrap to a negative int.
        return ((Number) getResult(28674, name)).intValue();
    }

    protected ResultSetMetaData getResultSetMetaData()
            throws SQLException
    {
        return (ResultSetMetaData) getResult(12289);
    }

    // statement method
    protected Object[] executeWithParams(int timeout, String sql, Object mustBeNull)
            throws SQLException
    {
        // The timeout is wrapped in an int[] and mustBeNull is forwarded as the third element; the
        // reply array goes back to the statement unchanged.
        return (Object[]) getResult(16385, new Object[] { new int[] { timeout }, sql, mustBeNull });
    }

    protected Object[] executeQueryWithArgs(int timeout, Object[] args)
            throws SQLException
    {
        // args is sent as the second element, after the wrapped timeout.
        return (Object[]) getResult(16386, new Object[] { new int[] { timeout }, args });
    }

    protected void setEscapeProcessing(boolean enable)
            throws SQLException
    {
        getResult(16387, new boolean[] { enable });
    }

    protected void setMaxRows(int max)
            throws SQLException
    {
        getResult(16393, new int[] { max });
    }

    protected void setQueryTimeout(int seconds)
            throws SQLException
    {
        getResult(16392, new int[] { seconds });
    }

    // remote result set method (named after the server's ResultSet call for each code)
    protected Object[] fetchCurrentRow()
            throws SQLException
    {
        return (Object[]) getResult(20482);
    }

    protected Object[][] fetchRows(int direct, int count)
            throws SQLException
    {
        // direct and count go together in one int[] in that order; the reply is cast to an array
        // of Object[], one entry per row.
        return (Object[][]) getResult(20483, new int[] { direct, count });
    }

    protected void deleteRow()
            throws SQLException
    {
        getResult(20484);
    }

    protected void updateRow(boolean[] input, Object[] params)
            throws SQLException
    {
        // input and params are sent as a two-element Object[] with input first.
        getResult(20485, new Object[] { input, params });
    }

    protected void insertRow(Object[] params)
            throws SQLException
    {
        // params itself is the payload, not wrapped in another array as updateRow does.
        getResult(20486, params);
    }

    protected boolean rowDeleted()
            throws SQLException
    {
        return ((Boolean) getResult(20487)).booleanValue();
    }

    protected boolean rowInserted()
            throws SQLException
    {
        return ((Boolean) getResult(20488)).booleanValue();
    }

    protected boolean rowUpdated()
            throws SQLException
    {
        return ((Boolean) getResult(20489)).booleanValue();
    }

    protected boolean absolute(int row)
            throws SQLException
    {
        // The row number is sent in an int[]; the Boolean reply is unboxed like the other cursor
        // tests.
        return ((Boolean) getResult(20496, new int[] { row })).booleanValue();
    }

    protected int getRowNumber()
            throws SQLException
    {
        // Any Number reply is narrowed with intValue, as in getPropertyInt.
        return ((Number) getResult(20497)).intValue();
    }

    protected void beforeFirst()
            throws SQLException
    {
        getResult(20498);
    }

    protected boolean isLast()
            throws SQLException
    {
        return ((Boolean) getResult(20499)).booleanValue();
    }

    protected boolean isFirst()
            throws SQLException
    {
        return ((Boolean) getResult(20500)).booleanValue();
    }

    protected boolean isAfterLast()
            throws SQLException
    {
        return ((Boolean) getResult(20501)).booleanValue();
    }

    protected boolean isBeforeFirst()
            throws SQLException
    {
        return ((Boolean) getResult(20502)).booleanValue();
    }

    /**
     * ping() runs before the first getResult (checks a pooled transport). The reply then replaces
     * agentId, so later calls go to the server-side connection object and not to the path used to
     * open it.
     */
    protected static RemoteConnection2 createConnection(RemoteAgent agent, ConnectionConfig config, TransactionCodes tr)
            throws SQLException
    {
        agent.ping();
        // The connect payload is the config's raw path followed by its properties; the reply must
        // be a byte[], which becomes this agent's new address.
        agent.agentId = (byte[]) agent.getResult(ProtocolTypes.CONNECT, new Object[] { config.rawPath, config.properties });
        // The connection receives this same agent object, which is now addressed at the
        // server-side connection.
        return new RemoteConnection2(agent, config, tr);
    }

    protected ObjectList getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException
    {
        return (ObjectList) getResult(8232, new Object[] { catalog, schemaPattern, procedureNamePattern });
    }

    protected ObjectList getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException
    {
        return (ObjectList) getResult(8233, new Object[] { catalog, schema, table, columnNamePattern });
    }

    protected void setCursorClosableFlag(boolean cursorClosable)
            throws SQLException
    {
        // The flag travels in a boolean[]; isCursorClosable reads it back with a separate request
        // rather than from a local copy.
        getResult(16388, new boolean[] { cursorClosable });
    }

    protected boolean isCursorClosable()
            throws SQLException
    {
        return ((Boolean) getResult(16389)).booleanValue();
    }
}
