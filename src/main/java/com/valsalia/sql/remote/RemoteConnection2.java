/*
 * Implements java.sql.Connection on top of one RemoteAgent: every operation that needs the server
 * becomes a single agent call, and the protected metadata queries pass straight through to it.
 * Auto-commit, read-only, catalog, isolation and holdability are cached locally; their setters
 * skip the request when the cached value already matches, and their getters never contact the
 * server. Statements created here are tracked by weak references in statementRefs, so close() can
 * close any that are still reachable, and unregisterStatement removes one entry. Closing stops the
 * agent and notifies the owner with transaction code 201, and isClosed sends the same code when
 * the server reports the connection closed.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ExceptionFactory;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.sql.common.AbstractConnection;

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
import java.util.Vector;

/**
 * java.sql.Connection 接口实现。
 * 在远程 JDBC 方式访问数据库时使用。
 */
public class RemoteConnection2 extends AbstractConnection implements Connection
{
    /**
     * Parent of every statement's child agent; it is stopped in close() and nulled in finalize().
     */
    protected RemoteAgent agent;
    /**
     * Local copy of the auto-commit state, assumed true at the start; setAutoCommit compares
     * against it, and getAutoCommit returns it without a request.
     */
    private boolean autoCommit =true;
    /**
     * Built lazily by getMetaData and reused afterwards; transient keeps it out of Java
     * serialization.
     */
    private transient DatabaseMetaData metaData=null;
    private boolean readOnly=false;
    private String catalog=null;
    /**
     * Assumed initial isolation level, so a first
     * setTransactionIsolation(TRANSACTION_READ_UNCOMMITTED) sends nothing because the value
     * already matches.
     */
    private int transactionIsolation =TRANSACTION_READ_UNCOMMITTED;
    /**
     * Null until getTypeMap creates an empty map; setTypeMap may set it back to null.
     */
    private Map typeMap = null; 
    private static final int cacheSize = 96;
    /**
     * Holds WeakReference entries, so a statement the caller drops can be garbage-collected while
     * still listed; cleared entries are skipped in close(). Every access synchronizes on the list
     * itself.
     */
    private ObjectList statementRefs = new ObjectList(10);
    /**
     * Starts at CLOSE_CURSORS_AT_COMMIT, the same default that the shorter factory overloads below
     * pass.
     */
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    protected int timeout = 1000;//远程网络交互超时时间

    private void setTimeout(int wait)
    {
        this.connectionInfo.lockTimeout = wait;
        timeout = wait+200; //在锁定等待时间之上多留出 200。
    }
    
    public RemoteConnection2(RemoteAgent agent, ConnectionConfig config, TransactionCodes tr) 
    throws SQLException 
    {
        // Passes config, its own properties and tr to AbstractConnection; no request is sent here.
        super(config, config.properties, tr);
        this.agent = agent;
    }


