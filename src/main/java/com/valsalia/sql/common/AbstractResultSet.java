/*
 * Base of the driver's result sets: the in-memory ResultSetImpl (through ReadOnlyResultSet) and
 * the table cursor CursorResultSet. It holds the current row as an Object[] and the column
 * descriptions, finds columns by name, converts values for every typed getter, routes every
 * updater through updateObject(int, Object) and keeps warnings, fetch settings and the
 * statement. Moving the cursor, counting rows and changing rows are left to the subclasses.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ChangeTracker;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.TypeConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Base class of the ResultSet implementations.
 */
public abstract class AbstractResultSet implements ResultSet {

    protected transient Statement statement = null;

    protected transient SQLWarning warnings = null;

    protected transient boolean closed = false;

    protected transient int fetchDirection = FETCH_FORWARD;

    private transient int fetchSize = 0;

    protected transient int resultSetType = TYPE_FORWARD_ONLY;

    /**
     * Zero-based index of the current row: -1 before the first row, the row count after the last.
     */
    protected transient int rowPosition = -1;

    protected transient Object[] currentRow = null;

    /**
     * The select-list items the rows were built from.
     */
    protected transient Object[] columnValues = null;

    /**
     * The descriptions of the result columns, one per JDBC column.
     */
    protected transient ColumnInfo[] columnInfos = null;

    /**
     * Column name (in every form buildLookup registers) to array index.
     */
    protected transient ChangeTracker columnLookup = null;

    protected transient ResultSetMetaData resultInfo = null;

    // the value read last, for wasNull
    private transient Object lastValue = null;

    private static final Object idLock = new Object();
    private static int idCounter = 0;
    private final transient int id = nextId();

    private static int nextId() {
        synchronized (idLock) {
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            return ++idCounter;
        }
    }

    // ------------------------------ internal ------------------------------ //

    /**
     * The id a server hands to remote clients for this result set.
     */
    public int getId() {
        return id;
    }

    /**
     * The number of rows; with fetchAll false an open cursor may answer with the rows known so far.
     */
    public abstract int getRowCount(boolean fetchAll) throws SQLException;

    /**
     * Sets the columns flagged in changed from values and updates the current row.
     */
    public abstract void updateValues(boolean[] changed, Object[] values) throws SQLException;

    /**
     * Inserts a row holding values.
     */
    public abstract void insertValues(Object[] values) throws SQLException;

    /**
     * The charset name values are converted with; null for the default.
     */
    public String getCharSet() {
        return null;
    }

    /**
     * The SQL text this result came from, when known.
     */
    public String getSql() {
        return null;
    }

    public Object[] getCurrentRow() {
        return currentRow;
    }

    public ColumnInfo[] getColumnInfos() {
        return columnInfos;
    }

    public int getColumnCount() throws SQLException {
        ensureOpen();
        return columnInfos.length;
    }

    /**
     * Builds the column lookup and the ResultSetMetaData from columnInfos.
     */
    protected ResultSetMetaData buildResultInfo() {
        if (columnInfos == null)
            return null;
        columnLookup = ColumnInfo.buildLookup(columnInfos);
        return new ResultSetMetaDataImpl(true, columnInfos);
    }

    protected void ensureOpen() throws SQLException {
        if (closed)
            throw DriverRegistry.newSqlException("Failed to access a closed resultSet.", 147456);
    }

    public void setType(int type) {
        resultSetType = type;
    }

    protected void initFetchSize(int rows) {
        fetchSize = rows;
    }

    public void setWarnings(SQLWarning warnings) {
        this.warnings = warnings;
    }

    public void addWarning(SQLWarning warning) {
        if (warnings == null)
            warnings = warning;
        else
            warnings.setNextWarning(warning);
    }

    /**
     * The value of a column of the current row; remembered for wasNull.
     */
    protected Object getColumnValue(int columnIndex) throws SQLException {
        ensureOpen();
        if (currentRow == null)
            throw DriverRegistry.newSqlException("Please move the cursor to a data row first!", 139264);
        if (columnIndex < 1 || columnIndex > columnInfos.length)
            throw DriverRegistry.newSqlException("Invalid column index: " + columnIndex, 217346);
        lastValue = currentRow[columnIndex - 1];
        return lastValue;
    }

