package com.valsalia.global;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class TypeConverter {
    private TypeConverter() {
    }
    public static final boolean arraysEqual(Object[] subject,Object[] others,boolean ignoreCase) {
        if(subject==others) {
            return true;
        }
        if(subject==null||others==null) {
            return false;
        }
        if(subject.length!=others.length) {
            return false;
        }
        for(int i=0;i<subject.length;i++) {
            if(!valuesEqual(subject[i],others[i],ignoreCase)) {
                return false;
            }
        }
        return true;
    }
    public static final boolean arraysEqualConverted(Object[] subject,Object[] others,boolean ignoreCase,String encoding) throws SQLException {
        if(subject==others) {
            return true;
        }
        if(subject==null||others==null) {
            return false;
        }
        if(subject.length!=others.length) {
            return false;
        }
        for(int i=0;i<subject.length;i++) {
            if(!valuesEqualConverted(subject[i],others[i],ignoreCase,encoding)) {
                return false;
            }
        }
        return true;
    }
    public static final boolean valuesEqual(Object subject,Object others,boolean ignoreCase) {
        if(subject==others) {
            return true;
        }
        if(subject==null) {
            return others.equals(subject);
        }
        if(ignoreCase) {
            if(subject instanceof DottedName) {
                return ((DottedName)subject).equalsIgnoreCase(others);
            }
            if(others instanceof DottedName) {
                return ((DottedName)others).equalsIgnoreCase(subject);
            }
            if(subject instanceof String&&others instanceof String) {
                return ((String)subject).equalsIgnoreCase((String)others);
            }
        }
        else {
            if(subject instanceof DottedName) {
                return ((DottedName)subject).equals(others);
            }
            if(others instanceof DottedName) {
                return ((DottedName)others).equals(subject);
            }
        }
        if(subject instanceof byte[]) {
            if(others instanceof byte[]) {
                return ArrayUtil.equalsBytes((byte[])subject,(byte[])others);
            }
        }
        else if(subject instanceof Object[]) {
            if(others instanceof Object[]) {
                return arraysEqual((Object[])subject, (Object[])others, ignoreCase);
            }
        }
        else if(subject instanceof char[]) {
            if(others instanceof char[]) {
                return ArrayUtil.compareChars((char[])subject, (char[])others)==0;
            }
        }
        else if(subject instanceof int[]) {
            if(others instanceof int[]) {
                return ArrayUtil.compareInts((int[])subject, (int[])others)==0;
            }
        }
        else if(subject instanceof short[]) {
            if(others instanceof short[]) {
                return ArrayUtil.compareShorts((short[])subject,(short[])others)==0;
            }
        }
        return subject.equals(others);
    }
    public static final boolean valuesEqualConverted(Object subject,Object others,boolean ignoreCase,String encoding) throws SQLException {
        if(subject==others) {
            return true;
        }
        if(subject==null) {
            return others.equals(subject);
        }
        if(ignoreCase) {
            if(subject instanceof DottedName) {
                return ((DottedName)subject).equalsIgnoreCase(others);
            }
            if(others instanceof DottedName) {
                return ((DottedName)others).equalsIgnoreCase(subject);
            }
            if(subject instanceof String&&others instanceof String) {
                return ((String)subject).equalsIgnoreCase((String)others);
            }
        }
        else {
            if(subject instanceof DottedName) {
                return ((DottedName)subject).equals(others);
            }
            if(others instanceof DottedName) {
                return ((DottedName)others).equals(subject);
            }
        }
        if(subject instanceof byte[]) {
            if(others instanceof byte[]) {
                return ArrayUtil.equalsBytes((byte[])subject,(byte[])others);
            }
        	return ArrayUtil.equalsBytes((byte[])subject,toByteArray(others,encoding));
        }
        else if(subject instanceof Object[]) {
            if(others instanceof Object[]) {
                return arraysEqualConverted((Object[])subject, (Object[])others, ignoreCase, encoding);
            }
        }
        else if(subject instanceof char[]) {
            if(others instanceof char[]) {
                return ArrayUtil.compareChars((char[])subject, (char[])others)==0;
            }
            return ArrayUtil.compareChars((char[])subject, toCharArray(others,encoding))==0;
        }
        else if(subject instanceof int[]) {
            if(others instanceof int[]) {
                return ArrayUtil.compareInts((int[])subject, (int[])others)==0;
            }
        }
        else if(subject instanceof short[]) {
            if(others instanceof short[]) {
                return ArrayUtil.compareShorts((short[])subject,(short[])others)==0;
            }
        }
        else if(subject instanceof String) {
        	if(!(others instanceof String)) {
        		others = toStr(others,encoding);
        	}
        }
        else if(subject instanceof Boolean) {
        	if(!(others instanceof Boolean)) {
        		others = toBooleanObject(others,encoding);
        	}
        }
        return subject.equals(others);
    }
    public static final byte[] toByteArray(Object obj,String encoding) throws SQLException {
        if(obj instanceof byte[]||obj==null) {
            return (byte[])obj;
        }
        if(obj instanceof InputStream) {
            try {
                final int readBufferSize=1024;
                ByteArrayOutputStream lob=new ByteArrayOutputStream(readBufferSize);
                BufferedInputStream bis=new BufferedInputStream((InputStream)obj);
                byte[] buf=new byte[readBufferSize];
                int read;
                while((read=bis.read(buf,0,readBufferSize))!=-1) {
                    lob.write(buf,0,read);
                }
                return lob.toByteArray();
            }
            catch(IOException ex) {
                throw DriverRegistry.getConversionException(obj,"a byte[] object");
            }
        }
        if(obj instanceof Blob) {
            Blob ss=(Blob)obj;
            return ss.getBytes(1,(int)ss.length());
        }
        if(obj instanceof UUID) {
            final UUID uuid=(UUID)obj;
            byte[] way=new byte[16];
            long uuidValue;
            uuidValue=uuid.getMostSignificantBits();
            ByteUtil.writeLong(uuidValue>>32,way,0,4);
            ByteUtil.writeLong(uuidValue>>16,way,4,2);
            ByteUtil.writeLong(uuidValue,way,6,2);
            uuidValue=uuid.getLeastSignificantBits();
            ByteUtil.writeLong(uuidValue>>48,way,8,2);
            ByteUtil.writeLong(uuidValue,way,10,6);
            return way;   
        }
        return ByteStringCodec.encode(toStr(obj,encoding),encoding);
    }
    public static final Boolean toBooleanObject(Object obj,String encoding) throws SQLException {
        if(obj==null) {
            return null;
        }
        boolean way=toBooleanValue(obj,encoding);
        return way?Boolean.TRUE:Boolean.FALSE;
    }
    public static final boolean toBooleanValue(Object obj,String encoding) throws SQLException {
        if(obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue();
        }
        if(obj==null) {
            return false;
        }
        if(obj instanceof byte[]) {
            byte[] bb=(byte[])obj;
            if(bb.length==1) {
                switch(bb[0]) {
                case '\0':
                case '0':
                case 'F':
                case 'f':
                    return false;
                case '1':
                case 'T':
                case 't':
                    return true;
                }
            }
            else if(bb.length==0) {
                return false;
            }
            obj=toStr(obj,encoding);
        }
        else if(obj instanceof char[]) {
            obj=toStr(obj,encoding);
        }
        if(obj instanceof String||obj instanceof StringBuffer) {
            String str=obj.toString().trim();
            if("true".equalsIgnoreCase(str)||"1".equals(str)||"t".equalsIgnoreCase(str)) {
                return true;
            }
            if("false".equalsIgnoreCase(str)||"0".equals(str)||"f".equalsIgnoreCase(str)||str.length()==0) {
                return false;
            }
        }
        else if(obj instanceof Number) {
            char[] dd=obj.toString().toCharArray();
            for(int i=0;i<dd.length;i++) {
                if(dd[i]>='1'&&dd[i]<='9') {
                    return true;
                }
            }
            return false;
        }
        throw DriverRegistry.getConversionException(obj,"a boolean value");
    }
    public static final Character toCharacterObject(Object obj) throws SQLException {
        if(obj==null) {
            return null;
        }
        if(obj instanceof Character) {
            return (Character)obj;
        }
        char way=toCharValue(obj);
        return new Character(way);
    }
    public static final char toCharValue(Object obj) throws SQLException {
        if(obj==null) {
            return '\u0000';
        }
        if(obj instanceof Character) {
            return ((Character)obj).charValue();
        }
        if(obj instanceof String||obj instanceof StringBuffer) {
            String str=obj.toString();
            if(str.length()==1) {
                return str.charAt(0);
            }
        }
        else if(obj instanceof char[]) {
            char[] cc=(char[])obj;
            if(cc.length==1) {
                return cc[0];
            }
        }
        else if(obj instanceof Number) {
            return (char)((Number)obj).intValue();
        }
        throw DriverRegistry.getConversionException(obj,"a char value");
    }

    public static final java.sql.Date toSqlDate(Object obj,String encoding,Object format) throws SQLException {
        return toSqlDateWithCalendar(obj,null,encoding,format,false);
    }
    public static final java.sql.Date sqlDateFromMillis(long way) {
        return ValueFactory.sqlDateOf(way);
    }
    public static final Date toSqlDateWithCalendar(Object obj,Calendar currentCalendar,String encoding,Object format,boolean noTimezone) throws SQLException {
        if(obj==null||(obj instanceof java.sql.Date&&currentCalendar==null)) {
            return (java.sql.Date)obj;
        }
        if(obj instanceof java.sql.Time) {
            String extend="1899-12-30 "+toStr(obj,encoding);
            return Clock.parseSqlDate(extend,currentCalendar,format);
        }
        if(obj instanceof java.util.Date) {
            return Clock.sqlDateFrom((java.util.Date)obj,currentCalendar,noTimezone);
        }
        if(obj instanceof Number) {
            long o=((Number)obj).longValue();
            // values in this range are taken as day numbers counted from 1900
            if(o>=1&&o<=365000L) {
                return Clock.dateOf(1900,1,(int)o);
            }
            return sqlDateFromMillis(o);
        }
        return Clock.parseSqlDate(toStr(obj,encoding),currentCalendar,format);
    }
    public static final java.sql.Time toSqlTime(Object obj,String encoding,Object format) throws SQLException {
        return toSqlTimeWithCalendar(obj,null,encoding,format,false);
    }
    public static final Time toSqlTimeWithCalendar(Object obj,Calendar currentCalendar,String encoding,Object format,boolean noTimezone) throws SQLException {
        if(obj==null||(obj instanceof java.sql.Time&&currentCalendar==null)) {
            return (java.sql.Time)obj;
        }
        if(obj instanceof java.util.Date) {
            return Clock.timeFromUtil((java.util.Date)obj,currentCalendar,noTimezone);
        }
        if(obj instanceof Number) {
            long o=((Number)obj).longValue();
            return new java.sql.Time(o);
        }
        return Clock.parseTime(toStr(obj,encoding),currentCalendar,format);
    }
    public static java.sql.Timestamp timestampFromMillis(long way) {
        return ValueFactory.timestampOf(way);
    }    
    public static final java.sql.Timestamp toTimestamp(Object obj,String encoding,Object format) throws SQLException {
        return toTimestampWithCalendar(obj,null,encoding,format,false);
    }
    public static final java.sql.Timestamp toTimestampWithCalendar(Object obj,Calendar currentCalendar,String encoding,Object format,boolean noTimezone) throws SQLException {
        if(obj==null||(obj instanceof java.sql.Timestamp&&currentCalendar==null)) {
            return (java.sql.Timestamp)obj;
        }
        if(obj instanceof Time) {
            String extend="1899-12-30 "+obj.toString();
            return Clock.parseTimestamp(extend,currentCalendar,format);
        }
        if(obj instanceof Date) {
            return Clock.parseTimestamp(toStr(obj,encoding),currentCalendar,format);
        }
        if(obj instanceof java.util.Date) {
            return Clock.timestampFromUtil((java.util.Date)obj,currentCalendar,noTimezone);
        }
        if(obj instanceof Number) {
            long o=((Number)obj).longValue();
            if(o>=1&&o<=365000L) {
                java.sql.Date date=Clock.dateOf(1900,1,(int)o);
                return Clock.timestampFromUtil(date,currentCalendar,noTimezone);
            }
            return timestampFromMillis(o);
        }
        return Clock.parseTimestamp(toStr(obj,encoding),currentCalendar,format);
    }
    public static final java.util.Date toUtilDate(Object obj,String encoding) throws SQLException {
        if(obj==null||obj instanceof java.sql.Date||obj instanceof java.sql.Time||obj instanceof java.sql.Timestamp||obj instanceof java.util.Date) {
            return (java.util.Date)obj;
        }
        if(obj instanceof Number) {
            double extended=((Number)obj).doubleValue();
            long sysEpoch=(long)extended;
            if(sysEpoch>=1&&sysEpoch<=365000L) {
                if((extended-sysEpoch)>5.0e-7) {// not integer
                    // day number with a fraction of a day, converted to epoch milliseconds
                    long milli=(long)((extended*8.64E07)+0.5)-2209161600000L;
                    return timestampFromMillis(milli);
                }
                return Clock.dateOf(1900,1,(int)sysEpoch);
            }
            return ValueFactory.timestampOf(sysEpoch);
        }
        return Clock.parseDate(toStr(obj,encoding)); 
    }
    public static final BigDecimal toBigDecimal(Object obj,String encoding) throws SQLException {        
        if(obj==null) {
            return null;
        }
        if(obj instanceof BigDecimal) {
            return (BigDecimal)obj;
        }
        if(obj instanceof BigInteger) {
            return new BigDecimal(((BigInteger)obj));
        }
        String str=toNumericString(obj,encoding);
        return ValueFactory.parseDecimal(str);
    }
    private static final String toNumericString(Object obj,String encoding) throws SQLException {
        String str;
        if(obj instanceof Number) {
            str=obj.toString();
        }
        else if(obj instanceof Boolean) {
            str=((Boolean)obj).booleanValue()?"1":"0";
        }
        else if(obj instanceof java.util.Date) {
        	throw DriverRegistry.getConversionException(obj,"a number value");
        }
        else {
            str=toStr(obj,encoding).trim();
        }
        return str;
    }
    public final static BigDecimal toScaledBigDecimal(Object obj,int maxScale,String encoding) throws SQLException {
        if(obj==null) {
            return null;
        }
        if(obj instanceof BigInteger) {
            return new BigDecimal(((BigInteger)obj)).setScale(maxScale, BigDecimal.ROUND_HALF_EVEN);
        }
    	else {
    		BigDecimal bd;
    		if(obj instanceof BigDecimal) {
    			bd = (BigDecimal) obj;
    		}
    		else {
		        String bigDecString = toNumericString(obj,encoding);
		        bd = ValueFactory.parseDecimal(bigDecString);
    		}
            if(bd==null) {
            	return null;
            }
            return bd.setScale(maxScale, BigDecimal.ROUND_HALF_EVEN);
    	}
    }
    
    public static boolean isValidNumberFormat(String format,DecimalFormatSymbols symbols) {
        if(format!=null) {
            char tokenBefore=0;
            char token;
            char decimalDelim=symbols==null?'.':symbols.getDecimalSeparator();
            int decimalSet=0;
            char groupDelim=symbols==null?',':symbols.getGroupingSeparator();
            boolean leadingAppear=false;
            int numberLen=0;
            for(int i=0;i<format.length();i++) {
                token=format.charAt(i);
                if(token==groupDelim) {
                    if(!leadingAppear) {// the first group has one to three digits
                        if(numberLen>3||numberLen<=0) {
                            return false;
                        }
                        leadingAppear=true;
                    }
                    else if(numberLen!=3) {
                        return false;
                    }
                    numberLen=0;
                }
                else if(token==decimalDelim) {
                    // more than one decimal separator, or none digit before it
                    if((++decimalSet)>1||numberLen<=0) {
                        return false;
                    }
                    // a group before the decimal separator must have three digits
                    else if(leadingAppear&&numberLen!=3) {
                        return false;
                    }
                    numberLen=0;
                }
                else if(Character.isDigit(token)) {
                    numberLen++;
                    // check if it is 0644,56
                    if(tokenBefore=='0'&&numberLen==2&&decimalSet==0&&!leadingAppear) {
                        return false;
                    }
                }
                else {
                    numberLen=0;
                }
                tokenBefore=token;
            }
        }
        return true;
    }
    
    public static final Double toDoubleObject(Object obj,String encoding,Object format) throws SQLException {
        double value=toDoublePrimitive(obj, encoding, format);
        return ValueFactory.doubleOf(value);
    }
    public static final Double boxDouble(double value) {
    	return ValueFactory.doubleOf(value);
    }
    public static final long toDoubleBitsLong(Object obj,String encoding,Object format) throws SQLException {
        double db=toDoublePrimitive(obj,encoding,format);
        return doubleToLongBits(db);
    }
    public static final long doubleToLongBits(double db) {
    	return Double.doubleToLongBits(db);
    }
    public static final Double doubleFromLong(long way) {
    	return ValueFactory.doubleOfLong(way);
    }
    public static final double toDoublePrimitive(Object obj,String encoding,Object format) throws SQLException {
        if((obj instanceof Number)&&!(obj instanceof Float)) {
            return ((Number)obj).doubleValue();
        }
        if(obj==null) {
            return 0;
        }
        CharSequence str;
        str=toNumericString(obj,encoding);
        if(str.length()==0) {
            return 0.0;
        }
        if(format==null) {
        	try {
        		
        		return Double.parseDouble(str.toString());
        	}
        	catch(NumberFormatException ex) {
        		
        	}
        }
        else {
        	if(format instanceof Locale) {
        		format = NumberFormat.getInstance((Locale)format);
        	}
        	else if(format instanceof DecimalFormatSymbols) {
        		DecimalFormat fmt = new DecimalFormat();
        		fmt.setDecimalFormatSymbols((DecimalFormatSymbols)format);
        		format = fmt;
        	}
        	if(format instanceof DecimalFormat) {
        		ParsePosition pp=new ParsePosition(0);
        		synchronized(format) {
        			Number number=((DecimalFormat)format).parse(str.toString(),pp);
        			if(pp.getIndex()==str.length()) {
        				return number.doubleValue();
        			}
        		}
        	}
        }
        throw DriverRegistry.getConversionException(obj,"a double value");
    }    
    public static final Float toFloatObject(Object obj,String encoding) throws SQLException {
        return new Float(toFloatPrimitive(obj,encoding));
    }
    public static final float toFloatPrimitive(Object obj,String encoding) throws SQLException {
        if(obj==null) {
            return 0;
        }
        if(obj instanceof Number) {
            return ((Number)obj).floatValue();
        }
        String str=toNumericString(obj,encoding);
        if(str.length()==0) {
            return 0.0f;
        }
        try {
			return Float.parseFloat(str);
		}
        catch(NumberFormatException ex) {
			
		}
        throw DriverRegistry.getConversionException(obj,"a float value");
    }
	private final static boolean looksLikeDecimal(String str) {
		return str.indexOf(".")>=0||str.indexOf("e")>=0||str.indexOf("E")>=0;
	}
	public static final Integer boxInt(int way) {
		return ValueFactory.intOf(way);
    }
	public static final Integer toIntegerObject(Object obj,String encoding) throws SQLException {
	    if(obj==null) {
	        return null;
	    }
	    if(obj instanceof Integer) {
	        return (Integer)obj;
	    }
	    else if(obj instanceof Number) {
	        if(!(obj instanceof Long)) {
	            return ValueFactory.intOf(((Number)obj).intValue());
	        }
	        long lvalue=((Number)obj).longValue();
	        if(lvalue>=Integer.MIN_VALUE&&lvalue<=Integer.MAX_VALUE) {
	            return ValueFactory.intOf((int)lvalue);
	        }
	    }
	    else {
	        String str=toNumericString(obj,encoding);
	        if(str.length()==0) {
	            return null;
	        }
	        if(!looksLikeDecimal(str)) {
	            try {
	                return ValueFactory.intOf(Integer.parseInt(str));
	            }
	            catch (NumberFormatException ignored) {
	            }
	            int index=skipLeadingZeros(str);
	            if(index==str.length()) {
	                return null;
	            }
	            if(index>0) {
	                try {
	                    return ValueFactory.intOf(Integer.parseInt(str.substring(index)));
	                }
	                catch (NumberFormatException ignored) {
	                }
	            }
	        }
	        else {
	            double lvalue=toDoublePrimitive(str,encoding,null);
	            if(lvalue>=Integer.MIN_VALUE&&lvalue<=Integer.MAX_VALUE) {
	                return ValueFactory.intOf((int)lvalue);
	            }
	        }
	    }
	    throw DriverRegistry.getConversionException(obj,"an int object");
	}
    public static final int toInt(Object obj,String encoding) throws SQLException {
        if(obj instanceof Integer) {
            return ((Number)obj).intValue();
        }
        else if(obj==null) {
            return 0;
        }
        else if(obj instanceof Number) {
            if(!(obj instanceof Long)) {
                return ((Number)obj).intValue();
            }
            long lvalue=((Number)obj).longValue();
            if(lvalue>=Integer.MIN_VALUE&&lvalue<=Integer.MAX_VALUE) {
                return (int)lvalue;
            }
        }
        else {
            String str=toNumericString(obj,encoding);
            if(str.length()==0) {
                return 0;
            }
            if(!looksLikeDecimal(str)) {
                int radix=10;
                if(str.startsWith("0x")) {
                    str=str.substring(2);
                    radix=16;
                }
                try {
                    return Integer.parseInt(str,radix);
                }
                catch (NumberFormatException ignored) {
                }
                int index=skipLeadingZeros(str);
                if(index==str.length()) {
                    return 0;
                }
                if(index>0) {
                    try {
                        return Integer.parseInt(str.substring(index));
                    }
                    catch (NumberFormatException ignored) {
                    }
                }
            }
            else {
                double lvalue=toDoublePrimitive(str,encoding,null);
                if(lvalue>=Integer.MIN_VALUE&&lvalue<=Integer.MAX_VALUE) {
                    return (int)lvalue;
                }
            }
        }
        throw DriverRegistry.getConversionException(obj,"an int value");
    }	/**
	 * Skips a leading '+' sign and the leading zeros, such as in +01000.
	 * @return the index of the first character after them.
	 */
	private static int skipLeadingZeros(String str) {
		int index=-1;
		if(str.length()>index+1&&str.charAt(index+1)=='+') {
			index++;
		}
		while(str.length()>index+1&&str.charAt(index+1)=='0') {
			index++;
		}
		return index+1;
	}
	public static final Long boxLong(long way) {
		return ValueFactory.longOf(way);
    }
	public static final Long toLongObject(Object obj,String encoding) throws SQLException {
	    if(obj==null) {
	        return null;
	    }
	    if(obj instanceof Long) {
	        return (Long)obj;
	    }
	    else if(obj instanceof Number) {
	        return ValueFactory.longOf(((Number)obj).longValue());
	    }
	    else {
	        String str=toNumericString(obj,encoding);
	        if(str.length()==0) {
	            return null;
	        }
	        if(!looksLikeDecimal(str)) {
	            int radix=10;
	            if(str.startsWith("0x")) {
	                str=str.substring(2);
	                radix=16;
	            }
	            try {
	                return ValueFactory.longOf(Long.parseLong(str,radix));
	            }
	            catch (NumberFormatException ignored) {
	            }
	            int index=skipLeadingZeros(str);
	            if(index==str.length()) {
	                return null;
	            }
	            if(index>0) {
	                try {
	                    return ValueFactory.longOf((Long.parseLong(str.substring(index))));
	                }
	                catch (NumberFormatException ignored) {
	                }
	            }
	        }
	        else {
	            double lvalue=toDoublePrimitive(str,encoding,null);
	            if(lvalue>=Long.MIN_VALUE&&lvalue<=Long.MAX_VALUE) {
	                return ValueFactory.longOf((long)lvalue);
	            }
	        }
	    }
	    throw DriverRegistry.getConversionException(obj,"a long object");
	}
    public static final long toLong(Object obj,String encoding) throws SQLException {
        if(obj==null) {
            return 0;
        }
        if(obj instanceof Number) {
            return ((Number)obj).longValue();
        }
        else {
            String str=toNumericString(obj,encoding);
            if(str.length()==0) {
                return 0;
            }
            if(!looksLikeDecimal(str)) {
                int radix=10;
                if(str.startsWith("0x")) {
                    str=str.substring(2);
                    radix=16;
                }
                try {
                    return Long.parseLong(str,radix);
                }
                catch (NumberFormatException ignored) {
                }
                int index=skipLeadingZeros(str);
                if(index==str.length()) {
                    return 0;
                }
                if(index>0) {
                    try {
                        return Long.parseLong(str.substring(index));
                    }
                    catch (NumberFormatException ignored) {
                    }
                }
            }
            else {
                double lvalue=toDoublePrimitive(str,encoding,null);
                if(lvalue>=Long.MIN_VALUE&&lvalue<=Long.MAX_VALUE) {
                    return (long)lvalue;
                }
            }
        }
        throw DriverRegistry.getConversionException(obj,"a long value");
    }
	
	public static final short toShort(Object obj,String encoding) throws SQLException {
        if(obj==null) {
            return 0;
        }
        if(obj instanceof Number) {
            int i=((Number)obj).intValue();
            if(i>=Short.MIN_VALUE&&i<=Short.MAX_VALUE) {
                return (short)i;
            }
        }
        else {
            String str=toNumericString(obj,encoding);
            if(str.length()==0) {
                return 0;
            }
            if(!looksLikeDecimal(str)) {
                try {
                    return Short.parseShort(str);
                }
                catch (NumberFormatException ignored) {
                }
                int index=skipLeadingZeros(str);
                if(index==str.length()) {
                    return 0;
                }
                if(index>0) {
                    try  {
                        return Short.parseShort(str.substring(index));
                    }
                    catch (NumberFormatException ignored) {
                    }
                }
            }
            else {
                double lvalue=toDoublePrimitive(str,encoding,null);
                if(lvalue>=Short.MIN_VALUE&&lvalue<=Short.MAX_VALUE) {
                    return (short)lvalue;
                }
            }
        }
        throw DriverRegistry.getConversionException(obj,"a short value");
    }
    public static final byte toByte(Object obj,String encoding) throws SQLException {
        if(obj==null) {
            return 0;
        }
        if(obj instanceof Byte) {
            return ((Byte)obj).byteValue();
        }
        if(obj instanceof Number) {
            int i=((Number)obj).intValue();
            if(i>=Byte.MIN_VALUE&&i<=Byte.MAX_VALUE) {
                return (byte)i;
            }
        }
        else {
            String str=toNumericString(obj,encoding);
            if(str.length()==0) {
                return 0;
            }
            if(!looksLikeDecimal(str)) {
                try {
                    return Byte.parseByte(str);
                }
                catch (NumberFormatException ignored) {
                }
            }
            else {
                double lvalue=toDoublePrimitive(str,encoding,null);
                if(lvalue>=Byte.MIN_VALUE&&lvalue<=Byte.MAX_VALUE) {
                    return (byte)lvalue;
                }
            }
        }
        throw DriverRegistry.getConversionException(obj,"a byte value");
    }

    public static final char[] toCharArray(Object obj,String encoding) throws SQLException {
        if(obj==null||obj instanceof char[]) {
            return (char[])obj;
        }
        if(obj instanceof byte[]) {
        	return ByteStringCodec.decodeChars((byte[])obj, encoding);
        }
        return toStr(obj,encoding).toCharArray();
    }
    public static final String charsToString(char[] ss) {
    	return ValueFactory.stringOf(ss,0,ss.length);
    }
    public static final String charsToStringRange(char[] way,int offset,int length) {
    	return ValueFactory.stringOf(way, offset, length);
    }
    public static String renderToString(Renderable obj,String encoding) throws SQLException {
        CharStringBuilder builder=new CharStringBuilder();
        obj.render(null,builder,encoding);
        return builder.toString();
    }
    public static final String toStr(Object obj,String encoding) throws SQLException {
        if(obj==null||obj instanceof String) {
            return (String)obj;
        }
        if(obj instanceof byte[]) {
        	return ByteStringCodec.decode((byte[])obj,encoding);
        }
        if(obj instanceof Renderable) {
            CharStringBuilder builder=new CharStringBuilder();
            Renderable de=(Renderable)obj;
            de.render(null,builder,encoding);
            return builder.toString();
        }
        if(obj instanceof char[]) {
            return TypeConverter.charsToString(((char[])obj));
        }
        if(obj instanceof StringBuffer||obj instanceof RawValue||obj instanceof Boolean||obj instanceof Number||obj instanceof java.util.Date||obj instanceof ExtendedValue) {
            return obj.toString();
        }
        if(obj instanceof ByteSerialBuffer) {
        	return toStr(((ByteSerialBuffer)obj).toByteArray(),encoding);
        }
        if(obj instanceof Clob) {
            final Clob ss=(Clob)obj;
            return ss.getSubString(1,(int)ss.length());
        }
        if(obj instanceof Blob) {
            Blob ss=(Blob)obj;
            return ByteStringCodec.decode(ss.getBytes(1,(int)ss.length()),encoding);
        }
        if(obj instanceof Object[]) {
            final Object[] way=(Object[])obj;
            StringBuffer sb=new StringBuffer();
            sb.append('{');
            for(int i=0;i<way.length;i++) {
                char doubleQuote='"';
                if(way[i] instanceof String||way[i] instanceof StringBuffer||way[i] instanceof byte[]||way[i] instanceof char[]||way[i] instanceof java.util.Date) {
                    sb.append(doubleQuote);
                    String cType=toStr(way[i],encoding);
                    for(int j=0;j<cType.length();j++) {
                        char jch=cType.charAt(j);
                        switch(jch) {
                        case '\r':
                            sb.append('\\');
                            sb.append('r');
                            break;
                        case '\n':
                            sb.append('\\');
                            sb.append('n');
                            break;
                        case '\t':
                            sb.append('\\');
                            sb.append('t');
                            break;
                        case '\f':
                            sb.append('\\');
                            sb.append('f');
                            break;
                        case '\b':
                            sb.append('\\');
                            sb.append('b');
                            break;
                        case '"':
                        case '\\':
                        case '/':
                            sb.append('\\');
                            sb.append(jch);
                            break;
                        default:
                            sb.append(jch);
                        }
                    }
                    sb.append(doubleQuote);
                }
                else {
                    sb.append(toStr(way[i],encoding));
                }
                if(i!=way.length-1) {
                    sb.append(',');
                }
            }
            sb.append('}');
            return sb.toString();
        }
        if(obj instanceof UUID) {
            return obj.toString();
        }
        throw DriverRegistry.getConversionException(obj,"a string value");
    }

	public final static byte[] serialize(Serializable obj, int bufSize) throws SQLException {
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream(bufSize);
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.flush();
			baos.flush();
			return baos.toByteArray();
		}
		catch(IOException ex) {
			throw DriverRegistry.getConversionException(obj, "a byte[] object");
		}
		finally {
			try {
				if(oos!=null) {
					oos.close();
				}
			}
			catch(IOException ignored) {
				
			}
			try {
				if(baos!=null) {
					baos.close();
				}
			}
			catch(IOException ignored) {
				
			}
		}

	}

	public static final Object deserialize(Object subject) throws SQLException {
		if(subject instanceof byte[]||subject instanceof Blob) {
			InputStream is = null;
			ObjectInputStream ois = null;
			try {
				if(subject instanceof Blob) {
					is = ((Blob)subject).getBinaryStream();
				}
				else {
					is = new ByteArrayInputStream((byte[])subject);
				}

				ois = new ObjectInputStream(is);
				return ois.readObject();
			}
			catch(ClassNotFoundException ex) {
				throw DriverRegistry.newSqlException("Class not found: "+ex.toString()+" while reading serialized object",DriverRegistry.SQLCODE_ERROR_DRIVER_ERROR);
			}
			catch(IOException ex) {
				// unreadable data is returned unchanged
			}
			finally {
				try {
					if(ois!=null) {
						ois.close();
					}
				}
				catch(IOException ignored) {

				}
				try {
					if(is!=null) {
						is.close();
					}
				}
				catch(IOException ignored) {

				}
			}
		}
		return subject;
	}
    public static final InputStream toInputStream(Object obj,String encoding) throws SQLException {
        if(obj==null) {
            return null;
        }
        if(obj instanceof InputStream) {
            return (InputStream)obj;
        }
        try {
        	byte[] bb=toByteArray(obj,encoding);
        	return new ByteArrayInputStream(bb);
        }
        catch(SQLException ex) {
            throw DriverRegistry.getConversionException(obj,"an input stream");
        }
    }
    public static final void writeSortableInt(final int s,final byte[] buffer,final int offset,final int length) {
        // flip the sign bit so that the byte order follows the numeric order
        int v;
        if(s>=0) {
            v=s|0x80000000;
        }
        else {
            v=s&0x7fffffff;
        }
        ByteUtil.writeInt(v,buffer,offset,length);
    }
    public static final void writeSortableLong(final long s,final byte[] buffer,final int offset,final int length) {
    	long v;
        if(s>=0) {
            v=s|0x8000000000000000L;
        }
        else {
            v=s&0x7fffffffffffffffL;
        }
        ByteUtil.writeLong(v,buffer,offset,length);
    }
    public static final void writeSortableLongAsDouble(final long value,final byte[] buffer,final int offset,final int length) {
		writeSortableDouble(Double.longBitsToDouble(value),buffer,offset,length);
    }
	public static final void writeSortableDouble(final double value, final byte[] buffer, final int offset,final int length) {
		ByteUtil.writeLong(doubleToLongBits(value),buffer,offset,length);
		if((buffer[offset]&0x80)==0) {
			// positive: set the sign bit
			buffer[offset]|=0x80;
		}
		else {
			for(int i=0;i<length;i++) {
				buffer[i+offset]^=0xFF;// negative: invert all bits
			}
		}
	}
    public static int hashChars(char[] chars,int offset,int length) {
    	int hash=0;
    	if(offset==0) {
	    	for(int i=0;i<length;i++) {
	    		hash=(hash<<5)+chars[i];
	    	}
    	}
    	else {
	    	for(int i=0;i<length;i++) {
	    		hash=(hash<<5)+chars[offset+i];
	    	}
    	}
    	return hash;
    }
    public final static BigDecimal parseBigDecimal(String origin) throws SQLException {    	
    	String fullNumber=origin;
    	if(fullNumber.length()>0&&fullNumber.charAt(0)=='+') {
    		if(fullNumber.length()>1) {
    			fullNumber=fullNumber.substring(1); // remove leading +
    		}
    		else {
    			return null; 
    		}
    	}
    	if(fullNumber.length()==0||fullNumber.charAt(0)=='*'||fullNumber.charAt(fullNumber.length()-1)==0||fullNumber.charAt(fullNumber.length()-1)=='-'||fullNumber.charAt(0)=='!'||(fullNumber.charAt(0)=='.'&&fullNumber.length()==1)) {
    		return null;
    	}
        try {
            return new BigDecimal(fullNumber);
        }
        catch (NumberFormatException ignored) {
            ;
        }
        byte[] allbytes=normalizeNumberBytes(fullNumber);
        if(allbytes==null) {
            throw DriverRegistry.newSqlException("Failed to get a number value from "+origin,DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
        }
        BigDecimal main;
        int e;
        for(e=allbytes.length-2;e>=1&&allbytes[e]!='e'&&allbytes[e]!='E';e--) {
            ;
        }
        if(e<1) {
            main=new BigDecimal(new String(allbytes));
            return main;
        }
        main=new BigDecimal(new String(allbytes,0,e));
        if(allbytes[e+1]=='+') {
            e++;
        }
        int power=Integer.parseInt(new String(allbytes,e+1,allbytes.length-e-1));
        boolean negativePower=power<0;
        power=negativePower?-power:power;
        byte[] powerArray=new byte[power+1];
        powerArray[0]='1';
        for(int i=1;i<powerArray.length;i++) {
            powerArray[i]='0';
        }
        if(negativePower) {
            return main.divide(new BigDecimal(new String(powerArray)),main.scale()+power,6);
        }
        return main.multiply(new BigDecimal(new String(powerArray)));
    }    
	private static byte[] normalizeNumberBytes(String fullNumber) {
		char c;
        int nPoint=0,nE=0;
        byte[] allbytes;
        if(fullNumber==null||fullNumber.length()==0) {
            return null;
        }
        ByteSerialBuffer sbb=new ByteSerialBuffer(fullNumber.length());
        for(int i=0;i<fullNumber.length();i++) {
            c=fullNumber.charAt(i);
            switch(c) {
            case ',':// ignore
                continue;
            case 'e':
            case 'E':
                nE++;
                break;
            case '.':
                nPoint++;
                break;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                break;
            case '-':
            case '+':
                if(i>0) {
                    return null; // a sign is only allowed at the start
                }
                break;
            default:
                return null;
            }
            sbb.writeRawByte((byte)c);
        }
        if(nPoint>=2||nE>=2||sbb.getSize()<=0) {
            return null;
        }
        allbytes=sbb.toByteArray();
		return allbytes;
	}
	public final static boolean isBlankValue(Object value,String encoding) throws SQLException {
	    if(value!=null) {
	        if(value instanceof Boolean) {
	            return !((Boolean)value).booleanValue();
	        }
	        else if(value instanceof Number) {
	            boolean ok=true;
	            String str=value.toString();
	            for(int i=0;i<str.length();i++) {
	                char c=str.charAt(i);
	                if(c>'0'&&c<='9') {
	                    ok=false;
	                    break;
	                }
	            }
	            return ok;
	        }
	        else if(value instanceof String||value instanceof byte[]||value instanceof char[]) {
	            char[] cc=toCharArray(value,encoding);
	            for(int i=0;i<cc.length;i++) {
	                char c=cc[i];
	                if(c!=' '&&c!='\t'&&c!='\r'&&c!='\n'&&c!='\u0000') {
	                    return false;
	                }
	            }
	            return true;
	        }
	    }
	    return value==null;
	}
	/**
	  * get a locale instance
	  */
	public static Locale toLocale(String language) {
		if(language == null) {
			return null;
		}
		Locale loc=null;
		if(language.equalsIgnoreCase("US")) {
			loc=Locale.US;
		}
		else if(language.equalsIgnoreCase("ENGLISH")) {
			loc=Locale.ENGLISH;
		}
		else if(language.equalsIgnoreCase("CANADA")) {
			loc=Locale.CANADA;
		}
		else if(language.equalsIgnoreCase("CANADA_FRENCH")) {
			loc=Locale.CANADA_FRENCH;
		}
		else if(language.equalsIgnoreCase("CHINA")) {
			loc=Locale.CHINA;
		}
		else if(language.equalsIgnoreCase("CHINESE")) {
			loc=Locale.CHINESE;
		}
		else if(language.equalsIgnoreCase("FRANCE")) {
			loc=Locale.FRANCE;
		}
		else if(language.equalsIgnoreCase("FRENCH")) {
			loc=Locale.FRENCH;
		}
		else if(language.equalsIgnoreCase("GERMAN")) {
			loc=Locale.GERMAN;
		}
		else if(language.equalsIgnoreCase("GERMANY")) {
			loc=Locale.GERMANY;
		}
		else if(language.equalsIgnoreCase("ITALIAN")) {
			loc=Locale.ITALIAN;
		}
		else if(language.equalsIgnoreCase("ITALY")) {
			loc=Locale.ITALY;
		}
		else if(language.equalsIgnoreCase("JAPAN")) {
			loc=Locale.JAPAN;
		}
		else if(language.equalsIgnoreCase("JAPANESE")) {
			loc=Locale.JAPANESE;
		}
		else if(language.equalsIgnoreCase("KOREA")) {
			loc=Locale.KOREA;
		}
		else if(language.equalsIgnoreCase("KOREAN")) {
			loc=Locale.KOREAN;
		}
		else if(language.equalsIgnoreCase("PRC")) {
			loc=Locale.PRC;
		}
		else if(language.equalsIgnoreCase("SIMPLIFIED_CHINESE")) {
			loc=Locale.SIMPLIFIED_CHINESE;
		}
		else if(language.equalsIgnoreCase("TAIWAN")) {
			loc=Locale.TAIWAN;
		}
		else if(language.equalsIgnoreCase("TRADITIONAL_CHINESE")) {
			loc=Locale.TRADITIONAL_CHINESE;
		}
		else if(language.equalsIgnoreCase("UK")) {
			loc=Locale.UK;
		}
		return loc;
	}
	public static BigDecimal fromScaledLong(long value) {
        return new BigDecimal(value).divide(new BigDecimal(10000),4,6);
    }
	
	public static long toScaledLong(Object obj,String encoding) throws SQLException {
		BigDecimal bd=toScaledBigDecimal(obj,4,encoding);
		if(bd!=null) {
			return bd.multiply(new BigDecimal(10000)).longValue();
		}
		return Long.MIN_VALUE;
	}
	/**
	 * Copies cloneable values and arrays; other values are returned as they are.
	 * @param data
	 * @return The copy of the data object.
	 */
	public static final Object copyValue(Object data) {
		if(data == null) {
			return null;
		}
		else if(data instanceof CloneInterface) {
			return ((CloneInterface)data).clone();
		}
		else if(data instanceof Object[]) {// the Object[] is deep cloned.
			Object[] result, original = (Object[]) data;
			result = new  Object[original.length];
			for(int i=0;i<original.length;i++) {
				result[i] = copyValue(original[i]);
			}
			return result;
		}
		else if(data instanceof byte[]) {
			return ArrayUtil.copyOf((byte[])data);
		}
		else if(data instanceof char[]) {
			return ArrayUtil.copyOf((char[])data);
		}
		else if(data instanceof int[]) {
			return ArrayUtil.copyOf((int[])data);
		}
		return data;
	}
	/**
	 * Like copyValue, but Copyable values are copied with their own copy method first.
	 * @return The copy of the data object.
	 */
	public static final Object copyValueDeep(Object data) {
		if(data == null) {
			return null;
		}
		else if(data instanceof Copyable) {
			return ((Copyable)data).deepCopy();
		}
		else if(data instanceof CloneInterface) {
			return ((CloneInterface)data).clone();
		}
		else if(data instanceof Object[]) {// the Object[] is deep cloned.
			Object[] result, original = (Object[]) data;
			result = new  Object[original.length];
			for(int i=0;i<original.length;i++) {
				result[i] = copyValueDeep(original[i]);
			}
			return result;
		}
		else if(data instanceof byte[]) {
			return ArrayUtil.copyOf((byte[])data);
		}
		else if(data instanceof char[]) {
			return ArrayUtil.copyOf((char[])data);
		}
		else if(data instanceof int[]) {
			return ArrayUtil.copyOf((int[])data);
		}
		return data;
	}

    // The same conversions under the names their callers use.

    public static final Character toCharacter(Object obj) throws SQLException { return toCharacterObject(obj); }

    public static final byte[] toBytes(Object obj,String encoding) throws SQLException { return toByteArray(obj, encoding); }

    public static final String toStringValue(Object obj,String encoding) throws SQLException { return toStr(obj, encoding); }

    public static final java.sql.Date toDate(Object obj,String encoding,Object format) throws SQLException { return toSqlDate(obj, encoding, format); }

    public static final java.sql.Time toTime(Object obj,String encoding,Object format) throws SQLException { return toSqlTime(obj, encoding, format); }

    public static final boolean arrayEquals(int[] subject,int[] others,boolean ignoreCase) {
        return subject == others || subject != null && others != null && ArrayUtil.compareInts(subject, others) == 0;
    }
}
