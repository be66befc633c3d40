/*
 * Low-level PDF lexing and formatting helpers, all static. The byte classifiers (whitespace,
 * delimiter, regular) drive the readers. These pull bytes from a BinaryStream, skip whitespace,
 * fill a reusable ByteSerialBuffer and push back the byte that ends a token, so the next read
 * starts there. parseKeyword turns a read token into a boolean, null or name object, and
 * toPdfObject maps plain Java values to PDF objects. The remaining helpers format floats into byte
 * buffers without building strings, round and compare floats at thousandth precision, convert
 * between strings and one-byte-per-char arrays, and measure leading whitespace and token lengths
 * inside byte arrays.
 */
package com.valsalia.pdf.cache;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.CacheMap;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfBoolean;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfName;
import com.valsalia.pdf.objects.PdfNull;
import com.valsalia.pdf.objects.PdfNumber;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfString;

import java.awt.geom.AffineTransform;
import java.sql.SQLException;

public class PdfSyntax {
    public static final byte[] HEX_DIGITS={48,49,50,51,52,
                                      53,54,55,56,57,
                                      65,66,67,68,69,70};
    private static final byte[] TRUE_BYTES=new byte[]{'t','r','u','e'};
    private static final byte[] FALSE_BYTES=new byte[]{'f','a','l','s','e'};
    private static final byte[] NULL_BYTES=new byte[]{'n','u','l','l'};
    /**
     * True for the PDF delimiter characters that end a token; '/' is included, so it also stops a
     * regular token.
     */
    protected static boolean isDelimiter(int c){
        switch(c){
            case '/':case '[':case ']':case '<':case '>':
            case '{':case '}':case '(':case ')':case '%':
                return true;
            default:
                return false;
        }
    }
    /**
     * The six PDF whitespace bytes: line feed, space, NUL, carriage return, tab and form feed. The
     * -1 returned at end of stream is not among them.
     */
    public static boolean isWhitespace(int c){
        switch(c){
            case '\n':case 32:case 0:case 13:
            case 9:case 12:
                return true;
            default:
                return false;
        }
    }
    /**
     * End of stream (-1) is rejected first; any other value is regular unless it is whitespace or
     * a delimiter.
     */
    public static boolean isRegular(int c){
        if(c==(-1))
            return false;
        return !isWhitespace(c)&&!isDelimiter(c);
    }
    /**
     * Returns the first non-whitespace byte without pushing it back. Since -1 is not whitespace,
     * end of stream returns -1 instead of looping forever.
     */
    public static int nextNonWhitespace(BinaryStream byteIn) throws SQLException {
        for(;;){
            int c=byteIn.readByte();
            if(!isWhitespace(c))
                return c;
        }
    }
    /**
     * Returns the next whitespace byte, or -1 at end of stream.
     */
    public static int nextWhitespace(BinaryStream byteIn) throws SQLException {
        for(;;){
            int c=byteIn.readByte();
            if(isWhitespace(c)||c==(-1))
                return c;
        }
    }
    /**
     * Reads the two hex digits that follow '#' in a name and returns the byte they spell. Digits
     * may be upper or lower case, and whitespace before each digit is skipped. The first digit is
     * required, else an SQLException is raised. For example, "41" gives 0x41, and "4/" gives 0x40
     * with '/' left in the stream.
     */
    public static byte readHexEscape(BinaryStream in) throws SQLException {
        int ret=0;
        int c=nextNonWhitespace(in);
                    switch (c) {
        	            case 48: case 49: case 50: case 51: case 52: case 53: case 54:
                        case 55: case 56: case 57:
			                c-=48;
                    		break;
        	            case 65: case 66: case 67: case 68: case 69: case 70:
			                c-=55;
                    		break;
        	            case 97: case 98: case 99: case 100: case 101: case 102:
			                c-=87;
                    		break;
                		default:
                			throw DriverRegistry.newSqlException("Wish 2-digit hexadecimal code after '#' in /Name",139264);
                    }
                    // The first digit becomes the high four bits; the second is added below it.
                    ret=c<<4;
                    {
                        c=nextNonWhitespace(in);
                    }
                    switch (c) {
		            case 48: case 49: case 50: case 51: case 52: case 53: case 54:
                	case 55: case 56: case 57:
			            c-=48;
                		break;
		            case 65: case 66: case 67: case 68: case 69: case 70:
			            c-=55;
                		break;
                    case 97: case 98: case 99: case 100: case 101: case 102:
                        c-=87;
                        break;
                    default:
                        if(c!=-1)
                            in.unreadByte();// a single hex digit: push back the non-hex byte and use 0 as the low digit
                        c=0;
                        break;
        	            }
                    return (byte)(ret+c);
                    }

