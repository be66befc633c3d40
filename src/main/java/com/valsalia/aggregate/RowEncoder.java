/*
 * Lays out a set of aggregate functions as fixed-width fields in one byte row and moves their
 * state into and out of such rows. The constructor builds the column list, placing a null-bitmap
 * column first when group keys exist. It also records each field's SQL type, offset and length,
 * and totalLength is the resulting row width. Every other method walks the columns in that same
 * order and hands each one the caller's base offset plus its own field offset.
 */
package com.valsalia.aggregate;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class RowEncoder
{
  private AggregateFunction[] columns;
  private int[] fieldTypes = null, fieldOffsets = null, fieldLengths = null;
  public int totalLength;
  public AggregateFunction nullBitmap = null;
  public int[][] bitmasks;

  /**
   * 将聚合函数的值编码到一个连续的内存空间中。
   */
  public RowEncoder(ObjectList aggregates, Object[] groupKeys,
                    Object[] selectExpr, int encoding) throws SQLException {
    ObjectList list = new ObjectList(5);
    if(groupKeys != null){
      // The bitmap field gets one bit per group key rounded up to whole bytes, e.g. 10 keys give
      // (10+7)/8 = 2 bytes.
      nullBitmap = new AggregateFunction(-1,
                                         false,
                                         new Integer(( (groupKeys.length + 7) / 8)));
      list.add(nullBitmap);
      int j;
      ObjectList temp = new ObjectList(selectExpr.length);
      for (int i = 0; i < selectExpr.length; i++) {
        j = ArrayUtil.indexOf(groupKeys, selectExpr[i]);
        // Pairs each select position with its key's bit, counted from the high end: with 3 keys,
        // key 0 gives 1<<2 = 4 and key 2 gives 1; non-key expressions get 0.
        temp.add(new int[] {i,
                  j < 0 ? 0 : 1 << (groupKeys.length - 1 - j)});
      }
      bitmasks = new int[temp.size()][];
      for (int i = 0; i < bitmasks.length; i++)
        bitmasks[i] = (int[]) temp.get(i);
    }
    AggregateFunction af;
    for(int i=0; i<aggregates.size(); i++){
      af = (AggregateFunction)aggregates.get(i);
      switch(af.getType()){
        // The state holds the key's bit, 0 if the value is not a key, plus the bitmap aggregate;
        // when groupKeys is null such aggregates are simply left out of the row.
        case 10:
          // 只记录在分组键中的位掩码，不占用行空间
          if(groupKeys !=null){
            int idx = ArrayUtil.indexOf(groupKeys, af.getValue());
            af.setState(new Object[]{new Integer(idx < 0 ? 0 : 1 << (groupKeys.length - 1 - idx)),
                 nullBitmap});
          }
          break;
        default:
          list.add(af);
      }
    }
    columns = new AggregateFunction[list.size()];
    list.copyInto(columns);
    fieldTypes = new int[columns.length];
    fieldOffsets = new int[columns.length];
    fieldLengths = new int[columns.length];
    for (int i = 0; i < columns.length; i++) {
      fieldTypes[i] = columns[i].getSqlType();
      // Offsets accumulate, e.g. lengths 2, 8 and 4 give offsets 0, 2 and 10 and a totalLength of
      // 14.
      fieldOffsets[i] = totalLength;
      fieldLengths[i] = columns[i].getLength(encoding);
      totalLength += fieldLengths[i];
    }
  }

  public void writeTo(byte[] destBytes, int offset, StorageConfig config) throws SQLException {
    for (int i = 0; i < columns.length; i++) {
      AggregateFunction.serializeState(columns[i], fieldTypes[i], destBytes,
                                       offset + fieldOffsets[i], fieldLengths[i], config);
    }
  }

  public void reset(){
    for (int i = 0; i < columns.length; i++) {
      columns[i].reset();
    }
  }

  protected void decodeWithEncoding(byte[] buf, int startPos, int length, String encoding) throws SQLException {
    for (int i = 0; i < columns.length; i++) {
      columns[i].mergeRow(fieldTypes[i], buf, startPos + fieldOffsets[i], fieldLengths[i], length, encoding);
    }
  }

  protected void decodeRows(byte[] buf, int startPos, int length) throws SQLException {
    for (int i = 0; i < columns.length; i++) {
      columns[i].updateRowBuffer(fieldTypes[i], buf, startPos + fieldOffsets[i], fieldLengths[i], length);
    }
  }

  protected void encodeWithEncoding(byte[] destBytes, int offset,
                                  int size, String encoding, StorageConfig config) throws SQLException {
    for (int i = 0; i < columns.length; i++) {
      columns[i].writeState(fieldTypes[i], destBytes, offset + fieldOffsets[i],
                       fieldLengths[i], size, encoding, config);
    }
  }

  protected void decodeWithCharset(byte[] sourceBytes, int sourceOffset,
                                int targetSize, String sourceCharset) throws SQLException {
    for (int i = 0; i < columns.length; i++) {
      columns[i].restoreState(fieldTypes[i], sourceBytes, sourceOffset + fieldOffsets[i],
                       fieldLengths[i], sourceCharset);
    }
  }

}
