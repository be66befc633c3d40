/*
 * Serves requests from remote JDBC clients by mapping numeric call codes onto a server-side
 * connection, statement or result set. connect resolves the requested service from the client's
 * properties. It checks that the service is started and reachable and that the login matches, then
 * opens a local connection to the service's database path and marks it remote. The response
 * overloads read their arguments from the ByteSerialBuffer, call the matching method and return
 * its value, or null for void calls. Errors come back as an SQLException returned as the result
 * object rather than thrown, so callers must inspect the returned object's type.
 */
package com.valsalia.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;

public class CallInterface {
    /**
     * Fallback for calls aimed at no connection, statement or result set: whatever the code, it
     * reads nothing from inBuffer and returns, not throws, an SQLException naming the code.
     */
    public static Object response(int code, ByteSerialBuffer inBuffer) throws SQLException {
        return DriverRegistry.newSqlException("Inner Error for call function " + code,
                                 393216);
    }

    /**
     * Returns either a java.sql.Connection or an SQLException. The buffer must hold an Object[]
     * whose first element is the URL string and whose second is a Properties, which may be null.
     * The local flag is the only way an embedded service (one with no configured host) can be
     * reached. The client's Properties object is changed in place: host, port, hxtt.jdbc.url and
     * lockType may be overwritten before it is copied.
     */
    public static Object connect(int code, ByteSerialBuffer inBuffer,
                                 com.valsalia.msg.server.AbstractServer mgr, boolean local) throws SQLException{
        Object[] connObjs = (Object[])inBuffer.readObject();
        String url = (String)connObjs[0];
        java.util.Properties props = (java.util.Properties)connObjs[1];
        String subProtocol = null;
        // Without properties, or without the sub-protocol entry, control falls to the final else
        // and the request is refused with the URL in the message.
        if(props != null)
            subProtocol = props.getProperty("hxtt.jdbc.subprotocol");
        if (subProtocol != null) {
            String urlKey = props.getProperty("hxtt.jdbc.url");
            com.valsalia.msg.ServerConnection dbSvr = mgr.getServiceIgnoreCase(urlKey);
            int drver = DriverRegistry.findDriverIndex(subProtocol);
            // The second lookup is tried only when the lookup by URL key failed and the client
            // supplied a host. It matches on the driver index found for the sub-protocol plus the
            // database name property. When it finds an active service, the client's host, port and
            // URL are replaced by the service's configured values, so the later steps work with
            // the server's settings.
            if (dbSvr == null &&
                props.getProperty("host") != null) {
                // cannot find service by urlKey
                dbSvr = mgr.findServiceByCodeAndName(drver,
                                                       props.getProperty(
                        "hxtt.jdbc.databse"));
                if (dbSvr != null) {
                    try {
                        if (dbSvr.isActive()) {
                            if (dbSvr.getConfig().host != null)
                                props.put("host", dbSvr.getConfig().host);
                            if (dbSvr.getConfig().port != null)
                                props.put("port", dbSvr.getConfig().port);
                            props.put("hxtt.jdbc.url",
                                      dbSvr.getConfig().url);
                        }
                    }
                    catch (SQLException sqlEx) {
                        // isActive may throw; its SQLException is handed back as the result
                        // instead of propagating.
                        return sqlEx;
                    }
                }
            }
            if (dbSvr == null) {
                return DriverRegistry.newSqlException("No suitable remote service for " +
                                         urlKey, 393216);
            }
            // A service with a configured host is a server database and must be running; one
            // without a host is embedded and is refused unless the request is local.
            if (dbSvr.getConfig().host != null) {
                // server db
                try {
                    if (!dbSvr.isActive()) {
                        return DriverRegistry.newSqlException(
                          "Remote service for " + urlKey +
                                    " hasn't been started. You should click Start Server button or use Auto Run parameter.",
                          393216);
                    }
                }
                catch (SQLException sqlEx) {
                    return sqlEx;
                }
            }
            else {
                // embedded db can only be visited by the control client
                if (!local) {
                    return DriverRegistry.newSqlException(
            "Embedded service can only be visited by remote control client",
                        393216);
                }
            }

            // The login is checked only when the service configures a user. The client's user must
            // match it ignoring case, and if a password is configured it must match exactly; a
            // null configured password accepts any password. For example, configured user Admin
            // with no password accepts user admin with any password, while user guest fails. A
            // failed login is reported with its own error code rather than the general one used
            // elsewhere.
            if (dbSvr.getConfig().user != null) {
                // need user login confirmation
                String userName = dbSvr.getConfig().user;
                String userPassword = dbSvr.getConfig().password;
                if (userName.equalsIgnoreCase(props.getProperty(
                        "user"))) {
                    if (userPassword != null &&
                        !userPassword.equals(props.getProperty(
                            "password"))) {
                        dbSvr = null;
                    }
                }
                else {
                    dbSvr = null;
                }
                if (dbSvr == null) {
                    return DriverRegistry.newSqlException("Invalid user/password for " +
                                             urlKey,
                                             163840);
                }
            }
            // Only lockType is carried over from the service's own properties, and it overrides
            // any value the client sent.
            if(dbSvr.getConfig().properties != null) {
				Properties hxttProps = dbSvr.getConfig().properties;
				String lockType = hxttProps.getProperty("lockType");
				if (lockType != null) {
					props.put("lockType", lockType);
				}
			}
            //connection from accessible user
            // The server opens the service's own database locally, never through the network
            // again: without host and port, by the PDF driver (17; the blank driver table names
            // no class for drver). "///" keeps the path as it is (absolute or relative).
            Properties localProps = new Properties();
            // stringPropertyNames also covers defaults but only entries whose key and value are
            // both Strings, so a non-String value put into props is not copied.
            for (String key : props.stringPropertyNames())
                localProps.setProperty(key, props.getProperty(key));
            // Only the copy loses host and port; the client's props keep them.
            localProps.remove("host");
            localProps.remove("port");
            java.sql.Connection served = new HxttDriver(17).connect("///" + dbSvr.getConfig().path, localProps);
            // still a remote client's connection: it holds its statements until the client closes them
            ((BaseConnection) served).getConnectionInfo().remote = true;
            return served;
        }
        else {
            return DriverRegistry.newSqlException("No suitable remote access driver for " +
                                     url, 393216);
        }
    }