    private SQLException notSupported(String method) {
        return DriverRegistry.newSqlException("ResultSet." + method + " isn't supported now.", 40960);
    }

    // ------------------------------ ResultSet ------------------------------ //

    @Override
    public Statement getStatement() throws SQLException {
        return statement;
    }

    @Override
    public boolean wasNull() throws SQLException {
        return lastValue == null;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    @Override
    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public int getType() throws SQLException {
        return resultSetType;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
            throw DriverRegistry.newSqlException("Invalid fetch direction: " + direction, 139264);
        fetchDirection = direction;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0)
            throw DriverRegistry.newSqlException("Invalid fetch size: " + rows, 139264);
        fetchSize = rows;
    }

    @Override
    public int getHoldability() throws SQLException {
        // a result set is held over a commit as its statement says
        return statement == null ? CLOSE_CURSORS_AT_COMMIT : statement.getResultSetHoldability();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        ensureOpen();
        if (resultInfo == null)
            resultInfo = buildResultInfo();
        return resultInfo;
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        ensureOpen();
        if (columnLookup == null)
            columnLookup = ColumnInfo.buildLookup(columnInfos);
        int index = columnLookup.indexOf(columnLabel);
        if (index < 0)
            throw DriverRegistry.newSqlException("Column not found: " + columnLabel, 217346);
        return index + 1;
    }

    @Override
    public int getRow() throws SQLException {
        if (currentRow == null || rowPosition < 0)
            return 0;
        return rowPosition + 1;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        return rowPosition < 0 && getRowCount(true) > 0;
    }

    @Override
    public boolean isFirst() throws SQLException {
        return rowPosition == 0 && currentRow != null;
    }