    /**
     * Reads a hex string body up to '>', clearing the buffer first and ignoring whitespace between
     * digits. Digits are paired into bytes, so "AB C>" first stores 0xAB. A lone final digit is
     * passed to buf.write shifted up four bits, so the "C" gives 0xC0. Any other byte, including
     * end of stream, raises an SQLException.
     */
    public static void readHexString(ByteSerialBuffer buf,BinaryStream in) throws SQLException {
        buf.setSize(0);
        for(;;){
                int c=nextNonWhitespace(in);
                    switch (c) {
    		            case 48: case 49: case 50: case 51: case 52: case 53: case 54:
                    	case 55: case 56: case 57:
    			            c-=48;
                    		break;
    		            case 65: case 66: case 67: case 68: case 69: case 70:
    			            c-=55;
                    		break;
                    	case 97: case 98: case 99: case 100: case 101: case 102:
                    		c-=87;
                    		break;
                    	// A '>' at the start of a pair ends the string with no pending digit.
                    	case 62:
                            return;
                        default:
                            throw DriverRegistry.newSqlException("Need '>' to end the hexadecimal string",139264);
        	        }

                    int ret=c<<4;
                        c=nextNonWhitespace(in);

                        switch (c) {
                    		case 48: case 49: case 50: case 51: case 52: case 53: case 54:
                            case 55: case 56: case 57:
                		        c-=48;
                        		break;
                		    case 65: case 66: case 67: case 68: case 69: case 70:
                			    c-=55;
                        		break;
                            case 97: case 98: case 99: case 100: case 101: case 102:
                            	c-=87;
                    		    break;
                        	case 62:
                    	        buf.write(ret);
                                return;
                            default:
                                throw DriverRegistry.newSqlException("Need '>' to end the hexadecimal string",139264);
                    		}
                        buf.writeRawByte((byte)(ret+c));
        }
    }
    /**
     * Skips whitespace, then reads one regular token into the buffer; at end of stream the buffer
     * is left empty. The first non-whitespace byte is kept whatever it is, even a delimiter.
     */
    public static void readName(ByteSerialBuffer buf,BinaryStream in) throws SQLException {
            int c=nextNonWhitespace(in);
            if(c==(-1))
                buf.setSize(0);
            else{
                readRegularToken(buf,in,(byte)c);
            }
    }
    /**
     * The first byte is stored unconditionally, then bytes are appended while they are regular.
     * The byte that stops the token is pushed back, unless it is end of stream, so the caller's
     * next read sees that delimiter or whitespace.
     */
    public static void readRegularToken(ByteSerialBuffer buf,BinaryStream in,byte firstByte) throws SQLException {
        buf.setSize(0);
        buf.writeRawByte(firstByte);
        for(;;){
                int c=in.readByte();
                if(!isRegular(c)){
                    if(c!=-1)
                        in.unreadByte();
                    return;
                }
                else
                    buf.write(c);
        }
    }
    /**
     * Each size test runs before its byte comparison, so only exact-length matches count. "true",
     * "false" and "null" become PDF objects; any other token becomes a name built from the buffer
     * text.
     */
    public static PdfObject parseKeyword(ByteSerialBuffer _tempBuf){
        if(_tempBuf.getSize()==4&&
           ArrayUtil.compareBytes(_tempBuf.getBuffer(),0,_tempBuf.getSize(),TRUE_BYTES)==0)
            return new PdfBoolean(Boolean.TRUE);
        else if(_tempBuf.getSize()==5&&
                ArrayUtil.compareBytes(_tempBuf.getBuffer(),0,_tempBuf.getSize(),FALSE_BYTES)==0)
            return new PdfBoolean(Boolean.FALSE);
        else if(_tempBuf.getSize()==4&&
                ArrayUtil.compareBytes(_tempBuf.getBuffer(),0,_tempBuf.getSize(),NULL_BYTES)==0)
            return PdfNull.NULL;
        else
            return new PdfName(_tempBuf.toString());
    }
    /**
     * The order of checks matters: a PdfObject[] is also an Object[], so its branch must come
     * before the generic array branch. Generic arrays are converted element by element, recursing
     * into nested arrays. Null becomes PdfNull.NULL, and an unsupported type raises an
     * SQLException.
     */
    public static PdfObject toPdfObject(Object value) throws SQLException {
        if(value instanceof PdfObject)
            return (PdfObject)value;
        else if(value instanceof Number)
            return new PdfNumber((Number)value);
        else if(value instanceof String)
            return new PdfString((String)value);
        else if(value instanceof byte[])
            return new PdfString((byte[])value);
        else if(value instanceof PdfObject[]){
            return new PdfArray().addAll((PdfObject[])value);
        }
        else if(value instanceof Object[]){
            Object[] arr=(Object[])value;
            PdfObject[] pArr=new PdfObject[arr.length];
            for(int i=0;i<arr.length;i++) {
                if (arr[i] instanceof PdfObject)
                    pArr[i] = (PdfObject) arr[i];
                else
                    pArr[i] = toPdfObject(arr[i]);
            }
            return new PdfArray().addAll(pArr);
        }
        else if(value instanceof CacheMap)
            return new PdfDictionary(null,(CacheMap)value);
        else if(value instanceof Boolean)
            return new PdfBoolean((Boolean)value);
        else if(value==null)
            return PdfNull.NULL;
        else throw DriverRegistry.newSqlException("Failed to convert"+value,139264);

    }
    /**
     * Null gives the identity transform. A nine-element array is read as a 3x3 matrix in row
     * order, taking the first two values of each row (indices 0, 1, 3, 4, 6, 7). Other lengths go
     * to the AffineTransform array constructor, which uses four or six values.
     */
    public static AffineTransform toAffineTransform(float[] points){
        AffineTransform result;
        if(points==null)
            result=new AffineTransform();
        else if(points.length==9)
            result=new AffineTransform(points[0],points[1],points[3],points[4],points[6],
                                       points[7]);
        else
            result=new AffineTransform(points);
        return result;
    }
    /**
     * A null array gives the identity transform; otherwise six floats fetched from the array form
     * the matrix.
     */
    public static AffineTransform toAffineTransform(PdfArray arr) throws SQLException {
        AffineTransform result;
        if(arr==null)
            result=new AffineTransform();
        else
            result=new AffineTransform(arr.getFloatArrayChecked(6));
        return result;
    }
    /**
     * Powers of ten from 10^0 to 10^18, the largest that fits in a long, and from 10^0 to 10^9 for
     * int, so digit extraction needs no Math.pow.
     */
    private static final long[] POW10_LONG = new long[19];
    private static final int[] POW10_INT = new int[10];
    private static final int MAX_DECIMALS = 5;
    static {
        POW10_LONG[0] = 1;
        for (int i = 1; i < POW10_LONG.length; i++) {
            POW10_LONG[i] = POW10_LONG[i-1] * 10;
        }

        POW10_INT[0] = 1;
        for (int i = 1; i < POW10_INT.length; i++) {
            POW10_INT[i] = POW10_INT[i-1] * 10;
        }
    }
    /**
     * Writes value as ASCII decimal into buf and returns the number of bytes written. It returns
     * -1 for NaN (the value == value test fails), infinities, values outside the long range, or
     * more than five decimals. buf must have room for the sign, integer digits, point and
     * decimals. Trailing fraction zeros are dropped: 2.5f with 2 decimals gives fraction 50,
     * writes "2.5" and returns 3.
     */
    public static int formatFloat(float value,int decimals,byte[] buf){
        if (!(value == value) || value == Float.POSITIVE_INFINITY ||
            value == Float.NEGATIVE_INFINITY ||
            value > (double)Long.MAX_VALUE ||
            value <= (double)Long.MIN_VALUE || decimals > MAX_DECIMALS) {
          return -1;
        }

        int cursor = 0;
        long integerPart = (long)value;
        if (value < 0) {
          buf[cursor++] ='-';
          integerPart = -integerPart;
        }

        // The fraction is rounded half up to the requested decimals, and a full unit carries into
        // the integer part. For example, -0.999f with 2 decimals rounds to 100, so the output is
        // "-1".
        long fractionPart = (long)
            (0.5 + (Math.abs((double)value) - integerPart) *
             POW10_LONG[decimals]);
        if (fractionPart >= POW10_LONG[decimals]) {
          integerPart += 1;
          fractionPart -= POW10_LONG[decimals];
        }

        // digitCount returns one less than the number of digits, which writeDigits uses as its
        // starting exponent.
        cursor = writeDigits(integerPart, digitCount(integerPart), false, buf,cursor);

        if (fractionPart > 0 && decimals > 0) {
          buf[cursor++] ='.';
          // Starting at exponent decimals-1 keeps leading zeros: fraction 5 with 2 decimals writes
          // "05", giving ".05".
          cursor = writeDigits(fractionPart, decimals - 1, true, buf,cursor);
        }

        return cursor;
    }

