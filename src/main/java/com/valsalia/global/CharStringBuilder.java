package com.valsalia.global;

import java.io.Serializable;

/**
 * A growable char buffer with direct access to its array; only the first count chars are live.
 */
public class CharStringBuilder implements CharSequence, Serializable {
   private char[] chars;
   private int count;

   public CharStringBuilder() {
      this(16);
   }

   public CharStringBuilder(int capacity) {
      this.chars = new char[capacity > 0 ? capacity : 1];
   }

   private void ensureCapacity(int capacity) {
      if(capacity > this.chars.length) {
         char[] grown = new char[Math.max(capacity, this.chars.length * 2 + 2)];
         System.arraycopy(this.chars, 0, grown, 0, this.count);
         this.chars = grown;
      }
   }

   /**
    * Makes room for size more chars and returns the backing array.
    */
   public char[] grow(int size) {
      this.ensureCapacity(this.count + size);
      return this.chars;
   }

   public int getCount() {
      return this.count;
   }

   @Override
   public int length() {
      return this.count;
   }

   public void setLength(int length) {
      this.ensureCapacity(length);
      if(length > this.count) {
         java.util.Arrays.fill(this.chars, this.count, length, '\0');
      }
      this.count = length;
   }

   public void clear() {
      this.count = 0;
   }

   @Override
   public char charAt(int index) {
      if(index >= this.count || index < 0) {
         throw new StringIndexOutOfBoundsException(index);
      }
      return this.chars[index];
   }

   public void setCharAt(int index, char c) {
      if(index >= this.count || index < 0) {
         throw new StringIndexOutOfBoundsException(index);
      }
      this.chars[index] = c;
   }

   public CharStringBuilder append(char c) {
      this.ensureCapacity(this.count + 1);
      this.chars[this.count++] = c;
      return this;
   }

   public CharStringBuilder appendRepeated(char c, int times) {
      if(times > 0) {
         this.ensureCapacity(this.count + times);
         java.util.Arrays.fill(this.chars, this.count, this.count + times, c);
         this.count += times;
      }
      return this;
   }

   public CharStringBuilder append(char[] source) {
      return this.append(source, 0, source.length);
   }

   public CharStringBuilder append(char[] source, int offset, int length) {
      this.ensureCapacity(this.count + length);
      System.arraycopy(source, offset, this.chars, this.count, length);
      this.count += length;
      return this;
   }

   public CharStringBuilder append(String text, int start, int end) {
      this.ensureCapacity(this.count + end - start);
      text.getChars(start, end, this.chars, this.count);
      this.count += end - start;
      return this;
   }

   public CharStringBuilder appendString(String text) {
      if(text == null) {
         text = "null";
      }
      return this.append(text, 0, text.length());
   }

   public CharStringBuilder append(Object value) {
      return this.appendString(String.valueOf(value));
   }

   public CharStringBuilder append(CharStringBuilder other) {
      return this.append(other.chars, 0, other.count);
   }

   public CharStringBuilder insert(int index, char c) {
      if(index > this.count || index < 0) {
         throw new StringIndexOutOfBoundsException(index);
      }
      this.ensureCapacity(this.count + 1);
      System.arraycopy(this.chars, index, this.chars, index + 1, this.count - index);
      this.chars[index] = c;
      ++this.count;
      return this;
   }

   public char[] toCharArray() {
      char[] result = new char[this.count];
      System.arraycopy(this.chars, 0, result, 0, this.count);
      return result;
   }

   /**
    * The content encoded in the given charset (the platform's when null).
    */
   public byte[] getBytes(String encoding) throws java.sql.SQLException {
      return ByteStringCodec.encode(this.toString(), encoding);
   }

   @Override
   public CharSequence subSequence(int start, int end) {
      return new String(this.chars, start, end - start);
   }

   @Override
   public String toString() {
      return new String(this.chars, 0, this.count);
   }
}
