/*
 * Writes a JDBC result set as XML text into a character buffer, which flushXmlHeader passes on to
 * storage, and combines a sorted row list with rows read from a second result set. The XML writer
 * works in two passes. The metadata pass emits one attribute per column and prepares a formatter
 * for it. The row pass converts each value according to its SQL type and appends one element per
 * column. The row helpers find rows with ArrayUtil.binarySearch under a shared rowComparator, and
 * each checks the interrupt flag once per right-hand row.
 */
package com.valsalia.sql;

import com.valsalia.base64.Base64;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.CharStringBuilder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ResultSetProcessor {
   private static final int CHUNK_FLAG_4 = 4;
   private static final int BUFFER_SIZE = 32;

   /**
    * Emits <type col="sqlType,displaySize,scale" ...>, then one <row> per result row, then a
    * closing </type>. For example, a DECIMAL column AMT with display size 10 and scale 2 becomes
    * AMT="3,10,2". Column names are escaped once here and reused for every element tag.
    */
   private static void writeResultSet(
      String type, ResultSet rs, RandomAccessStorage output, CharStringBuilder buf, String outfile, OutfileFormat options, StorageConfig config
   ) throws SQLException {
      ResultSetMetaData rmd = rs.getMetaData();
      int columnCount = rmd.getColumnCount();
      String[] columnLabels = new String[columnCount];
      int[] columnTypes = new int[columnCount];
      // Per-column formatter, indexed like the labels: a DecimalFormat or null for NUMERIC and
      // DECIMAL, a date format for DATE, TIME and TIMESTAMP, and null for every other type.
      Object[] formats = new Object[columnCount];
      buf.append('<');
      buf.appendString(type);

      for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
         columnLabels[columnIndex - 1] = escapeXmlName(rmd.getColumnName(columnIndex));
         buf.append(' ');
         buf.appendString(columnLabels[columnIndex - 1]);
         buf.append('=');
         int colType = rmd.getColumnType(columnIndex);
         columnTypes[columnIndex - 1] = colType;
         buf.append('"');
         buf.appendString(colType + ",");
         buf.appendString(rmd.getColumnDisplaySize(columnIndex) + ",");
         buf.appendString(rmd.getScale(columnIndex) + "");
         buf.append('"');

         // Despite its name, this holds the number pattern for NUMERIC (2) and DECIMAL (3). For
         // the java.sql.Types date codes 91, 92 and 93 it holds the date pattern, with a fixed
         // default when none is configured.
         String dateFormat = null;
         switch (colType) {
            case 2:
            case 3:
               dateFormat = options.numberPattern;
               if (dateFormat == null && options.decimalFormatSymbols == null) {
                  // no pattern and no symbols: numeric values are written unformatted
               }
               break;
            case 91:
               dateFormat = options.datePattern;
               if (dateFormat == null) {
                  dateFormat = "yyyy-MM-dd";
               }
               break;
            case 92:
               dateFormat = options.timePattern;
               if (dateFormat == null) {
                  dateFormat = "HH:mm:ss";
               }
               break;
            case 93:
               dateFormat = options.timestampPattern;
               if (dateFormat == null) {
                  dateFormat = "yyyy-MM-dd HH:mm:ss";
               }
         }

         switch (colType) {
            case 2:
            case 3:
               // With neither symbols nor a pattern the slot stays null, so values are later
               // written by toString. A pattern alone uses default symbols, symbols alone keep the
               // default pattern, and both together are combined.
               DecimalFormat decimalFormat = null;
               if (options.decimalFormatSymbols == null) {
                  if (dateFormat != null) {
                     decimalFormat = new DecimalFormat(dateFormat);
                  }
               } else if (dateFormat == null) {
                  decimalFormat = new DecimalFormat();
                  decimalFormat.setDecimalFormatSymbols(options.decimalFormatSymbols);
               } else {
                  decimalFormat = new DecimalFormat(dateFormat, options.decimalFormatSymbols);
               }

               formats[columnIndex - 1] = decimalFormat;
               break;
            case 91:
            case 92:
            case 93:
               formats[columnIndex - 1] = com.valsalia.global.Clock.getDateFormat(dateFormat, options.locale);
         }
      }

      buf.append('>');
      // Always false in this method, so every Clock adjust call below receives false.
      boolean timestampPrecision = false;
      Calendar defaultCal = config.calendar;

      while (rs.next()) {
         buf.appendString("<row>");

         for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
            Object value = rs.getObject(columnIndex);
            // When the configuration carries a calendar, every java.util.Date value is shifted
            // through Clock. java.sql.Date and Time are tested first because both extend
            // java.util.Date; anything else takes the timestamp branch.
            if (value instanceof Date && defaultCal != null) {
               if (value instanceof java.sql.Date) {
                  value = com.valsalia.global.Clock.adjustDate((java.sql.Date)value, defaultCal, timestampPrecision);
               } else if (value instanceof Time) {
                  value = com.valsalia.global.Clock.adjustTime((Time)value, defaultCal, timestampPrecision);
               } else {
                  value = com.valsalia.global.Clock.adjustTimestamp((Date)value, defaultCal, timestampPrecision);
               }
            }

            buf.appendString("<");
            buf.appendString(columnLabels[columnIndex - 1]);
            if (value != null) {
               // Dispatches on the java.sql.Types code saved in the metadata pass. Boolean, binary
               // and character types are normalised through TypeConverter, while integer and
               // floating types pass through unchanged. Any other code aborts the export with an
               // SQLException that names the column.
               switch (columnTypes[columnIndex - 1]) {
                  case -7:
                  case 16:
                     value = com.valsalia.global.TypeConverter.toBooleanValue(value, outfile);
                     break;
                  case -6:
                  case -5:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                     break;
                  case -4:
                  case -3:
                  case -2:
                  case 2000:
                  case 2004:
                     value = com.valsalia.global.TypeConverter.toBytes(value, outfile);
                     break;
                  case -1:
                  case 1:
                  case 12:
                  case 2005:
                     value = com.valsalia.global.TypeConverter.toStringValue(value, outfile);
                     break;
                  case 2:
                  case 3:
                     DecimalFormat decimalFormat = (DecimalFormat)formats[columnIndex - 1];
                     if (decimalFormat != null) {
                        value = decimalFormat.format(value);
                     }
                     break;
                  case 91:
                     // The value is converted using the column's format as a hint, then rendered
                     // with that same format, or with a US-locale default pattern when the slot is
                     // null.
                     java.sql.Date date = com.valsalia.global.TypeConverter.toDate(value, outfile, formats[columnIndex - 1]);
                     SimpleDateFormat dateFormat1 = (SimpleDateFormat)formats[columnIndex - 1];
                     if (dateFormat1 == null) {
                        dateFormat1 = com.valsalia.global.Clock.getDateFormat("yyyy-MM-dd", Locale.US);
                     }

                     value = dateFormat1.format(date);
                     break;
                  case 92:
                     Time time = com.valsalia.global.TypeConverter.toTime(value, outfile, formats[columnIndex - 1]);
                     SimpleDateFormat dateFormat2 = (SimpleDateFormat)formats[columnIndex - 1];
                     if (dateFormat2 == null) {
                        dateFormat2 = com.valsalia.global.Clock.getDateFormat("HH:mm:ss", Locale.US);
                     }

                     value = dateFormat2.format(time);
                     break;
                  case 93:
                     Timestamp timestamp = com.valsalia.global.TypeConverter.toTimestamp(value, outfile, formats[columnIndex - 1]);
                     SimpleDateFormat dateFormat3 = (SimpleDateFormat)formats[columnIndex - 1];
                     if (dateFormat3 == null) {
                        dateFormat3 = com.valsalia.global.Clock.getDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                     }

                     value = dateFormat3.format(timestamp);
                     break;
                  default:
                     throw com.valsalia.global.DriverRegistry.create(
                        rmd.getColumnName(columnIndex) + " has an unsupported SQL type " + columnTypes[columnIndex - 1] + " for OUTFILE.", 139264
                     );
               }
            }

            // A null value becomes a self-closing element such as <AMT/> with no text.
            if (value == null) {
               buf.appendString("/>");
            } else {
               buf.appendString(">");
               if (value instanceof String) {
                  // Records the buffer length before escaping so that, if writeXmlEscaped reports
                  // failure, the partly written text can be cut off.
                  int length = buf.getCount();
                  if (!writeXmlEscaped(buf, (String)value)) {
                     // text that cannot be escaped is rewritten as base64 in a CDATA section
                     buf.setLength(length);
                     buf.appendString("<![CDATA[");
                     // The base64s marker identifies the payload as UTF-8 text, while base64b
                     // below identifies raw bytes.
                     buf.appendString("base64s");
                     Base64.encodeTo(buf, com.valsalia.global.ByteStringCodec.getBytes((String)value, "UTF_8"));
                     buf.appendString("]]>");
                  }
               } else if (value instanceof Number) {
                  // Covers integer and floating columns, plus NUMERIC and DECIMAL columns that
                  // have no formatter; formatted decimals arrive as String instead.
                  buf.appendString(((Number)value).toString());
               } else if (value instanceof Boolean) {
                  buf.appendString(((Boolean)value).toString());
               } else if (value instanceof byte[]) {
                  buf.appendString("<![CDATA[");
                  buf.appendString("base64b");
                  Base64.encodeTo(buf, (byte[])value);
                  buf.appendString("]]>");
               }

               buf.appendString("</");
               buf.appendString(columnLabels[columnIndex - 1]);
               buf.append('>');
            }
         }

         buf.appendString("</row>");
         // Called after each row and once after the closing tag, so each completed row's text is
         // handed on before the next row is read.
         flushXmlHeader(output, buf, outfile);
      }

      buf.appendString("</");
      buf.appendString(type);
      buf.append('>');
      flushXmlHeader(output, buf, outfile);
      // Order matters here: a forward-only ResultSetBase is first given the JDBC
      // scroll-insensitive code 1004, so the getType test below treats it as scrollable. After the
      // loop the cursor sits past the last row, and previous() moves it back onto that row.
      if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY && rs instanceof com.valsalia.sql.common.ResultSetBase) {
         ((com.valsalia.sql.common.ResultSetBase)rs).setType(1004);
      }

      if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
         rs.previous();
      }
   }

   /**
    * Unions right-hand rows into the sorted left list. Each right row that is absent is copied in
    * at the insertion point that binarySearch encodes as a negative result (-3 means index 2),
    * which keeps the list sorted. Rows already present, including repeats within the right side,
    * are skipped. removeMatching runs first only when left is true.
    */
   private static void insertRows(
      boolean left, com.valsalia.concurrent.ReferenceList leftRows, com.valsalia.sql.common.ResultSetBase rightRows, com.valsalia.concurrent.InterruptState flag, String rowComparator
   ) throws SQLException {
      if (left) {
         leftRows.removeMatching(flag, rowComparator);
      }

      while (rightRows.next()) {
         int insertIndex = com.valsalia.global.ArrayUtil.binarySearch(leftRows, 0, leftRows.size(), rightRows.getCurrentRow(), rowComparator);
         if (insertIndex < 0) {
            leftRows.insert(-1 - insertIndex, com.valsalia.global.ArrayUtil.copyOf(rightRows.getCurrentRow()));
         }

         flag.checkInterrupted();
      }
   }

   /**
    * Keeps only the left rows that some right row matches. The search covers only the original
    * prefix [0, start). Each matched left row is appended once, with intMap recording indices
    * already copied (a negative get means not yet), and then the prefix is dropped. Example: left
    * [a, b, c] with right b, b, c gives [b, c].
    */
   private static void insertUniqueRows(
      boolean left, com.valsalia.concurrent.ReferenceList leftRows, com.valsalia.sql.common.ResultSetBase rightRows, com.valsalia.concurrent.InterruptState flag, String rowComparator
   ) throws SQLException {
      if (left) {
         leftRows.removeMatching(flag, rowComparator);
      }

      int start = leftRows.size();
      com.valsalia.global.IntMap intMap = new com.valsalia.global.IntMap(16);

      while (rightRows.next()) {
         int index = com.valsalia.global.ArrayUtil.binarySearch(leftRows, 0, start, rightRows.getCurrentRow(), rowComparator);
         if (index >= 0 && intMap.get(index) < 0) {
            intMap.put(index, index);
            leftRows.add(leftRows.get(index));
         }

         flag.checkInterrupted();
      }

      leftRows.removeRange(0, start);
   }

   /**
    * After sorting, the first match of a left row copies it and every equal neighbour in the
    * original range to the tail. Each matching right row then adds its own copy. Example: left [a,
    * a, b] with right a, a gives a tail of a, a, a, a; the final removeRange drops the original
    * rows, leaving only that tail. Right rows with no match add nothing.
    */
   private static void insertDistinctRows(
      com.valsalia.concurrent.ReferenceList result, com.valsalia.sql.common.ResultSetBase rows, com.valsalia.concurrent.InterruptState flag, String rowComparator
   ) throws SQLException {
      com.valsalia.global.ArrayUtil.sort(result, 0, result.size(), rowComparator);
      int startIndex = result.size();
      com.valsalia.global.IntMap intMap = new com.valsalia.global.IntMap(16);

      while (rows.next()) {
         int index = com.valsalia.global.ArrayUtil.binarySearch(result, 0, startIndex, rows.getCurrentRow(), rowComparator);
         if (index >= 0) {
            if (intMap.get(index) < 0) {
               intMap.put(index, index);
               Object[] rowBuffer = (Object[])result.get(index);
               result.add(com.valsalia.global.ArrayUtil.copyOf(rowBuffer));

               int left = index - 1;
               while (left >= 0 && com.valsalia.global.ArrayUtil.compare((Object)rowBuffer, result.get(left), rowComparator) == 0) {
                  result.add(com.valsalia.global.ArrayUtil.copyOf(rowBuffer));
                  left--;
               }

               int right = index + 1;
               while (right < startIndex && com.valsalia.global.ArrayUtil.compare((Object)rowBuffer, result.get(right), rowComparator) == 0) {
                  result.add(com.valsalia.global.ArrayUtil.copyOf(rowBuffer));
                  right++;
               }
            }

            result.add(com.valsalia.global.ArrayUtil.copyOf(rows.getCurrentRow()));
         }

         flag.checkInterrupted();
      }

      result.removeRange(0, startIndex);
   }

   /**
    * For each right row, removes one equal row from the left list, so duplicates cancel one for
    * one: left [a, a, b] with right a leaves [a, b]. The list shrinks as it goes, so each search
    * uses the current size.
    */
   private static void deleteRows(
      boolean left, com.valsalia.concurrent.ReferenceList leftRows, com.valsalia.sql.common.ResultSetBase rightRows, com.valsalia.concurrent.InterruptState flag, String rowComparator
   ) throws SQLException {
      if (left) {
         leftRows.removeMatching(flag, rowComparator);
      }

      while (rightRows.next()) {
         int index = com.valsalia.global.ArrayUtil.binarySearch(leftRows, 0, leftRows.size(), rightRows.getCurrentRow(), rowComparator);
         if (index >= 0) {
            leftRows.delete(index);
         }

         flag.checkInterrupted();
      }
   }

   /**
    * Sorts the list, then for each right row removes the whole run of equal rows around the
    * binarySearch hit, widening begin and end until the comparator reports a difference. Example:
    * left [a, a, b] with right a leaves [b]; a later right a finds nothing.
    */
   private static void markEqualRanges(com.valsalia.concurrent.ReferenceList result, com.valsalia.sql.common.ResultSetBase rows, com.valsalia.concurrent.InterruptState flag, String rowComparator) throws SQLException {
      com.valsalia.global.ArrayUtil.sort(result, 0, result.size(), rowComparator);

      while (rows.next()) {
         int index = com.valsalia.global.ArrayUtil.binarySearch(result, 0, result.size(), rows.getCurrentRow(), rowComparator);
         if (index >= 0) {
            int begin = index;
            int end = index + 1;

            while (begin > 0 && com.valsalia.global.ArrayUtil.compare((Object)rows.getCurrentRow(), result.get(begin - 1), rowComparator) == 0) {
               begin--;
            }

            while (end < result.size() && com.valsalia.global.ArrayUtil.compare((Object)rows.getCurrentRow(), result.get(end), rowComparator) == 0) {
               end++;
            }

            result.removeRange(begin, end);
         }

         flag.checkInterrupted();
      }
   }
}