    /**
     * Emits v one digit per power of ten, from 10^digits downward, and returns the new cursor. The
     * first loop handles values above int range with long arithmetic; the rest runs in int. With
     * continued set, output stops as soon as the remainder is zero, which drops trailing zeros.
     */
    private static int writeDigits(long v, int digits, boolean continued,
                                   byte[] buf,int cursor) {
      int lval;
      while (v > Integer.MAX_VALUE && (!continued || v > 0)) {
        long div = v / POW10_LONG[digits];
        v -= div * POW10_LONG[digits];
        buf[cursor++] = (byte)(48 + div);
        digits--;
      }
      lval = (int) v;
      while (digits >= 0 && (!continued || lval > 0)) {
        int div = lval / POW10_INT[digits];
        lval -= div * POW10_INT[digits];
        buf[cursor++] = (byte)(48 + div);
        digits--;

      }
      return cursor;
    }

    /**
     * Returns the number of decimal digits minus one for a non-negative value, e.g. 345 gives 2
     * and 0 gives 0.
     */
    private static int digitCount(long value) {
      for (int i = 0; i < POW10_LONG.length-1; i++) {
        if (value < POW10_LONG[i + 1]) return i;
      }

      return POW10_LONG.length-1;
    }
    /**
     * toBytes narrows the string to one byte per char before it is encoded with the password.
     */
    public static String cipherString(String s,String password) throws SQLException {
        return ByteStringCodec.encode(toBytes(s),password);
    }
    /**
     * Only the low eight bits of each char are examined, so a char counts as non-ASCII when that
     * byte is 0x80 or above.
     */
    public static boolean hasNonAscii(String text){
        for(int i=0;i<text.length();i++){
            char c=(char)(((byte)text.charAt(i))&0xff);
            if(c>=0x80)
                return true;
        }
        return false;
    }
    /**
     * Keeps the low eight bits of each char, one byte per char; null in gives null out.
     */
    public static byte[] toBytes(String text){
        if(text!=null) {
            byte[] result = new byte[text.length()];
            for (int i = 0; i < text.length(); i++)
                result[i] = (byte) text.charAt(i);
            return result;
        }
        return null;
    }
    public static String toString(byte[] bytes){
        return bytesToString(bytes,0,bytes.length);
    }
    /**
     * Each byte is widened as unsigned, so bytes 0x80 to 0xFF become chars 128 to 255 rather than
     * negative values.
     */
    public static String bytesToString(byte[] bytes,int off,int len){
        char[] arr=new char[len];
        for(int i=0;i<arr.length;i++)
            arr[i]=(char)(((int)bytes[i+off])&0xff);
        return new String(arr);
    }
    public static float roundProduct(float f1,float f2){
        float prod=f1*f2;
        int i=Math.round(prod*1000);
        return i/1000f;
    }
    /**
     * Rounds to the nearest thousandth, e.g. 2.34567 gives 2345.67, which rounds to 2346, so the
     * result is 2.346.
     */
    public static float round3(double a){
            long i=Math.round(a*1000);
            return i/1000f;
    }
    public static float round3(float a){
        int i=Math.round(a*1000);
        return i/1000f;
    }