    // ------------------------------ getters ------------------------------ //

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        return getColumnValue(columnIndex);
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        return TypeConverter.toStr(getColumnValue(columnIndex), getCharSet());
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        Object value = getColumnValue(columnIndex);
        return value != null && TypeConverter.toBooleanValue(value, getCharSet());
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        Object value = getColumnValue(columnIndex);
        return value == null ? 0 : TypeConverter.toByte(value, getCharSet());
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        Object value = getColumnValue(columnIndex);
        return value == null ? 0 : TypeConverter.toShort(value, getCharSet());
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        Object value = getColumnValue(columnIndex);
        return value == null ? 0 : TypeConverter.toInt(value, getCharSet());
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        Object value = getColumnValue(columnIndex);
        return value == null ? 0L : TypeConverter.toLong(value, getCharSet());
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        Object value = getColumnValue(columnIndex);
        return value == null ? 0.0f : TypeConverter.toFloatPrimitive(value, getCharSet());
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        Object value = getColumnValue(columnIndex);
        return value == null ? 0.0 : TypeConverter.toDoublePrimitive(value, getCharSet(), null);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return TypeConverter.toBigDecimal(getColumnValue(columnIndex), getCharSet());
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal value = getBigDecimal(columnIndex);
        return value == null ? null : value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        return TypeConverter.toByteArray(getColumnValue(columnIndex), getCharSet());
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        return TypeConverter.toSqlDate(getColumnValue(columnIndex), getCharSet(), null);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        return TypeConverter.toSqlTime(getColumnValue(columnIndex), getCharSet(), null);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return TypeConverter.toTimestamp(getColumnValue(columnIndex), getCharSet(), null);
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return TypeConverter.toSqlDateWithCalendar(getColumnValue(columnIndex), cal, getCharSet(), null, cal == null);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return TypeConverter.toSqlTimeWithCalendar(getColumnValue(columnIndex), cal, getCharSet(), null, cal == null);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return TypeConverter.toTimestampWithCalendar(getColumnValue(columnIndex), cal, getCharSet(), null, cal == null);
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return TypeConverter.toInputStream(getColumnValue(columnIndex), getCharSet());
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return getAsciiStream(columnIndex);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        Object value = getColumnValue(columnIndex);
        if (value instanceof Blob)
            return ((Blob) value).getBinaryStream();
        byte[] bytes = TypeConverter.toByteArray(value, getCharSet());
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return JdbcValueConverter.toCharReader(getColumnValue(columnIndex), getCharSet());
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        return JdbcValueConverter.toBlob(getColumnValue(columnIndex), getCharSet());
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        return JdbcValueConverter.toClob(getColumnValue(columnIndex), getCharSet());
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        return JdbcValueConverter.toNClob(getColumnValue(columnIndex), getCharSet());
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        return JdbcValueConverter.toUrl(getColumnValue(columnIndex), getCharSet());
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        Object value = getColumnValue(columnIndex);
        if (value == null || value instanceof Array)
            return (Array) value;
        throw notSupported("getArray(int columnIndex)");
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw notSupported("getRef(int columnIndex)");
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        throw notSupported("getRowId(int columnIndex)");
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw notSupported("getSQLXML(int columnIndex)");
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnIndex);
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        if (type == null)
            throw DriverRegistry.newSqlException("Type can't be null.", 139264);
        Object value;
        if (type == String.class)
            value = getString(columnIndex);
        else if (type == Integer.class)
            value = getColumnValue(columnIndex) == null ? null : Integer.valueOf(getInt(columnIndex));
        else if (type == Long.class)
            value = getColumnValue(columnIndex) == null ? null : Long.valueOf(getLong(columnIndex));
        else if (type == Short.class)
            value = getColumnValue(columnIndex) == null ? null : Short.valueOf(getShort(columnIndex));
        else if (type == Byte.class)
            value = getColumnValue(columnIndex) == null ? null : Byte.valueOf(getByte(columnIndex));
        else if (type == Double.class)
            value = getColumnValue(columnIndex) == null ? null : Double.valueOf(getDouble(columnIndex));
        else if (type == Float.class)
            value = getColumnValue(columnIndex) == null ? null : Float.valueOf(getFloat(columnIndex));
        else if (type == Boolean.class)
            value = getColumnValue(columnIndex) == null ? null : Boolean.valueOf(getBoolean(columnIndex));
        else if (type == BigDecimal.class)
            value = getBigDecimal(columnIndex);
        else if (type == byte[].class)
            value = getBytes(columnIndex);
        else if (type == Date.class)
            value = getDate(columnIndex);
        else if (type == Time.class)
            value = getTime(columnIndex);
        else if (type == Timestamp.class)
            value = getTimestamp(columnIndex);
        else if (type == Blob.class)
            value = getBlob(columnIndex);
        else if (type == NClob.class)
            value = getNClob(columnIndex);
        else if (type == Clob.class)
            value = getClob(columnIndex);
        else if (type == URL.class)
            value = getURL(columnIndex);
        else
            value = getObject(columnIndex);
        try {
            return type.cast(value);
        }
        catch (ClassCastException e) {
            throw DriverRegistry.newSqlException("Can't convert column " + columnIndex + " to " + type.getName(), 139264);
        }
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        return getArray(findColumn(columnLabel));
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(columnLabel), map);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    // ------------------------------ updaters ------------------------------ //
    // Every updater hands its value to updateObject(int, Object), which the subclass implements.

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        updateObject(columnIndex, null);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        updateObject(columnIndex, Boolean.valueOf(x));
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        updateObject(columnIndex, Byte.valueOf(x));
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        updateObject(columnIndex, Short.valueOf(x));
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        updateObject(columnIndex, TypeConverter.boxInt(x));
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        updateObject(columnIndex, TypeConverter.boxLong(x));
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        updateObject(columnIndex, Float.valueOf(x));
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        updateObject(columnIndex, TypeConverter.boxDouble(x));
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw notSupported("updateRef(int columnIndex, Ref x)");
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw notSupported("updateRowId(int columnIndex, RowId x)");
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw notSupported("updateSQLXML(int columnIndex, SQLXML x)");
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        updateObject(findColumn(columnLabel), null);
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(findColumn(columnLabel), x);
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        updateShort(findColumn(columnLabel), x);
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        updateInt(findColumn(columnLabel), x);
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        updateLong(findColumn(columnLabel), x);
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        updateFloat(findColumn(columnLabel), x);
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        updateDouble(findColumn(columnLabel), x);
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        updateRef(findColumn(columnLabel), x);
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        updateSQLXML(findColumn(columnLabel), x);
    }

    // ------------------------------ Wrapper ------------------------------ //

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            return iface.cast(this);
        }
        catch (ClassCastException cce) {
            throw DriverRegistry.newSqlException("Unable to unwrap to " + iface.toString(), 217353);
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return (iface != null && iface.isInstance(this));
    }
}
