/*
 * Opens a cached or streaming result for a catalog query, taking an Object[] parameter that holds
 * a connection, a qualified name and either a ProcedureColumnsReader or a statement name. The
 * connection's catalog is switched to the name's catalog-and-schema qualifier for the duration of
 * the call and restored in the outer finally, even on failure. The procedure branch runs one
 * statement, copies its rows into a ResultSetImpl and wraps them in a CachedTable. The other
 * branch plans the stored view's columns and returns a SubqueryResultSet over the built result
 * set.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.Opener;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ResultSetImpl;

import java.sql.ResultSet;
import java.sql.SQLException;

class CatalogQueryTask implements Opener {

    @Override
    public Object open(String name, int pageSize, Object parameter, int clientId, StorageConfig config, Object context) throws SQLException {
        Object[] args = (Object[]) parameter;
        BaseConnection conn = (BaseConnection) args[0];
        QualifiedName dottedName = (QualifiedName) args[1];
        // Saved so the finally block can put the connection back exactly as the caller left it.
        String oldCatalog = conn.getCatalog();
        String catalog = QualifiedName.buildQualifier(dottedName.getCatalog(), dottedName.getSchema());
        // A null qualifier leaves the catalog untouched, and the finally block then skips the
        // restore as well.
        if (catalog != null) {
            conn.setCatalog(catalog);
        }
        try {
            QueryStatement statement = (QueryStatement) conn.createStatement(1004, 1007);

            if (args[2] instanceof ProcedureColumnsReader) {
                // The procedure name is resolved through the connection's statement cache before
                // it is run with opcode 63.
                ResultSetImpl set;
                try {
                StatementState procName = conn.getCachedStatement(((ProcedureColumnsReader) args[2]).procedureName, false);
                ResultSet o = (ResultSet) conn.executeSingle(statement, 63, procName, new QueryResult());
                // A ResultSetImpl is cloned, and any other result is treated as a CursorResultSet
                // and materialised. Either way the copy outlives the close of the original in the
                // finally block below.
                try {
                if (o instanceof ResultSetImpl) {
                    set = (ResultSetImpl) ((ResultSetImpl) o).clone();
                }
                else {
                    set = ((CursorResultSet) o).toCachedResult();
                }
                }
                finally {
                    o.close();
                }
                }
                catch (SQLException sqe) {
                    statement.close();
                    throw sqe;
                }

                // The statement is closed here only in this branch, because the CachedTable holds
                // the copied rows. The view branch instead hands the statement to
                // SubqueryResultSet.
                statement.close();
                return new CachedTable(name, dottedName.getTableName(), set, pageSize, config.lockTimeout, config.delayedCloseMillis);
            }
            else
            {
                StatementState statementValue = conn.getCachedStatement((String) args[2], false);

                // The cached statement must hold a CREATE VIEW (CreateTableInfo) as its first parsed
                // statement, or the cast fails.
                CreateTableInfo command = (CreateTableInfo) statementValue.parsedStatement.statements.get(0);
                QueryNode executor = null;
                StatementData data = new StatementData(statementValue);
                try {
                    executor = CursorUtil.buildPlan(0, null, (SelectQuery) command.extra, data, statement.getFetchSize(), true, config);
                    InterruptState timeout = conn.createTimeoutTask(statement.getQueryTimeout(), statementValue.getName());
                    AbstractResultSet sub = CursorUtil.buildResultSet(false, executor, timeout, statement, statement.getMaxRows(), statement.getFetchSize(), false, false, config);
                    // Marked once the result set has been built, so the timeout task tracks only
                    // the build step.
                    timeout.markTimeout();
                    return new SubqueryResultSet(dottedName, command.columns, sub, statement, config, config.charsetName);
                }
                catch (SQLException sqe) {
                    // On failure the statement data and the statement are released here. On success
                    // they stay with the returned result.
                    data.release(-1);
                    statement.close();
                    throw sqe;
                }
                finally {
                    // The executor is released on both success and failure, once the result set
                    // has been built from it.
                    if (executor != null)
                        executor.release(-1);
                }
            }
        }
        finally {
            if (catalog != null) {
                conn.setCatalog(oldCatalog);
            }
        }
    }

}
