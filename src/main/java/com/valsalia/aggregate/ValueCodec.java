/*
 * Converts typed values to bytes and back. writeValue and valueToNewBytes use the sortable int,
 * long and double encoders and store null dates as Long.MIN_VALUE. writeValueSized writes plain
 * ByteUtil forms instead. Fixed-width byte and text fields are cut or padded by copyWithPadding.
 * bytesToObject rewrites the bytes in place, undoing a descending inversion and adjusting sign
 * bits, and then bytesToValue builds the object by type. Any type outside a method's switch raises
 * a SQLException.
 */
package com.valsalia.aggregate;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ValueFactory;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.TypeConverter;
import com.valsalia.global.Clock;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ByteStringCodec;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Date;

/**
 * 将 Object 转换为 byte[]，或反向操作。
 */

public class ValueCodec
{

  /**
   * 从有序 byte[] 还原对象；降序时先逐字节取反。
   *
   * @param type int
   * @param isDescending boolean
   * @param src byte[]
   * @param offset int
   * @param length int
   * @param charset String
   * @throws SQLException
   */
  public static final Object bytesToObject(int type, boolean isDescending,
                                           byte[] src,
                                           int offset, int length, String charset) throws SQLException {

    // Inverts each byte of the range in place, so the caller's array changes; e.g. 0x3C becomes
    // 0xC3.
    if(isDescending){
      for(int i=0; i<length; i++)
        src[offset + i] = (byte)((~src[offset + i]) & 0x00ff);
    }
    return decodeWithSign(type, src, offset, length, charset);
  }