    /**
     * The same array, or two nulls, compare equal, and null sorts before any array. Otherwise
     * elements are compared in order, and when one array is a prefix of the other, the longer one
     * is greater, signalled by Integer.MAX_VALUE or MIN_VALUE rather than 1 or -1.
     */
    public static final int compare(float[] rect1, float[] rect2) {
        if (rect1 == rect2) {
            return 0;
        } else if (rect1 == null) {
            return Integer.MIN_VALUE;
        } else if (rect2 == null) {
            return Integer.MAX_VALUE;
        } else {
            return compareRange(rect1, 0, rect1.length, rect2, 0, rect2.length);
        }
    }

    /**
     * Compares min(end1, end2) pairs, starting at start1 and start2, and returns the first nonzero
     * element comparison.
     */
    public static final int compareRange(float[] s1, int start1, int end1,
                                         float[] s2, int start2, int end2) {
        int i = ( (end1 < end2) ? end1 : end2);
        while (i-- > 0) {
            int r = compareFloat(s1[start1], s2[start2]);
            if (r != 0) {
                return r;
            }
            ++start1;
            ++start2;
        }

        if (end1 == end2) {
            return 0;
        }
        else if (end1 > end2) {
            return Integer.MAX_VALUE;
        }
        else {
            return Integer.MIN_VALUE;
        }
    }
    /**
     * Both values are rounded to thousandths before comparing, so 1.0001f and 1.0004f count as
     * equal (both become 1000).
     */
    public static int compareFloat(float a,float b){
        int ai=Math.round(a*1000);
        int bi=Math.round(b*1000);
        return Integer.compare(ai,bi);
    }
    /**
     * ASCII letters and digits only; accented letters are not counted.
     */
    public static boolean isAlphanumeric(char c){
        return (c>='A'&&c<='Z')||(c>='a'&&c<='z')||
        (c>='0'&&c<='9');
    }
    public static boolean isUpperCase(char c){
        return (c>='A'&&c<='Z');
    }
    /**
     * Counts whitespace bytes and '%' comments from off until the first other byte. A comment is
     * counted through its line end, with CR LF counting as two bytes. For example, " %x\r\nA"
     * gives 5: the space, "%x", and the two line-end bytes.
     */
    public static int leadingWhitespaceLength(byte[] array,int off,int len){
        int result=0;
        int end=off+len;
        for(int i=off;i<end;i++)
            if(!isWhitespace(array[i]))
                if(array[i]=='%'){
                    // a comment counts up to and including its line end
                    result++;
                    for(int j=i+1;j<end;j++){
                        result++;
                        if(array[j]=='\n')
                            break;
                        if(array[j]=='\r'){
                            if(j<end-1&&array[j+1]=='\n')
                                result++;
                            break;
                        }
                    }
                    // Moves the outer loop to the comment's last byte, so the loop increment lands
                    // on the byte after it.
                    i=off+result-1;
                }
                else
                    return result;
        else
                result++;
        return result;
    }
    /**
     * Counts bytes from off until whitespace or one of '[', '(' or '<', each of which can start a
     * new object right after a token.
     */
    public static int regularLength(byte[] array,int off,int len){
        int end=off+len;
        int result=0;
        for(int i=off;i<end;i++){
            if(isWhitespace(array[i]))
                break;
            if(array[i]=='[')
                break;
            if(array[i]=='(')
                break;
            if(array[i]=='<')
                break;
            result++;
        }
        return result;
    }
}
