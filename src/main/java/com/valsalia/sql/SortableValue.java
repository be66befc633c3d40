/*
 * Wraps a value so it can be ordered. compareTo unwraps another SortableValue and compares the two
 * raw values through ArrayUtil.compare. Subclasses also act as an IntSequence and take a row
 * number through setIndex.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntSequence;
import java.sql.SQLException;

/**
 *	Compare with value
 */
public abstract class SortableValue implements IntSequence, Comparable {
   public Object value;

   protected SortableValue(Object value) {
      this.value = value;
   }

   @Override
   public int compareTo(Object o) {
      if (o instanceof SortableValue) {
         o = ((SortableValue) o).value;
      }
      try {
         return ArrayUtil.compare(value, o, null);
      } catch (SQLException e) {
         // A comparison that throws is printed to standard error and counted as greater, so this
         // value sorts after the other.
         System.err.println(e);
         return 1;
      }
   }

   public abstract void setIndex(int rownum);
}
