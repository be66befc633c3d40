package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Makes boxed and SQL values from primitives.
 */
public final class ValueFactory {
   private ValueFactory() {
   }

   public static Integer intOf(int value) {
      return Integer.valueOf(value);
   }

   public static Integer createInteger(int value) {
      return Integer.valueOf(value);
   }

   public static Long longOf(long value) {
      return Long.valueOf(value);
   }

   public static Long createLong(long value) {
      return Long.valueOf(value);
   }

   public static Long boxLong(long value) {
      return Long.valueOf(value);
   }

   public static Double doubleOf(double value) {
      return Double.valueOf(value);
   }

   public static Double doubleOfLong(long value) {
      return Double.valueOf((double)value);
   }

   /**
    * The double whose IEEE 754 bits are given.
    */
   public static Double fromDoubleBits(long bits) {
      return Double.valueOf(Double.longBitsToDouble(bits));
   }

   public static Double createDouble(long bits) {
      return fromDoubleBits(bits);
   }

   public static BigDecimal parseDecimal(String text) {
      return new BigDecimal(text.trim());
   }

   public static java.sql.Date sqlDateOf(long millis) {
      return new java.sql.Date(millis);
   }

   public static java.sql.Date createSqlDate(long millis) {
      return new java.sql.Date(millis);
   }

   public static java.sql.Date newDate(long millis) {
      return new java.sql.Date(millis);
   }

   public static Timestamp timestampOf(long millis) {
      return new Timestamp(millis);
   }

   public static Timestamp createTimestamp(long millis) {
      return new Timestamp(millis);
   }

   public static Timestamp newTimestamp(long millis) {
      return new Timestamp(millis);
   }

   public static String stringOf(char[] chars, int offset, int length) {
      return new String(chars, offset, length);
   }

   public static String normalizeString(String text) {
      return text;
   }
}
