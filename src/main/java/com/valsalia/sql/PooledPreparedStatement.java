/*
 * Implements a prepared statement over a parsed statement that the connection supplies for the SQL
 * text and that later statements on the same text reuse. Parameter values live in rows of the
 * shared row buffer, one flag byte and one value slot per parameter, and paramFlags and
 * paramValues point at the row being filled. Setters convert their input and store it through
 * setParamValue. addBatch records the filled row in a row range and moves to the next row.
 * execute, executeQuery and executeUpdate check the current row's flags before running the shared
 * statement with this object's key, and close returns the shared statement to the connection.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import com.valsalia.aggregate.RowBuffer;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CacheMap;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.FlagSet;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.JdbcValueConverter;
import com.valsalia.sql.common.ResultSetMetaDataImpl;

public class PooledPreparedStatement extends QueryStatement implements PreparedStatement
{
	/**
	 * Parsed statement from the connection; its cursorBuffer holds one row of flags and values per
	 * batch entry, and its index is the row being filled.
	 */
	protected StatementState sharedStatement = null;
	/**
	 * Set whenever a row is selected or parameters are cleared; checkParamsSet scans the flags
	 * only while this is true and then resets it.
	 */
	private boolean dirty = false;
    /**
     * Number of placeholders in the parsed statement; when zero, no row arrays are allocated and
     * the parameter arrays stay null.
     */
    private int paramCount = 0;

	/**
	 * Flag byte per parameter of the current row: bit 1 marks a value stored at least once, bit 2
	 * a parameter marked pending, bit 4 a value currently held; a byte of zero means the parameter
	 * was never set.
	 */
	protected byte[] paramFlags;
	private Object[] paramValues; //value slot

	/**
	 * The stream's bytes are stored as read, with no character decoding, through the same path as
	 * setBinaryStream.
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
        if(x==null) this.setParamValue(parameterIndex,null);
        else this.setBinaryStream(parameterIndex, x, length);
	}

	/**
	 * 取得参数数量。
	 */
	public int getParamCount()
	{
		return this.paramCount;
	}

	/**
     * 内部使用
     */
    protected Object[] getParamValues()
    {
            // Returns the current row's array itself, so writes through it change the values the
            // next execution binds.
            return this.paramValues;
    }

    /**
     * Points the parameter arrays at the given buffer row and marks the statement dirty so the
     * next check scans that row; does nothing when there are no parameters.
     */
    private void selectBatchSlot(int line)
	{
		if(this.paramCount>0)
		{
			this.dirty = true;
			this.paramFlags = this.sharedStatement.cursorBuffer.byteRows[line];
			this.paramValues = this.sharedStatement.cursorBuffer.objectRows[line];
		}
	}

	/**
	 * Makes sure the shared buffer has a row at index line, keeping the existing rows so entries
	 * already added to the batch survive the growth.
	 */
	private void ensureBatchCapacity(int line)
	{
		if(this.paramCount>0)
		{
			int count = this.sharedStatement.cursorBuffer.objectRows==null? 0:this.sharedStatement.cursorBuffer.objectRows.length;

			if(count<line+1)
			{
				int expand = line+100;
				byte[][] byteRows = new byte[expand][];
				Object[][] objectRows = new Object[byteRows.length][];
				if(count>0)
				{
					System.arraycopy(this.sharedStatement.cursorBuffer.byteRows,0,byteRows,0,count);
					System.arraycopy(this.sharedStatement.cursorBuffer.objectRows,0,objectRows,0,count);
				}

				// Only the new rows get fresh arrays; their flags start at zero, so each of their
				// parameters must be set before the check passes.
				for(int i=count;i<expand;i++)
				{
					byteRows[i] = new byte[this.paramCount];
					objectRows[i] = new Object[this.paramCount];
				}
				this.sharedStatement.cursorBuffer.byteRows = byteRows;
				this.sharedStatement.cursorBuffer.objectRows = objectRows;
			}
		}
	}

	/**
	 * Passed unchanged to every execution call and to the QueryResult of a batch run.
	 */
	private Object key;

	protected PooledPreparedStatement(BaseConnection conn, String sql,int resultSetType, int keepCursor,int resultSetHoldability, Object key) throws SQLException
    {
        super(conn,resultSetType,keepCursor,resultSetHoldability);
		this.sharedStatement = conn.getCachedStatement(sql,false);
		// A null buffer means this is the first statement on the parsed statement: it sets keyFlag
		// and creates the buffer. Otherwise filling restarts at row 0 of the existing buffer.
		if(this.sharedStatement.cursorBuffer==null)
		{
			this.sharedStatement.keyFlag = true;
			this.sharedStatement.cursorBuffer = new RowBuffer();
			// For a callable statement the parameter table is created once and each result set is
			// resolved before any parameter is bound.
			if(this instanceof CallableStatement)
			{
				if(this.sharedStatement.paramTable==null) this.sharedStatement.paramTable = new CacheMap(32,true);

				for(int i=0;i<this.sharedStatement.resultSets.length;i++)//逐个解析结果集
				{
					this.sharedStatement.getResultSet(i,this);
				}

			}
		}
		else
		{
			this.sharedStatement.cursorBuffer.index = 0;
		}
		// paramCount must be read before row 0 is allocated and selected, because the row arrays
		// are sized from it.
		this.paramCount = this.sharedStatement.parsedStatement.count;
		this.ensureBatchCapacity(0);
		this.selectBatchSlot(0);
		this.key = key;
        this.setPoolable(true);
    }

    public ResultSet executeQuery() throws SQLException
    {
        this.ensureOpen();
		// Throws an SQLException naming the first parameter of the current row whose flag byte is
		// zero.
		this.checkParamsSet();
        return (ResultSet) this.executeWith(63,this.sharedStatement,this.key);
    }

    public int executeUpdate() throws SQLException
    {
        this.ensureOpen();
		this.checkParamsSet();
        Object val = this.executeWith(65,this.sharedStatement,this.key);
        // A null result counts as zero rows updated.
        if(val==null)return 0;
        else return ((Number) val).intValue();
    }

    /**
     * Binds params[j] to parameter j+1 and runs the given command without the set-parameter check,
     * then returns everything gathered in results.
     */
    protected Object[] executeWithParams(int command, Object[] params) throws SQLException
    {
        this.ensureOpen();

        if(params != null)
        {
            for(int j = 0; j < params.length; j++) this.setParamValue(j + 1, params[j]);
        }

        this.executeWith(command, this.sharedStatement,this.key);
		return this.results.toArray();
    }

	protected void markParamPending(int parameterIndex) throws SQLException
	{
        try
        {
            // Sets bit 2, so checkParamsSet treats the parameter as set even though no value is
            // stored; index errors are reported as in setParamValue.
            this.paramFlags[--parameterIndex] |= 2;
        }
        catch(NullPointerException ex)
        {
            throw DriverRegistry.newSqlException("Your statment hasn't any parameter!", 139299);
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
            throw DriverRegistry.newSqlException("ParameterIndex is from 1 to " + this.paramValues.length + ", but you have used " + ++parameterIndex, 139299);
        }
	}

    /**
     * Stores x in the current row and sets bits 1 and 4 of its flag byte; the pre-decrement turns
     * the 1-based index into an array index.
     */
    private void setParamValue(int parameterIndex, Object x) throws SQLException
    {
        try
        {

            this.paramFlags[--parameterIndex] |= 1;
            this.paramFlags[parameterIndex] |= 4;
            this.paramValues[parameterIndex] = x;
        }
        catch(NullPointerException ex)
        {
            // A null array means the statement has no parameters or has been closed.
            throw DriverRegistry.newSqlException("Your statment hasn't any parameter!", 139299);
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
            // The increment restores the caller's index: with three parameters, index 5 gives
            // 'ParameterIndex is from 1 to 3, but you have used 5', and index 0 reports 0.
            throw DriverRegistry.newSqlException("ParameterIndex is from 1 to " + this.paramValues.length + ", but you have used " + ++parameterIndex, 139299);
        }
    }

    /**
     * The SQL type is ignored; null is stored and the slot counts as set.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException
    {
        this.setParamValue(parameterIndex,null);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException
    {
        this.setParamValue(parameterIndex,x?Boolean.TRUE:Boolean.FALSE);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException
    {
        this.setParamValue(parameterIndex,new Byte(x));
    }

    public void setShort(int parameterIndex, short x) throws SQLException
    {
        this.setParamValue(parameterIndex,new Short(x));
    }

    public void setInt(int parameterIndex, int x) throws SQLException
    {
        this.setParamValue(parameterIndex, TypeConverter.boxInt(x));
    }
	
	public void setLong(int parameterIndex, long x) throws SQLException
    {
        this.setParamValue(parameterIndex, TypeConverter.boxLong(x));
    }

    public void setFloat(int parameterIndex, float x) throws SQLException
    {
        this.setParamValue(parameterIndex,new Float(x));
    }

    public void setDouble(int parameterIndex, double x) throws SQLException
    {
        this.setParamValue(parameterIndex, TypeConverter.boxDouble(x));
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
    {
        this.setParamValue(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException
    {
        this.setParamValue(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException
    {
        this.setParamValue(parameterIndex, x);
    }

    /**
     * Delegates with the statement's calendar, so the date, time and timestamp setters all go
     * through the calendar conversions.
     */
    public void setDate(int parameterIndex, Date x) throws SQLException
    {
        this.setDate(parameterIndex, x, this.getCalendar());
    }

    public void setTime(int parameterIndex, Time x) throws SQLException
    {
        this.setTime(parameterIndex, x, this.getCalendar());
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
    {
        this.setTimestamp(parameterIndex, x, this.getCalendar());
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        if(x==null) this.setParamValue(parameterIndex,null);
        else this.setBinaryStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        if(x==null)this.setParamValue(parameterIndex,null);
        else if(length>=0)
        {
            // With a known length the whole array is allocated first; if the stream ends early the
            // loop stops and the unread tail stays zero, so the stored array is always length
            // bytes long.
            byte[] tmp=new byte[length];
            try
            {
                int cnt=0;
                while(cnt<length)
                {
                    int len=x.read(tmp,cnt,length-cnt);
                    // read returns -1 at end of stream; without this break cnt would shrink and
                    // the loop would keep calling read.
                    if(len<0) break;
                    cnt+=len;
                }
            }
            catch(IOException ex)
            {
                throw DriverRegistry.toSqlException(ex, 393216);
            }
            this.setParamValue(parameterIndex,tmp);
        }
        else
        {
            // A negative length means the size is unknown: the stream is read to its end in
            // 1024-byte chunks into a growable buffer.
            byte[] buf=new byte[1024];
            ByteSerialBuffer out=new ByteSerialBuffer(1024*4);
            try
            {
                int len=0;
                while((len=x.read(buf))>=0)   out.write(buf,0,len);
            }
            catch(IOException ex)
            {
                throw DriverRegistry.toSqlException(ex, 393216);
            }
            this.setParamValue(parameterIndex,out.toByteArray());
        }
    }

    public void clearParameters() throws SQLException
    {
        if(this.paramValues!=null)
		{
			for(int i = 0; i < this.paramValues.length; i++)
			{
				this.paramValues[i] = null;
				// Only bit 4 is removed; bits 1 and 2 remain, so a cleared parameter still passes
				// checkParamsSet and binds null.
				if((this.paramFlags[i] & 4)!=0) this.paramFlags[i] -= 4;
			}
			// Marks dirty so the next execute or addBatch re-checks the row.
			this.dirty = true;
		}
    }

	/**
	 * Throws for the first parameter, numbered from 1, whose flag byte is zero; when the row is
	 * not dirty the scan is skipped.
	 */
	private void checkParamsSet() throws SQLException
	{
		if(this.dirty)
		{
			for(int i = 0; i < this.paramValues.length; i++)
			{
				if(this.paramFlags[i]==0) throw DriverRegistry.newSqlException(
					"Please set value for parameter " + (i + 1) + ".", 139299);
			}
			this.dirty=false;
		}
	}

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException
    {
        // A null value skips conversion and is stored as null; types absent from the switch keep
        // the value unchanged.
        if(x!=null)
        {
            switch(targetSqlType)
            {
                case Types.INTEGER:x=TypeConverter.toIntegerObject(x, this.getSqlText());break;
                case Types.DECIMAL:
				case Types.NUMERIC:
					// Here scaleOrLength is the scale; a value that is already a BigDecimal keeps
					// its own scale.
					if(!(x instanceof BigDecimal)) x=TypeConverter.toScaledBigDecimal(x,scaleOrLength, this.getSqlText());break;
                // A Reader is read as a character stream; any other value falls through to the
                // string conversion of CHAR and VARCHAR.
                case Types.LONGVARCHAR:
                    if(x instanceof Reader) {this.setCharacterStream(parameterIndex,(Reader)x,scaleOrLength);return;}
                case Types.CHAR: case Types.VARCHAR:
                    if(!(x instanceof String))x=TypeConverter.toStr(x, this.getSqlText());break;
                case Types.DATE:
                    if(!(x instanceof Date))x=TypeConverter.toSqlDate(x, this.getSqlText(), null);break;
                case Types.TIME:
                    if(!(x instanceof Time))x=TypeConverter.toSqlTime(x, this.getSqlText(), null);break;
                case Types.TIMESTAMP:
                    if(!(x instanceof Timestamp))x=TypeConverter.toTimestamp(x, this.getSqlText(), null);break;
                case Types.BIT:
                    if(!(x instanceof Boolean))x=TypeConverter.toBooleanObject(x, this.getSqlText());break;
                case Types.TINYINT:
                    if(!(x instanceof Byte))x=new Byte(TypeConverter.toByte(x, this.getSqlText()));break;
				case Types.SMALLINT:
				// Code 1116 gets the same short conversion as SMALLINT.
				case 1116:
                    if(!(x instanceof Short))x=new Short(TypeConverter.toShort(x, this.getSqlText()));break;
                case Types.BIGINT:
                    // Converted even when x is already a Long.
                    x=TypeConverter.toLongObject(x, this.getSqlText());break;
                case Types.REAL:
                    if(!(x instanceof Float))x=TypeConverter.toFloatObject(x, this.getSqlText());break;
				case Types.DOUBLE:
                case Types.FLOAT:
                    if(!(x instanceof Double))x=TypeConverter.toDoubleObject(x, this.getSqlText(), null);break;
                case Types.VARBINARY: case Types.BINARY: case Types.LONGVARBINARY:
                case 1113: case 1114: case 1117:
                    // For these binary codes a stream is read at once, with scaleOrLength as the
                    // byte count; a negative count reads to the end.
                    if(x instanceof InputStream) {this.setBinaryStream(parameterIndex,(InputStream)x,scaleOrLength);return;}
                    if(!(x instanceof byte[]))x=TypeConverter.toByteArray(x, this.getSqlText());break;
                case 1115:
                    if(!(x instanceof Character))x=TypeConverter.toCharacter(x);break;
                case Types.CLOB:
                    if(x instanceof Reader) {this.setCharacterStream(parameterIndex,(Reader)x,scaleOrLength);return;}
                    // char arrays and Clob objects are stored as given.
                    if(!(x instanceof char[])&&!(x instanceof Clob)) x=JdbcValueConverter.toClob(x, this.getSqlText());break;
				case Types.BLOB:
                    if(x instanceof InputStream) {this.setBinaryStream(parameterIndex,(InputStream)x,scaleOrLength);return;}
                    if(!(x instanceof byte[])&&!(x instanceof Blob)) x=JdbcValueConverter.toBlob(x, this.getSqlText());break;
                case Types.JAVA_OBJECT:
                    x=TypeConverter.deserialize(x);break;
                case 1118:
                    x=TypeConverter.deserialize(x);break;
                case 1132:
                case 1133:
                    if(!(x instanceof ExtendedValue) && !(x instanceof String))x=TypeConverter.toStr(x, this.getSqlText());break;
            }
        }
		this.setParamValue(parameterIndex, x);
    }

	/**
	 * Passes scale 0 for DECIMAL and NUMERIC and -1 otherwise, so a Reader or InputStream given
	 * through this overload is read to its end.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		this.setObject(parameterIndex, x, targetSqlType, (
			targetSqlType==Types.DECIMAL||targetSqlType==Types.NUMERIC)?0:-1);
	}

    /**
     * Stores x as given, with no conversion.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException
    {
        this.setParamValue(parameterIndex,x);
    }

    public boolean execute() throws SQLException
    {
        this.ensureOpen();
		this.checkParamsSet();
        // Returns true only when the execution produced a ResultSet; an update count or null gives
        // false.
        return this.executeWith(-80298029,this.sharedStatement,this.key) instanceof ResultSet;
    }

    public void close() throws SQLException
    {
		super.close();
        // A second close finds sharedStatement null and only repeats super.close.
        if (this.sharedStatement!= null)
        {
            // The shared statement goes back to the connection along with the poolable flag, which
            // the constructor sets to true.
            this.connection.executeAsync(this.sharedStatement, this.isPoolable());

			// With these fields null, later setters fail through the null path of setParamValue
			// instead of writing into shared rows.
			this.sharedStatement =  null;
			this.paramFlags = null;
			this.paramValues=null;
        }
	}

    public ResultSetMetaData getMetaData() throws SQLException
    {
        this.ensureOpen();
        // Resolves the first result set; only a query node yields metadata, built from its column
        // objects, and any other statement returns null.
        BaseNode it = this.sharedStatement.getResultSet(0,this);
        if(it instanceof QueryNode)
        {
            Object[] meta=((StatementData)it.statementData).columns;
            return new ResultSetMetaDataImpl(((QueryNode)it).detached, Column.fromObjects(meta, this.getSqlText()));
        }
        return null;
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
    {
        this.setParamValue(parameterIndex,TypeConverter.toTimestampWithCalendar(x, cal, null, null, false));
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
    {
        this.setParamValue(parameterIndex,TypeConverter.toSqlTimeWithCalendar(x, cal, null, null, false));
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
    {
        this.setParamValue(parameterIndex,TypeConverter.toSqlDateWithCalendar(x, cal, null, null, false));
    }

    public void setArray(int parameterIndex, Array x) throws SQLException
    {
        this.setParamValue(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException
    {
        // A non-null Clob is read whole, from position 1, into a String that becomes the value;
        // its length is cast to int.
        if(x==null)this.setParamValue(parameterIndex,null);
        else this.setParamValue(parameterIndex,x.getSubString(1,(int)x.length()));
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException
    {
        // A non-null Blob is read whole into a byte array, from position 1.
        if(x==null)this.setParamValue(parameterIndex,null);
        else this.setParamValue(parameterIndex,x.getBytes(1l,(int)x.length()));
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException
    {
        this.setParamValue(parameterIndex,x);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        this.setParamValue(parameterIndex,null);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
    {
        if(reader==null)this.setParamValue(parameterIndex,null);
        else
        {
            // With a known length the buffer is exactly that size; otherwise 512 chars serve as
            // the read chunk.
            char[] buffer=new char[length>=0?length:512];

            try
            {
                int cnt=0;
                if(length>=0)
                {
                    int len;
                    while(cnt<length)
                    {
                        len=reader.read(buffer,cnt,length-cnt);
                        if(len<0) break;
                        cnt+=len;
                    }
                    // An early end trims the array: length 10 with only 4 chars available stores a
                    // 4-char array.
                    if(cnt<length) buffer=ArrayUtil.subArray(buffer,0,cnt);
                }
                else
                {
                    // Unknown length: chunks are appended until read returns -1.
                    CharStringBuilder tmp=new CharStringBuilder(1024);

                    while((cnt=reader.read(buffer))!=-1)tmp.append(buffer,0,cnt);
                    buffer=tmp.toCharArray();
                }
            }
            catch(IOException ex)
            {
                throw DriverRegistry.toSqlException(ex, 393216);
            }
            // The value is stored as a char array, not a String.
            this.setParamValue(parameterIndex,buffer);
        }
    }

    public void clearBatch() throws SQLException
    {
        super.clearBatch();
		// Restarts filling at row 0; the parameter arrays are not moved here, and executeBatch
		// reselects row 0 itself.
		this.sharedStatement.cursorBuffer.index = 0;
    }

    public void addBatch() throws SQLException
    {
		// The row being added must have every parameter set.
		this.checkParamsSet();
		int[] positions = null;
		// batchStatements holds int[] ranges of buffer rows and String SQL entries; consecutive
		// addBatch calls widen the last range instead of adding entries.
		if(this.batchStatements.size()>0)
		{
			Object it = this.batchStatements.get(this.batchStatements.size()-1);
			if(it instanceof int[])
			{
				positions = (int[])it;
				// For example, three calls from row 0 give {0,0}, then {0,1}, then {0,2}, leaving
				// the index at 3.
				positions[1] = this.sharedStatement.cursorBuffer.index;
			}
		}
		if(positions==null)
		{
			positions = new int[]{this.sharedStatement.cursorBuffer.index, this.sharedStatement.cursorBuffer.index};
			this.batchStatements.add(positions);
		}

		// Moves to the next row, growing the buffer first so the row exists before it is selected;
		// selecting it marks dirty for the next check.
		this.sharedStatement.cursorBuffer.index++;
		this.ensureBatchCapacity(this.sharedStatement.cursorBuffer.index);
		this.selectBatchSlot(this.sharedStatement.cursorBuffer.index);
    }

	public int[] executeBatch() throws SQLException
	{
        this.ensureOpen();
		QueryResult qr = new QueryResult(this.key);
		FlagSet set = new FlagSet();
		try
		{
			// Rows are read from 0 for this run.
			this.sharedStatement.cursorBuffer.index = 0;
			if(this.batchStatements.size()==1)
			{
				// A single range runs with the range in qr.columnTypes, and its counts are read
				// back from qr.positions; a single SQL string yields one update count.
				Object it = this.batchStatements.get(0);
				if(it instanceof int[])
				{
					qr.columnTypes = (int[])it;
					this.executeCore(65,this.sharedStatement,qr);
				}
				else qr.positions = new int[]{this.executeUpdateInternal((String)it,this.key)};
			}
			else
			{
				// With several entries, the counts from each range and each SQL string are
				// collected in order into one array.
				for(int i=0;i<this.batchStatements.size();i++)
				{
					Object it = this.batchStatements.get(i);
					if(it instanceof int[])
					{
						qr.columnTypes = (int[])it;
						this.executeCore(65, this.sharedStatement,qr);
						set.addAll(qr.positions);
					}
					else set.add(this.executeUpdateInternal((String)it,this.key));
				}
				qr.positions = set.toArray();
			}
			this.sharedStatement.cursorBuffer.index = 0;//还原为0
			// Points the setters back at row 0 for the next round of parameters.
			this.selectBatchSlot(0);
			return qr.positions;
		}
		catch(SQLException ex)
		{
			// With several entries, or when no row range ran, the update counts are those of the
			// entries that ran before the failure.
			if(qr.columnTypes==null||this.batchStatements.size()>1)qr.positions = set.toArray();
			BatchUpdateException ex2 = new BatchUpdateException(ex.toString(), ex.getSQLState(), ex.getErrorCode(), qr.positions);
			ex2.setNextException(ex);
			throw ex2;
		}
		finally
		{
            // Runs after success and failure alike, emptying the batch list and resetting the row
            // index.
            this.clearBatch();
		}
	}

	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		this.setParamValue(parameterIndex, x);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		for(int i=0;i<this.sharedStatement.resultSets.length;i++)//逐个解析结果集
		{
			this.sharedStatement.getResultSet(i,this);
		}
		// Built from the parameter count, the current row's values and the names the shared
		// statement returns for that count.
		return new HxttParameterMetaData(this.paramCount, this.paramValues, this.sharedStatement.getParamNames(this.paramCount));
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException
	{
		// Always throws; a row id cannot be bound.
		throw DriverRegistry.newSqlException("PreparedStatement.setRowId(int parameterIndex, RowId x) isn't supported now.", 40960);
	}

	public void setNString(int parameterIndex, String value) throws SQLException
	{
		// National strings are stored like ordinary strings.
		this.setString(parameterIndex, value);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
	{
        if(value==null)this.setParamValue(parameterIndex,null);
        else
        {
            // The long length is cast to int for the buffer size; reading otherwise works as in
            // setCharacterStream, with trimming on an early end.
            char[] buffer=new char[length>=0?(int)length:512];

            try
            {
				if(length>=0)
				{
					int cnt=0;
					int len;
					while(cnt<length)
					{
						len=value.read(buffer,cnt,(int)(length-cnt));
						if(len<0) break;
						cnt+=len;
					}
					if(cnt<length) buffer=ArrayUtil.subArray(buffer,0,cnt);
				}
				else
				{
					int cnt=0;
					CharStringBuilder builder = new CharStringBuilder(1024);
					while((cnt=value.read(buffer))!=-1)builder.append(buffer,0,cnt);//读完
					buffer=builder.toCharArray();
				}

            }
            catch(IOException ex)
            {
                throw DriverRegistry.toSqlException(ex, 393216);
            }
            this.setParamValue(parameterIndex,buffer);
        }
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException
	{
		// A non-null NClob is read through its character stream, using its reported length.
		if(value==null)this.setParamValue(parameterIndex,null);
        else this.setNCharacterStream(parameterIndex, value.getCharacterStream(), value.length());
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		this.setCharacterStream(parameterIndex, reader, length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
	{
		this.setBinaryStream(parameterIndex, inputStream, length);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		this.setNCharacterStream(parameterIndex, reader, length);
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
	{
		// The XML is read as characters to the end of its stream, since no length is passed.
		if(xmlObject==null)this.setParamValue(parameterIndex,null);
        else this.setCharacterStream(parameterIndex, xmlObject.getCharacterStream());
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		if(x==null) this.setParamValue(parameterIndex,null);
        else this.setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		// Lengths above Integer.MAX_VALUE wrap when cast: 2147483648 becomes negative, so the
		// stream is read to its end.
		this.setBinaryStream(parameterIndex, x, (int)length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
		this.setCharacterStream(parameterIndex, reader, (int)length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
	{
		if(x==null) this.setParamValue(parameterIndex,null);
        else this.setBinaryStream(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
	{
		// -1 selects the read-to-end path.
		this.setBinaryStream(parameterIndex, x, -1);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
		this.setCharacterStream(parameterIndex, reader, -1);
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
	{
		this.setNCharacterStream(parameterIndex,value,-1);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
			this.setCharacterStream(parameterIndex, reader);
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
	{
		this.setBinaryStream(parameterIndex, inputStream);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException
	{
			this.setNCharacterStream(parameterIndex, reader);
	}
}
