package com.valsalia.global;

/**
 * Bit operations on int word arrays: bit n sits in word n >>> 5, at bit n & 31.
 */
public final class BitUtil {
   private BitUtil() {
   }

   public static int getBit(int[] words, int bit) {
      return words[bit >>> 5] >>> (bit & 31) & 1;
   }

   public static void setBit(int[] words, int bit) {
      words[bit >>> 5] |= 1 << (bit & 31);
   }

   public static void clearBit(int[] words, int bit) {
      words[bit >>> 5] &= ~(1 << (bit & 31));
   }

   /**
    * Copies one bit of source into target; a bit past the end of either array is left alone.
    */
   public static void copyBit(int[] target, int[] source, int bit) {
      int word = bit >>> 5;
      if(bit >= 0 && word < target.length && word < source.length) {
         if(getBit(source, bit) == 1) {
            setBit(target, bit);
         } else {
            clearBit(target, bit);
         }
      }
   }

   public static int bitCount(int[] words) {
      int count = 0;
      for(int i = 0; i < words.length; ++i) {
         count += Integer.bitCount(words[i]);
      }
      return count;
   }

   /**
    * Ors source into target, as far as target reaches.
    */
   public static void or(int[] target, int[] source) {
      for(int i = Math.min(target.length, source.length) - 1; i >= 0; --i) {
         target[i] |= source[i];
      }
   }

   public static int[] and(int[] first, int[] second) {
      int[] result = new int[Math.min(first.length, second.length)];
      for(int i = 0; i < result.length; ++i) {
         result[i] = first[i] & second[i];
      }
      return result;
   }

   public static int[] xor(int[] first, int[] second) {
      int[] result = new int[Math.max(first.length, second.length)];
      for(int i = 0; i < result.length; ++i) {
         result[i] = (i < first.length ? first[i] : 0) ^ (i < second.length ? second[i] : 0);
      }
      return result;
   }
}
