package com.valsalia.global;

/**
 * A slice of a byte array: the array, the slice's offset and its length.
 */
public class ByteBlockBase {
   public byte[] buf;
   public int off;
   public int len;

   public ByteBlockBase(byte[] buf, int off, int len) {
      this.buf = buf;
      this.off = off;
      this.len = len;
   }

   @Override
   public boolean equals(Object other) {
      if(!(other instanceof ByteBlockBase)) {
         return false;
      }
      ByteBlockBase block = (ByteBlockBase)other;
      return this.off == block.off && this.len == block.len && java.util.Arrays.equals(this.buf, block.buf);
   }

   @Override
   public int hashCode() {
      return java.util.Arrays.hashCode(this.buf) * 31 + this.off * 17 + this.len;
   }
}
