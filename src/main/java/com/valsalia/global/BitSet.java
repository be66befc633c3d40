/*
 * Keeps a set of bit positions in an int array, 32 positions per word, and grows the array when a
 * position past its end is added. The bit count is cached in cachedCardinality; add and clear
 * reset it to -1 so that cardinality recounts on demand. The static and and xor return new sets
 * built by BitUtil. The enumeration methods walk every position from 0 and hand each set one to a
 * target.
 */
package com.valsalia.global;

public class BitSet implements IntSequence {
   int[] words;
   /**
    * -1 means unknown; any other value is returned by cardinality without recounting.
    */
   int cachedCardinality = -1;

   public int[] getWords() {
      // Returns the live array, not a copy, so changes through it bypass the cached count.
      return this.words;
   }

   public BitSet(int bits) {
      // One word more than bits/32: 64 bits gives 3 words, room for 96 positions.
      this.words = new int[(bits >>> 5) + 1];
   }

   public BitSet(int[] words) {
      // The given array is used directly and becomes shared with the caller.
      this.words = words;
   }

   public BitSet(BitSet other) {
      int length = other.words.length;
      this.words = new int[length];
      System.arraycopy(other.words, 0, this.words, 0, length);
   }

   public int bitLength() {
      return this.words.length << 5;
   }

   public int wordCount() {
      return this.cachedCardinality < 0?this.words.length:this.cachedCardinality;
   }

   public int cardinality() {
      if(this.cachedCardinality < 0) {
         // The count is cached; a later add or clear resets it.
         this.cachedCardinality = BitUtil.bitCount(this.words);
      }

      return this.cachedCardinality;
   }

   public void setCachedCardinality(int cardinality) {
      this.cachedCardinality = cardinality;
   }

   public void addAll(FlagSet set) {
      for(int i = 0; i < set.size(); ++i) {
         this.add(set.get(i));
      }

   }

   public void or(BitSet other) {
      BitUtil.or(this.words, other.words);
   }

   public void collectSetBits(FlagSet target) {
      for(int length = this.bitLength(), i = 0; i < length; ++i) {
         if(BitUtil.getBit(this.words, i) == 1) {
            target.add(i);
         }
      }

   }

   public void forEachSetBit(IntSequence target) {
      // every set bit is passed on
      for(int length = this.bitLength(), i = 0; i < length; ++i) {
         if(BitUtil.getBit(this.words, i) == 1) {
            target.add(i);
         }
      }

   }

   public int nextSetBit() {
      for(int length = this.bitLength(), i = 0; i < length; ++i) {
         if(BitUtil.getBit(this.words, i) == 1) {
            return i;
         }
      }

      // Integer.MIN_VALUE signals that no bit is set.
      return Integer.MIN_VALUE;
   }

   public void addFirst(FlagSet set) {
      if(set.size() > 0) {
         this.add(set.get(0));
      }

   }

   @Override
   public void add(int bit) {
      this.cachedCardinality = -1;
      try {
         BitUtil.setBit(this.words, bit);
      } catch (ArrayIndexOutOfBoundsException e) {
         // grow the word array to hold the bit
         if(bit >= 0) {
            // Grows to exactly the words needed: bit 100 needs (100 >>> 5) + 1 = 4 words. A
            // negative bit that reaches this handler leaves the set unchanged.
            int[] grown = new int[(bit >>> 5) + 1];
            System.arraycopy(this.words, 0, grown, 0, this.words.length);
            this.words = grown;
            BitUtil.setBit(this.words, bit);
         }
      }

   }

   public void clear(int bit) {
      this.cachedCardinality = -1;
      try {
         BitUtil.clearBit(this.words, bit);
      } catch (ArrayIndexOutOfBoundsException e) {
         if(bit >= 0) {
            int[] grown = new int[(bit >>> 5) + 1];
            System.arraycopy(this.words, 0, grown, 0, this.words.length);
            this.words = grown;
            BitUtil.clearBit(this.words, bit);
         }
      }

   }

   public static final BitSet and(BitSet first, BitSet second) {
      int[] result = BitUtil.and(first.words, second.words);
      return new BitSet(result);
   }

   public static final BitSet xor(BitSet first, BitSet second) {
      int[] result = BitUtil.xor(first.words, second.words);
      return new BitSet(result);
   }

   public static final BitSet mapIndices(BitSet source, IntCollection indices) {
      int[] result = new int[source.words.length];

      // Each listed index has its bit copied from source. Every other position stays clear in the
      // result, which has the same word length as source.
      for(int i = indices.size() - 1; i >= 0; --i) {
         BitUtil.copyBit(result, source.words, indices.get(i));
      }

      return new BitSet(result);
   }

   public void set(int bit) {
      this.add(bit);
   }

   /**
    * Same as nextSetBit: the lowest set position, or Integer.MIN_VALUE.
    */
   public int value() {
      return this.nextSetBit();
   }
}
