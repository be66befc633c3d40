/*
 * Implements a JDBC prepared statement on top of a remote connection. Each setter turns its
 * argument into an in-memory value and stores it in a per-parameter array at the slot for its
 * 1-based index. Streams, readers, Clobs and Blobs are read fully when they are set. Before
 * execute, executeQuery, executeUpdate or addBatch, a per-parameter bit-flag array is scanned to
 * make sure every parameter was supplied. The value array is then passed to callRemoteArgs.
 * Batching moves the current array into the batch list and allocates fresh arrays for the next
 * row.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.JdbcValueConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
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
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class PreparedStatementImpl extends BaseStatement implements PreparedStatement{
    //{{{  Variable
	private int paramCount=0;
	/**
	 * When true, the next checkParamsSet scans the flags; a successful scan clears it, so later
	 * executions with unchanged values skip the scan.
	 */
	private boolean needsCheck=false;
    private byte[] paramFlags;  //&1==valid,&2=set,&4=holds a value
    private Object[] paramValues;    //args
	/**
	 * Passed through unchanged to executeUpdateValue for String entries in the batch.
	 */
	private Object extra;
    //}}}

    //{{{  setUnicodeStream
    public void setUnicodeStream(int paramIdx, java.io.InputStream is, int length) throws SQLException{	    
	    // A null stream stores SQL null; otherwise the bytes are stored raw through
	    // setBinaryStream, with no character decoding.
	    if (is==null){
		    setParam(paramIdx,null);
	    }else{
		    setBinaryStream(paramIdx,is,length);
	    }
    }
	//}}}

	//{{{  Constructor
	public PreparedStatementImpl(RemoteAgent remote,com.valsalia.sql.remote.RemoteConnection2 connection2, int resultType, int resultConcurrency, int resultHoldability,int paramCount,Object extra) throws java.sql.SQLException {
		super(remote,connection2,resultType,resultConcurrency,resultHoldability);
		this.paramCount=paramCount;
		// Must run before any setter; with a paramCount of zero both arrays stay null.
		allocateParams();
		this.extra=extra;
	}//}}}
    
	//{{{  allocateParams,setParam,checkParamsSet
	private void allocateParams() {
		if (paramCount>0){
			needsCheck=true;
			paramFlags=new byte[paramCount];
			paramValues=new Object[paramCount];					
		}
	}
		
	private void setParam(int paramIdx,Object paramValue) throws SQLException {
		try{
		    // The pre-decrement turns the JDBC 1-based index into an array slot, so setInt(3, x)
		    // writes paramValues[2]; the decrement happens before the access, which is why the
		    // catch below adds 1 back to report the caller's index.
		    paramValues[--paramIdx]=paramValue;
		    paramFlags[paramIdx]|= 1; //valid
		    // Bit 4 is what checkParamsSet accepts for a stored value; bit 1 is also set but is
		    // not tested by the scan.
		    paramFlags[paramIdx]|= 4; //cleared by clearParameters
		}catch(NullPointerException ex){
			// Arrays are null when the statement was built with no parameters or has been closed.
			throw DriverRegistry.newSqlException("Your statment hasn't any parameter!",139299);
		}catch(ArrayIndexOutOfBoundsException ex){
			throw DriverRegistry.newSqlException("ParameterIndex is from 1 to "+paramValues.length+", but you have used "+(paramIdx+1),139299);			
		}
	}

	private void checkParamsSet() throws SQLException{
		if (needsCheck) {
			// A slot passes when bit 2 (markParamSet) or bit 4 (setParam) is set, which is mask 6.
			// For example, setInt gives flags 5; clearParameters drops them to 1; 1&6 is 0, so the
			// slot must be set again.
			for (int i=0;i<paramValues.length;i++)
				if((paramFlags[i]&6)==0)
				    throw DriverRegistry.newSqlException("Please set value for parameter "+(i+1)+".",139299);		    
			needsCheck=false;
		}
	}

    private int executeCount(Object[] args)throws SQLException{
		Object ret=callRemoteArgs(65,args);
		// A null remote result counts as 0 rows; any other result is taken as a Number and
		// narrowed to int.
		return ret==null?0:((Number)ret).intValue();
	}
    //}}}
    
	protected void markParamSet(int paramIdx) throws SQLException{
		try{
		    // Bit 2 is not removed by clearParameters, so a slot marked here still passes
		    // checkParamsSet after a clear.
		    paramFlags[--paramIdx]|= 2; //mark param as set
		}catch(NullPointerException ex){
			throw DriverRegistry.newSqlException("Your statment hasn't any parameter!",139299);
		}catch(ArrayIndexOutOfBoundsException ex){
			throw DriverRegistry.newSqlException("ParameterIndex is from 1 to "+paramValues.length+", but you have used "+(paramIdx+1),139299);			
		}
	}


	//{{{  java.sql.PreparedStatement implementation
	public ResultSet executeQuery() throws SQLException{
	    checkNotClosed();
	    checkParamsSet();
		// Sends the current values array, and casts the remote result to a ResultSet.
		return (ResultSet)callRemoteArgs(63,paramValues);
	}
	
	public int executeUpdate() throws SQLException{
	    checkNotClosed();
	    checkParamsSet();
		return executeCount(paramValues);
	}

	public void setNull(int paramIdx,int SQL_TYPE_name) throws SQLException{
		// The SQL type code is ignored; only null is stored.
		setParam(paramIdx,null);
	}

	public void setBoolean(int paramIdx,boolean val) throws SQLException{		
		setParam(paramIdx,val?Boolean.TRUE:Boolean.FALSE);		
	}

	public void setByte(int paramIdx,byte val) throws SQLException {
		// Byte, Short and Float are boxed with constructors, while int, long and double go through
		// the TypeConverter boxing helpers.
		setParam(paramIdx,new Byte(val));
	}

	public void setShort(int paramIdx,short val) throws SQLException{		
		setParam(paramIdx,new Short(val));
	}

	public void setInt(int paramIdx,int val) throws SQLException {
		setParam(paramIdx,TypeConverter.boxInt(val));
	}

	public void setLong(int paramIdx,long val) throws SQLException{		
		setParam(paramIdx,TypeConverter.boxLong(val));
	}

	public void setFloat(int paramIdx,float val) throws SQLException{
		setParam(paramIdx,new Float(val));
	}

	public void setDouble(int paramIdx,double val) throws SQLException{
		setParam(paramIdx,TypeConverter.boxDouble(val));
	}

	public void setBigDecimal(int paramIdx,BigDecimal val) throws SQLException{
		setParam(paramIdx,val);
	}

	public void setString(int paramIdx,String val) throws SQLException{
		setParam(paramIdx,val);
	}

	public void setBytes(int paramIdx,byte[] val) throws SQLException{
		setParam(paramIdx,val);
	}

	public void setDate(int paramIdx,Date val) throws SQLException{
		// Uses the statement's default calendar from getCalendar, so the same conversion path as
		// the three-argument overload applies.
		setDate(paramIdx,val,getCalendar());		
	}

	public void setTime(int paramIdx,Time val) throws SQLException{
		setTime(paramIdx,val,getCalendar());
	}

	public void setTimestamp(int paramIdx,Timestamp val) throws SQLException{
		setTimestamp(paramIdx,val,getCalendar());
	}

	public void setAsciiStream(int paramIdx, InputStream is, int length) throws SQLException{
	    if (is==null)
		    setParam(paramIdx,null);
	    else
            setBinaryStream(paramIdx,is,length);
	}

    public void setBinaryStream(int paramIdx, InputStream is, int length) throws SQLException {
	    // A null stream stores SQL null without reading anything.
	    if (is==null)
		    setParam(paramIdx,null);
		else if (length>=0){
			byte[] buf=new byte[length];
			try{
				int total=0;
				while(total<length){
					int count=is.read(buf,total,length-total);
					if(count<0)break;
					total+=count;
				}
				// The buffer is trimmed when the stream ends early; with length 10 and a stream
				// giving 4 bytes and then -1, total is 4 and a 4-byte array is stored.
				if(total<length){
					byte[] data=new byte[total];
					System.arraycopy(buf,0,data,0,total);
					buf=data;
				}
			}catch(IOException ex){
				// An IOException from the stream is rethrown as an SQLException with code 393216.
				throw DriverRegistry.toSqlException(ex,393216);
			}
            setParam(paramIdx,buf);
		}else{
			// A negative length means the length is unknown, so the whole stream is copied to its
			// end in 1024-byte chunks.
			byte[] buffer=new byte[1024];
			ByteSerialBuffer baos=new ByteSerialBuffer(4096);
			int count;
			try{
				while((count=is.read(buffer))>=0)
					baos.write(buffer,0,count);
			}catch(IOException ex){
				throw DriverRegistry.toSqlException(ex,393216);				
			}
	        setParam(paramIdx,baos.toByteArray());
		}
    }

    public void clearParameters() throws SQLException{
	    // With no parameters, or after close, there is nothing to clear.
	    if(paramValues==null)return;
		for (int i=0;i<paramValues.length;i++){
			paramValues[i]=null;
			// Only bit 4 is removed, tested first so other bits are not disturbed; bits 1 and 2
			// remain.
			if ((paramFlags[i]&4)!=0)paramFlags[i]-=4;
		}
		// Forces the next execute or addBatch to scan the flags again.
		needsCheck=true;
    }

	public void setObject(int paramIdx,Object val,int SQL_TYPE_name,int scale) throws SQLException{
	    // A null value skips every conversion and is stored as SQL null, whatever the target type.
	    if(val!=null)
	        switch(SQL_TYPE_name){
				case Types.BIT:	            //-7
				{
	              if (!(val instanceof Boolean))		             
	                val=TypeConverter.toBooleanObject(val,getCharSet());
				}break;
	        	case Types.TINYINT:			//-6
				{
	              if (!(val instanceof Byte))		             
	                val=new Byte(TypeConverter.toByte(val,getCharSet()));
				}break;
	        	case Types.SMALLINT:      //5
	        	case 1116:
				{
	              if (!(val instanceof Short))		             
	                val=new Short(TypeConverter.toShort(val,getCharSet()));
				}break;
	        	case Types.INTEGER:			//4
				{
	              // INTEGER and BIGINT always go through the converter, even when the value is
	              // already an Integer or a Long.
	              val=TypeConverter.toIntegerObject(val,getCharSet());
				}break;
	        	case Types.BIGINT:			//-5
				{
	              val=TypeConverter.toLongObject(val,getCharSet());
				}break;      
	
	          case Types.REAL:       //7
				{
	              if (!(val instanceof Float))		             
	                val=TypeConverter.toFloatObject(val,getCharSet());
				}break;
	        	case Types.FLOAT:			//6
	        	case Types.DOUBLE:			//8
	        	{
	              if (!(val instanceof Double))		             
	                val=TypeConverter.toDoubleObject(val,getCharSet(),null);
	        	}break;
	
	        	case Types.LONGVARBINARY:	//-4
	        	case Types.VARBINARY:		//-3
	        	case Types.BINARY:			//-2
	        	// driver-specific binary type codes
	        	case 1113:
	        	case 1114:
	        	case 1117:
				{
		            // For a stream, scale is reused as the byte length; the three-argument
		            // overload passes -1, which reads to the end.
		            if (val instanceof java.io.InputStream){
						setBinaryStream(paramIdx,(java.io.InputStream)val,scale); 
						return;
					}
	              if (!(val instanceof byte[]))
	              	val=TypeConverter.toByteArray(val,getCharSet());
	        	}break;
	        	
				case Types.BLOB:         //2004			
				{  
                    if (val instanceof java.io.InputStream){
						setBinaryStream(paramIdx,(java.io.InputStream)val,scale);
						return;  //become InputStream
					} else if (!(val instanceof byte[])&&!(val instanceof Blob)){
						val=JdbcValueConverter.toBlob(val,getCharSet());
					}
				}break;
				case Types.LONGVARCHAR:		//-1			
					// A Reader is read in full; any other value has no break here and falls
					// through to the VARCHAR/CHAR string conversion.
					if (val instanceof java.io.Reader){
						setCharacterStream(paramIdx,(java.io.Reader)val,scale);
						return;
					}
	        	case Types.VARCHAR:			//12
	        	case Types.CHAR:			//1
				{
		            if (!(val instanceof String)){
					  	val=TypeConverter.toStr(val,getCharSet());
				    }
				}break;
				case Types.CLOB:         //2005			
				{  
	              if (val instanceof java.io.Reader){
					  setCharacterStream(paramIdx,(java.io.Reader)val,scale);
					  return;
	              } else if (!(val instanceof char[])&&!(val instanceof Clob)){
			    	  val=JdbcValueConverter.toClob(val,getCharSet());
	              }	
                }break;
	        	case 1115:
	        	{
	              if (!(val instanceof Character))
	                val=TypeConverter.toCharacter(val);
	        	}break;
	        	case 1118:
				case Types.JAVA_OBJECT:				//2000
	        	{
					// Both codes pass the value through TypeConverter.deserialize with no type
					// check.
					val=TypeConverter.deserialize(val); //get obj
	        	}break;
	        	case 1132:
	        	case 1133:
	        	{
	              // ExtendedValue and String are kept; other values become strings.
	              if (!(val instanceof ExtendedValue)&&!(val instanceof String))
	                val=TypeConverter.toStr(val,getCharSet());
	        	}break;
	
	            case Types.DECIMAL:      //3
	            case Types.NUMERIC:      //2            
				{
					if (!(val instanceof BigDecimal)){
					    // Only non-BigDecimal input is rescaled; an existing BigDecimal keeps its
					    // own scale.
					    val=TypeConverter.toScaledBigDecimal(val,scale,getCharSet());
					}
				}break;	
	            case Types.DATE:
	              if (!(val instanceof Date))
					  val=TypeConverter.toSqlDate(val,getCharSet(),null);
				  break;
				case Types.TIME:
	              if (!(val instanceof Time))
					  val=TypeConverter.toSqlTime(val,getCharSet(),null);						
				  break;  
	            case Types.TIMESTAMP:
					if (!(val instanceof java.sql.Timestamp))
					  val=TypeConverter.toTimestamp(val,getCharSet(),null);
				  break;
	        }
		setParam(paramIdx,val);
	}
	
	public void setObject(int paramIdx,Object val,int SQL_TYPE_name) throws SQLException{
		setObject(paramIdx,val,SQL_TYPE_name,
			SQL_TYPE_name==Types.NUMERIC||SQL_TYPE_name==Types.DECIMAL?0:-1
		);
	}

	public void setObject(int paramIdx,Object val) throws SQLException{
		// Stored unchanged, with no type conversion.
		setParam(paramIdx,val);
	}

	public boolean execute() throws SQLException{
	    checkNotClosed();
	    checkParamsSet();
		Object result=callRemoteArgs(-80298029,paramValues);
		// Counts as a query only when the remote call returns a ResultSet; an update count or null
		// gives false.
		return result instanceof ResultSet;
	}

	public void close() throws SQLException{
	    if(paramValues!=null){
			// Dropping the arrays makes any later setter fail with the no-parameter message.
			paramFlags=null;
			paramValues=null;
		}
	    super.close();
	}

	public void setTimestamp(int paramIdx,Timestamp val,Calendar calendar) throws SQLException{
        // The timestamp is adjusted through the calendar before it is stored; the Time and Date
        // overloads below follow the same pattern.
        setParam(paramIdx,TypeConverter.toTimestampWithCalendar(val,calendar,null,null,false));
	}

	public void setTime(int paramIdx,Time val,Calendar calendar) throws SQLException{
        setParam(paramIdx,TypeConverter.toSqlTimeWithCalendar(val,calendar,null,null,false));
	}

	public void setDate(int paramIdx,Date val,Calendar calendar) throws SQLException{
        setParam(paramIdx,TypeConverter.toSqlDateWithCalendar(val,calendar,null,null,false));
	}

	public void setArray(int paramIdx,Array val) throws SQLException{
	    setParam(paramIdx,val);
	}

	public void setClob(int paramIdx,Clob val) throws SQLException{
		if(val==null)
		    setParam(paramIdx,null);
		else
			setParam(paramIdx,val.getSubString(1,(int)val.length()));
	}

	public void setBlob(int paramIdx,Blob val) throws SQLException{
		if(val==null)
		    setParam(paramIdx,null);
		else
			setParam(paramIdx,val.getBytes(1,(int)val.length()));
	}

	public void setRef(int paramIdx,Ref val) throws SQLException{
		setParam(paramIdx,val);
	}

	public void setNull(int paramIdx,int SQL_TYPE_name,String typeName) throws SQLException{
		setParam(paramIdx,null);
	}

	public ResultSetMetaData getMetaData() throws SQLException{
	    checkNotClosed();
		// Metadata comes from the agent field rather than from a remote call made here.
		return agent.getResultSetMetaData();		
	}

	public void setCharacterStream(int paramIdx, Reader is, int length) 
	throws SQLException{
	    if (is==null)
		    setParam(paramIdx,null);
		else{
			int i,readlen;
			// Known length: the buffer is sized exactly. Unknown length: a 512-char scratch buffer
			// is reused for each read.
			char[] buf=new char[length>=0?length:512];
			try{
				if (length>=0){
	  				for (i=0;i<length;) {
	    				readlen = is.read(buf,i,length-i);
	    				if (readlen<0) break;
	    				i+=readlen;
		  			}
					// Trimmed when the reader ends before the requested length.
					if (i<length)
						buf=ArrayUtil.subArray(buf,0,i);
				}else{
					CharStringBuilder baos=new CharStringBuilder(1024);
					while((readlen=is.read(buf))!=-1) baos.append(buf,0,readlen);
					// Unknown-length mode collects every chunk and then stores them as a single
					// char[].
					buf=baos.toCharArray();
				}
			}catch(IOException ex){
				throw DriverRegistry.toSqlException(ex,393216);				
			}
			// Character data is stored as a char[], not a String.
			setParam(paramIdx,buf);	  		
		}
    }
	//}}}

	//{{{  java.sql.Statement Implementation of PreparedStatement
	public void clearBatch() throws SQLException {
		super.clearBatch();
	}

	public void addBatch() throws SQLException {		
        // Unset parameters are rejected before the row is queued.
        checkParamsSet();
	    // The current array object itself becomes the batch entry.
	    batch.add(paramValues);
		// Fresh arrays keep later setters from overwriting the queued row; the new flags start at
		// zero, so every parameter must be set again.
		allocateParams();
		needsCheck=true;
	}
	
	/**
	 * Executes each batched command and clears the batch commands.
	 *
	 * @return update counts from batch execution.
	 * @exception java.sql.BatchUpdateException thrown if one of the batched
	 *   updates fails.
	 */
	public int[] executeBatch() throws SQLException {
	    checkNotClosed();
		try{
			int[] result=new int[batch.size()];
			for (int i=0;i<batch.size();i++) 
				try{
					// String entries run as SQL text through executeUpdateValue with extra; other
					// entries are parameter arrays run through executeCount.
					if (batch.get(i) instanceof String)
						result[i]=executeUpdateValue((String)batch.get(i),extra);
					else  result[i]=executeCount((Object[])batch.get(i));
				}catch(SQLException e){
					// Only the counts of entries before the failing one are reported; a failure at
					// i=2 gives a 2-element array.
					int[] ret=new int[i];
					System.arraycopy(result,0,ret,0,i);
					BatchUpdateException batchex=new BatchUpdateException(e.toString(),
					e.getSQLState(),e.getErrorCode(),ret);
					// The original exception is chained so its details stay reachable.
					batchex.setNextException(e);
					throw batchex;
				}
			return result;
		}finally{
			// The batch is emptied on both success and failure.
			clearBatch();
		}
	}

	//}}}

	//{{{  setURL,getParameterMetaData,setRowId,setNString,setNCharacterStream,setNClob,setClob,setBlob
	public void setURL(int parameterIndex, URL x) throws SQLException{
	    setParam(parameterIndex,x);
	}
	public ParameterMetaData getParameterMetaData() throws SQLException{
		// TODO: Implement this java.sql.PreparedStatement method
		return null;
	}
    public void setRowId(int i,RowId value)throws SQLException{
		// Always throws; row ids cannot be bound.
		throw DriverRegistry.newSqlException("PreparedStatement.setRowId(int parameterIndex, RowId x) isn't supported now.",
		40960);
	}
    public void setNString(int i,String value)throws SQLException{
	    // National strings are stored the same way as ordinary strings.
	    setString(i,value);
	}
    public void setNCharacterStream(int i,java.io.Reader value,long length)throws SQLException{
	    if (value==null)
		    setParam(i,null);
		else{
			int j,readlen;
			// The long length is cast to int for sizing; otherwise this mirrors the int
			// setCharacterStream.
			char[] buf=new char[length>=0?(int)length:512];
			try{
				if (length>=0){
	  				for (j=0;j<length;) {
	    				readlen = value.read(buf,j,(int)(length-j));
	    				if (readlen<0) break;
	    				j+=readlen;
		  			}
					if (j<length)
						buf=ArrayUtil.subArray(buf,0,j);
				}else{
					CharStringBuilder baos=new CharStringBuilder(1024);
					while((readlen=value.read(buf))!=-1) baos.append(buf,0,readlen);
					buf=baos.toCharArray();
				}
			}catch(IOException ex){
				throw DriverRegistry.toSqlException(ex,393216);				
			}
			setParam(i,buf);	  		
		}
	}
    public void setNClob(int i,NClob value)throws SQLException{
	    if(value==null)
		    setParam(i,null);
		else
			setNCharacterStream(i,value.getCharacterStream(),value.length());
	}
    public void setClob(int i,Reader value,long length)throws SQLException{
	    setCharacterStream(i,value,length);	    
	}
    public void setBlob(int i,InputStream value,long length)throws SQLException{
	    setBinaryStream(i,value,length);
	}
    public void setNClob(int i,Reader value,long length)throws SQLException{
	    setNCharacterStream(i,value,length);
	}
	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject)throws SQLException{
		if(xmlObject==null)
		    setParam(parameterIndex,null);
		else
			setCharacterStream(parameterIndex,xmlObject.getCharacterStream());
	}
	//}}}
	
	//{{{  setAsciiStream,setCharacterStream,setNCharacterStream,setBinaryStream (long length)	
	public void setAsciiStream(int parameterIndex,java.io.InputStream x, long length)
		throws SQLException{
	    if (x==null)
		    setParam(parameterIndex,null);
		else
	        setBinaryStream(parameterIndex,x,length);		
	}
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length)
		throws SQLException{
        // The long is narrowed to int, so -1L stays -1 and still means read to the end.
        setBinaryStream(parameterIndex,x,(int)length);
	}

	public void setCharacterStream(int i, java.io.Reader value, long length) 
			throws SQLException{
      setCharacterStream(i,value,(int)length);			
	}
	
	//}}}
	
	//{{{  setAsciiStream,setCharacterStream,setNCharacterStream,setBinaryStream (no length)	
    public void setAsciiStream(int i, java.io.InputStream x) throws SQLException{
		if (x==null)
		    setParam(i,null);
		else
	        setBinaryStream(i,x);
	}
    public void setBinaryStream(int i,java.io.InputStream x)throws SQLException{
		// A length of -1 selects the read-to-end path.
		setBinaryStream(i,x,-1);
	}
    public void setCharacterStream(int i, java.io.Reader x)throws SQLException{
		setCharacterStream(i,x,-1);
	}
    public void setNCharacterStream(int i,java.io.Reader x)throws SQLException{
		setNCharacterStream(i,x,-1);
	}
    public void setClob(int i,java.io.Reader x)throws SQLException{
		// Clob and Blob readers and streams without a length read to the end as well.
		setCharacterStream(i,x);
	}
    public void setBlob(int i,java.io.InputStream x)throws SQLException{
		setBinaryStream(i,x);
		
	}
    public void setNClob(int i,java.io.Reader x)throws SQLException{
		setNCharacterStream(i,x);
	}
	//}}}
	//}}}
}//class
