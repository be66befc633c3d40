/*
 * Pairs a row count with the key values that produced it, plus extra values carried along. Two
 * keys are equal when their counts match and their key values match element by element; extra
 * values play no part in equality.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import java.util.Arrays;

public class ColumnKey extends AbstractCounter {
   /**
    *	Row count contains key
    */
   public int key;

   /**
    *	Key values
    */
   public final Object keyValues[];

   /**
    *	Extra values
    */
   public Object extraValues[];

   @Override
   public int count() {
      return key;
   }


   /**
    *	Create a column key
    */
   public ColumnKey(int key, Object keyValue[], Object extraValue[]) {
      this.key = key;
      this.keyValues = ArrayUtil.copyOf(keyValue);
      this.extraValues = ArrayUtil.copyOf(extraValue);
   }

   /**
    *	Equals column key?
    */
   @Override
   public boolean equals(Object o) {
      if (o instanceof ColumnKey) {
         // Arrays.equals compares keyValues element by element and treats two null arrays as
         // equal.
         return this.key == ((ColumnKey) o).key &&
            Arrays.equals(this.keyValues, ((ColumnKey) o).keyValues);
      } else {
         return false;
      }
   }
}
