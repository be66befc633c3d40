/*
 * Implements a JDBC Statement whose SQL runs through a RemoteAgent and whose replies become
 * ResultSets and update counts. Every execute path goes through callRemote or callRemoteArgs. Each
 * first closes the previous results, then passes every returned element through wrapResult and
 * appends ResultSets and Numbers to the shared results list in server order. getResultSet,
 * getUpdateCount and getMoreResults walk that list with currentIndex, so the two fields together
 * act as the cursor over one execution's outcomes. Most setters store a value and forward it to
 * the agent, and close unregisters the statement, drops cached results and stops the agent.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

/**
 * Instances are built only by subclasses or same-package code, since the constructor is protected,
 * and each holds one agent for its whole life.
 */
public class BaseStatement implements Statement {
    // 抽象的通信数据提供者.
    protected RemoteAgent agent;
    // 连接对象
    protected RemoteConnection2 connection = null;
    // 结果对象列表
    protected ObjectList       results = new ObjectList(10);
    // 待执行的SQL列表
    protected ObjectList       batch   = new ObjectList(10);
    // 属性
    protected int              maxFieldSize        = 0;
    /**
     * Kept as a long but only ever set from an int, so getMaxRows narrows it back and falls to 0
     * past Integer.MAX_VALUE.
     */
    protected long             maxRows             = 0;
    private int                fetchSize           = 0;
    private int                fetchDirection      = ResultSet.FETCH_FORWARD;
    private int                queryTimeout        = 0;
    private int                concurrency         = ResultSet.CONCUR_READ_ONLY;
    private int                resultSetType       = ResultSet.TYPE_FORWARD_ONLY;
    private int                holdability    = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    /**
     * Set once by close and never cleared, so checkNotClosed rejects every later call.
     */
    private boolean            closed              = false;
    // getMoreResults 的参数常数
    static final int           CLOSE_CURRENT_RESULT= 1;
    static final int           KEEP_CURRENT_RESULT = 2;
    static final int           CLOSE_ALL_RESULTS   = 3;
    // 转义字符开关
    private boolean            escapeProcessing    = false;
    String                     cursorName;
    private ResultSet          pendingResult       = null;
    private int                currentIndex        = 0;
    // 自动获取递增列对象的开关.
    static final int           RETURN_GENERATED_KEYS   = 1;
    static final int           SUCCESS_NO_INFO         = -2;
    static final int           EXECUTE_FAILED          = -3;
    static final int           NO_GENERATED_KEYS       = 2;
    /**
     * Checks that the statement is open, then returns the connection's getCharSet value.
     */
    protected String getCharSet() throws SQLException {
        checkNotClosed();
        return this.connection.getCharSet();
    }
    // 获得Calendar对象
    protected java.util.Calendar getCalendar() {
        // After close the connection field is null, so this then returns null instead of throwing.
        if (connection != null) {
            return connection.getCalendar();
        } else {
            return null;
        }
    }
    // 构造器
    protected BaseStatement(RemoteAgent agent, RemoteConnection2 connection2,
                            int resultSetType, int concurrency, int holdability) throws SQLException {
        this.agent = agent;
        this.connection = connection2;
        this.resultSetType = resultSetType;
        this.concurrency = concurrency;
        this.holdability = holdability;
        // The timeout starts from the agent's own value rather than 0, so getQueryTimeout reports
        // it before any setQueryTimeout call.
        this.queryTimeout = agent.getTimeout();
    }
    public ResultSet executeQuery(String strSQL) throws SQLException{
        this.checkNotClosed();
        // Command 63 makes callRemote return the first ResultSet in the reply, or null if none
        // came back.
        return (ResultSet)this.callRemote(63, strSQL, null);
    }
    public int executeUpdate(String strSQL) throws SQLException {
        this.checkNotClosed();
        return this.executeUpdateValue(strSQL, Boolean.TRUE);
    }
    /**
     * Runs each queued SQL string as its own update and gathers the counts in order; after each
     * one it also appends any Number found after the first entry of results, so one statement can
     * add several counts. On the first SQLException it throws a BatchUpdateException holding the
     * counts gathered so far, chaining the original exception. The finally block empties the batch
     * whether it succeeds or fails.
     */
    public int[] executeBatch() throws SQLException {
        this.checkNotClosed();
        try {
            FlagSet execResultList = new FlagSet(batch.size());
            for(int i=0; i<batch.size(); i++) {
                try { // 逐条地处理批量的SQL.
                    // Passing null instead of Boolean.TRUE tells callRemote that no ResultSet flag
                    // applies to batched SQL.
                    int count = executeUpdateValue((String)batch.get(i), null);
                    execResultList.add(count);
                    if(results.size() > 1) {
                        for(int j=1; j<results.size(); j++) {
                            Object obj = results.get(j);
                            // 记录其他结果中的更新行数.
                            if (obj instanceof Number) {
                                execResultList.add(((Number) obj).intValue());
                            }
                        }
                    }
                } catch (SQLException e) { // 抛出异常.
                    BatchUpdateException updateException =
                        new BatchUpdateException(e.toString(),
                                                 e.getSQLState(),
                                                 e.getErrorCode(),
                                                 execResultList.toArray());
                    updateException.setNextException(e);
                    throw updateException;
                }
            }
            return execResultList.toArray();
        } finally {
            clearBatch();
        }
    }
    public boolean execute(String strSQL) throws SQLException {
        this.checkNotClosed();
        // Command -80298029 makes callRemote return the reply's first element, so the result is
        // true only when that first element is a ResultSet; for a reply of [Number 3, ResultSet]
        // it is false.
        Object r= callRemote(-80298029,strSQL, Boolean.TRUE);
        return r instanceof ResultSet;
    }
    // clear cached results.
    private void clearResults() throws SQLException {
        // currentIndex is reset in finally so the cursor is back at 0 even when closing a
        // ResultSet throws.
        synchronized (results) {
            try {
                closeResults(results.size());
            } finally {
                currentIndex = 0;
            }
        }
    }
    // closes specified number of cached results and removes them from the cache.
    private void closeResults(int doneNum) throws SQLException {
        SQLException sqle = null;
        synchronized (results) {
            while (doneNum > 0 && results.size() > 0) {
                Object result = results.remove(0);
                if (result instanceof ResultSet) {
                    try {
                        ((ResultSet)result).close();
                    } catch (SQLException e) {
                        // Each new failure links to the previous one, so the thrown exception is
                        // the last failure and the earlier ones follow through getNextException.
                        e.setNextException(sqle);
                        sqle = e;
                    }
                }
                doneNum--;
            }
        }
        // Thrown only after the loop, so one failed close still lets every requested entry be
        // removed.
        if (sqle != null) {
            throw sqle;
        }
    }
    // execute an update SQL.
    protected int executeUpdateValue(String strSQL, Object allowResultSets) throws SQLException {
        // Command 65 returns the first Number in the reply; a reply with no Number gives null,
        // reported here as 0.
        Object retval = callRemote(65,strSQL, allowResultSets);
        if (retval == null) {
            return 0;
        }
        return ((Number) retval).intValue();
    }
    // 包装SQL结果数据
    protected Object wrapResult(Object result) throws SQLException {
        // A raw array reply holds the encoded row bytes, the column info array, the result name
        // and an int array whose first element is the concurrency; together these build a
        // RemoteResultSet using this statement's fetchSize.
        if (result instanceof Object[]) {
            Object[] rs = (Object[])result;
            // The new agent reads the row bytes and is built from this statement's agent.
            RemoteAgent inputBuffer = new RemoteAgent((byte[])rs[0], agent);
            RemoteResultData header = new RemoteResultData();
            header.columns = new com.valsalia.sql.common.ColumnInfo[((Object[])rs[1]).length];
            System.arraycopy(rs[1], 0, header.columns, 0, header.columns.length);
            header.name = (String)rs[2];
            header.concurrency = ((int[])rs[3])[0];
            result = new RemoteResultSet(inputBuffer, this, header, fetchSize);
        } else if (result instanceof com.valsalia.sql.common.ResultSetImpl) {
            ((com.valsalia.sql.common.ResultSetImpl)result).setStatement(this);
        }
        return result;
    }
    // execute a sql command.
    protected Object callRemote(int command, String strSQL, Object extra) throws SQLException {
        // Clearing first means results from the previous execution are closed and the cursor
        // returns to 0 before the new reply replaces them.
        clearResults();
        Object[] newResults = agent.executeWithParams(command, strSQL, extra);
        Object   retval = null;
        if (newResults != null) {
            for (int i = 0; i < newResults.length; i++) {
                newResults[i] = wrapResult(newResults[i]);
                // Only ResultSets and Numbers enter the results list; any other element is wrapped
                // but not cached, so getResultSet and getUpdateCount never see it.
                if (newResults[i] instanceof ResultSet){
                    synchronized(results) {
                        results.add(newResults[i]);
                    }
                    // The return value depends on the command: 63 picks the first ResultSet, 65
                    // the first Number, and -80298029 is overridden below with element 0 whatever
                    // its type.
                    if (command == 63 && retval == null) {
                        retval = newResults[i];
                    }
                } else if (newResults[i] instanceof Number) {
                    synchronized(results) {
                        results.add(newResults[i]);
                    }
                    if (command == 65 && retval == null) {
                        retval = newResults[i];
                    }
                }
            }
            if (command == -80298029 && newResults.length > 0) {
                retval = newResults[0];
            }
        }
        return retval;
    }
    // 由PreparedStatement调用的SQL.
    protected Object callRemoteArgs(int command, Object[] newParameters) throws SQLException {
        clearResults();
        Object[] newResults = agent.executeQueryWithArgs(command, newParameters);
        Object   retval = null;
        if (newResults != null) {
            for (int i = 0; i < newResults.length; i++) {
                newResults[i] = wrapResult(newResults[i]);
                if (newResults[i] instanceof ResultSet) {
                    synchronized (results) {
                        results.add(newResults[i]);
                    }
                    if (command == 63 && retval == null) {
                        retval = newResults[i];
                    }
                } else if (newResults[i] instanceof Number) {
                    synchronized (results) {
                        results.add(newResults[i]);
                    }
                    if (command == 65 && retval == null){
                        retval = newResults[i];
                    }
                }
            }
            if (command == -80298029 && newResults.length > 0) {
                retval = newResults[0];
            }
        }
        return retval;
    }
    // 确保打开的Sql Statement Object对象.
    protected void checkNotClosed() throws SQLException {
        // The closed flag must be tested first, because close sets connection to null and the
        // ensureOpen call would otherwise fail with a NullPointerException.
        if (closed)
            throw DriverRegistry.newSqlException("This statement is already closed.", 270339);
        connection.checkOpen();
    }
    /* 实现接口
     * java
     */
    public boolean isClosed() throws SQLException {
        return closed;
    }
    public void close() throws SQLException {
        if (closed)
            return;
        // Setting the flag before the cleanup means a second call returns at once even if this
        // cleanup throws.
        closed = true;
        SQLException sqle = null;
        try {
            connection.unregisterStatement(this);
            connection = null;
            // When unregistering throws an SQLException, the connection is not cleared and cached
            // results are not closed, but agent.stop still runs below.
            clearResults();
        } catch (SQLException e) {
            e.setNextException(sqle);
            sqle = e;
        }
        agent.stop();
        if (sqle != null) { throw sqle; }
    }
    public ResultSet getResultSet() throws SQLException {
        synchronized (results) {
            // Reads the entry at the cursor without moving it; a Number there, or a cursor past
            // the end, gives null.
            if (results.size() > currentIndex) {
                Object result = results.get(currentIndex);
                if (result instanceof ResultSet) {
                    return (ResultSet) result;
                }
            }
            return null;
        }
    }
    public int getUpdateCount() throws SQLException {
        synchronized (results) {
            if (results.size() > currentIndex) {
                Object result = results.get(currentIndex);
                if (result instanceof Number) {
                    return ((Number)result).intValue();
                }
            }
            // -1 means the cursor is past the end or stands on a ResultSet.
            return -1;
        }
    }
    public boolean getMoreResults() throws SQLException {
      return getMoreResults(CLOSE_CURRENT_RESULT);
    }
    /**
     * KEEP_CURRENT_RESULT and any other unrecognised value only advance currentIndex, leaving the
     * current entry cached and open.
     */
    public boolean getMoreResults(int current) throws SQLException {
        // IMPLEMENT only KEEP_CURRENT_RESULT, CLOSE_ALL_RESULTS and CLOSE_CURRENT_RESULT.
        if (current == CLOSE_ALL_RESULTS) {
            try {
                // Closes every entry up to and including the current one, then resets the cursor
                // to 0 so it points at the first remaining entry.
                closeResults(currentIndex + 1);
            } finally {
               currentIndex = 0;
            }
        } else if (current == CLOSE_CURRENT_RESULT) {
            synchronized (results) {
                if (results.size() > currentIndex) {
                    // Removing the current entry shifts the next one into currentIndex, so the
                    // cursor moves on without the index changing.
                    Object result = results.remove(currentIndex);
                    if (result instanceof ResultSet) {
                        ((ResultSet)result).close();
                    }
                }
            }
        } else {
            currentIndex++;
        }
        // True means a ResultSet stands at the cursor; an update count or the end gives false.
        return getResultSet() != null;
    }
    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }
    public void setMaxFieldSize(int max) throws SQLException {
        if(max < 0) {
            throw DriverRegistry.newSqlException("Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used " + max + ".", 139299);
        }
        maxFieldSize = max;
    }
    public int getMaxRows() throws SQLException {
        return maxRows <= Integer.MAX_VALUE ? (int)maxRows : 0;
    }
    public void setMaxRows(int max) throws SQLException {
        if (max < 0)
            throw DriverRegistry.newSqlException("Error: max>=0 in Statement.setMaxRows(int max), but you have used " + max + ".", 139299);
        maxRows = max;
        // The limit is forwarded to the agent at once, so it applies to the next execution.
        agent.setMaxRows(max);
    }
    public void setEscapeProcessing(boolean enable) throws SQLException {
        // Only a change is forwarded to the agent; setting the same value again does nothing.
        if (escapeProcessing != enable) {
            escapeProcessing = enable;
            agent.setEscapeProcessing(escapeProcessing);
        }
    }
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }
    public void setQueryTimeout(int seconds) throws SQLException {
        if (seconds < 0)
            throw DriverRegistry.newSqlException("Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used " + seconds + ".", 139299);
        queryTimeout = seconds;
        // Only non-negative values reach the agent; 0 is stored and forwarded like any other
        // value.
        agent.setQueryTimeout(queryTimeout);
    }
    public void cancel() throws SQLException {
        // Only closes and drops the locally cached results; nothing here contacts the agent.
        clearResults();
    }
    public SQLWarning getWarnings() throws SQLException {
        return agent.fetchWarnings();
    }
    public void clearWarnings() throws SQLException {
        agent.clearWarnings();
    }
    public void setCursorName(String name) throws SQLException {
        // A null name is stored as an empty string, so cursorName is never null once this has been
        // called.
        if (name == null) {
            cursorName = "";
        } else {
            cursorName = name;
        }
    }
    public void setFetchDirection(int direction) throws SQLException {
        switch (direction) {
            case ResultSet.FETCH_FORWARD:
            case ResultSet.FETCH_REVERSE:
            case ResultSet.FETCH_UNKNOWN:
                // All three accepted directions store FETCH_FORWARD, so getFetchDirection always
                // reports forward.
                fetchDirection = ResultSet.FETCH_FORWARD;
                break;
            default:
                throw DriverRegistry.newSqlException("Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN", 217353);
        }
    }
    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }
    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0)
            throw DriverRegistry.newSqlException("Error: rows>=0 in Statement.setFetchSize(int rows), but you have used " + rows + ".", 139299);
        // Used only when wrapResult builds a RemoteResultSet, so a change affects results of later
        // executions, not ones already cached.
        fetchSize = rows;
    }
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }
    public int getResultSetConcurrency() throws SQLException {
        return concurrency;
    }
    public int getResultSetType() throws SQLException {
        return resultSetType;
    }
    public void addBatch(String prompt) throws SQLException {
        // Null strings are skipped, so they never reach executeBatch.
        if (prompt != null) {
            batch.add(prompt);
        }
    }
    public void clearBatch() throws SQLException {
        batch.clear();
    }
    public java.sql.Connection getConnection() throws SQLException {
        checkNotClosed();
        return connection;
    }
    /**
     * Closing here lets an unreferenced statement still release its results and stop its agent;
     * close returns at once if already closed.
     */
    protected void finalize() throws SQLException {
        close();
        results=null;
        batch=null;
    }
    /**
     * Advances with getMoreResults, which closes and removes the current entry, so the keys are
     * expected as the entry after the update count. When none is found, an empty ResultSet with
     * one INTEGER column named GENERATED_KEY is returned, so callers always get a non-null result.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        ResultSet result = null;
        if (getMoreResults()) {     // -- Get the next result, if it is a ResultSet
            result = getResultSet();
        }
        if (result == null) {
            // -- No result, so we build an empty ResultSet
            com.valsalia.sql.common.ColumnInfo[] columns = new com.valsalia.sql.common.ColumnInfo[1];
            columns[0] = new com.valsalia.sql.common.ColumnInfo(null, 0, "GENERATED_KEY", Types.INTEGER, 0, 11, 0, 0, null);
            ObjectList list = new ObjectList(1);
            result = new com.valsalia.sql.common.ResultSetImpl(columns, list, null);
            ((com.valsalia.sql.common.ResultSetImpl)result).setStatement(this);
        }
        return result; // The ResultSet with the Key Column is now available
    }
    public int executeUpdate(String strSQL, int autoGeneratedKeys) throws SQLException {
        checkNotClosed();
        // Only RETURN_GENERATED_KEYS sends Boolean.TRUE; any other flag sends null.
        return executeUpdateValue(strSQL, (autoGeneratedKeys == RETURN_GENERATED_KEYS) ? Boolean.TRUE : null);
    }
    public int executeUpdate(String strSQL, int[] columnIndexes) throws SQLException {
        checkNotClosed();
        // The column index or name array is passed to the agent as the extra argument unchanged.
        return executeUpdateValue(strSQL, columnIndexes);
    }
    public int executeUpdate(String strSQL, String[] columnNames) throws SQLException {
        checkNotClosed();
        return executeUpdateValue(strSQL, columnNames);
    }
    public boolean execute(String strSQL, int autoGeneratedKeys) throws SQLException {
        checkNotClosed();
        return callRemote(-80298029,strSQL, (autoGeneratedKeys == RETURN_GENERATED_KEYS) ? Boolean.TRUE : null) instanceof ResultSet;
    }
    public boolean execute(String strSQL, int[] columnIndexes) throws SQLException {
        checkNotClosed();
        return callRemote(-80298029,strSQL, columnIndexes) instanceof ResultSet;
    }
    public boolean execute(String strSQL, String[] columnNames) throws SQLException {
        checkNotClosed();
        return callRemote(-80298029, strSQL, columnNames) instanceof ResultSet;
    }
    public int getResultSetHoldability() throws SQLException {
        return holdability;
    }
    public Object unwrap(Class iface) throws SQLException {
        try {
            // Class.cast throws ClassCastException when this statement is not of the requested
            // type; that is rethrown as an SQLException.
            return iface.cast(this);
        } catch (ClassCastException e) {
            throw DriverRegistry.newSqlException("Unable to unwrap to " + iface.toString(), 217353);
        }
    }
    public boolean isWrapperFor(Class iface) throws SQLException{
        return iface != null && iface.isInstance(this);
    }
    public void setPoolable(boolean isPoolable) throws SQLException{
        // Poolable state lives in the agent, not in a field here, so isPoolable reads the agent's
        // isCursorClosable value instead.
        this.agent.setCursorClosableFlag(isPoolable);
    }
    public boolean isPoolable() throws SQLException{
        return this.agent.isCursorClosable();
    }

    private boolean closeOnCompletion = false;

    public void closeOnCompletion() throws SQLException {
        checkNotClosed();
        closeOnCompletion = true;
    }

    public boolean isCloseOnCompletion() throws SQLException {
        checkNotClosed();
        return closeOnCompletion;
    }
}
