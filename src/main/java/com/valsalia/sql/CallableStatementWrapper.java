/*
 * Wraps a JDBC CallableStatement so that each call declared here goes to the driver statement held
 * in delegate, and each SQLException it throws is first handed to handleException and then
 * rethrown unchanged. Methods that register OUT parameters, read OUT values by 1-based index or by
 * name, and bind IN values by name all follow the same shape: try, forward, catch, report,
 * rethrow. Everything inherited from PreparedStatement comes from the superclass, which receives
 * the same statement and connection. The usual JDBC order still holds: register OUT parameters,
 * bind inputs, execute, then read values and call wasNull.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class CallableStatementWrapper extends PreparedStatementWrapper implements CallableStatement {
    /**
     * Typed as CallableStatement so the OUT-parameter and named-parameter calls below compile
     * without a cast; it refers to the same object given to the superclass constructor.
     */
    private CallableStatement delegate;

    /**
     * Java requires the superclass constructor to run first, so delegate is still null until super
     * returns; this constructor performs no null check of its own on either argument.
     */
    public CallableStatementWrapper(CallableStatement statement, ConnectionWrapper connection) {
        super(statement, connection);
        // connection is declared in an ancestor class; assigning it after super has run means it
        // holds this argument whatever that constructor did with the field.
        this.connection = connection;
        this.delegate = statement;
    }

    /**
     * The raw Map is the type map the driver uses to turn SQL user-defined types into Java classes
     * for this one read; this wrapper passes it on as given, with no generic checks.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        try {
            return this.delegate.getObject(parameterIndex, map);
        } catch (SQLException e) {
            // handleException sees the failure before the caller does; if it throws, its exception
            // replaces e, otherwise the next line rethrows the same instance.
            this.handleException(e);
            // Rethrowing e itself keeps the driver's SQLState, vendor code and chained exceptions
            // intact for the caller.
            throw e;
        }
    }

    /**
     * Without a type map, the driver picks the Java class from the SQL type registered for this
     * position and uses the connection's default mapping for user-defined types.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getObject(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Primitive getters return false, 0 or 0.0 for SQL NULL, so a caller has to call wasNull right
     * afterwards to tell NULL apart from a real false or zero.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getBoolean(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public byte getByte(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getByte(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public short getShort(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getShort(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Example: if OUT parameter 1 holds NULL, getInt(1) returns 0 and an immediate wasNull()
     * returns true; if it holds 0, getInt(1) also returns 0 but wasNull() returns false.
     */
    public int getInt(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getInt(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public long getLong(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getLong(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public float getFloat(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getFloat(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public double getDouble(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getDouble(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Returns the reference the driver hands back, or null for SQL NULL; no copy is made in this
     * wrapper.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getBytes(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Position 1 is the first ? placeholder in the call text; an index past the parameter count
     * makes the driver throw, and that failure goes through handleException like any other.
     */
    public String getString(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getString(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getRef(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Time getTime(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getTime(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The Calendar tells the driver which time zone to use when building the value for a database
     * that stores none; the Calendar overloads of getDate and getTimestamp work the same way.
     */
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        try {
            return this.delegate.getTime(parameterIndex, cal);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Date getDate(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getDate(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        try {
            return this.delegate.getDate(parameterIndex, cal);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Has to be called for each OUT or INOUT position before the statement executes; sqlType is a
     * java.sql.Types code, and the getter used later should match it.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        try {
            this.delegate.registerOutParameter(parameterIndex, sqlType);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * typeName names the user-defined or REF type of the output, since a Types code such as STRUCT
     * alone does not say which structured type is meant.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            this.delegate.registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * scale is the digit count after the decimal point for NUMERIC or DECIMAL output; for example,
     * registering position 2 with scale 2 lets getBigDecimal(2) return a value such as 12.34.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        try {
            this.delegate.registerOutParameter(parameterIndex, sqlType, scale);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Refers only to the value read most recently by a getter on this statement, so no other
     * getter may run between that read and this call.
     */
    public boolean wasNull() throws SQLException {
        try {
            return this.delegate.wasNull();
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The caller fixes the scale of the result here; the request is forwarded unchanged, so any
     * rounding happens inside the driver.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        try {
            return this.delegate.getBigDecimal(parameterIndex, scale);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Returns null for SQL NULL, unlike the primitive getters, so wasNull is not needed to spot a
     * missing value.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getBigDecimal(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        try {
            return this.delegate.getTimestamp(parameterIndex, cal);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getTimestamp(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The Blob is the driver's own object and is not wrapped, so failures in later calls on it go
     * straight to the caller and never reach handleException; the same holds for the Clob, Array,
     * NClob, SQLXML and RowId getters.
     */
    public Blob getBlob(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getBlob(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getClob(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Array getArray(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getArray(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * From here on most methods address a parameter by the procedure's declared parameter name
     * rather than its position; the driver resolves the name.
     */
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        try {
            return this.delegate.getBigDecimal(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Array getArray(String parameterName) throws SQLException {
        try {
            return this.delegate.getArray(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Blob getBlob(String parameterName) throws SQLException {
        try {
            return this.delegate.getBlob(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Named primitive getters follow the same NULL rule as their indexed forms: false or 0 for
     * NULL, with wasNull to tell the cases apart.
     */
    public boolean getBoolean(String parameterName) throws SQLException {
        try {
            return this.delegate.getBoolean(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public byte getByte(String parameterName) throws SQLException {
        try {
            return this.delegate.getByte(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        try {
            return this.delegate.getBytes(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Clob getClob(String parameterName) throws SQLException {
        try {
            return this.delegate.getClob(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        try {
            return this.delegate.getDate(parameterName, cal);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Date getDate(String parameterName) throws SQLException {
        try {
            return this.delegate.getDate(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public double getDouble(String parameterName) throws SQLException {
        try {
            return this.delegate.getDouble(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Same raw type map as the indexed form above, applied only to this one named read.
     */
    public Object getObject(String parameterName, Map map) throws SQLException {
        try {
            return this.delegate.getObject(parameterName, map);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Object getObject(String parameterName) throws SQLException {
        try {
            return this.delegate.getObject(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Ref getRef(String parameterName) throws SQLException {
        try {
            return this.delegate.getRef(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public short getShort(String parameterName) throws SQLException {
        try {
            return this.delegate.getShort(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * An unknown parameter name makes the driver throw SQLException, which is reported and
     * rethrown like any other driver failure.
     */
    public String getString(String parameterName) throws SQLException {
        try {
            return this.delegate.getString(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        try {
            return this.delegate.getTime(parameterName, cal);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Time getTime(String parameterName) throws SQLException {
        try {
            return this.delegate.getTime(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The driver builds the java.net.URL from the stored value; a value it cannot turn into a URL
     * ends in SQLException.
     */
    public URL getURL(String parameterName) throws SQLException {
        try {
            return this.delegate.getURL(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public URL getURL(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getURL(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * This class declares named setters only; the position-based setters, apart from setURL(int,
     * URL) below, are inherited, since the class is concrete but declares no others.
     */
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        try {
            this.delegate.setBoolean(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        try {
            this.delegate.setByte(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setShort(String parameterName, short x) throws SQLException {
        try {
            this.delegate.setShort(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setInt(String parameterName, int x) throws SQLException {
        try {
            this.delegate.setInt(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setLong(String parameterName, long x) throws SQLException {
        try {
            this.delegate.setLong(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        try {
            this.delegate.setFloat(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        try {
            this.delegate.setDouble(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setURL(String parameterName, URL url) throws SQLException {
        try {
            this.delegate.setURL(parameterName, url);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The only position-based setter declared in this class; its failure path is the same as that
     * of the named setters around it.
     */
    public void setURL(int parameterIndex, URL url) throws SQLException {
        try {
            this.delegate.setURL(parameterIndex, url);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        try {
            this.delegate.setTime(parameterName, x, cal);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        try {
            this.delegate.setTime(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * sqlType is the java.sql.Types code the parameter is declared with, because a null value
     * carries no Java type for the driver to infer one from.
     */
    public void setNull(String parameterName, int sqlType) throws SQLException {
        try {
            this.delegate.setNull(parameterName, sqlType);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * typeName is needed for user-defined and REF parameters, where the Types code alone does not
     * identify the type.
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        try {
            this.delegate.setNull(parameterName, sqlType, typeName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        try {
            this.delegate.setBigDecimal(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setString(String parameterName, String x) throws SQLException {
        try {
            this.delegate.setString(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        try {
            this.delegate.setBytes(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        try {
            this.delegate.setDate(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        try {
            this.delegate.setDate(parameterName, x, cal);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        try {
            this.delegate.setTimestamp(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        try {
            this.delegate.setTimestamp(parameterName, x, cal);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * length is the number of bytes the driver reads from x; the stream is read by the driver and
     * not by this wrapper, and the long and no-length overloads further down differ only in that
     * argument.
     */
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        try {
            this.delegate.setAsciiStream(parameterName, x, length);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        try {
            this.delegate.setBinaryStream(parameterName, x, length);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * targetSqlType asks the driver to convert x to that Types code before it sends it; the
     * four-argument form below adds scale for DECIMAL and NUMERIC targets.
     */
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        try {
            this.delegate.setObject(parameterName, x, targetSqlType);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Without a target type, the driver chooses the SQL type from the Java class of x.
     */
    public void setObject(String parameterName, Object x) throws SQLException {
        try {
            this.delegate.setObject(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        try {
            this.delegate.setObject(parameterName, x, targetSqlType, scale);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * length counts characters rather than bytes, because the source is a Reader.
     */
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        try {
            this.delegate.setCharacterStream(parameterName, reader, length);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Named form of the typeName registration above; it too has to happen before the statement
     * executes.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        try {
            this.delegate.registerOutParameter(parameterName, sqlType, typeName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        try {
            this.delegate.registerOutParameter(parameterName, sqlType, scale);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * For example, registerOutParameter("total", Types.INTEGER) before execute lets
     * getInt("total") read the result afterwards.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        try {
            this.delegate.registerOutParameter(parameterName, sqlType);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        try {
            return this.delegate.getTimestamp(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The Calendar supplies the time zone for building the Timestamp, as in the indexed Calendar
     * getters.
     */
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        try {
            return this.delegate.getTimestamp(parameterName, cal);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public int getInt(String parameterName) throws SQLException {
        try {
            return this.delegate.getInt(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public long getLong(String parameterName) throws SQLException {
        try {
            return this.delegate.getLong(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public float getFloat(String parameterName) throws SQLException {
        try {
            return this.delegate.getFloat(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The RowId returned is the driver's own object and is passed back unwrapped.
     */
    public RowId getRowId(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getRowId(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public RowId getRowId(String parameterName) throws SQLException {
        try {
            return this.delegate.getRowId(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {
        try {
            this.delegate.setRowId(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The N-prefixed setters bind national character data such as NCHAR, NVARCHAR and NCLOB, so
     * the driver sends the value in the database's national character set.
     */
    public void setNString(String parameterName, String value) throws SQLException {
        try {
            this.delegate.setNString(parameterName, value);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        try {
            this.delegate.setNCharacterStream(parameterName, value, length);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setNClob(String parameterName, NClob value) throws SQLException {
        try {
            this.delegate.setNClob(parameterName, value);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * length is measured in characters and should match what the Reader supplies; a mismatch may
     * be reported here or only when the statement executes.
     */
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        try {
            this.delegate.setClob(parameterName, reader, length);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Here length counts bytes from inputStream, since the source is binary rather than character
     * data.
     */
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        try {
            this.delegate.setBlob(parameterName, inputStream, length);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        try {
            this.delegate.setNClob(parameterName, reader, length);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getNClob(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public NClob getNClob(String parameterName) throws SQLException {
        try {
            return this.delegate.getNClob(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        try {
            this.delegate.setSQLXML(parameterName, xmlObject);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getSQLXML(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        try {
            return this.delegate.getSQLXML(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Reads NCHAR, NVARCHAR or LONGNVARCHAR output as a String and returns null for SQL NULL.
     */
    public String getNString(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getNString(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public String getNString(String parameterName) throws SQLException {
        try {
            return this.delegate.getNString(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * The Reader belongs to the driver; IOExceptions thrown while reading from it are not
     * SQLExceptions and never pass through this wrapper's catch blocks.
     */
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getNCharacterStream(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        try {
            return this.delegate.getNCharacterStream(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        try {
            return this.delegate.getCharacterStream(parameterIndex);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        try {
            return this.delegate.getCharacterStream(parameterName);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Binds an existing Blob object, whereas the stream overloads make the driver build the value
     * from bytes.
     */
    public void setBlob(String parameterName, Blob x) throws SQLException {
        try {
            this.delegate.setBlob(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        try {
            this.delegate.setClob(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * A long length allows streams beyond Integer.MAX_VALUE, which is 2,147,483,647 bytes; for
     * example, a 3,000,000,000-byte stream can be described only by this overload.
     */
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        try {
            this.delegate.setAsciiStream(parameterName, x, length);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        try {
            this.delegate.setBinaryStream(parameterName, x, length);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        try {
            this.delegate.setCharacterStream(parameterName, reader, length);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * With no length, the driver reads x up to the end of the stream.
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        try {
            this.delegate.setAsciiStream(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        try {
            this.delegate.setBinaryStream(parameterName, x);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        try {
            this.delegate.setCharacterStream(parameterName, reader);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        try {
            this.delegate.setNCharacterStream(parameterName, value);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * With no length, the driver reads the Reader to its end to form the CLOB value.
     */
    public void setClob(String parameterName, Reader reader) throws SQLException {
        try {
            this.delegate.setClob(parameterName, reader);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        try {
            this.delegate.setBlob(parameterName, inputStream);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        try {
            this.delegate.setNClob(parameterName, reader);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Asks the driver to convert the named OUT value straight to class p2 and returns it typed as
     * T; a conversion the driver does not support ends in SQLException, which is reported and
     * rethrown.
     */
    public <T> T getObject(String p1, Class<T> p2) throws SQLException {
        try {
            return this.delegate.getObject(p1, p2);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Indexed form of the method above: p1 is the 1-based position and p2 the target class; for
     * example, getObject(1, Long.class) yields a Long, or null for SQL NULL.
     */
    public <T> T getObject(int p1, Class<T> p2) throws SQLException {
        try {
            return this.delegate.getObject(p1, p2);
        } catch (SQLException e) {
            this.handleException(e);
            throw e;
        }
    }
}
