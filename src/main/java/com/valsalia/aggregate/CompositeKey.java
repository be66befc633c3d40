/*
 * Holds an operator code (seed) and an ordered list of operand values, and treats them as one
 * chained operation. evaluate folds the operands left to right through SqlOps, and getSqlType
 * derives a result type the same way. appendValues renders the chain as text for toString,
 * appendTo and hashCode. writeState and readState store and restore the same two fields in
 * matching order.
 */
package com.valsalia.aggregate;

import com.valsalia.global.Constants;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.JdbcValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class CompositeKey implements DeferredValue, Placeholder, Serializable {
   /**
    * Starts at the same sentinel value that getSqlType tests for; the constructor replaces it.
    */
   public int seed = -80298029;
   /**
    * Operands in order. evaluate, appendValues and getSqlType read values[0] without a length
    * check, so at least one entry is needed.
    */
   public Object[] values = null;

   public CompositeKey(int seed, Object[] values) {
      this.seed = seed;
      this.values = values;
   }

   @Override
   public Object clone() {
      return new CompositeKey(this.seed, (Object[])TypeConverter.copyValue(this.values));
   }

   @Override
   public boolean equals(Object other) {
      // unwrap cells down to the value they hold
      while(other instanceof Cell) {
         Cell cell = (Cell)other;
         other = cell.getValue();
      }

      // Keys match only when the seeds are equal and TypeConverter.arraysEqual accepts the two
      // operand arrays; a Cell chain on the other side is unwrapped first.
      if(other instanceof CompositeKey && this.seed == ((CompositeKey)other).seed) {
         CompositeKey key = (CompositeKey)other;
         return TypeConverter.arraysEqual(this.values, key.values, false);
      } else {
         return false;
      }
   }

   @Override
   public final Object evaluate(int flags, String context) throws SQLException {
      // This is a left fold: operands a, b, c give (a op b) op c. Each operand is resolved with
      // the same flags and context before it is combined.
      Object result = SqlOps.resolveValue(this.values[0], flags, context);

      for(int i = 1; i < this.values.length; ++i) {
         result = SqlOps.evaluateBinary(this.seed, result, SqlOps.resolveValue(this.values[i], flags, context), flags, context);
      }

      return result;
   }

   @Override
   public int getLength(int flags) throws SQLException {
      return SqlOps.totalLength(this.getSqlType(), this.values, flags, this);
   }

   @Override
   public String toString() {
      return this.appendValues(new StringBuffer(), false).toString();
   }

   @Override
   public int hashCode() {
      // Hashes the full rendering (full = true), while toString uses the short one.
      return this.appendTo(new StringBuffer()).toString().hashCode();
   }

   @Override
   public StringBuffer appendTo(StringBuffer buffer) {
      return this.appendValues(buffer, true);
   }

   private StringBuffer appendValues(StringBuffer buffer, boolean full) {
      String symbol = Constants.operatorSymbol(this.seed);
      int precedence = SqlOps.precedenceOf(this.seed);
      // The first operand has no symbol before it; every later one is preceded by the symbol.
      BinaryOperation.appendOperand(buffer, precedence, this.values[0], full);

      for(int i = 1; i < this.values.length; ++i) {
         // these operators are written with surrounding spaces
         switch(this.seed) {
         case 1042:
         case 1043:
            buffer.append(' ');
         }

         // For two operands x and y this gives x, symbol, y with no spaces, or with one space on
         // each side for codes 1042 and 1043.
         buffer.append(symbol);
         switch(this.seed) {
         case 1042:
         case 1043:
            buffer.append(' ');
         }

         BinaryOperation.appendOperand(buffer, precedence, this.values[i], full);
      }

      return buffer;
   }

   @Override
   public int getTypeCode() {
      return SqlOps.precedenceOf(this.seed);
   }

   @Override
   public boolean hasNullValue() {
      for(int i = 0; i < this.values.length; ++i) {
         if(SqlOps.hasUnresolvedParam(this.values[i])) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int getSqlType() {
      int type = SqlOps.normalizeType(this.seed);
      if(type == -80298029) {
         // no fixed result type: derive it from the operands
         type = JdbcValueConverter.getSqlType(this.values[0]);

         for(int i = 1; i < this.values.length; ++i) {
            // Each further operand's type is merged into the running type by SqlOps.commonType
            // under this seed.
            type = SqlOps.commonType(this.seed, type, JdbcValueConverter.getSqlType(this.values[i]));
         }
      }

      return type;
   }

   /**
    * Writes the seed, then the operand count, then each operand; readState reads them back in
    * exactly this order.
    */
   private void writeState(ObjectOutputStream stream) throws IOException {
      stream.writeInt(this.seed);
      stream.writeInt(this.values.length);

      for(int i = 0; i < this.values.length; ++i) {
         stream.writeObject(this.values[i]);
      }

   }

   private void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.seed = stream.readInt();
      int length = stream.readInt();
      // The array is sized from the stored count before any operand is read.
      this.values = new Object[length];

      for(int i = 0; i < this.values.length; ++i) {
         this.values[i] = stream.readObject();
      }

   }
}