  //将 byte 的最高位反过来。
  private static final Object decodeWithSign(int type, byte[] src,
                                             int offset, int length, String charset) throws SQLException {
    switch (type) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.TIMESTAMP:
      case Types.INTEGER:
      case Types.DATE:
      case Types.TIME:
      case Types.BIGINT:
      case 1116:
        // For integer and date types only the top bit of the first byte is toggled, e.g. 0x80
        // becomes 0x00 and 0x05 becomes 0x85.
        if ( (src[offset] & 0x80) != 0) {
          src[offset] = (byte) (src[offset] & 0x7f);
        }
        else {
          src[offset] = (byte) (src[offset] | 0x80);
        }
        break;

      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case 1112:
        // For floating types a set top bit is just cleared; otherwise every byte in the range is
        // inverted, e.g. a first byte of 0x3F becomes 0xC0.
        if ( (src[offset] & 0x80) != 0) {
          src[offset] = (byte) (src[offset] & 0x7f);
        }
        else {
          for (int i = 0; i < length; i++) {
            src[offset + i] = (byte) (src[offset + i] ^ 0xff);
          }
        }
        break;
    }
    // The adjustments above also rewrite src, so the same range cannot be decoded this way twice.
    return bytesToValue(type, src, offset, length, charset);
  }

  /**
   * Expects bytes whose sign adjustments are already undone, as decodeWithSign leaves them.
   */
  public static final Object bytesToValue(int type, byte[] src,
                                          int offset, int length, String charset) throws SQLException {
    switch (type) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case 1116:
        // Reads the range as an unsigned number and boxes it as an int.
        return TypeConverter.boxInt(ByteUtil.readUnsigned(src, offset,
            length));
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      case Types.BIGINT:
        long lLong = ByteUtil.readLong(src, offset, length);
        switch (type) {
          case Types.DATE:
            // Long.MIN_VALUE is the marker the writers store for null dates and times, so it
            // decodes to null; for BIGINT it stays a number.
            return lLong == Long.MIN_VALUE ?
                null :
                ValueFactory.newDate(lLong);
          case Types.TIME:
            return lLong == Long.MIN_VALUE ? null : new Time(lLong);
          case Types.TIMESTAMP:
           return lLong == Long.MIN_VALUE ? null : ValueFactory.newTimestamp(lLong);
          case Types.BIGINT:
           return ValueFactory.boxLong(lLong);
        }
        break;

      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case 1112:
        // The long read from the range is taken as raw double bits.
        return ValueFactory.fromDoubleBits(ByteUtil.readLong(src, offset, length));
      case Types.BOOLEAN:
      case Types.BIT:
        // A zero byte means null, '1' means true, and any other byte means false.
        return src[offset] == 0 ? null :
            (src[offset] == '1' ? Boolean.TRUE : Boolean.FALSE);
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
        // Varying binary types go through copyTrimmed with a zero pad byte, while the group below
        // copies every byte of the range.
        return ArrayUtil.copyTrimmed(src, offset, length, (byte) 0);
      case Types.BINARY:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
      case 1132:
      case 1133:
        return ArrayUtil.copyRange(src, offset, length);
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
      {
        int i1 = length - 1;
        // Walks back over trailing zero bytes: for length 5 holding 'a','b',0,0,0 it stops at i1 =
        // 1 and decodes 2 bytes; an all-zero field gives null.
        for (; i1 >= 0 && src[offset + i1] == 0; i1--) {
        }
        return i1 < 0 ? null :
            ByteStringCodec.decode(src, offset,
                               i1 + 1, charset);
      }
    }
    // Any type not handled above ends here.
    throw DriverRegistry.newSqlException("Failed to transfer byte[] to object because data type is " +
                         type + ".", 0x22000);
  }

  /**
   * 将对象转换为定长字节数组
   * @param type int
   * @param value Object
   * @param dest byte[]
   * @param offset int
   * @param length int
   * @throws SQLException
   */
  public static final void writeValue(int type, Object value, byte[] dest,
                                int offset, int length, byte pad, String charset) throws SQLException {
    long lLong;
    switch (type) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case 1116:
        // TINYINT, SMALLINT, INTEGER and 1116 share the sortable int encoding, sized by length.
        TypeConverter.writeSortableInt(TypeConverter.toInt(value, charset), dest, offset, length);
        break;
      case Types.BIGINT:
        TypeConverter.writeSortableLong(TypeConverter.toLong(value, charset), dest, offset, length);
        break;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        if (value == null) {
          // A null date becomes Long.MIN_VALUE, which bytesToValue turns back into null.
          lLong = Long.MIN_VALUE;
        }
        else {
          Date date = TypeConverter.toUtilDate(value, charset);
          switch (type) {
            case Types.DATE:
              // DATE stores toDateMillis, TIME stores toSecondsOfDay scaled to milliseconds, and
              // TIMESTAMP stores the full getTime value.
              lLong = Clock.toDateMillis(date);
              break;
            case Types.TIME:
              lLong = Clock.toSecondsOfDay(date) * 1000;
              break;
            default:
              lLong = date.getTime();
              break;
          }
        }
        TypeConverter.writeSortableLong(lLong, dest, offset, length);
        break;
      case Types.BIT:
      case Types.BOOLEAN:
        // One byte: 0 for null, otherwise '1' or '0', matching what bytesToValue reads.
        dest[offset] = (byte) (value == null ? 0 :
                               TypeConverter.
                               toBooleanValue(value, charset) ? '1' : '0');
        break;
      case Types.REAL:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case 1112:
        TypeConverter.writeSortableDouble(TypeConverter.toDoublePrimitive(value,
            charset, null),
                                          dest, offset, length);
        break;
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
      case 1132:
      case 1133:
      case Types.JAVA_OBJECT:
      case Types.BLOB:
      case Types.CLOB:
        // Byte and text types, including JAVA_OBJECT, BLOB and CLOB, are converted and then cut or
        // padded with pad to length.
        copyWithPadding(TypeConverter.toByteArray(value, charset), dest,
                        offset, length, pad);
        break;
      case Types.ARRAY:
        byte[] src;
        // Elements are joined with one zero byte between them, e.g. element bytes {0x61} and
        // {0x62} give 0x61 0x00 0x62 before padding.
        if (value instanceof Object[]) {
          Object[] list = (Object[]) value;
          ByteSerialBuffer buf = new ByteSerialBuffer(length);
          for (int i = 0; i < list.length; i++) {
            if (i > 0) {
              buf.writeRawByte((byte) 0);
            }
            buf.write(TypeConverter.toByteArray(list[i], charset));
          }
          src = buf.toByteArray();
        }
        else {
          src = TypeConverter.toByteArray(value, charset);
        }
        copyWithPadding(src, dest, offset, length, pad);
        break;
      default:
        // The message builder writes "null" itself when value is null.
        throw DriverRegistry.newSqlException("Failed to transfer class " +
                             (value == null ? "null" : value.getClass().getName()) +
                             ": " + value +
                             " to byte[] because data type is " + type + ".",
                             0x22000);

    }
  }

  /**
   * 将对象转换为变长字节数组
   * @param type int
   * @param value Object
   * @param charset String
   * @return byte[]
   * @throws SQLException
   */
  public static byte[] valueToNewBytes(int type, Object value,
                                       String charset) throws SQLException {
    // Sizes come from the type: 4 bytes for ints, 8 for longs, dates and doubles, 1 for booleans,
    // and the converter's own length for byte and text types; ARRAY has no case here.
    byte[] result;
    long lLong;
    switch (type) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case 1116:
        result = new byte[4];
        TypeConverter.writeSortableInt(TypeConverter.toInt(value, charset), result, 0, 4);
        break;
      case Types.BIGINT:
        result = new byte[8];
        TypeConverter.writeSortableLong(TypeConverter.toLong(value, charset), result, 0, 8);
        break;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        if (value == null) {
          lLong = Long.MIN_VALUE;
        }
        else {
          Date date = TypeConverter.toUtilDate(value, charset);
          switch (type) {
            case Types.DATE:
              lLong = Clock.toDateMillis(date);
              break;
            case Types.TIME:
              lLong = Clock.toSecondsOfDay(date) * 1000;
              break;
            default:
              lLong = date.getTime();
              break;
          }
        }
        result = new byte[8];
        TypeConverter.writeSortableLong(lLong, result, 0, 8);
        break;
      case Types.BIT:
      case Types.BOOLEAN:
        result = new byte[1];
        result[0] = (byte) (value == null ? 0 :
                            TypeConverter.
                            toBooleanValue(value, charset) ? '1' : '0');
        break;
      case Types.REAL:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case 1112:
        result = new byte[8];
        TypeConverter.writeSortableDouble(TypeConverter.toDoublePrimitive(value,
            charset, null), result, 0, 8);
        break;
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
      case 1132:
      case 1133:
      case Types.JAVA_OBJECT:
      case Types.BLOB:
      case Types.CLOB:
        result = TypeConverter.toByteArray(value, charset);
        break;
      default:
        throw DriverRegistry.newSqlException("Failed to transfer class " +
                                             value.getClass().getName() +
                                             ": " + value +
                                             " to byte[] because data type is " +
                                             type + ".",
                                             0x22000);

    }
    return result;
  }

  /**
   * 将对象转换为定长字节数组
   * @param type int
   * @param value Object
   * @param dest byte[]
   * @param offset int
   * @param length int
   * @throws SQLException
   */
  public static final void writeValueSized(int type, Object value,
                                             byte[] dest,
                                             int offset, int length, String charset) throws SQLException {
    long lLong;
    switch (type) {
      // Plain, non-sortable forms: TINYINT is narrowed to byte, SMALLINT and 1116 to short, and
      // INTEGER stays int before ByteUtil.write fills length bytes.
      case Types.TINYINT:
        ByteUtil.write(TypeConverter.toByte(value, charset), dest, offset,
                          length);
        break;
      case Types.INTEGER:
        ByteUtil.write(TypeConverter.toInt(value, charset), dest, offset,
                          length);
        break;
      case Types.SMALLINT:
      case 1116:
        ByteUtil.write(TypeConverter.toShort(value, charset), dest, offset,
                          length);
        break;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      case Types.BIGINT:
        lLong = 0;
        switch (type) {
          case Types.BIGINT:
            lLong = TypeConverter.toLong(value, charset);
            break;
          case Types.DATE:
          case Types.TIME:
          case Types.TIMESTAMP:
            // All three date types store getTime directly, without the DATE and TIME normalization
            // that writeValue applies; null still becomes Long.MIN_VALUE.
            lLong = value == null ? Long.MIN_VALUE :
                TypeConverter.
                toUtilDate(value, charset).getTime();
            break;
        }
        ByteUtil.write(lLong, dest, offset, length);
        break;
      case Types.BIT:
      case Types.BOOLEAN:
        dest[offset] = (byte) (value == null ? 0 :
                               TypeConverter.
                               toBooleanValue(value, charset) ? '1' : '0');
        break;
      case Types.REAL:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case 1112:
        // Doubles are stored as their raw IEEE 754 bit pattern.
        ByteUtil.write(Double.doubleToLongBits(
            TypeConverter.toDoublePrimitive(value, charset, null)), dest,
                           offset, length);
        break;
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
      case 1132:
      case 1133:
        // Padding is always the zero byte here, and JAVA_OBJECT, BLOB and CLOB fall to the
        // exception.
        copyWithPadding(TypeConverter.toByteArray(value, charset), dest,
                        offset, length, (byte) 0);
        break;
      default:
        throw DriverRegistry.newSqlException("Failed to transfer class " +
                             value.getClass().getName() +
                             ": " + value +
                             " to byte[] because data type is " + type + ".",
                             0x22000);

    }
  }

  private static final void copyWithPadding(byte[] src, byte[] dest, int offset,
                                      int length, byte pad) {
    int size = 0;
    if (src != null) {
      // Copies at most length bytes: a 7-byte source into length 5 copies 5 and pads none, while a
      // 3-byte source copies 3 and pads 2.
      size = src.length >= length ? length : src.length;
      System.arraycopy(src, 0, dest, offset, size);
    }
    // A null source copies nothing, so the whole field is filled with pad.
    com.valsalia.global.ArrayUtil.fill(dest, offset + size, length - size, pad);
  }

}
