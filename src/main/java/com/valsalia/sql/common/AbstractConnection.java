package com.valsalia.sql.common;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.TransactionCodes;

import java.sql.Array;
import java.sql.Blob;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Base connection: holds the caller's Properties and a closed flag, and answers the JDBC 4
 * wrapper, client-info and factory calls.
 */
public abstract class AbstractConnection extends Transaction {
    private java.util.Properties properties = null;

    // is already closed?
    protected boolean closed = false;

    // get the connectionInfo
    public ConnectionConfig getConnectionInfo() {
        return connectionInfo;
    }

    // helper method that check if the connection is already closed.
    // if so just throw the SQLException.
    public void checkOpen() throws SQLException {
        // Only the flag is checked; every factory method below that touches the connection calls
        // this first so a closed connection fails fast.
        if (closed)
            throw DriverRegistry.newSqlException("This connection is already closed.",
                    32771);
    }

    protected java.util.Properties getInfo() {
        return properties;
    }

    protected AbstractConnection(ConnectionConfig connectionInfo, Properties properties,
            TransactionCodes codesDefine) {
        super(connectionInfo, codesDefine);
        this.properties = properties;
    }

    /**
     * Retrieves an object that implements the given interface.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            // Class.cast throws ClassCastException when this object does not implement iface; it
            // is turned into an SQLException below.
            return iface.cast(this);
        }
        catch (ClassCastException cce) {
            throw DriverRegistry.newSqlException("Unable to unwrap to " + iface.toString(),
                    217353);
        }
    }

    /**
     * Returns true if this implements the interface argument. Returns false otherwise.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // A null iface gives false instead of throwing.
        return (iface != null && iface.isInstance(this));
    }

    /**
     * Returns the value of the client info property specified by name. Client info properties are not supported, so
     * this always returns null.
     */
    public String getClientInfo(String name) throws SQLException {
        // Return null now
        return null;
    }

    /**
     * Returns a list containing the name and current value of each client info property supported by the driver.
     */
    public Properties getClientInfo() throws SQLException {
        // Return empty Properties now
        return new Properties();
    }

    /**
     * Not supported. Throws SQLClientInfoException
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Every name passed in is reported as an unknown property, so the call always throws.
        Map failedProperties = new HashMap();
        failedProperties.put(name, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
        throw new SQLClientInfoException("Connection.setClientInfo(String name, String value) not supported.",
                failedProperties);
    }

    /**
     * Not supported. Throws SQLClientInfoException
     */
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        // A null or empty Properties is accepted silently; any non-empty set throws with every key
        // listed as unknown.
        if (properties != null && properties.size() != 0) {
            Map failedProperties = new HashMap();
            // stringPropertyNames also includes keys inherited from default Properties.
            for (Iterator iterator = properties.stringPropertyNames().iterator(); iterator.hasNext();) {
                Object name = iterator.next();
                failedProperties.put(name, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
            }
            throw new SQLClientInfoException("Connection.setClientInfo(Properties properties) not supported.",
                    failedProperties);
        }
    }

    /**
     * Factory method for creating Array objects. Not supported now.
     */
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw DriverRegistry.newSqlException("Connection.createArrayOf(String typeName, Object[] elements) "
                + "isn't supported now.", 40960);
    }

    /**
     * Factory method for creating Struct objects. Not supported now
     */
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw DriverRegistry.newSqlException("Connection.createStruct(String typeName, Object[] attributes) "
                + "isn't supported now.", 40960);
    }

    /**
     * Constructs an object that implements the Clob interface. The object returned initially contains no data. The
     * setAsciiStream, setCharacterStream and setString methods of the Clob interface may be used to add data to the Clob.
     */
    public Clob createClob() throws SQLException {
        // Each call returns a new, empty, independent object; the null second argument leaves it
        // unattached to any connection.
        checkOpen();
        return new StringClob("", null);
    }

    /**
     * Constructs an object that implements the Blob interface.
     */
    public Blob createBlob() throws SQLException {
        checkOpen();
        // Starts from Constants.DEFAULT_BLOB_DATA rather than an empty array.
        return new ByteArrayBlob(Constants.DEFAULT_BLOB_DATA, null);
    }

    /**
     * Constructs an object that implements the NClob interface. The object returned initially contains no data. The
     * setAsciiStream, setCharacterStream and setString methods of the NClob interface may be used to add data to the
     * NClob.
     */
    public NClob createNClob() throws SQLException {
        checkOpen();
        // NClob uses the same StringClob type as createClob.
        return new StringClob("", null);
    }

    /**
     * Unlike the Clob and Blob factories, no closed check is made; the call always throws.
     */
    public SQLXML createSQLXML() throws SQLException {
        throw DriverRegistry.newSqlException("Connection.createSQLXML() isn't supported now.",
                40960);
    }

    /**
     * Creates a savepoint with the given id and name.
     */
    public static Savepoint createSavepoint(int transId, String codes) throws SQLException {
        // Static, so it does not depend on connection state or a closed check.
        return new HxttSavepoint(transId, codes);
    }

    // milliseconds a request may wait for the database; 0 waits without limit
    private int networkTimeout = 0;

    /**
     * Closes the connection through the given executor.
     */
    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        if (executor == null)
            throw DriverRegistry.newSqlException("Connection.abort(Executor executor) with a null executor.", 139299);
        if (closed)
            return;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    close();
                }
                catch (SQLException e) {
                }
            }
        });
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        checkOpen();
        if (milliseconds < 0)
            throw DriverRegistry.newSqlException("Invalid network timeout: " + milliseconds, 139299);
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        checkOpen();
        return networkTimeout;
    }

    /**
     * A connection that keeps no current schema of its own answers null and ignores setSchema,
     * as JDBC asks of a connection without schemas.
     */
    public String getSchema() throws SQLException {
        checkOpen();
        return null;
    }

    public void setSchema(String schema) throws SQLException {
        checkOpen();
    }
}