    public CallableStatement prepareCall( String sql ) throws SQLException {
        // The overloads fill in forward-only, read-only and CLOSE_CURSORS_AT_COMMIT until they
        // reach the four-argument form.
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency )
    throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException {
        // checkOpen runs before the remote prepare, and the statement is registered only after the
        // agent call returns, so a failed prepare leaves nothing in statementRefs.
        checkOpen();
        CallableStatement cs= agent.prepareCall(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(cs);
        return cs;
    }

    public String nativeSQL( String sql ) throws SQLException {
        // The SQL is returned unchanged; no translation is done on the client.
        return sql;
    }

    public void setAutoCommit( boolean autoCommit ) throws SQLException {
        // The early return runs before checkOpen, so setting the current value on a closed
        // connection does not throw.
        if (this.autoCommit==autoCommit) return;
        checkOpen();
        // The local flag changes before the request is sent; if agent.setAutoCommit throws,
        // getAutoCommit already reports the new value.
        this.autoCommit=autoCommit;
        agent.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    public void commit() throws SQLException {
        // Sent directly, with no local checkOpen or auto-commit test.
        agent.commit();
    }

    public void rollback() throws SQLException {
        agent.rollback();
    }

    public void close() throws SQLException {
        // closed is set before any other work, so a repeated call returns at once even if this
        // call throws below.
        if( this.closed ) return;
        this.closed=true;
        SQLException se = null;
        synchronized(statementRefs){
            // Walking from the end keeps removeElementAt from shifting entries not yet visited;
            // each entry is removed before its statement is closed.
            for (int i=statementRefs.size()-1;i>=0;i--){
                Statement s =(Statement)((WeakReference)statementRefs.elementAt(i)).get();
                statementRefs.removeElementAt(i);
                if (null==s) continue;
                try{
                    s.close();
                } catch(SQLException e){
                    // Exceptions are chained newest first: if the statements at indexes 2 and 0
                    // both fail, index 2 is closed first, then the exception from index 0 gets the
                    // one from index 2 as its next and is the one thrown.
                    e.setNextException(se);
                    se=e;
                }
            }
        }
        // 关闭 agent.
        agent.stop();
        // 通知 owner 本连接已关闭
        if( owner != null )
            doTransaction(201, this);
        if (null!=se) throw se;
    }

    protected void finalize() {
        try{
            // Any close failure is dropped, and the fields are then nulled to release the agent,
            // the metadata and the list.
            close();
        }catch(SQLException ex){
        }
        metaData=null;
        statementRefs=null;
        agent = null;
    }

    public boolean isClosed() throws SQLException {
        // Only a connection that is still open asks the server; once it is closed, later calls
        // return true without a request.
        if (!closed) {
            // 如果远端已经关闭，本地也标记为关闭。
            this.closed = agent.isRemoteClosed();
            // Sends the same code 201 as close(), but through owner directly, and without stopping
            // the agent or closing tracked statements.
            if (this.closed && owner != null){
                owner.doTransaction(201, this);
            }
        }
        return this.closed;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        // The metadata object is created once with the connection's character set and then reused;
        // checkOpen still runs on every call.
        this.checkOpen();
        if (metaData == null)
            metaData=new RemoteDatabaseMetaData3 (this, connectionInfo.charSet);
        return metaData;
    }

    public void setReadOnly( boolean readOnly ) throws SQLException {
        // Unlike setAutoCommit there is no checkOpen here; only a changed value reaches the
        // server, and the local copy is set first.
        if (this.readOnly != readOnly) {
            this.readOnly=readOnly;
            agent.setReadOnly(readOnly);
        }
    }

    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    public void setCatalog( String catalog ) throws SQLException {
        // The test compares String references, so an equal catalog held in a different String
        // object still sends a request.
        if (this.catalog != catalog){
            checkOpen();
            this.catalog=catalog;
            agent.setCatalog(catalog);
        }
    }

    public String getCatalog() throws SQLException {
        return catalog;
    }

    public void setTransactionIsolation( int level ) throws SQLException {
        // Same caching as setReadOnly; no range check is done, so any int that differs from the
        // cached level is forwarded.
        if (this.transactionIsolation != level) {
            this.transactionIsolation = level;
            agent.setTransactionIsolation(level);
        }
    }

    public int getTransactionIsolation() throws SQLException {
        return this.transactionIsolation;
    }

    public SQLWarning getWarnings() throws SQLException {
        // Warnings are fetched from the server on each call and are not cached.
        return agent.fetchWarnings();
    }

    public void clearWarnings() throws SQLException {
        agent.clearWarnings();
    }

    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement( int resultSetType, int resultSetConcurrency ) throws SQLException {
        return createStatement( resultSetType, resultSetConcurrency,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Statement createStatement( int resultSetType, 
            int resultSetConcurrency, int resultSetHoldability )
    throws SQLException
    {
        checkOpen();
        // Same order as prepareCall: checkOpen, then the remote create, then registration.
        Statement ret=agent.createStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(ret);
        return ret;
    }

    public PreparedStatement prepareStatement( String sql ) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);
    }

    public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency )
    throws SQLException {
        return prepareStatement(sql, resultSetType,
                resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT );
    }

    public PreparedStatement prepareStatement( String sql, 
            int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException {
        // This overload passes Boolean.TRUE as the generated-key argument; prepareStatement(sql,
        // int) passes TRUE only for RETURN_GENERATED_KEYS and null otherwise, and the array
        // overloads pass their column array in the same slot.
        return createPreparedStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability, Boolean.TRUE);
    }

    private PreparedStatement createPreparedStatement(String sql,
            int resultSetType, int resultSetConcurrency, int resultSetHoldability, Object autoGeneratedKeys)
    throws SQLException{
        checkOpen();
        PreparedStatement stmt = agent.prepareStatement(this, sql, resultSetType,
                resultSetConcurrency, resultSetHoldability, autoGeneratedKeys);
        registerStatement(stmt);
        return stmt;        
    }

    public Map getTypeMap() throws SQLException{
        if (null==typeMap){
            // The map is created on first request, so a caller that never sets one gets an empty
            // mutable HashMap, and later calls return that same map.
            typeMap= new HashMap(0);
        }
        return typeMap;
    }

    public void setTypeMap(Map map) throws SQLException{
        // The map is stored by reference, without copying.
        typeMap=map;
    }

    protected String getCharSet(){
        return connectionInfo.charSet;
    }

    private void registerStatement(Statement s){
        synchronized(statementRefs){
            // New statements are appended at the end, which is where unregisterStatement starts
            // its search.
            WeakReference ref = new WeakReference(s);
            statementRefs.addElement(ref);
        }
    }

    protected void unregisterStatement(Statement s){
        synchronized(statementRefs){
            for (int i=statementRefs.size()-1;i>=0;i--){
                // Matching is by identity through the weak reference; only the newest matching
                // entry is removed, and a cleared reference never matches a live statement.
                if (((WeakReference)statementRefs.elementAt(i)).get()==s){
                    statementRefs.removeElementAt(i);
                    break;
                }
            }
        }
    }

    public void setHoldability( int holdability) throws SQLException{
        // 1=ResultSet.HOLD_CURSORS_OVER_COMMIT, 2=ResultSet.CLOSE_CURSORS_AT_COMMIT
        if (holdability!=ResultSet.HOLD_CURSORS_OVER_COMMIT 
                && holdability!=ResultSet.CLOSE_CURSORS_AT_COMMIT ) {
            // Any other value throws error code 139299 before anything is cached.
            throw ExceptionFactory.create("Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT, or ResultSet.CLOSE_CURSORS_AT_COMMIT", 139299);
        }
        // Only a change is sent; because of the check above, the cache only ever holds one of the
        // two accepted constants.
        if (this.holdability!= holdability) {
            this.holdability= holdability;
            agent.setHoldability(holdability);
        }
    }

    public int getHoldability() throws SQLException{
        return this.holdability;
    }

    public Savepoint setSavepoint() throws SQLException{
        // The reply carries the savepoint id in an int[] at [0] and its name at [1]; the inherited
        // createSavepoint builds the Savepoint from both.
        Object[] ret= agent.createSavepoint();
        return createSavepoint(((int[])ret[0])[0],
                (String)ret[1]);

    }

    public Savepoint setSavepoint(String name) throws SQLException{
        Object[] ret= agent.createNamedSavepoint(name);
        return createSavepoint( ((int[])ret[0])[0], (String)ret[1]);
    }

    public void rollback(Savepoint savepoint) throws SQLException{
        // A null savepoint throws code 139299 before any request; otherwise both its id and its
        // name are sent.
        if (savepoint==null) throw ExceptionFactory.create("savepoint is null",139299);
        this.agent.rollbackToSavepoint(savepoint.getSavepointId(), savepoint.getSavepointName());
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException{

        if (savepoint==null) throw ExceptionFactory.create("savepoint is null",139299);
        this.agent.releaseSavepoint(savepoint.getSavepointId(), savepoint.getSavepointName());
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
    throws SQLException{
        // RETURN_GENERATED_KEYS maps to Boolean.TRUE; any other int, such as NO_GENERATED_KEYS,
        // maps to null.
        return createPreparedStatement(sql,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT, 
                (autoGeneratedKeys==Statement.RETURN_GENERATED_KEYS?Boolean.TRUE:null));
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
    throws SQLException{
        // The column index array is forwarded as is in the generated-key slot.
        return createPreparedStatement(sql,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT, 
                columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames)
    throws SQLException{
        return createPreparedStatement(sql,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT, 
                columnNames);
    }


    // 为 DatabaseMetaData 提供服务的方法
    // product name
    protected String getProductName(){
        try{
            // The agent's getCatalogName reply is used here; any SQLException falls back to a
            // fixed string instead of propagating.
            return this.agent.getCatalogName();
        }catch(SQLException ex){
        }
        return "HXTT Remote JDBC package";
    }

    // product version.    
    protected String getProductVersion(){
        try{
            // The agent's getServerName reply supplies the version, with the same fixed-string
            // fallback.
            return this.agent.getServerName();
        }catch(SQLException ex){
        }
        return "HXTT Remote JDBC package";
    }

    protected ObjectList getTables(String catalog, String schemaPattern,
            String tableNamePattern, String[] types)  
    throws SQLException{
        // Each metadata method below forwards one-to-one to the agent method of the same name,
        // with no checkOpen and no caching.
        return agent.getTables(catalog, schemaPattern, tableNamePattern, types);
    }

    protected ObjectList getColumns(	
            String catalog,
            String schemaPattern,
            String tableNamePattern,
            String columnNamePattern)
    throws SQLException{
        return agent.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    }

    protected ObjectList getIndexInfo(
            String catalog,
            String schema,
            String table,
            String unique)
    throws SQLException{
        return agent.getIndexInfo(catalog, schema, table, unique);
    }

    protected ObjectList getProcedures(String catalog, String schemaNamePattern)
    throws SQLException{
        return agent.getProcedures(catalog, schemaNamePattern);
    }

    protected ObjectList getTableTypes() throws SQLException{
        return agent.getTableTypes();
    }

    protected ObjectList getCatalogs()throws SQLException{
        return agent.getCatalogs();
    }

    protected ObjectList getTypeInfo()
    throws SQLException{
        return agent.getTypeInfo();
    }

    protected ObjectList getSuperTables(
            String catalog,
            String schemaNamePattern,
            String tableNamePattern,boolean isSimpleTableName,boolean b)
    throws SQLException{
        // isSimpleTableName and b are forwarded in that order.
        return agent.getSuperTables(catalog, schemaNamePattern, 
                tableNamePattern, isSimpleTableName, b);
    }

    protected ObjectList getPrimaryKeys(	
            String catalog,
            String schema,
            String table)
    throws SQLException{
        return agent.getPrimaryKeys(catalog, schema, table);
    }

    protected ObjectList getVersionColumns(
            String catalog,
            String schema,
            String table, int a,boolean b)
    throws SQLException{
        return agent.getVersionColumns(catalog, schema, table, a, b);
    }

    protected ObjectList getExportedKeys(
            String catalog,
            String schema,
            String table)
    throws SQLException{
        return agent.getExportedKeys(catalog, schema, table);
    }

    protected ObjectList getImportedKeys(
            String catalog,
            String schema,
            String table)
    throws SQLException{
        return agent.getImportedKeys(catalog, schema, table);
    }

    protected ObjectList getCrossReference(
            String parentCatalog, String parentSchema, String parentTable)
    throws SQLException{
        return agent.getCrossReference(parentCatalog, parentSchema, parentTable);
    }

    protected ObjectList getSuperTypes(
            String catalog,
            String schemaPattern,
            String typeNamePattern)
    throws SQLException{
        return agent.getSuperTypes( catalog,
                schemaPattern,
                typeNamePattern);
    }

    protected ObjectList getAttributes(
            String catalog,
            String schemaPattern,
            String typeNamePattern,
            String attributeNamePattern, String a, String b)
    throws SQLException{
        return agent.getAttributes(catalog,
                schemaPattern,
                typeNamePattern,
                attributeNamePattern, a, b);
    }

    protected ObjectList getUDTsByTypes(
            String catalog,
            String schemaPattern,
            String typeNamePattern,
            int[] types)
    throws SQLException{
        return agent.getUDTsByTypes( catalog,
                schemaPattern,
                typeNamePattern,
                types);
    }

    protected ObjectList getFunctions(String catalog, String schemaPattern,
            String functionNamePattern) 
    throws SQLException{
        return agent.getFunctions(catalog,
                schemaPattern,
                functionNamePattern);
    }

    protected ObjectList getFunctionColumns(String catalog, String schemaPattern,
            String functionNamePattern, String columnNamePattern) 
    throws SQLException{
        return agent.getFunctionColumns(catalog, schemaPattern, 
                functionNamePattern, columnNamePattern);
    }

    public Object unwrap(Class iface)throws SQLException{
        try{
            // Class.cast returns this when it implements iface; otherwise its ClassCastException
            // is turned into an SQLException with code 217353.
            return iface.cast(this);
        }catch(ClassCastException cce){
            throw ExceptionFactory.create("Unable to unwrap to " + iface.toString(),217353);
        }
    }

    public boolean isWrapperFor(Class iface)throws SQLException{
        // A null iface yields false instead of throwing.
        return iface!=null && iface.isInstance(this);
    }

    protected ObjectList getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern)
    throws SQLException
    {
        return agent.getProcedureColumns(catalog, schemaPattern, procedureNamePattern);
    }

    protected ObjectList getColumnPrivileges(String catalog, String schema, String table,
            String columnNamePattern)
    throws SQLException
    {
        return agent.getColumnPrivileges(catalog, schema, table, columnNamePattern);
    }

    @Override
    public void collectListeners(Vector listeners) {
        
    }
    
    /**
     * Returns true if the connection is still open.
     * The timeout argument is not used.
     */
    public boolean isValid(int timeout) throws SQLException {
        // Only checkOpen is consulted; any exception it throws becomes false rather than
        // propagating.
        try{
            this.checkOpen();
            return true;
        }catch(Exception e){
            return false;
        }
    }
}