    /**
     * Dispatches a connection call. Each case reads its arguments with one readObject: a single
     * primitive arrives as a one-element int[] or boolean[], and several arguments arrive as an
     * Object[] read by position. Void calls return null, boolean results are boxed, and an unknown
     * code leaves the switch and reaches the Inner Error exception at the end.
     */
    public static Object response(int code, ByteSerialBuffer inBuffer,
                                  BaseConnection coon) throws SQLException{

        Object[] params;
        try {
            switch (code) {
                case 1025: {
                    return coon.getWarnings();
                }
                case 1026: {
                    coon.clearWarnings();
                    return null;
                }
                case 1027: {
                    coon.close();
                    return null;
                }
                case 1028: {
                    return coon.isClosed() ? Boolean.TRUE : Boolean.FALSE;
                }
                case 8193: {
                    int[] is = (int[])inBuffer.readObject();
                    // is must hold at least three ints, passed in order as createStatement's three
                    // int arguments.
                    return coon.createStatement(is[0], is[1], is[2]);
                }

                case 8194: {
                    params = (Object[])inBuffer.readObject();
                    String sql = (String)params[0];
                    int[] is = (int[])params[1];
                    // params[2] is forwarded untouched as the last argument.
                    return coon.prepareStatementInternal(sql, is[0], is[1], is[2],
                        params[2]);
                }
                case 8195: {
                    boolean[] bs = (boolean[])inBuffer.readObject();
                    coon.setAutoCommit(bs[0]);
                    return null;
                }
                case 8196: {
                    String catalogString = (String)inBuffer.readObject();
                    coon.setCatalog(catalogString);
                    return null;
                }
                case 8197: {
                    int[] is = (int[])inBuffer.readObject();
                    coon.setHoldability(is[0]);
                    return null;
                }
                case 8198: {
                    boolean[] bs = (boolean[])inBuffer.readObject();
                    coon.setReadOnly(bs[0]);
                    return null;
                }
                case 8199: {
                    int[] is = (int[])inBuffer.readObject();
                    coon.setTransactionIsolation(is[0]);
                    return null;
                }
                case 8200: {
                    return coon.getLimitMessage();
                }
                case 8201: {
                    return coon.getDriverName();
                }
                case 8208: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getTables( (String)params[0],
                                          (String)params[1],
                                          (String)params[2],
                                          (String[])params[3]);
                }
                case 8209: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getColumns( (String)params[0],
                                           (String)params[1],
                                           (String)params[2],
                                           (String)params[3]);
                }
                case 8210: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getForeignKeys( (String)params[0],
                                               (String)params[1],
                                               (String)params[2],
                                               (String)params[3]);
                }
                case 8211: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getSchemaObjects( (String)params[0],
                                                 (String)params[1]);
                }
                case 8212: {
                    return coon.getCatalogs();
                }
                case 8213: {
                    return coon.getTableTypes();
                }
                case 8214: {
                    return coon.getCatalogNames();
                }
                case 8215: {
                    params = (Object[])inBuffer.readObject();
                    // The two booleans for getIndexInfo arrive together in one boolean[] at
                    // position 3 and are passed in array order.
                    boolean[] ba = (boolean[])params[3];
                    return coon.getIndexInfo((String) params[0],
                                             (String) params[1],
                                             (String) params[2],
                                             ba[0],
                                             ba[1]);
                }
                case 8216: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getPseudoColumns( (String)params[0],
                                                 (String)params[1],
                                                 (String)params[2]);
                }
                case 8217: {
                    params = (Object[])inBuffer.readObject();
                    // The int and boolean arguments each travel as the first element of their own
                    // array.
                    return coon.getRowIdentifiers( (String)params[0],
                                                  (String)params[1],
                                                  (String)params[2],
                                                  ( (int[])params[3])[0],
                                                  ( (boolean[])params[4])[0]);
                }
                case 8224: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getSuperTypes( (String)params[0],
                                              (String)params[1], (String)params[2]);
                }
                case 8225: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getPrimaryKeyColumns((String)params[0],
                                                    (String)params[1],
                                                    (String)params[2]);
                }

                case 8226: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getAttributes( (String)params[0],
                                              (String)params[1],
                                              (String)params[2]);
                }
                case 8227: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getUDTs( (String)params[0],
                                        (String)params[1],
                                        (String)params[2]);
                }
                case 8228: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getFunctionColumns( (String)params[0],
                            (String)params[1],
                            (String)params[2],
                                                   (String)params[3],
                                                   (String)params[4],
                                                   (String)params[5]);
                }
                case 8229: {
                    params = (Object[])inBuffer.readObject();
                    // Unlike the other metadata calls, the fourth argument is passed on as the
                    // whole int[] rather than its first element.
                    return coon.getVersionColumns( (String)params[0],
                                                  (String)params[1],
                                                  (String)params[2],
                                                  (int[])params[3]);
                }
                case 8230: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getProcedures( (String)params[0],
                                              (String)params[1],
                                              (String)params[2]);
                }
                case 8231: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getProcedureColumns( (String)params[0],
                                                    (String)params[1],
                                                    (String)params[2],
                                                    (String)params[3]);
                }

                case 8232: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getConnectionVariables( (String)params[0],
                                                    (String)params[1],
                                                    (String)params[2]);
                }

                case 8233: {
                    params = (Object[])inBuffer.readObject();
                    return coon.getVariableColumns( (String)params[0],
                                                    (String)params[1],
                                                    (String)params[2],
                                                    (String)params[3]);
                }
                case 8256:{
                    TransactionSavepoint sp = coon.newSavepoint();
                    // A savepoint goes back to the client as its id wrapped in an int[] plus its
                    // name, not as the savepoint object.
                    return new Object[]{new int[]{sp.getId()},sp.getName()};
                }
                case 8257:{
                    String svpname = (String)inBuffer.readObject();
                    TransactionSavepoint sp = coon.newNamedSavepoint(svpname);
                    return new Object[]{new int[]{sp.getId()},sp.getName()};
                }

                case 8258:{
                    Object[] args = (Object[])inBuffer.readObject();
                    // A null argument array means a full rollback. Otherwise args[1], the name
                    // slot in the pair that 8256 and 8257 return, selects the savepoint; 8259
                    // reads the name from the same slot.
                    if(args==null){coon.rollback();}
                    else{coon.rollbackToSavepointName((String)args[1]);}
                    return null;
                }
                case 8259:{
                    Object[] args = (Object[])inBuffer.readObject();
                    coon.releaseSavepointName((String)args[1]);
                    return null;
                }
                case 8260:{
                    coon.commit();
                    return null;
                }
                case 8261: {
                    params = (Object[])inBuffer.readObject();
                    String sql = (String)params[0];
                    int[] is = (int[])params[1];
                    return coon.prepareCall(sql, is[0], is[1], is[2]);
                }

            }
        }
        catch (NullPointerException ex) {
            // Any NullPointerException from a case is converted. If the connection reports itself
            // closed, the result is a closed-connection exception; otherwise the exception is
            // wrapped with the call code. Either way it is returned, not thrown. Other unchecked
            // exceptions, such as a ClassCastException from a wrongly typed argument, are not
            // caught here.
            if (coon.isClosed())
                return DriverRegistry.newSqlException(
                    "Failed to use a closed connection object " + coon,
                    32771);
            else
                return DriverRegistry.createSqlException(
                    "Failed to call connection function " + code, ex,
                    393216);
        }
        return DriverRegistry.newSqlException(
            "Inner Error for call connection function " + code,
            393216);

    }
    /**
     * Dispatches a statement call with the same argument and return conventions as the connection
     * overload. Codes 12289, 16386, 28673 and 28674 cast stmt to a narrower statement type, so
     * they succeed only for statements of that kind. A ClassCastException is not among the
     * exceptions caught below.
     */
    public static Object response(int code, ByteSerialBuffer inBuffer,
                                  QueryStatement stmt) throws SQLException{

        try {
            switch (code) {
                case 1025: {
                    return stmt.getWarnings();
                }
                case 1026: {
                    stmt.clearWarnings();
                    return null;
                }
                case 1027: {
                    stmt.close();
                    return null;
                }
                case 12289:{
                    PreparedStatement pstmt = (PreparedStatement)stmt;
                    return pstmt.getMetaData();
                }
                case 16385: {
                    Object[] params = (Object[])inBuffer.readObject();
                    // Here the int type comes first and the SQL text second, the reverse of the
                    // prepare calls; params[2] is forwarded as is.
                    String query = (String)params[1];
                    int type = ( (int[])params[0])[0];
                    return stmt.executeForResults(type, query, params[2]);
                }
                case 16386: {
                    Object[] params = (Object[])inBuffer.readObject();
                    return ((PooledPreparedStatement)stmt).executeWithParams(
                        ( (int[])params[0])[0], (Object[])params[1]);
                }
                case 16387: {
                    boolean[] bs = (boolean[])inBuffer.readObject();
                    stmt.setEscapeProcessing(bs[0]);
                    return null;
                }
                case 16388: {
                    boolean[] bs = (boolean[])inBuffer.readObject();
                    stmt.setPoolable(bs[0]);
                    return null;
                }
                case 16389: {
                    return stmt.isPoolable() ? Boolean.TRUE : Boolean.FALSE;
                }
                case 16392: {
                    int[] is = (int[])inBuffer.readObject();
                    stmt.setQueryTimeout(is[0]);
                    return null;
                }
                case 16393: {
                    int[] is = (int[])inBuffer.readObject();
                    stmt.setMaxRows(is[0]);
                    return null;
                }
                case 28673: {
                    int[] is = (int[])inBuffer.readObject();
                    return ((StoredProcedureStatement)stmt).getObject(is[0]);
                }
                case 28674: {
                    String name = (String)inBuffer.readObject();
                    // The parameter index is boxed as an Integer so that it can be returned as an
                    // Object.
                    return new Integer(((StoredProcedureStatement)stmt).findParameterIndex(name));
                }
            }
        }
        catch (NullPointerException ex) {
            if (stmt.isClosed())
                return DriverRegistry.newSqlException(
                    "Failed to use a closed statement object " + stmt,
                    270339);
            else
                return DriverRegistry.createSqlException(
                    "Failed to call statement function " + code, ex,
                    393216);
        }
        return DriverRegistry.newSqlException(
            "Inner Error for call statement function " + code,
            393216);
    }
    /**
     * Dispatches a result set call with the same conventions. 20482 and 20483 return row values as
     * Object arrays rather than a result set, while the position and row-state queries return
     * boxed Booleans or an Integer.
     */
    public static Object response(int code, ByteSerialBuffer inBuffer, com.valsalia.sql.common.AbstractResultSet rs) throws SQLException{
        try {
            switch (code) {
                case 1025: {
                    return rs.getWarnings();
                }
                case 1026: {
                    rs.clearWarnings();
                    return null;
                }
                case 1027: {
                    rs.close();
                    return null;
                }
                case 20482:{
                    return getRow(rs);
                }
                case 20483:{
                    int[] params = (int[]) inBuffer.readObject();
                    // params[0] is the cursor offset and params[1] the maximum number of rows to
                    // read.
                    return fetchRows(rs, params[0], params[1]);
                }
                case 20484:{
                    rs.deleteRow();
                    return null;
                    }
                case 20485:{
                    Object[] params = (Object[]) inBuffer.readObject();
                    // The boolean[] and the Object[] go to updateValues as a pair, whereas 20486
                    // passes its whole argument array to insertValues.
                    rs.updateValues((boolean[]) params[0], (Object[]) params[1]);
                    return null;
                }
                case 20486:{
                    Object[] params = (Object[]) inBuffer.readObject();
                    rs.insertValues(params);
                    return null;
                }
                case 20487:{
                    return rs.rowDeleted()?Boolean.TRUE:Boolean.FALSE;
                }
                case 20488:{
                    return rs.rowInserted()?Boolean.TRUE:Boolean.FALSE;
                }
                case 20489:{
                    return rs.rowUpdated()?Boolean.TRUE:Boolean.FALSE;
                }
                case 20496:{
                    int[] i  = (int[]) inBuffer.readObject();
                    return rs.absolute(i[0])?Boolean.TRUE:Boolean.FALSE;
                }
                case 20497:{
                    return new Integer(rs.getRow());
                }
                case 20498:{
                    rs.beforeFirst();
                    return null;
                }
                case 20499:{
                    return rs.isLast()?Boolean.TRUE:Boolean.FALSE;
                }
                case 20500:{
                    return rs.isFirst()?Boolean.TRUE:Boolean.FALSE;
                }
                case 20501:{
                    return rs.isAfterLast()?Boolean.TRUE:Boolean.FALSE;
                }
                case 20502:{
                    return rs.isBeforeFirst()?Boolean.TRUE:Boolean.FALSE;
                }
            }
        }
        catch (NullPointerException ex) {
            if (rs.isClosed())
                return DriverRegistry.newSqlException(
                    "Failed to use a closed ResultSet object " + rs,
                    147456);
            else
                return DriverRegistry.createSqlException(
                    "Failed to call resultSet function " + code, ex,
                    393216);
        }
        return DriverRegistry.newSqlException(
            "Inner Error for call resultSet function " + code,
            393216);
    }
    /**
     * First moves the cursor according to offset, then reads up to rows rows starting at the row
     * it lands on, copying every column with getObject (columns are 1-based). Only the rows
     * actually read are returned, so the array can be shorter than rows. It is empty when the move
     * fails or rows is 0 or less, and the cursor is left on the last row read.
     */
    private static Object[][] fetchRows(com.valsalia.sql.common.AbstractResultSet rs, int offset, int rows) throws SQLException {
        int col = rs.getColumnCount();
        java.util.ArrayList table = new java.util.ArrayList();
        // move the cursor by offset before reading rows
        boolean c = true;
        // An offset of 1 is one next(), 0 reads the current row without moving, and a negative
        // offset moves backwards with relative.
        if (offset == 1) {
            c = rs.next();
        }
        else if (offset > 1) {
            // When the fetch direction is 1003, an offset above 1 is reached by calling next()
            // offset times, and only the last call's result decides whether reading starts; for
            // offset 3, next() runs three times. Otherwise relative(offset) moves there in one
            // step.
            if (rs.getFetchDirection() == 1003) {
                do {
                    c = rs.next();
                }
                while (--offset > 0);
            }
            else
                c = rs.relative(offset);
        }
        else if (offset == 0) {
            c = true;
        }
        else {
            c = rs.relative(offset);
        }
        int row = 0;
        while (c && row < rows) {
            Object[] value = new Object[col];
            for (int i = 0; i < col; i++) {
                value[i] = rs.getObject(i + 1);
            }
            table.add(value);
            // next() is called only while more rows are wanted, so the cursor stays on the final
            // row read. Trace with offset 1 and rows 3 on a five-row result: next() lands on row
            // 1, rows 1 to 3 are read with two more next() calls, and the loop stops on row 3 with
            // three rows returned. On a two-row result the next() after row 2 returns false, and
            // two rows come back.
            c = (++row < rows && rs.next());
        }
        // The list is copied into an exact-size array of rows, each holding its own column array.
        Object[][] t = new Object[table.size()][];
        for (int i = 0; i < t.length; i++) {
            t[i] = (Object[]) table.get(i);
        }
        return t;
    }
    /**
     * Copies the current row's columns in order into a new array of getColumnCount() elements,
     * without moving the cursor.
     */
    private static Object[] getRow(com.valsalia.sql.common.AbstractResultSet rs) throws SQLException {
        int col = rs.getColumnCount();
        Object[] value = new Object[col];
        for (int i = 0; i < col; i++) {
            value[i] = rs.getObject(i + 1);
        }
        return value;
    }
}
