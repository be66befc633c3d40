/*
 * Static helpers that copy, grow, shrink, search, compare, sort, fill and hex-format arrays of
 * primitives, objects and fixed-length byte records, with a bounds-checked parser for long values
 * held as digit bytes. compareValues sets a single order for mixed values, and the object sorts,
 * row-by-key sorts and object binary searches all rely on it. compareByteRanges gives unsigned
 * byte order to the byte-array sorts, the record searches and compareBytes. Each sort uses the
 * same three-way quicksort; the paired variants move a second array in step with the keys. The
 * only shared state is the filler templates, which the static block fills once and which are only
 * read after that.
 */
package com.valsalia.global;

import java.lang.reflect.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Date;

public class ArrayUtil
{
  /**
   * Template of 1024 zero bytes, left at the default value; fillRepeating copies it in chunks to
   * zero-fill buffers.
   */
  private static final byte[] ZERO_BYTES = new byte[1024];
  
  /**
   * Template of 1024 bytes, each set to 32 by the static block; used when fillBytes is asked for
   * filler 32.
   */
  private static final byte[] SPACE_BYTES = new byte[1024];
  
  /**
   * Template of 64 bytes, each set to 48 by the static block; used when fillBytes is asked for
   * filler 48.
   */
  private static final byte[] CHAR_ZERO_BYTES = new byte[64];
  
  /**
   * Template of 64 bytes, each set to 17 by the static block; used when fillBytes is asked for
   * filler 17.
   */
  private static final byte[] CONTROL_BYTES = new byte[64];
  
  /**
   * Upper-case hex digits indexed by nibble value 0 to 15, used by toHexString and appendHex.
   */
  public static final char[] HEX_DIGITS;
  
  static
  {
    // Fills each template with its own byte value once, before any fill method can read it;
    // ZERO_BYTES needs no loop because new arrays start at zero.
    int j = 0;int i = SPACE_BYTES.length;
    byte k = 32;
    while (i-- != 0)
      SPACE_BYTES[(j++)] = k;
    i = CHAR_ZERO_BYTES.length;
    k = 48;
    j = 0;
    while (i-- != 0) {
      CHAR_ZERO_BYTES[(j++)] = k;
    }
    i = CONTROL_BYTES.length;
    k = 17;
    j = 0;
    while (i-- != 0)
      CONTROL_BYTES[(j++)] = k;
    HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
  }
  
  /**
   * Every member is static, so the private constructor only prevents instances.
   */
  private ArrayUtil() {}
  
  /**
   * Returns null for null input; otherwise a new array of the same length and contents, so changes
   * to the copy never reach the source.
   */
  public static final byte[] copyOf(byte[] arr)
  {
    return arr == null ? null : copyBytes(arr, 0, arr.length, arr.length);
  }
  
  /**
   * Allocates destSize bytes and copies count bytes from beginIndex; when destSize exceeds count
   * the tail stays zero, and when it is smaller System.arraycopy throws.
   */
  public static final byte[] copyBytes(byte[] src, int beginIndex, int count, int destSize)
  {
    byte[] result = new byte[destSize];
    System.arraycopy(src, beginIndex, result, 0, count);
    return result;
  }
  
  /**
   * Same as the byte version: null gives null, otherwise a full-length copy.
   */
  public static final int[] copyOf(int[] arr)
  {
    return arr == null ? null : copyInts(arr, 0, arr.length, arr.length);
  }
  
  /**
   * Copies count ints into a new array of destSize; any extra slots stay 0.
   */
  public static final int[] copyInts(int[] arr, int beginIndex, int count, int destSize)
  {
    int[] result = new int[destSize];
    System.arraycopy(arr, beginIndex, result, 0, count);
    return result;
  }
  
  /**
   * Deep copy: the outer array is new and each row is copied through copyOf, so null rows stay
   * null and no row is shared with the source.
   */
  public static final int[][] copyIntRows(int[][] src)
  {
    int[][] dst = null;
    if (src != null) {
      dst = new int[src.length][];
      for (int i = 0; i < src.length; i++)
        dst[i] = copyOf(src[i]);
    }
    return dst;
  }
  
  /**
   * Null gives null; otherwise a full copy made with copyBooleans.
   */
  public static final boolean[] copyOf(boolean[] arr)
  {
    return arr == null ? null : copyBooleans(arr, 0, arr.length, arr.length);
  }
  
  /**
   * Copies count flags into a new array of destSize; any extra slots stay false.
   */
  public static final boolean[] copyBooleans(boolean[] src, int beginIndex, int count, int destSize)
  {
    boolean[] result = new boolean[destSize];
    System.arraycopy(src, beginIndex, result, 0, count);
    return result;
  }
  
  /**
   * Always returns a new array one longer than the input; a null input is treated as empty and
   * gives a one-element array.
   */
  public static final int[] appendInt(int[] arr, int e)
  {
    if (arr == null)
      return new int[] { e };
    return insertInt(arr, arr.length, e);
  }
  
  /**
   * Builds a new array with e at position where and the old elements moved one place right from
   * there; for example {1,2,3} with where 1 and e 9 gives {1,9,2,3}. where must be between 0 and
   * arr.length.
   */
  private static final int[] insertInt(int[] arr, int where, int e)
  {
    int[] result = new int[arr.length + 1];
    // The head copy is skipped when inserting at the front, since nothing lies before position 0.
    if (where > 0)
      System.arraycopy(arr, 0, result, 0, where);
    result[where] = e;
    // The tail copy is skipped when appending, because where equals the length and no elements
    // follow it.
    if (arr.length != where)
      System.arraycopy(arr, where, result, where + 1, arr.length - where);
    return result;
  }
  
  /**
   * Same as appendInt for bytes: null input gives {e}, otherwise a new array with e added at the
   * end.
   */
  public static final byte[] appendByte(byte[] arr, byte e)
  {
    if (arr == null)
      return new byte[] { e };
    return insertByte(arr, arr.length, e);
  }
  
  /**
   * Byte form of insertInt: the head goes before position where, e goes at where, the tail is
   * moved one place right.
   */
  private static final byte[] insertByte(byte[] arr, int where, byte e)
  {
    byte[] result = new byte[arr.length + 1];
    if (where > 0)
      System.arraycopy(arr, 0, result, 0, where);
    result[where] = e;
    if (arr.length != where)
      System.arraycopy(arr, where, result, where + 1, arr.length - where);
    return result;
  }
  
  /**
   * Builds the result with Array.newInstance so it keeps the runtime component type of arr; a
   * String[] input gives a String[] back, and storing an e of an incompatible type throws
   * ArrayStoreException.
   */
  public static final Object[] insertObject(Object[] arr, int where, Object e)
  {
    Object[] result = (Object[])Array.newInstance(arr.getClass().getComponentType(), arr.length + 1);
    if (where > 0)
      System.arraycopy(arr, 0, result, 0, where);
    result[where] = e;
    if (arr.length != where)
      System.arraycopy(arr, where, result, where + 1, arr.length - where);
    return result;
  }
  
  /**
   * Returns a plain Object[] one shorter than arr with the element at elementIndex dropped; the
   * runtime component type is not kept, and an out-of-range index makes System.arraycopy throw.
   */
  public static final Object[] removeObject(Object[] arr, int elementIndex)
  {
    Object[] result = new Object[arr.length - 1];
    System.arraycopy(arr, 0, result, 0, elementIndex);
    System.arraycopy(arr, elementIndex + 1, result, elementIndex, arr.length - 1 - elementIndex);
    return result;
  }
  
  /**
   * Int form of removeObject: for example {4,5,6} with elementIndex 1 gives {4,6}.
   */
  public static final int[] removeInt(int[] arr, int elementIndex)
  {
    int[] result = new int[arr.length - 1];
    System.arraycopy(arr, 0, result, 0, elementIndex);
    System.arraycopy(arr, elementIndex + 1, result, elementIndex, arr.length - 1 - elementIndex);
    return result;
  }
  
  /**
   * Null gives null; otherwise a plain Object[] copy, so a subtype array such as String[] comes
   * back as Object[].
   */
  public static final Object[] copyOf(Object[] arr) {
    return arr == null ? null : copyObjects(arr, 0, arr.length, arr.length);
  }
  
  /**
   * Copies the first headCount references into a new Object[] of exactly that size.
   */
  public static final Object[] copyHead(Object[] arr, int headCount)
  {
    return copyObjects(arr, 0, headCount, headCount);
  }
  
  /**
   * Shallow copy: the element references are shared and only the array is new.
   */
  public static final Object[] copyObjects(Object[] src, int beginIndex, int count, int destSize)
  {
    Object[] result = new Object[destSize];
    System.arraycopy(src, beginIndex, result, 0, count);
    return result;
  }
  
  /**
   * Unlike copyOf, keeps the runtime component type of src, so the result can be cast back to the
   * caller's array type.
   */
  public static final Object cloneArray(Object[] src)
  {
    Object dst = Array.newInstance(src.getClass().getComponentType(), src.length);
    System.arraycopy(src, 0, dst, 0, src.length);
    return dst;
  }
  
  /**
   * Generic form for any array, primitive arrays included: makes destSize slots of the same
   * component type and copies count elements from beginIndex.
   */
  public static final Object copyRange(Object src, int beginIndex, int count, int destSize)
  {
    Object result = Array.newInstance(src.getClass().getComponentType(), destSize);
    System.arraycopy(src, beginIndex, result, 0, count);
    return result;
  }
  
  /**
   * Goes through copyRange, so the result keeps arr's component type and gains one empty slot at
   * the end for e; a null arr gives a one-element Object[].
   */
  public static final Object[] appendObject(Object[] arr, Object e)
  {
    Object[] result;
    if (arr == null) {
      result = new Object[] { e };
    } else {
      Object r = copyRange(arr, 0, arr.length, arr.length + 1);
      result = (Object[])r;
      result[(result.length - 1)] = e;
    }
    return result;
  }
  
  /**
   * Counts elements, descending into nested object arrays.
   */
  public static final int countElements(Object[] objs)
  {
    int result = 0;
    if (objs != null) {
      for (int i = 0; i < objs.length; i++)
        if ((objs[i] instanceof Object[])) {
          result += countElements((Object[])objs[i]);
        } else {
          result++;
        }
    }
    return result;
  }
  
  public static final int indexOfObject(Object[] arr, Object obj)
  {
    return indexOfObject(arr, 0, arr.length, obj);
  }
  
  /**
   * Equality is decided by TypeConverter.valuesEqual and not by reference; the search covers start
   * up to start + count - 1 and returns the first match or -1.
   */
  public static final int indexOfObject(Object[] arr, int start, int count, Object obj)
  {
    for (int i = start; i < start + count; i++)
      if (TypeConverter.valuesEqual(arr[i], obj, false))
        return i;
    return -1;
  }
  
  /**
   * Compares ignoring case and returns the first matching index or -1; null entries in l never
   * match a non-null a.
   */
  public static final int indexOfIgnoreCase(String[] l, String a)
  {
    // equalsIgnoreCase cannot be called on a null a, so a null lookup goes through indexOfObject
    // instead.
    if (a == null)
      return indexOfObject(l, a);
    for (int i = 0; i < l.length; i++)
      if (a.equalsIgnoreCase(l[i]))
        return i;
    return -1;
  }
  
  public static final int indexOfInt(int[] arr, int e)
  {
    return indexOfInt(arr, 0, arr.length, e);
  }
  
  /**
   * Linear scan of count elements from start, returning the first index holding e or -1.
   */
  public static final int indexOfInt(int[] arr, int start, int count, int e)
  {
    for (int i = start; i < start + count; i++)
      if (arr[i] == e)
        return i;
    return -1;
  }
  
  /**
   * Long form of indexOfInt over the window start up to start + count - 1.
   */
  public static final int indexOfLong(long[] arr, int start, int count, long e)
  {
    for (int i = start; i < start + count; i++)
      if (arr[i] == e)
        return i;
    return -1;
  }
  
  /**
   * Scans from the end, so among repeated values the highest index is returned; -1 when e is
   * absent.
   */
  public static int lastIndexOfInt(int[] arr, int e)
  {
    for (int i = arr.length - 1; i >= 0; i--)
      if (arr[i] == e)
        return i;
    return -1;
  }
  
  /**
   * Scans from the end and returns the last position holding e, or -1.
   */
  public static int lastIndexOfByte(byte[] buf, byte e)
  {
    for (int i = buf.length - 1; i >= 0; i--)
      if (buf[i] == e)
        return i;
    return -1;
  }
  
  /**
   * Finds the rightmost position in target's window where pattern begins and returns that absolute
   * index. A negative offset is clamped to 0, a window that runs past target gives -1, and an
   * empty pattern matches at sourceOffset. Example: target "abcabc", offset 0, count 6, pattern
   * "bc" starts rightIndex at 4, finds 'b' there, matches 'c' at 5 and returns 4.
   */
  public static final int lastIndexOfBytes(byte[] target, int sourceOffset, int sourceCount, byte[] pattern)
  {
    if (sourceOffset < 0)
      sourceOffset = 0;
    if (sourceOffset + sourceCount > target.length) {
      if ((sourceCount != 0) || (sourceOffset != 0) || (pattern.length != 0))
        return -1;
      return 0;
    }
    if (pattern.length == 0)
      return sourceOffset;
    // rightIndex is the last start from which the whole pattern still fits in the window; if the
    // pattern is longer than the window it is below leftIndex and the search returns -1.
    int rightIndex = sourceOffset + sourceCount - pattern.length;
    
    int leftIndex = sourceOffset;
    outer:
    while (true)
    {
      // Moves left to the next candidate whose first byte matches pattern[0], so the full
      // comparison runs only at plausible starts.
      while ((rightIndex >= leftIndex) && (target[rightIndex] != pattern[0]))
        rightIndex--;
      if (rightIndex < leftIndex)
        return -1;
      // The first byte already matched, so the check goes from pattern[1] through the remaining
      // pattern.length - 1 bytes.
      int pos = rightIndex + 1;
      int end = pos + pattern.length - 1;
      int j = 1;
      while (pos < end)
      {
        if (target[(pos++)] != pattern[(j++)]) {
          // On a mismatch, steps one position left and restarts the scan for the first byte.
          rightIndex--;
          continue outer;
        }
      }
      return rightIndex;
    }
  }
  
  public static final int indexOfIntRow(int[][] arr, int[] e)
  {
    return indexOfIntRow(arr, 0, arr.length, e);
  }
  
  /**
   * Returns the index of the first row in the window that equals e element by element, or -1. Rows
   * of a different length are skipped without comparing their contents.
   */
  public static final int indexOfIntRow(int[][] arr, int start, int count, int[] e)
  {
    outter:
    for (int i = start; i < start + count; i++)
    {
      if (arr[i].length == e.length)
      {
        int j = 0;
        while (j < e.length) {
          // A differing element abandons this row and moves the outer loop to the next one.
          if (arr[i][j] != e[j])
            continue outter;
          j++;
        }
        return i;
      }
    }
    return -1;
  }
  
  public static final int indexOfByte(byte[] buf, byte v)
  {
    return indexOfByte(buf, 0, buf.length, v);
  }
  
  /**
   * Linear scan of count bytes from start; returns the absolute index of the first match or -1.
   */
  public static final int indexOfByte(byte[] buf, int start, int count, byte v)
  {
    for (int i = start; i < start + count; i++)
      if (buf[i] == v)
        return i;
    return -1;
  }
  
  /**
   * Char form of indexOfByte over the window start up to start + count - 1.
   */
  public static final int indexOfChar(char[] buf, int start, int count, char v)
  {
    for (int i = start; i < start + count; i++)
      if (buf[i] == v)
        return i;
    return -1;
  }
  
  /**
   * Left-to-right version of lastIndexOfBytes with the same clamping and edge rules; returns the
   * absolute index of the first occurrence. Example: target "abcabc", offset 1, count 5, pattern
   * "ab" passes index 1 ('b') and index 2 ('c'), matches at 3 and returns 3.
   */
  public static final int indexOfBytes(byte[] target, int sourceOffset, int sourceCount, byte[] pattern)
  {
    if (sourceOffset < 0)
      sourceOffset = 0;
    if (sourceOffset + sourceCount > target.length) {
      if ((sourceCount != 0) || (sourceOffset != 0) || (pattern.length != 0))
        return -1;
      return 0;
    }
    if (pattern.length == 0)
      return sourceOffset;
    int leftIndex = sourceOffset;
    // rightIndex is the last start at which the pattern fits inside the window; a start past it
    // cannot hold a full match.
    int rightIndex = leftIndex + sourceCount - pattern.length;
    
    outer:
    while (true)
    {
      while ((leftIndex <= rightIndex) && (target[leftIndex] != pattern[0]))
        leftIndex++;
      if (leftIndex > rightIndex)
        return -1;
      // The first element is already known to match, so the inner loop checks the other
      // pattern.length - 1 elements.
      int pos = leftIndex + 1;
      int end = pos + pattern.length - 1;
      int j = 1;
      while (pos < end)
      {
        if (target[(pos++)] != pattern[(j++)]) {
          leftIndex++;
          continue outer;
        }
      }
      return leftIndex;
    }
  }
  
  /**
   * Char form of indexOfBytes: same clamping, empty-pattern and window rules, and returns the
   * absolute index of the first match or -1.
   */
  public static final int indexOfChars(char[] target, int sourceOffset, int sourceCount, char[] pattern)
  {
    if (sourceOffset < 0)
      sourceOffset = 0;
    if (sourceOffset + sourceCount > target.length) {
      if ((sourceCount != 0) || (sourceOffset != 0) || (pattern.length != 0))
        return -1;
      return 0;
    }
    if (pattern.length == 0)
      return sourceOffset;
    int leftIndex = sourceOffset;
    int rightIndex = leftIndex + sourceCount - pattern.length;
    
    outer:
    while (true)
    {
      while ((leftIndex <= rightIndex) && (target[leftIndex] != pattern[0]))
        leftIndex++;
      if (leftIndex > rightIndex)
        return -1;
      int pos = leftIndex + 1;
      int end = pos + pattern.length - 1;
      int j = 1;
      while (pos < end)
      {
        if (target[(pos++)] != pattern[(j++)]) {
          leftIndex++;
          continue outer;
        }
      }
      return leftIndex;
    }
  }
  
  /**
   * Total order over mixed values used by every object sort and search here. Each rule is tried in
   * turn: identity, nulls, byte arrays, Integers, binary against anything, text-like values
   * compared as chars, Characters, Dates by millisecond, Numbers as doubles, Booleans, Object
   * arrays element by element, then Comparable. A pair matching none of these throws SQLException.
   * encoding is passed on to the TypeConverter conversions.
   */
  public static int compareValues(Object v1, Object v2, String encoding)
    throws SQLException
  {
    // The same reference, two nulls included, is equal without further checks.
    if (v1 == v2)
      return 0;
    // Null sorts before any non-null value.
    if ((v1 == null) || (v2 == null))
      return v1 == null ? -1 : 1;
    // Two byte arrays use the unsigned comparison, so the first differing byte 0x80 counts as
    // larger than 0x01.
    if (((v1 instanceof byte[])) && ((v2 instanceof byte[])))
      return compareBytes((byte[])v1, (byte[])v2);
    // Integer pairs are compared directly, ahead of the general Number rule below, so they never
    // go through double.
    int i1; int i2; if (((v1 instanceof Integer)) && ((v2 instanceof Integer))) {
      i1 = ((Number)v1).intValue();
      i2 = ((Number)v2).intValue();
      if (i1 == i2)
        return 0;
      if (i1 > i2)
        return 1;
      return -1;
    }
    // a binary value on either side forces a byte-wise comparison
    if (((v1 instanceof byte[])) || ((v2 instanceof byte[]))) {
      return compareBytes(TypeConverter.toByteArray(v1, encoding), 
        TypeConverter.toByteArray(v2, encoding));
    }
    // If either side is a string, char array, StringBuffer, Blob or Clob, both sides are turned
    // into char arrays with the given encoding; compareChars then returns the char difference or
    // Integer.MIN_VALUE or MAX_VALUE for a length difference, not only -1, 0 or 1.
    if (((v1 instanceof char[])) || ((v2 instanceof char[])) || ((v1 instanceof String)) || ((v2 instanceof String)) || ((v1 instanceof StringBuffer)) || ((v2 instanceof StringBuffer)) || ((v1 instanceof Blob)) || ((v2 instanceof Blob)) || ((v1 instanceof Clob)) || ((v2 instanceof Clob))) {
      return compareChars(TypeConverter.toCharArray(v1, encoding), 
        TypeConverter.toCharArray(v2, encoding));
    }
    
    // Character pairs are reached only when no string-like value is involved, since that rule runs
    // earlier.
    if (((v1 instanceof Character)) && ((v2 instanceof Character))) {
      char c1 = ((Character)v1).charValue();
      char c2 = ((Character)v2).charValue();
      if (c1 == c2)
        return 0;
      if (c1 > c2)
        return 1;
      return -1;
    }
    
    // Covers java.util.Date and its subclasses by comparing getTime milliseconds.
    if (((v1 instanceof Date)) && ((v2 instanceof Date))) {
      long l1 = ((Date)v1).getTime();
      long l2 = ((Date)v2).getTime();
      if (l1 == l2)
        return 0;
      if (l1 > l2)
        return 1;
      return -1;
    }
    // Mixed numeric types are compared as doubles, so a Long 3 and a Double 3.0 compare equal,
    // while longs beyond 2^53 can lose precision and compare equal.
    if (((v1 instanceof Number)) && ((v2 instanceof Number))) {
      double d1 = ((Number)v1).doubleValue();
      double d2 = ((Number)v2).doubleValue();
      if (d1 == d2)
        return 0;
      if (d1 > d2)
        return 1;
      return -1;
    }
    // false sorts before true.
    if (((v1 instanceof Boolean)) && ((v2 instanceof Boolean))) {
      boolean b1 = ((Boolean)v1).booleanValue();
      boolean b2 = ((Boolean)v2).booleanValue();
      if (b1 == b2)
        return 0;
      if (b1)
        return 1;
      return -1;
    }
    // Arrays of equal length are compared element by element with this same method until one pair
    // differs.
    if (((v1 instanceof Object[])) && ((v2 instanceof Object[]))) {
      Object[] a1 = (Object[])v1;
      Object[] a2 = (Object[])v2;
      int result = 0;
      if (a1.length == a2.length) {
        for (int i = 0; (i < a1.length) && (result == 0); i++)
          result = compareValues(a1[i], a2[i], encoding);
      } else {
        // Arrays of different lengths are ordered by length alone, without looking at their
        // elements, so a shorter array sorts first.
        result = a1.length < a2.length ? -1 : 1;
      }
      return result;
    }
    // Last resort: v1.compareTo(v2); a mismatch of types inside compareTo surfaces as its own
    // runtime exception, not as SQLException.
    if (((v1 instanceof Comparable)) && ((v2 instanceof Comparable))) {
      Comparable m1 = (Comparable)v1;
      return m1.compareTo(v2);
    }
    // Reached only for pairs that match none of the rules above; the message names v1's class.
    throw 
      DriverRegistry.newSqlException(v1.getClass().getName() + " isn't comparable.", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
  }
  
  /**
   * Null sorts first as Integer.MIN_VALUE and is last as Integer.MAX_VALUE; otherwise both whole
   * arrays go to compareCharRanges.
   */
  public static final int compareChars(char[] a1, char[] a2)
  {
    if (a1 == a2)
      return 0;
    if (a1 == null)
      return Integer.MIN_VALUE;
    if (a2 == null)
      return Integer.MAX_VALUE;
    return compareCharRanges(a1, 0, a1.length, a2, 0, a2.length);
  }
  
  /**
   * Compares a window of a1 with all of a2; a null a2 equals a null a1 and otherwise ranks below
   * any a1.
   */
  public static final int compareChars(char[] a1, int offset, int len, char[] a2)
  {
    if (a2 == null)
      return a1 == null ? 0 : Integer.MAX_VALUE;
    return compareCharRanges(a1, offset, len, a2, 0, a2.length);
  }
  
  /**
   * Returns the difference of the first unequal chars; when one range is a prefix of the other,
   * the longer one gives Integer.MAX_VALUE and the shorter Integer.MIN_VALUE. Example: "ab"
   * against "abc" returns Integer.MIN_VALUE.
   */
  public static final int compareCharRanges(char[] a1, int offset1, int len1, char[] a2, int offset2, int len2)
  {
    int lim = len1 < len2 ? len1 : len2;
    while (lim-- > 0) {
      int r;
      if ((r = a1[(offset1++)] - a2[(offset2++)]) != 0)
        return r;
    }
    if (len1 == len2)
      return 0;
    if (len1 > len2)
      return Integer.MAX_VALUE;
    return Integer.MIN_VALUE;
  }
  
  /**
   * Same null and length rules as compareChars, applied to int arrays through compareIntRanges.
   */
  public static final int compareInts(int[] a1, int[] a2)
  {
    if (a1 == a2)
      return 0;
    if (a1 == null)
      return Integer.MIN_VALUE;
    if (a2 == null)
      return Integer.MAX_VALUE;
    return compareIntRanges(a1, 0, a1.length, a2, 0, a2.length);
  }
  
  /**
   * Compares a window of a1 with all of a2; a null a2 gives 0 for a null a1 and Integer.MAX_VALUE
   * otherwise.
   */
  public static final int compareInts(int[] a1, int offset, int len, int[] a2)
  {
    if (a2 == null)
      return a1 == null ? 0 : Integer.MAX_VALUE;
    return compareIntRanges(a1, offset, len, a2, 0, a2.length);
  }
  
  /**
   * Returns a1[i] - a2[i] for the first differing pair, else Integer.MAX_VALUE or MIN_VALUE by
   * which range is longer, else 0.
   */
  public static final int compareIntRanges(int[] a1, int offset1, int len1, int[] a2, int offset2, int len2)
  {
    int lim = len1 < len2 ? len1 : len2;
    while (lim-- > 0) {
      int r;
      if ((r = a1[(offset1++)] - a2[(offset2++)]) != 0)
        return r;
    }
    if (len1 == len2)
      return 0;
    if (len1 > len2)
      return Integer.MAX_VALUE;
    return Integer.MIN_VALUE;
  }
  
  /**
   * Short form of compareInts with the same null and length rules.
   */
  public static final int compareShorts(short[] a1, short[] a2)
  {
    if (a1 == a2)
      return 0;
    if (a1 == null)
      return Integer.MIN_VALUE;
    if (a2 == null)
      return Integer.MAX_VALUE;
    return compareShortRanges(a1, 0, a1.length, a2, 0, a2.length);
  }
  
  /**
   * Compares a window of a1 with all of a2, with the same null handling as the other windowed
   * forms.
   */
  public static final int compareShorts(short[] a1, int offset, int len, short[] a2)
  {
    if (a2 == null)
      return a1 == null ? 0 : Integer.MAX_VALUE;
    return compareShortRanges(a1, offset, len, a2, 0, a2.length);
  }
  
  /**
   * Shorts widen to int before subtracting, so the returned difference is exact.
   */
  public static final int compareShortRanges(short[] a1, int offset1, int len1, short[] a2, int offset2, int len2)
  {
    int lim = len1 < len2 ? len1 : len2;
    while (lim-- > 0) {
      int r;
      if ((r = a1[(offset1++)] - a2[(offset2++)]) != 0)
        return r;
    }
    if (len1 == len2)
      return 0;
    if (len1 > len2)
      return Integer.MAX_VALUE;
    return Integer.MIN_VALUE;
  }
  
  /**
   * True for the same reference or equal contents; false if only one is null or the lengths
   * differ.
   */
  public static final boolean bytesEqual(byte[] a1, byte[] a2)
  {
    if (a1 == a2)
      return true;
    if ((a1 == null) || (a2 == null) || (a1.length != a2.length))
      return false;
    // Four-byte arrays are compared with one unrolled expression, skipping the loop.
    if (a1.length == 4)
      return (a1[0] == a2[0]) && (a1[1] == a2[1]) && (a1[2] == a2[2]) && (a1[3] == a2[3]);
    for (int i = a1.length; i-- > 0;) {
      if (a1[i] != a2[i])
        return false;
    }
    return true;
  }
  
  /**
   * Unsigned byte order with null first; a shared prefix puts the longer array after the shorter
   * one.
   */
  public static final int compareBytes(byte[] a1, byte[] a2)
  {
    if (a1 == a2)
      return 0;
    if (a1 == null)
      return Integer.MIN_VALUE;
    if (a2 == null)
      return Integer.MAX_VALUE;
    return compareByteRanges(a1, 0, a1.length, a2, 0, a2.length);
  }
  
  /**
   * Compares a window of a1 against all of a2, with a null a2 equal only to a null a1.
   */
  public static final int compareBytes(byte[] a1, int offset, int len, byte[] a2)
  {
    if (a2 == null)
      return a1 == null ? 0 : Integer.MAX_VALUE;
    return compareByteRanges(a1, offset, len, a2, 0, a2.length);
  }
  
  /**
   * Mirror of the window form: all of a1 against a window of a2, with a null a1 below any a2 and
   * equal to a null a2.
   */
  public static final int compareBytes(byte[] a1, byte[] a2, int offset2, int len2)
  {
    if (a1 == null)
      return a2 == null ? 0 : Integer.MIN_VALUE;
    return compareByteRanges(a1, 0, a1.length, a2, offset2, len2);
  }
  
  /**
   * Compares byte ranges as unsigned values.
   */
  public static final int compareByteRanges(byte[] a1, int offset1, int len1, byte[] a2, int offset2, int len2)
  {
    int lim = len1 < len2 ? len1 : len2;
    while (lim-- > 0) {
      int b1;
      int b2;
      // Only a differing pair is masked to 0 to 255; for example 0x80 against 0x01 returns 128 - 1
      // = 127, so bytes with the high bit set sort last.
      if ((b1 = a1[offset1]) != (b2 = a2[offset2]))
        return (b1 & 0xFF) - (b2 & 0xFF);
      offset1++;
      offset2++;
    }
    if (len1 == len2)
      return 0;
    if (len1 > len2)
      return Integer.MAX_VALUE;
    return Integer.MIN_VALUE;
  }
  
  /**
   * Checks whether the bytes of a1 from offset1 equal all of a2: it compares a2.length bytes
   * unsigned and returns 0 on a full match, with no length check on a1.
   */
  public static final int compareBytesAt(byte[] a1, int offset1, byte[] a2)
  {
    int offset2 = 0;int lim = a2.length;
    while (lim-- != 0) {
      int b1;
      int b2;
      if ((b1 = a1[offset1]) != (b2 = a2[offset2]))
        return (b1 & 0xFF) - (b2 & 0xFF);
      offset1++;
      offset2++;
    }
    return 0;
  }
  
  /**
   * Equal-length arrays return the first non-zero compareBytes result; different lengths return -1
   * or 1 by length, without looking at the contents.
   */
  public static final int compareByteArrays(byte[][] a1, byte[][] a2)
  {
    if (a1 == a2)
      return 0;
    if (a1 == null)
      return Integer.MIN_VALUE;
    if (a2 == null)
      return Integer.MAX_VALUE;
    if (a1.length == a2.length) {
      int i = 0;int result = 0;
      while ((i < a1.length) && (result == 0)) {
        result = compareBytes(a1[i], a2[i]);i++;
      }
      return result;
    }
    return a1.length < a2.length ? -1 : 1;
  }
  
  /**
   * Whole-array form of the windowed containsInt.
   */
  public static final boolean containsInt(int[] arr, int i)
  {
    return containsInt(arr, 0, arr.length, i);
  }
  
  /**
   * Checks len elements starting at offset; a len of 0 always gives false.
   */
  public static final boolean containsInt(int[] arr, int offset, int len, int i)
  {
    for (int k = 0; k < len; k++)
      if (arr[(offset + k)] == i)
        return true;
    return false;
  }
  
  /**
   * Whole-array form of the windowed containsLong.
   */
  public static final boolean containsLong(long[] arr, long i)
  {
    return containsLong(arr, 0, arr.length, i);
  }
  
  /**
   * Checks len elements starting at offset for the value i.
   */
  public static final boolean containsLong(long[] arr, int offset, int len, long i)
  {
    for (int k = 0; k < len; k++)
      if (arr[(offset + k)] == i)
        return true;
    return false;
  }
  
  /**
   * Sorts each row in place on its own; the order of the rows is unchanged and null rows are
   * skipped by sortInts.
   */
  public static void sortIntRows(int[][] arr)
  {
    if (arr != null) {
      for (int i = 0; i < arr.length; i++)
        sortInts(arr[i]);
    }
  }
  
  /**
   * A null array is ignored; otherwise the whole array is sorted in place.
   */
  public static void sortInts(int[] x) {
    if (x != null) {
      sortInts(x, 0, x.length);
    }
  }
  
  /**
   * Sorts x[off] to x[off + len - 1] ascending in place with a three-way quicksort; the other
   * sorts in this class copy this same layout.
   */
  public static void sortInts(int[] x, int off, int len)
  {
    // Short ranges use insertion sort: each element is swapped left until its neighbour is not
    // greater.
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (x[(j - 1)] > x[j]); j--) {
          swapInts(x, j, j - 1);
        }
      }
      return;
    }
    
    // Pivot choice: a seven-element range takes the middle element, 8 to 40 elements take the
    // median of first, middle and last, and larger ranges first take medians of three spaced
    // triples. Example: len 80 gives s = 10, with triples around off, the middle and the end.
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexInt(x, l, l + s, l + 2 * s);
        m = medianIndexInt(x, m - s, m, m + s);
        n = medianIndexInt(x, n - 2 * s, n - s, n);
      }
      m = medianIndexInt(x, l, m, n);
    }
    
    // The loop keeps four zones: [off,a) equal to v, [a,b) less, (c,d] greater, (d,n) equal. b
    // moves right and c moves left until they cross.
    int v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      // An element equal to the pivot is moved to the left equal zone and a moves forward.
      if ((b <= c) && (x[b] <= v)) {
        if (x[b] == v) {
          swapInts(x, a++, b);
        }
        b++;
      } else {
        // From the right, greater-or-equal elements stay put, and equal ones are moved to the
        // right equal zone.
        while ((c >= b) && (x[c] >= v)) {
          if (x[c] == v) {
            swapInts(x, c, d--);
          }
          c--;
        }
        // Once b and c have crossed, every element has been placed in one of the four zones.
        if (b > c)
          break;
        // x[b] is greater and x[c] is less, so swapping them puts both on the correct side.
        swapInts(x, b++, c--);
      }
    }
    
    int n = off + len;
    // Moves the left equal block into the middle by swapping it with the end of the less zone;
    // only the shorter of the two blocks needs moving.
    int s = Math.min(a - off, b - a);
    swapIntRanges(x, off, b - s, s);
    // Moves the right equal block beside the left one in the same way, so all pivot-equal values
    // end up contiguous and are never sorted again.
    s = Math.min(d - c, n - d - 1);
    swapIntRanges(x, b, n - s, s);
    
    // Recurses only into the less part, now at off, and the greater part, now at the end; a part
    // of 0 or 1 elements is already sorted.
    if ((s = b - a) > 1)
      sortInts(x, off, s);
    if ((s = d - c) > 1)
      sortInts(x, n - s, s);
  }
  
  private static void swapInts(int[] x, int a, int b) {
    int t = x[a];
    x[a] = x[b];
    x[b] = t;
  }
  
  /**
   * Swaps n consecutive pairs: x[a] with x[b], then x[a+1] with x[b+1], and so on.
   */
  private static void swapIntRanges(int[] x, int a, int b, int n) {
    for (int i = 0; i < n; a++) {
      swapInts(x, a, b);i++;b++;
    }
  }
  
  /**
   * Returns the index of the middle value of x[a], x[b] and x[c]. Example: values 3, 9, 5 return
   * c, since 3 < 9, 9 is not below 5, and 3 < 5.
   */
  private static int medianIndexInt(int[] x, int a, int b, int c)
  {
    return x[a] < x[b] ? (x[b] < x[c]) ? b : x[a] < x[c] ? c : a : x[b] > x[c] ? b : x[a] > x[c] ? c : a;
  }
  
  /**
   * Ignores null; otherwise sorts the whole long array in place.
   */
  public static void sortLongs(long[] x)
  {
    if (x != null) {
      sortLongs(x, 0, x.length);
    }
  }
  
  /**
   * Long form of sortInts with the same insertion-sort cutoff, pivot sampling and equal-block
   * handling.
   */
  public static void sortLongs(long[] x, int off, int len)
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (x[(j - 1)] > x[j]); j--) {
          swapLongs(x, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexLong(x, l, l + s, l + 2 * s);
        m = medianIndexLong(x, m - s, m, m + s);
        n = medianIndexLong(x, n - 2 * s, n - s, n);
      }
      m = medianIndexLong(x, l, m, n);
    }
    
    long v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      if ((b <= c) && (x[b] <= v)) {
        if (x[b] == v) {
          swapLongs(x, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && (x[c] >= v)) {
          if (x[c] == v) {
            swapLongs(x, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapLongs(x, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapLongRanges(x, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapLongRanges(x, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortLongs(x, off, s);
    if ((s = d - c) > 1)
      sortLongs(x, n - s, s);
  }
  
  private static void swapLongs(long[] x, int a, int b) {
    long t = x[a];
    x[a] = x[b];
    x[b] = t;
  }
  
  private static void swapLongRanges(long[] x, int a, int b, int n) {
    for (int i = 0; i < n; a++) {
      swapLongs(x, a, b);i++;b++;
    }
  }
  
  /**
   * Long form of medianIndexInt.
   */
  private static int medianIndexLong(long[] x, int a, int b, int c)
  {
    return x[a] < x[b] ? (x[b] < x[c]) ? b : x[a] < x[c] ? c : a : x[b] > x[c] ? b : x[a] > x[c] ? c : a;
  }
  
  /**
   * Whole-array binary search; a must be sorted ascending.
   */
  public static int binarySearchInt(int[] a, int key)
  {
    return binarySearchInt(a, 0, a.length, key);
  }
  
  /**
   * Returns the index of key in the sorted window or -(insertion point + 1). Example: {1,3,5} and
   * key 4 go mid 1 (3 < 4, low 2), then mid 2 (5 > 4, high 1), and return -3, meaning insert at 2.
   * With duplicates, any one of the equal indices may be returned.
   */
  protected static int binarySearchInt(int[] a, int offset, int len, int key)
  {
    int low = offset;
    int high = offset + len - 1;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      int midVal = a[mid];
      
      if (midVal < key) {
        low = mid + 1;
      } else if (midVal > key) {
        high = mid - 1;
      } else {
        return mid;
      }
    }
    return -(low + 1);
  }
  
  /**
   * Searches a sorted char window for an int key; each char widens to int for the comparison, and
   * a miss gives -(insertion point + 1).
   */
  public static int binarySearchChar(char[] a, int offset, int len, int key)
  {
    int low = offset;
    int high = offset + len - 1;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      char midVal = a[mid];
      
      if (midVal < key) {
        low = mid + 1;
      } else if (midVal > key) {
        high = mid - 1;
      } else {
        return mid;
      }
    }
    return -(low + 1);
  }
  
  /**
   * Long form of binarySearchInt with the same return rules.
   */
  public static int binarySearchLong(long[] a, int offset, int len, long key)
  {
    int low = offset;
    int high = offset + len - 1;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      long midVal = a[mid];
      
      if (midVal < key) {
        low = mid + 1;
      } else if (midVal > key) {
        high = mid - 1;
      } else {
        return mid;
      }
    }
    return -(low + 1);
  }
  
  /**
   * Sorts the whole array of byte arrays in place by compareBytes.
   */
  public static void sortByteArrays(byte[][] x)
  {
    sortByteArrays(x, 0, x.length);
  }
  
  /**
   * Three-way quicksort over byte arrays: unsigned content order, null first, and a shared prefix
   * puts the shorter array first. Arrays with equal content are grouped, and only their references
   * move.
   */
  public static void sortByteArrays(byte[][] x, int off, int len)
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (compareBytes(x[(j - 1)], x[j]) > 0); j--) {
          swapByteArrays(x, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexByteArray(x, l, l + s, l + 2 * s);
        m = medianIndexByteArray(x, m - s, m, m + s);
        n = medianIndexByteArray(x, n - 2 * s, n - s, n);
      }
      m = medianIndexByteArray(x, l, m, n);
    }
    
    byte[] v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      int comparison;
      if ((b <= c) && ((comparison = compareBytes(x[b], v)) <= 0)) {
        if (comparison == 0) {
          swapByteArrays(x, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && ((comparison = compareBytes(x[c], v)) >= 0)) {
          if (comparison == 0) {
            swapByteArrays(x, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapByteArrays(x, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapByteArrayRanges(x, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapByteArrayRanges(x, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortByteArrays(x, off, s);
    if ((s = d - c) > 1) {
      sortByteArrays(x, n - s, s);
    }
  }
  
  private static void swapByteArrays(byte[][] x, int a, int b)
  {
    byte[] t = x[a];
    x[a] = x[b];
    x[b] = t;
  }
  
  private static void swapByteArrayRanges(byte[][] x, int a, int b, int n)
  {
    for (int i = 0; i < n; a++) {
      swapByteArrays(x, a, b);i++;b++;
    }
  }
  
  /**
   * Median-of-three by compareBytes, used to pick the byte-array pivot.
   */
  private static int medianIndexByteArray(byte[][] x, int a, int b, int c)
  {
    return compareBytes(x[a], x[b]) < 0 ? (compareBytes(x[b], x[c]) < 0) ? b : compareBytes(x[a], x[c]) < 0 ? c : a : compareBytes(x[b], x[c]) > 0 ? b : compareBytes(x[a], x[c]) > 0 ? c : a;
  }
  
  /**
   * Sorts x ascending over the window and applies every swap to y as well, so y[i] stays paired
   * with x[i]; y must cover the same indices.
   */
  public static void sortIntsWithObjects(int[] x, Object[] y, int off, int len)
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (x[(j - 1)] > x[j]); j--) {
          swapIntObjects(x, y, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexInt(x, l, l + s, l + 2 * s);
        m = medianIndexInt(x, m - s, m, m + s);
        n = medianIndexInt(x, n - 2 * s, n - s, n);
      }
      m = medianIndexInt(x, l, m, n);
    }
    
    int v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      if ((b <= c) && (x[b] <= v)) {
        if (x[b] == v) {
          swapIntObjects(x, y, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && (x[c] >= v)) {
          if (x[c] == v) {
            swapIntObjects(x, y, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapIntObjects(x, y, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapIntObjectRanges(x, y, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapIntObjectRanges(x, y, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortIntsWithObjects(x, y, off, s);
    if ((s = d - c) > 1)
      sortIntsWithObjects(x, y, n - s, s);
  }
  
  /**
   * Swaps the key pair and the matching object pair together; the two arrays must never be swapped
   * apart, or the pairing is lost.
   */
  private static void swapIntObjects(int[] x, Object[] y, int a, int b)
  {
    int t = x[a];
    x[a] = x[b];
    x[b] = t;
    Object o = y[a];
    y[a] = y[b];
    y[b] = o;
  }
  
  /**
   * Swaps n consecutive key/object pairs starting at a and b.
   */
  private static void swapIntObjectRanges(int[] x, Object[] y, int a, int b, int n)
  {
    for (int i = 0; i < n; a++) {
      swapIntObjects(x, y, a, b);i++;b++;
    }
  }
  
  /**
   * Same as sortIntsWithObjects, with an int array carried along.
   */
  public static void sortIntsWithInts(int[] x, int[] y, int off, int len)
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (x[(j - 1)] > x[j]); j--) {
          swapIntPairs(x, y, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexInt(x, l, l + s, l + 2 * s);
        m = medianIndexInt(x, m - s, m, m + s);
        n = medianIndexInt(x, n - 2 * s, n - s, n);
      }
      m = medianIndexInt(x, l, m, n);
    }
    
    int v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      if ((b <= c) && (x[b] <= v)) {
        if (x[b] == v) {
          swapIntPairs(x, y, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && (x[c] >= v)) {
          if (x[c] == v) {
            swapIntPairs(x, y, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapIntPairs(x, y, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapIntPairRanges(x, y, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapIntPairRanges(x, y, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortIntsWithInts(x, y, off, s);
    if ((s = d - c) > 1)
      sortIntsWithInts(x, y, n - s, s);
  }
  
  /**
   * Swaps the key pair and the matching int pair together.
   */
  private static void swapIntPairs(int[] x, int[] y, int a, int b)
  {
    int t = x[a];
    x[a] = x[b];
    x[b] = t;
    int o = y[a];
    y[a] = y[b];
    y[b] = o;
  }
  
  private static void swapIntPairRanges(int[] x, int[] y, int a, int b, int n)
  {
    for (int i = 0; i < n; a++) {
      swapIntPairs(x, y, a, b);i++;b++;
    }
  }
  
  /**
   * Sorts longs ascending and moves the int in y with each long, using the long median and
   * partition logic.
   */
  public static void sortLongsWithInts(long[] x, int[] y, int off, int len)
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (x[(j - 1)] > x[j]); j--) {
          swapLongIntPairs(x, y, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexLong(x, l, l + s, l + 2 * s);
        m = medianIndexLong(x, m - s, m, m + s);
        n = medianIndexLong(x, n - 2 * s, n - s, n);
      }
      m = medianIndexLong(x, l, m, n);
    }
    
    long v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      if ((b <= c) && (x[b] <= v)) {
        if (x[b] == v) {
          swapLongIntPairs(x, y, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && (x[c] >= v)) {
          if (x[c] == v) {
            swapLongIntPairs(x, y, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapLongIntPairs(x, y, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapLongIntRanges(x, y, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapLongIntRanges(x, y, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortLongsWithInts(x, y, off, s);
    if ((s = d - c) > 1)
      sortLongsWithInts(x, y, n - s, s);
  }
  
  /**
   * Swaps a long key pair and the matching int pair together.
   */
  private static void swapLongIntPairs(long[] x, int[] y, int a, int b)
  {
    long t = x[a];
    x[a] = x[b];
    x[b] = t;
    int o = y[a];
    y[a] = y[b];
    y[b] = o;
  }
  
  private static void swapLongIntRanges(long[] x, int[] y, int a, int b, int n)
  {
    for (int i = 0; i < n; a++) {
      swapLongIntPairs(x, y, a, b);i++;b++;
    }
  }
  
  /**
   * Sorts x by compareValues and moves y in step. compareValues can throw SQLException partway
   * through, which leaves both arrays partly sorted.
   */
  public static void sortObjectPairs(Object[] x, Object[] y, int off, int len, String encoding)
    throws SQLException
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (compareValues(x[(j - 1)], x[j], encoding) > 0); j--) {
          swapObjectPairs(x, y, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexObjects(x, l, l + s, l + 2 * s, encoding);
        m = medianIndexObjects(x, m - s, m, m + s, encoding);
        n = medianIndexObjects(x, n - 2 * s, n - s, n, encoding);
      }
      m = medianIndexObjects(x, l, m, n, encoding);
    }
    
    Object v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      if ((b <= c) && (compareValues(x[b], v, encoding) <= 0)) {
        // Only the pivot's own reference counts as equal here; values that compare equal but are
        // other objects stay in the less or greater zone and are sorted again in the recursion.
        if (x[b] == v) {
          swapObjectPairs(x, y, a++, b);
        }
        b++;
      } else {
        // From the right, elements that compare greater or equal stay; only the pivot's own
        // reference goes to the right equal zone.
        while ((c >= b) && (compareValues(x[c], v, encoding) >= 0)) {
          if (x[c] == v) {
            swapObjectPairs(x, y, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapObjectPairs(x, y, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapObjectPairRanges(x, y, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapObjectPairRanges(x, y, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortObjectPairs(x, y, off, s, encoding);
    if ((s = d - c) > 1)
      sortObjectPairs(x, y, n - s, s, encoding);
  }
  
  private static void swapObjectPairs(Object[] x, Object[] y, int a, int b)
  {
    Object t = x[a];
    x[a] = x[b];
    x[b] = t;
    Object o = y[a];
    y[a] = y[b];
    y[b] = o;
  }
  
  private static void swapObjectPairRanges(Object[] x, Object[] y, int a, int b, int n)
  {
    for (int i = 0; i < n; a++) {
      swapObjectPairs(x, y, a, b);i++;b++;
    }
  }
  
  /**
   * Sorts x by compareValues and moves the matching int in y with each element.
   */
  public static void sortObjectsWithInts(Object[] x, int[] y, int off, int len, String encoding)
    throws SQLException
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (compareValues(x[(j - 1)], x[j], encoding) > 0); j--) {
          swapObjectInt(x, y, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexObjects(x, l, l + s, l + 2 * s, encoding);
        m = medianIndexObjects(x, m - s, m, m + s, encoding);
        n = medianIndexObjects(x, n - 2 * s, n - s, n, encoding);
      }
      m = medianIndexObjects(x, l, m, n, encoding);
    }
    
    Object v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      if ((b <= c) && (compareValues(x[b], v, encoding) <= 0)) {
        // As in sortObjectPairs, only the pivot reference itself goes to the equal zones; other
        // values that compare equal are sorted in the recursion.
        if (x[b] == v) {
          swapObjectInt(x, y, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && (compareValues(x[c], v, encoding) >= 0)) {
          if (x[c] == v) {
            swapObjectInt(x, y, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapObjectInt(x, y, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapObjectIntRanges(x, y, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapObjectIntRanges(x, y, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortObjectsWithInts(x, y, off, s, encoding);
    if ((s = d - c) > 1)
      sortObjectsWithInts(x, y, n - s, s, encoding);
  }
  
  private static void swapObjectInt(Object[] x, int[] y, int a, int b)
  {
    Object t = x[a];
    x[a] = x[b];
    x[b] = t;
    int o = y[a];
    y[a] = y[b];
    y[b] = o;
  }
  
  private static void swapObjectIntRanges(Object[] x, int[] y, int a, int b, int n)
  {
    for (int i = 0; i < n; a++) {
      swapObjectInt(x, y, a, b);i++;b++;
    }
  }
  
  /**
   * Sorts the whole array by compareValues; x must not be null.
   */
  public static void sortObjects(Object[] x, String encoding)
    throws SQLException
  {
    sortObjects(x, 0, x.length, encoding);
  }
  
  /**
   * Object quicksort that uses the comparison result itself to find equal elements, so every value
   * that compares equal to the pivot is grouped in the middle and not visited again.
   */
  public static void sortObjects(Object[] x, int off, int len, String encoding)
    throws SQLException
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (compareValues(x[(j - 1)], x[j], encoding) > 0); j--) {
          swapObjects(x, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexObjects(x, l, l + s, l + 2 * s, encoding);
        m = medianIndexObjects(x, m - s, m, m + s, encoding);
        n = medianIndexObjects(x, n - 2 * s, n - s, n, encoding);
      }
      m = medianIndexObjects(x, l, m, n, encoding);
    }
    
    Object v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      int comparison;
      // The comparison is stored so each element is compared with the pivot once per visit;
      // compareValues can be costly for text and binary values.
      if ((b <= c) && ((comparison = compareValues(x[b], v, encoding)) <= 0)) {
        if (comparison == 0) {
          swapObjects(x, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && ((comparison = compareValues(x[c], v, encoding)) >= 0)) {
          if (comparison == 0) {
            swapObjects(x, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapObjects(x, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapObjectRanges(x, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapObjectRanges(x, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortObjects(x, off, s, encoding);
    if ((s = d - c) > 1) {
      sortObjects(x, n - s, s, encoding);
    }
  }
  
  private static void swapObjects(Object[] x, int a, int b)
  {
    Object t = x[a];
    x[a] = x[b];
    x[b] = t;
  }
  
  private static void swapObjectRanges(Object[] x, int a, int b, int n)
  {
    for (int i = 0; i < n; a++) {
      swapObjects(x, a, b);i++;b++;
    }
  }
  
  /**
   * Swaps two positions of a ColumnNameList with its get and set calls.
   */
  private static void swapElements(ColumnNameList x, int a, int b)
  {
    Object t = x.get(a);
    x.set(a, x.get(b));
    x.set(b, t);
  }
  
  /**
   * Swaps n consecutive list positions, pairing a with b, a+1 with b+1, and so on.
   */
  private static void swapListElements(ColumnNameList x, int a, int b, int n)
  {
    for (int i = 0; i < n; a++) {
      swapElements(x, a, b);i++;b++;
    }
  }
  
  /**
   * Median-of-three by compareValues; it can throw SQLException if two sampled values cannot be
   * compared.
   */
  private static int medianIndexObjects(Object[] x, int a, int b, int c, String encoding)
    throws SQLException
  {
    return compareValues(x[a], x[b], encoding) < 0 ? (compareValues(x[b], x[c], encoding) < 0) ? b : compareValues(x[a], x[c], encoding) < 0 ? c : a : compareValues(x[b], x[c], encoding) > 0 ? b : compareValues(x[a], x[c], encoding) > 0 ? c : a;
  }
  
  /**
   * Whole-array search; a must be sorted by compareValues with the same encoding.
   */
  public static int binarySearchObjects(Object[] a, Object key, String encoding)
    throws SQLException
  {
    return binarySearchObjects(a, 0, a.length, key, encoding);
  }
  
  /**
   * Binary search by compareValues; returns the match index or -(insertion point + 1).
   */
  protected static int binarySearchObjects(Object[] a, int offset, int len, Object key, String encoding) throws SQLException
  {
    int low = offset;
    int high = offset + len - 1;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      
      int cmp = compareValues(a[mid], key, encoding);
      if (cmp < 0) {
        low = mid + 1;
      } else if (cmp > 0) {
        high = mid - 1;
      } else {
        return mid;
      }
    }
    return -(low + 1);
  }
  
  /**
   * Searches the whole list, using its size as the length.
   */
  public static int binarySearchList(ColumnNameList a, Object key, String encoding)
    throws SQLException
  {
    return binarySearchList(a, 0, a.size(), key, encoding);
  }
  
  /**
   * Same as binarySearchObjects, reading elements with ColumnNameList.get.
   */
  public static int binarySearchList(ColumnNameList a, int offset, int len, Object key, String encoding) throws SQLException
  {
    int low = offset;
    int high = offset + len - 1;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      
      int cmp = compareValues(a.get(mid), key, encoding);
      if (cmp < 0) {
        low = mid + 1;
      } else if (cmp > 0) {
        high = mid - 1;
      } else {
        return mid;
      }
    }
    return -(low + 1);
  }
  
  /**
   * Whole-array search; a must be in compareBytes order.
   */
  public static int binarySearchByteArrays(byte[][] a, byte[] key)
  {
    return binarySearchByteArrays(a, 0, a.length, key);
  }
  
  /**
   * Binary search by unsigned content; returns the index of a matching array or -(insertion point
   * + 1).
   */
  public static int binarySearchByteArrays(byte[][] a, int offset, int len, byte[] key)
  {
    int low = offset;
    int high = offset + len - 1;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      
      int cmp = compareBytes(a[mid], key);
      if (cmp < 0) {
        low = mid + 1;
      } else if (cmp > 0) {
        high = mid - 1;
      } else {
        return mid;
      }
    }
    return -(low + 1);
  }
  
  /**
   * Searches len fixed-size records stored in one byte array, record i starting at offset + i *
   * recordLength. Indexes run from 0 over the records, not from offset, and any equal record may
   * be returned.
   */
  public static int binarySearchRecordsExact(byte[] a, int offset, int len, int recordLength, byte[] key)
    throws SQLException
  {
    int low = 0;
    int high = len - 1;
    // guards against looping forever on corrupted index data
    int searchGuard = len;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      
      // Only the first key.length bytes of each record are compared, so a record whose leading
      // bytes equal the key counts as a match whatever follows.
      int cmp = compareByteRanges(a, mid * recordLength + offset, key.length, key, 0, key.length);
      if (cmp < 0) {
        low = mid + 1;
      } else if (cmp > 0) {
        high = mid - 1;
      } else {
        return mid;
      }
      
      // The guard starts at len and throws SQLException after more than len + 1 probes.
      if (searchGuard-- < 0)
      {
        throw 
          DriverRegistry.newSqlException("Faind to use binary search for corrputed indexed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    
    return -(low + 1);
  }
  
  /**
   * Never returns a match: equal records move low to the right, so it returns -(p + 1) where p is
   * the first record greater than the key. Example: record keys 1,2,2,3 with key 2 probe 1
   * (equal), 2 (equal), 3 (greater) and return -4, so p = 3.
   */
  public static int binarySearchRecords(byte[] a, int offset, int len, int recordLength, byte[] key)
    throws SQLException
  {
    int low = 0;
    int high = len - 1;
    int searchGuard = len;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      
      int cmp = 
        compareByteRanges(a, mid * recordLength + offset, key.length, key, 0, key.length);
      // Treating equal as less is what moves the search past the last equal record.
      if (cmp <= 0) {
        low = mid + 1;
      } else
        high = mid - 1;
      if (searchGuard-- < 0)
      {
        throw 
          DriverRegistry.newSqlException("Faind to use binary search for corrputed indexed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    
    return -(low + 1);
  }
  
  /**
   * Lower-bound form: equal records move high to the left, so it returns -(p + 1) where p is the
   * first record whose leading bytes are not below the key. Example: keys 1,2,2,3 with key 2 probe
   * 1, then 0, and return -2, so p = 1.
   */
  public static int binarySearchRecordsLowerBound(byte[] a, int offset, int len, int recordLength, byte[] key)
    throws SQLException
  {
    int low = 0;
    int high = len - 1;
    int searchGuard = len;
    while (low <= high) {
      int mid = (low + high) / 2;
      int cmp = 
        compareByteRanges(a, mid * recordLength + offset, key.length, key, 0, key.length);
      if (cmp < 0) {
        low = mid + 1;
      } else if (cmp >= 0) {
        high = mid - 1;
      }
      if (searchGuard-- < 0)
      {
        throw 
          DriverRegistry.newSqlException("Faind to use binary search for corrputed indexed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    
    return -(low + 1);
  }
  
  /**
   * Exact-match search where KeyedComparator supplies each entry's position, offsetOf(mid) plus
   * from, and compares the entry with key. Returns the matching index or -(insertion point + 1).
   */
  public static int binarySearchKeyedExact(byte[] a, int from, int count, KeyedComparator keyedComparator, byte[] key)
    throws SQLException
  {
    int low = 0;
    int high = count - 1;
    int searchGuard = count;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      
      // An entry's position comes from offsetOf and not from a fixed record stride, so entries
      // need not be laid out evenly.
      int cmp = keyedComparator.compare(a, keyedComparator.offsetOf(mid) + from, key);
      if (cmp < 0) {
        low = mid + 1;
      } else if (cmp > 0) {
        high = mid - 1;
      } else {
        return mid;
      }
      if (searchGuard-- < 0)
      {
        throw 
          DriverRegistry.newSqlException("Faind to use binary search for corrputed indexed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    
    return -(low + 1);
  }

  /**
   * Same as binarySearchKeyedExact with the comparison negated, so the entries must be ordered
   * descending by the comparator.
   */
  public static int binarySearchKeyedExactDescending(byte[] a, int from, int count, KeyedComparator keyedComparator, byte[] key)
    throws SQLException
  {
    int low = 0;
    int high = count - 1;
    int searchGuard = count;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      
      // Negation flips the direction: an entry that compares below key makes the search move left.
      int cmp = -keyedComparator.compare(a, keyedComparator.offsetOf(mid) + from, key);
      if (cmp < 0) {
        low = mid + 1;
      } else if (cmp > 0) {
        high = mid - 1;
      } else {
        return mid;
      }
      if (searchGuard-- < 0)
      {
        throw 
          DriverRegistry.newSqlException("Faind to use binary search for corrputed indexed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    
    return -(low + 1);
  }
  
  /**
   * Upper-bound search: returns -(p + 1) where p is the first entry that compares greater than
   * key; it never returns a direct match.
   */
  public static int binarySearchKeyed(byte[] a, int from, int count, KeyedComparator keyedComparator, byte[] key)
    throws SQLException
  {
    int low = 0;
    int high = count - 1;
    int searchGuard = count;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      
      int cmp = keyedComparator.compare(a, keyedComparator.offsetOf(mid) + from, key);
      // Equal entries move low right, so the result falls after the last equal entry.
      if (cmp <= 0)
        low = mid + 1;
      else
        high = mid - 1;
      if (searchGuard-- < 0)
      {
        throw 
          DriverRegistry.newSqlException("Faind to use binary search for corrputed indexed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    
    return -(low + 1);
  }
  
  /**
   * Upper-bound search over entries ordered descending by the comparator, found by negating each
   * comparison.
   */
  public static int binarySearchKeyedDescending(byte[] a, int from, int count, KeyedComparator keyedComparator, byte[] key)
    throws SQLException
  {
    int low = 0;
    int high = count - 1;
    int searchGuard = count;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      
      int cmp = -keyedComparator.compare(a, keyedComparator.offsetOf(mid) + from, key);
      if (cmp <= 0)
        low = mid + 1;
      else
        high = mid - 1;
      if (searchGuard-- < 0)
      {
        throw 
          DriverRegistry.newSqlException("Faind to use binary search for corrputed indexed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    
    return -(low + 1);
  }
  
  /**
   * Lower-bound search: returns -(p + 1) where p is the first entry that compares greater than or
   * equal to key.
   */
  public static int binarySearchKeyedLowerBound(byte[] a, int from, int count, KeyedComparator keyedComparator, byte[] key)
    throws SQLException
  {
    int low = 0;
    int high = count - 1;
    int searchGuard = count;
    while (low <= high) {
      int mid = (low + high) / 2;
      int cmp = keyedComparator.compare(a, keyedComparator.offsetOf(mid) + from, key);
      if (cmp < 0) {
        low = mid + 1;
      } else if (cmp >= 0) {
        high = mid - 1;
      }
      if (searchGuard-- < 0)
      {
        throw 
          DriverRegistry.newSqlException("Faind to use binary search for corrputed indexed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    
    return -(low + 1);
  }
  
  /**
   * Lower-bound search over entries ordered descending by the comparator, using negated
   * comparisons.
   */
  public static int binarySearchKeyedLowerBoundDescending(byte[] a, int from, int count, KeyedComparator keyedComparator, byte[] key)
    throws SQLException
  {
    int low = 0;
    int high = count - 1;
    int searchGuard = count;
    while (low <= high) {
      int mid = (low + high) / 2;
      int cmp = -keyedComparator.compare(a, keyedComparator.offsetOf(mid) + from, key);
      if (cmp < 0) {
        low = mid + 1;
      } else if (cmp >= 0) {
        high = mid - 1;
      }
      if (searchGuard-- < 0)
      {
        throw 
          DriverRegistry.newSqlException("Faind to use binary search for corrputed indexed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    
    return -(low + 1);
  }
  
  /**
   * Sorts a whole array of rows by key columns.
   */
  public static void sortObjectsByKeys(Object[] x, int[] keys, boolean[] asc, String encoding)
    throws SQLException
  {
    sortObjectsByKeys(x, 0, x.length, keys, asc, encoding);
  }
  
  /**
   * Each element of x must be an Object[] row; rows are ordered by the columns listed in keys, in
   * order. A true entry in asc reverses that column, so it sorts descending.
   */
  public static void sortObjectsByKeys(Object[] x, int off, int len, int[] keys, boolean[] asc, String encoding)
    throws SQLException
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (compareByKeys(x[(j - 1)], x[j], keys, asc, encoding) > 0); j--) {
          swapObjects(x, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexByKeys(x, l, l + s, l + 2 * s, keys, asc, encoding);
        m = medianIndexByKeys(x, m - s, m, m + s, keys, asc, encoding);
        n = medianIndexByKeys(x, n - 2 * s, n - s, n, keys, asc, encoding);
      }
      m = medianIndexByKeys(x, l, m, n, keys, asc, encoding);
    }
    
    Object v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      int compared;
      if ((b <= c) && ((compared = compareByKeys(x[b], v, keys, asc, encoding)) <= 0)) {
        if (compared == 0) {
          swapObjects(x, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && ((compared = compareByKeys(x[c], v, keys, asc, encoding)) >= 0)) {
          if (compared == 0) {
            swapObjects(x, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapObjects(x, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapObjectRanges(x, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapObjectRanges(x, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortObjectsByKeys(x, off, s, keys, asc, encoding);
    if ((s = d - c) > 1)
      sortObjectsByKeys(x, n - s, s, keys, asc, encoding);
  }
  
  /**
   * Median-of-three over rows using the key-column order.
   */
  private static int medianIndexByKeys(Object[] x, int a, int b, int c, int[] keys, boolean[] asc, String encoding)
    throws SQLException
  {
    return compareByKeys(x[a], x[b], keys, asc, encoding) < 0 ? (compareByKeys(x[b], x[c], keys, asc, encoding) < 0) ? b : compareByKeys(x[a], x[c], keys, asc, encoding) < 0 ? c : a : compareByKeys(x[b], x[c], keys, asc, encoding) > 0 ? b : compareByKeys(x[a], x[c], keys, asc, encoding) > 0 ? c : a;
  }
  
  /**
   * Compares two rows column by column; a true flag reverses that column's order.
   */
  private static int compareRowsByKeys(Object[] obj1, Object[] obj2, int[] selectColumnIndexInts, boolean[] descending, String encoding)
    throws SQLException
  {
    // The first listed column that differs decides the order; rows equal on every key column give
    // 0. Example: keys {2,0} with descending {true,false} compares column 2 first and reverses its
    // result.
    int result = 0;
    for (int i = 0; i < selectColumnIndexInts.length; i++) {
      result = compareValues(obj1[selectColumnIndexInts[i]], obj2[selectColumnIndexInts[i]], encoding);
      if (result != 0) {
        if (descending[i])
          result = -result;
        break;
      }
    }
    return result;
  }
  
  /**
   * Casts both values to Object[], so a non-array element throws ClassCastException.
   */
  public static int compareByKeys(Object obj1, Object obj2, int[] selectColumnIndexInts, boolean[] descending, String encoding)
    throws SQLException
  {
    return compareRowsByKeys((Object[])obj1, (Object[])obj2, selectColumnIndexInts, descending, encoding);
  }
  
  /**
   * ColumnNameList form of sortObjectsByKeys: each element read with get must be an Object[] row,
   * and elements move through get and set.
   */
  public static void sortListByKeys(ColumnNameList x, int off, int len, int[] keys, boolean[] asc, String encoding)
    throws SQLException
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (compareByKeys(x.get(j - 1), x.get(j), keys, asc, encoding) > 0); j--) {
          swapElements(x, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexListByKeys(x, l, l + s, l + 2 * s, keys, asc, encoding);
        m = medianIndexListByKeys(x, m - s, m, m + s, keys, asc, encoding);
        n = medianIndexListByKeys(x, n - 2 * s, n - s, n, keys, asc, encoding);
      }
      m = medianIndexListByKeys(x, l, m, n, keys, asc, encoding);
    }
    
    Object v = x.get(m);
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      int compared;
      if ((b <= c) && ((compared = compareByKeys(x.get(b), v, keys, asc, encoding)) <= 0)) {
        if (compared == 0) {
          swapElements(x, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && ((compared = compareByKeys(x.get(c), v, keys, asc, encoding)) >= 0)) {
          if (compared == 0) {
            swapElements(x, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapElements(x, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapListElements(x, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapListElements(x, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortListByKeys(x, off, s, keys, asc, encoding);
    if ((s = d - c) > 1)
      sortListByKeys(x, n - s, s, keys, asc, encoding);
  }
  
  /**
   * Median-of-three over list rows by key columns.
   */
  private static int medianIndexListByKeys(ColumnNameList x, int a, int b, int c, int[] keys, boolean[] asc, String encoding)
    throws SQLException
  {
    return compareByKeys(x.get(a), x.get(b), keys, asc, encoding) < 0 ? (compareByKeys(x.get(b), x.get(c), keys, asc, encoding) < 0) ? b : compareByKeys(x.get(a), x.get(c), keys, asc, encoding) < 0 ? c : a : compareByKeys(x.get(b), x.get(c), keys, asc, encoding) > 0 ? b : compareByKeys(x.get(a), x.get(c), keys, asc, encoding) > 0 ? c : a;
  }
  
  /**
   * Median-of-three over list elements by compareValues.
   */
  private static int medianIndexList(ColumnNameList x, int a, int b, int c, String encoding)
    throws SQLException
  {
    return compareValues(x.get(a), x.get(b), encoding) < 0 ? (compareValues(x.get(b), x.get(c), encoding) < 0) ? b : compareValues(x.get(a), x.get(c), encoding) < 0 ? c : a : compareValues(x.get(b), x.get(c), encoding) > 0 ? b : compareValues(x.get(a), x.get(c), encoding) > 0 ? c : a;
  }
  
  /**
   * Sorts a window of a ColumnNameList in place by compareValues, grouping every element that
   * compares equal to the pivot.
   */
  public static void sortList(ColumnNameList x, int off, int len, String encoding)
    throws SQLException
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (compareValues(x.get(j - 1), x.get(j), encoding) > 0); j--) {
          swapElements(x, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexList(x, l, l + s, l + 2 * s, encoding);
        m = medianIndexList(x, m - s, m, m + s, encoding);
        n = medianIndexList(x, n - 2 * s, n - s, n, encoding);
      }
      m = medianIndexList(x, l, m, n, encoding);
    }
    
    Object v = x.get(m);
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      int compared;
      if ((b <= c) && ((compared = compareValues(x.get(b), v, encoding)) <= 0)) {
        if (compared == 0) {
          swapElements(x, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && ((compared = compareValues(x.get(c), v, encoding)) >= 0)) {
          if (compared == 0) {
            swapElements(x, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapElements(x, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapListElements(x, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapListElements(x, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortList(x, off, s, encoding);
    if ((s = d - c) > 1)
      sortList(x, n - s, s, encoding);
  }
  
  /**
   * Sorts int rows by the listed key columns, reversing columns whose flag is true; only row
   * references move.
   */
  public static void sortIntRowsByKeys(int[][] x, int off, int len, int[] keys, boolean[] asc)
  {
    if (len < 7) {
      for (int i = off; i < len + off; i++) {
        for (int j = i; (j > off) && (compareIntRowsByKeys(x[(j - 1)], x[j], keys, asc) > 0); j--) {
          swapObjects(x, j, j - 1);
        }
      }
      return;
    }
    
    int m = off + len / 2;
    if (len > 7) {
      int l = off;
      int n = off + len - 1;
      if (len > 40) {
        int s = len / 8;
        l = medianIndexIntRows(x, l, l + s, l + 2 * s, keys, asc);
        m = medianIndexIntRows(x, m - s, m, m + s, keys, asc);
        n = medianIndexIntRows(x, n - 2 * s, n - s, n, keys, asc);
      }
      m = medianIndexIntRows(x, l, m, n, keys, asc);
    }
    
    int[] v = x[m];
    int a = off; int b = a; int c = off + len - 1; int d = c;
    for (;;) {
      int compared;
      if ((b <= c) && ((compared = compareIntRowsByKeys(x[b], v, keys, asc)) <= 0)) {
        if (compared == 0) {
          swapObjects(x, a++, b);
        }
        b++;
      } else {
        while ((c >= b) && ((compared = compareIntRowsByKeys(x[c], v, keys, asc)) >= 0)) {
          if (compared == 0) {
            swapObjects(x, c, d--);
          }
          c--;
        }
        if (b > c)
          break;
        swapObjects(x, b++, c--);
      }
    }
    
    int n = off + len;
    int s = Math.min(a - off, b - a);
    swapObjectRanges(x, off, b - s, s);
    s = Math.min(d - c, n - d - 1);
    swapObjectRanges(x, b, n - s, s);
    
    if ((s = b - a) > 1)
      sortIntRowsByKeys(x, off, s, keys, asc);
    if ((s = d - c) > 1) {
      sortIntRowsByKeys(x, n - s, s, keys, asc);
    }
  }
  
  /**
   * Median-of-three over int rows by key columns.
   */
  private static int medianIndexIntRows(int[][] x, int a, int b, int c, int[] keys, boolean[] asc)
  {
    return compareIntRowsByKeys(x[a], x[b], keys, asc) < 0 ? (compareIntRowsByKeys(x[b], x[c], keys, asc) < 0) ? b : compareIntRowsByKeys(x[a], x[c], keys, asc) < 0 ? c : a : compareIntRowsByKeys(x[b], x[c], keys, asc) > 0 ? b : compareIntRowsByKeys(x[a], x[c], keys, asc) > 0 ? c : a;
  }
  
  /**
   * Compares with explicit -1, 0 or 1 and not by subtraction, so large column values give the
   * right sign.
   */
  private static int compareIntRowsByKeys(int[] obj1, int[] obj2, int[] selectColumnIndexInts, boolean[] descending)
  {
    int result = 0;
    for (int i = 0; i < selectColumnIndexInts.length; i++) {
      result = obj1[selectColumnIndexInts[i]] == obj2[selectColumnIndexInts[i]] ? 0 : obj1[selectColumnIndexInts[i]] > obj2[selectColumnIndexInts[i]] ? 1 : -1;
      if (result != 0) {
        if (descending[i])
          result = -result;
        break;
      }
    }
    return result;
  }
  
  /**
   * Null gives null; otherwise a full copy of the char array.
   */
  public static final char[] copyOf(char[] arr)
  {
    return arr == null ? null : copyChars(arr, 0, arr.length, arr.length);
  }
  
  /**
   * Copies length chars into a new array of destSize; any extra slots stay '\0'.
   */
  public static final char[] copyChars(char[] arr, int beginIndex, int length, int destSize)
  {
    char[] result = new char[destSize];
    System.arraycopy(arr, beginIndex, result, 0, length);
    return result;
  }
  
  /**
   * Thin wrapper over System.arraycopy for byte arrays, so overlapping ranges in one array copy as
   * if through a temporary buffer.
   */
  public static final void arraycopy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int size)
  {
    System.arraycopy(src, srcOffset, dst, dstOffset, size);
  }
  
  /**
   * Writes size bytes in reverse order: src[beginIndex] goes to dst[dstOffset + size - 1] and the
   * last source byte to dst[dstOffset]. Example: {1,2,3} becomes {3,2,1} in dst.
   */
  public static final void copyBytesReversed(byte[] src, int beginIndex, byte[] dst, int dstOffset, int size)
  {
    for (int i = 0; i < size; i++) {
      dst[(dstOffset + size - 1 - i)] = src[(beginIndex + i)];
    }
  }
  
  /**
   * Copies all of src into dst starting at dstOffset; dst must have room for it.
   */
  public static final void copyBytesTo(byte[] src, byte[] dst, int dstOffset)
  {
    arraycopy(src, 0, dst, dstOffset, src.length);
  }
  
  /**
   * Copies at most dstSize bytes, so a longer src is cut to fit the slot.
   */
  public static final void copyBytesTo(byte[] src, byte[] dst, int dstOffset, int dstSize)
  {
    arraycopy(src, 0, dst, dstOffset, src.length > dstSize ? dstSize : src.length);
  }
  
  /**
   * Returns a new array holding exactly length bytes from offset.
   */
  public static final byte[] copyBytesRange(byte[] src, int offset, int length)
  {
    byte[] result = new byte[length];
    System.arraycopy(src, offset, result, 0, length);
    return result;
  }
  
  /**
   * Copies bytes from offset until the terminator or length bytes, whichever comes first; the
   * terminator is not included. Example: {65,66,0,67} with terminator 0 gives {65,66}.
   */
  public static final byte[] copyBytesUntil(byte[] key, int offset, int length, byte terminator)
  {
    int i = 0;
    while ((i < length) && (key[(offset + i)] != terminator)) i++;
    return copyBytesRange(key, offset, i);
  }
  
  /**
   * Returns exactly length chars from beginIndex in a new array.
   */
  public static final char[] copyChars(char[] arr, int beginIndex, int length)
  {
    char[] result = new char[length];
    System.arraycopy(arr, beginIndex, result, 0, length);
    return result;
  }
  
  /**
   * Returns exactly length ints from beginIndex in a new array.
   */
  public static final int[] copyInts(int[] arr, int beginIndex, int length)
  {
    int[] result = new int[length];
    System.arraycopy(arr, beginIndex, result, 0, length);
    return result;
  }
  
  /**
   * Returns exactly length longs from beginIndex in a new array.
   */
  public static final long[] copyLongs(long[] arr, int beginIndex, int length)
  {
    long[] result = new long[length];
    System.arraycopy(arr, beginIndex, result, 0, length);
    return result;
  }
  
  /**
   * Returns exactly length flags from beginIndex in a new array.
   */
  public static final boolean[] copyBooleans(boolean[] arr, int beginIndex, int length)
  {
    boolean[] result = new boolean[length];
    System.arraycopy(arr, beginIndex, result, 0, length);
    return result;
  }
  
  /**
   * Exchanges buf[a] and buf[b]; the first parameter plays no part in the swap.
   */
  private static final void swapBytes(byte zero, byte[] buf, int a, int b) {
    byte t = buf[a];
    buf[a] = buf[b];
    buf[b] = t;
  }
  
  /**
   * Swaps count bytes between the range at start and the range at end, pair by pair in the same
   * order.
   */
  public static final void swapRanges(byte[] buf, int start, int end, int count)
  {
    byte zero = 0;
    for (int i = 0; i < count; i++) {
      swapBytes(zero, buf, start + i, end + i);
    }
  }
  
  /**
   * Swaps the range at start with the range at end read backwards: buf[start + i] is exchanged
   * with buf[end + count - 1 - i].
   */
  public static final void swapRangesReversed(byte[] buf, int start, int end, int count)
  {
    byte zero = 0;
    end += (count - 1);
    for (int i = 0; i < count; i++)
      swapBytes(zero, buf, start + i, end - i);
  }
  
  /**
   * Reverses buf[start] to buf[start + count - 1] in place by swapping from both ends; for an odd
   * count the middle byte stays put. Example: {1,2,3,4} becomes {4,3,2,1}.
   */
  public static final void reverseBytes(byte[] buf, int start, int count)
  {
    byte zero = 0;
    int end = start + count - 1;
    for (int i = 0; i < count / 2; i++) {
      swapBytes(zero, buf, start + i, end - i);
    }
  }
  
  /**
   * Reverses count ints from start in place, the same way as the byte form.
   */
  public static final void reverseInts(int[] buf, int start, int count)
  {
    int zero = 0;
    int end = start + count - 1;
    for (int i = 0; i < count / 2; i++)
      swapIntElements(zero, buf, start + i, end - i);
  }
  
  /**
   * Exchanges buf[a] and buf[b]; the first parameter is not read.
   */
  private static final void swapIntElements(int zero, int[] buf, int a, int b) {
    int t = buf[a];
    buf[a] = buf[b];
    buf[b] = t;
  }
  
  /**
   * Reverses count longs from start in place.
   */
  public static final void reverseLongs(long[] buf, int start, int count)
  {
    long zero = 0L;
    int end = start + count - 1;
    for (int i = 0; i < count / 2; i++)
      swapLongElements(zero, buf, start + i, end - i);
  }
  
  /**
   * Exchanges two longs; the first parameter is not read.
   */
  private static final void swapLongElements(long zero, long[] buf, int a, int b) {
    long t = buf[a];
    buf[a] = buf[b];
    buf[b] = t;
  }
  
  /**
   * Reverses the order of len byte-array references from offset; the arrays themselves are
   * unchanged.
   */
  public static final void reverseByteArrays(byte[][] arr, int offset, int len)
  {
    byte[] zero = null;
    int end = offset + len - 1;
    for (int i = 0; i < len / 2; i++) {
      swapByteArrayElements(zero, arr, offset + i, end - i);
    }
  }
  
  private static final void swapByteArrayElements(byte[] zero, byte[][] buf, int a, int b) {
    byte[] t = buf[a];
    buf[a] = buf[b];
    buf[b] = t;
  }
  
  /**
   * Sets every element to 0 in place.
   */
  public static final void zeroInts(int[] buf) {
    for (int i = 0; i < buf.length; i++) {
      buf[i] = 0;
    }
  }
  
  /**
   * Sets every element to false in place.
   */
  public static final void clearBooleans(boolean[] buf) {
    for (int i = 0; i < buf.length; i++) {
      buf[i] = false;
    }
  }
  
  /**
   * Zeroes the whole array by copying from the zero template in 1024-byte chunks.
   */
  public static final void zeroFill(byte[] b) {
    fillRepeating(b, 0, b.length, ZERO_BYTES);
  }
  
  public static final void zeroFill(byte[] b, int offset, int len) {
    // Out-of-range or non-positive requests are ignored without an error, unlike fillBytes, which
    // throws on a bad range.
    if ((len <= 0) || (offset < 0) || (offset + len > b.length))
      return;
    fillRepeating(b, offset, len, ZERO_BYTES);
  }
  
  public static final void fillBytes(byte[] b, byte filler) {
    fillBytes(b, 0, b.length, filler);
  }
  
  /**
   * Fills len bytes from offset. The fillers 32, 48, 0 and 17 copy from their prebuilt templates
   * with System.arraycopy; any other value is written byte by byte.
   */
  public static final void fillBytes(byte[] b, int offset, int len, byte fillerByte) {
    switch (fillerByte) {
    case 32: 
      fillRepeating(b, offset, len, SPACE_BYTES);
      break;
    case 48: 
      fillRepeating(b, offset, len, CHAR_ZERO_BYTES);
      break;
    case 0: 
      fillRepeating(b, offset, len, ZERO_BYTES);
      break;
    case 17: 
      fillRepeating(b, offset, len, CONTROL_BYTES);
      break;
    default: 
      for (int i = 0; i < len; i++) {
        b[(offset + i)] = fillerByte;
      }
      break;
    }
  }
  
  /**
   * Copies the template into b one template length at a time, recursing once per full chunk.
   * Example: len 2500 with the 1024-byte template copies 1024, 1024 and then 452 bytes.
   */
  private static final void fillRepeating(byte[] b, int offset, int len, byte[] fill) { if (len < fill.length) {
      System.arraycopy(fill, 0, b, offset, len);
    } else {
      System.arraycopy(fill, 0, b, offset, fill.length);
      fillRepeating(b, offset + fill.length, len - fill.length, fill);
    }
  }
  
  /**
   * Drops every trailing ch. If the last byte is not ch the same array is returned, not a copy; if
   * every byte is ch the result is Constants.EMPTY_BYTES; otherwise a new shorter array.
   */
  public static final byte[] trimTrailing(byte[] arr, byte ch)
  {
    if ((arr == null) || (arr.length == 0))
      return arr;
    if (arr[(arr.length - 1)] == ch) {
      int k = arr.length - 1;
      // Walks left past the run of ch; k stops on the last byte that differs, or at -1.
      while ((--k >= 0) && (arr[k] == ch)) {}
      // ++k turns the index of that last kept byte into a length. Example: {1,2,0,0} with ch 0
      // stops at k = 1 and keeps 2 bytes, {1,2}.
      if (++k == 0)
        return Constants.EMPTY_BYTES;
      return copyBytesRange(arr, 0, k);
    }
    return arr;
  }
  
  /**
   * Char form of trimTrailing: the same array when nothing trails, Constants.EMPTY_CHARS when
   * everything matches, otherwise a new shorter copy.
   */
  public static final char[] trimTrailing(char[] arr, char ch)
  {
    if ((arr == null) || (arr.length == 0))
      return arr;
    if (arr[(arr.length - 1)] == ch) {
      int k = arr.length - 1;
      while ((--k >= 0) && (arr[k] == ch)) {}
      if (++k == 0)
        return Constants.EMPTY_CHARS;
      return copyChars(arr, 0, k);
    }
    return arr;
  }
  
  /**
   * Hex of the whole array, two characters per byte.
   */
  public static final String toHexString(byte[] buf)
  {
    return toHexString(buf, 0, buf.length);
  }
  
  /**
   * Emits two upper-case hex digits per byte, high nibble first, for length bytes from offset.
   */
  public static final String toHexString(byte[] buf, int offset, int length)
  {
    StringBuffer b = new StringBuffer(length * 4);
    char[] hexChar = new char[2];
    for (int i = 0; i < length; i++) {
      hexChar[1] = HEX_DIGITS[(buf[(offset + i)] & 0xF)];
      // Masking after the shift drops the sign extension, so byte 0xA5 (-91 as a Java byte) gives
      // digits 'A' and '5'.
      hexChar[0] = HEX_DIGITS[(buf[(offset + i)] >>> 4 & 0xF)];
      b.append(hexChar);
    }
    return b.toString();
  }
  
  /**
   * Appends the char as exactly four hex digits, most significant first, so 'A' (0x0041) appends
   * "0041".
   */
  public static final void appendHex(StringBuffer b, char value) {
    b.append(HEX_DIGITS[(value >>> 12 & 0xF)]);
    b.append(HEX_DIGITS[(value >>> 8 & 0xF)]);
    b.append(HEX_DIGITS[(value >>> 4 & 0xF)]);
    b.append(HEX_DIGITS[(value & 0xF)]);
  }
  
  /**
   * Replaces each value in the window found in oldIndexes with the newIndexes value at the same
   * position; values not found stay as they are. Null arrays or lists of different length make it
   * return at once. Example: {2,5} with old {5,7} and new {0,1} becomes {2,0}.
   */
  public static final void remapInts(int[] target, int offset, int len, int[] oldIndexes, int[] newIndexes)
  {
    if ((target == null) || (oldIndexes == null) || (newIndexes == null) || (oldIndexes.length != newIndexes.length))
    {
      return;
    }
    for (int i = offset; i < offset + len; i++) {
      // Each element is looked up once in the original mapping, so a value already replaced is not
      // mapped again in this call.
      int k = indexOfInt(oldIndexes, target[i]);
      if (k >= 0) {
        target[i] = newIndexes[k];
      }
    }
  }
  
  /**
   * Treats each value as an index into map and replaces it with map[value]; negative or too-large
   * values stay as they are. Example: map {3,4,5} turns {1,9} into {4,9}.
   */
  private static final void remapIntsRange(int[] target, int offset, int len, int[] map) {
    if ((target == null) || (map == null))
      return;
    for (int i = offset; i < offset + len; i++) {
      if ((target[i] >= 0) && (target[i] < map.length))
        target[i] = map[target[i]];
    }
  }
  
  /**
   * Remaps the whole array through map; a null target is ignored.
   */
  public static final void remapInts(int[] target, int[] map) {
    if (target == null)
      return;
    remapIntsRange(target, 0, target.length, map);
  }
  
  /**
   * Remaps every row in place; null rows are skipped inside remapInts.
   */
  public static final void remapIntRows(int[][] target, int[] map) {
    if (target == null)
      return;
    for (int i = 0; i < target.length; i++)
      remapInts(target[i], map);
  }
  
  /**
   * True when the window of target begins with all of prefix.
   */
  public static final boolean startsWith(byte[] target, int trgOffset, int trgCount, byte[] prefix)
  {
    return regionEquals(target, trgOffset, trgCount, prefix, 0, prefix.length);
  }
  
  /**
   * Returns false at once if the target window is shorter than the compared region, then compares
   * byte by byte; a preCount of 0 always matches.
   */
  public static final boolean regionEquals(byte[] target, int trgOffset, int trgCount, byte[] prefix, int preOffset, int preCount)
  {
    if (trgCount < preCount)
      return false;
    while (preCount-- > 0) {
      if (target[(trgOffset++)] != prefix[(preOffset++)])
        return false;
    }
    return true;
  }
  
  /**
   * Writes the last line before the end position (without its line terminator)
   * and returns the number of bytes it takes, terminator included.
   */
  public static int writeLastLine(ByteSerialBuffer out, byte[] tail, int offset, int buf)
  {
    // i starts on the last byte before buf, and offset is the lowest index the scan may reach.
    int countBytes = 0;
    int i = buf - 1;
    if (i >= offset) {
      int countEndingBytes = 0;
      // A final LF (10) or CR (13) is one terminator byte; a CR just before it makes a two-byte
      // ending such as CR LF.
      if ((tail[i] == 13) || (tail[i] == 10)) {
        countEndingBytes++;
        if ((--i >= offset) && (tail[i] == 13)) {
          countEndingBytes++;
          i--;
        }
      }
      // Counts the line's bytes back to the previous CR or LF, or to offset.
      while ((i >= offset) && (tail[i] != 13) && (tail[i] != 10)) {
        countBytes++;i--;
      }
      countBytes += countEndingBytes;
      // Writes only the line text, starting at buf - countBytes. Example: tail "ab" LF "cd" CR LF
      // with offset 0 and buf 7 writes "cd" from index 3 and returns 4.
      out.write(tail, buf - countBytes, countBytes - countEndingBytes);
    }
    return countBytes;
  }
  
  /**
   * Parses an optional '-' followed by decimal digits from len bytes at start. Any other byte, a
   * leading '+' or a space included, and any result outside the long range throw SQLException
   * quoting the text.
   */
  public static long parseLong(byte[] src, int start, int len) throws SQLException {
    if (src == null)
      throw DriverRegistry.newSqlException("null is not a long value", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
    if (len <= 0)
      throw DriverRegistry.newSqlException("empty string is not a long value", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
    boolean negative = false;
    // Digits add up as a negative number so that Long.MIN_VALUE, which has no positive
    // counterpart, can be parsed; min is the lowest value allowed for the sign.
    int i = start;long min; if (src[i] == 45) {
      negative = true;
      min = Long.MIN_VALUE;
      i++;
    } else {
      min = -9223372036854775807L;
    }
    // Once result drops below this bound, multiplying by 10 would overflow, so one more digit
    // cannot fit.
    long multmin = negative ? 
      -922337203685477580L : -922337203685477580L;
    
    int limit = start + len;long result = 0L;
    if (i < limit) {
      // The first digit is handled apart from the loop because it needs no overflow check.
      int digit = src[(i++)] - 48;
      if ((digit < 0) || (digit > 9)) {
        throw DriverRegistry.newSqlException(ByteStringCodec.toStringRange(src, start, len, null) + " is not a long value", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
      
      result = -digit;
    }
    while (i < limit) {
      int digit = src[(i++)] - 48;
      // The bound check comes before result *= 10, so the multiplication cannot wrap around.
      if ((digit < 0) || (digit > 9) || (result < multmin)) {
        throw DriverRegistry.newSqlException(ByteStringCodec.toStringRange(src, start, len, null) + " is not a long value", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
      
      result *= 10L;
      // Checks that subtracting this digit keeps the result at or above min. Example:
      // 9223372036854775808 without a sign gets to -9223372036854775800, and subtracting 8 would
      // pass min, so it throws.
      if (result < min + digit) {
        throw DriverRegistry.newSqlException(ByteStringCodec.toStringRange(src, start, len, null) + " is not a long value", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
      
      result -= digit;
    }
    if (negative) {
      if (i > start + 1)
        return result;
      throw DriverRegistry.newSqlException(ByteStringCodec.toStringRange(src, start, len, null) + " is not a long value", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
    }
    // A positive value was built as its negative, so the sign is flipped here; min kept the
    // magnitude at or below Long.MAX_VALUE.
    return -result;
  }

  // The same operations under the names their callers use.

  public static final char[] hexDigits = HEX_DIGITS;

  public static void sort(int[] x) { sortInts(x); }

  public static void sortRange(int[] x, int off, int len) { sortInts(x, off, len); }

  public static void sort(long[] x, int[] y, int off, int len) { sortLongsWithInts(x, y, off, len); }

  public static void sort(Object[] x, int off, int len, String encoding) throws SQLException { sortObjects(x, off, len, encoding); }

  public static void sort(ColumnNameList x, int off, int len, String encoding) throws SQLException { sortList(x, off, len, encoding); }

  public static void sortByKeys(Object[] x, int off, int len, int[] keys, boolean[] asc, String encoding) throws SQLException { sortObjectsByKeys(x, off, len, keys, asc, encoding); }

  public static int compare(Object v1, Object v2, String encoding) throws SQLException { return compareValues(v1, v2, encoding); }

  public static int compare(byte[] a1, int offset1, byte[] a2) { return compareBytesAt(a1, offset1, a2); }

  public static int compareRange(byte[] a1, int offset, int len, byte[] a2) { return compareBytes(a1, offset, len, a2); }

  public static int compareRegion(byte[] a1, int offset, int len, byte[] a2) { return compareBytes(a1, offset, len, a2); }

  public static boolean equalsBytes(byte[] a1, byte[] a2) { return bytesEqual(a1, a2); }

  public static boolean equalBytes(byte[] a1, byte[] a2) { return bytesEqual(a1, a2); }

  public static boolean arrayEquals(byte[] a1, byte[] a2) { return bytesEqual(a1, a2); }

  public static int binarySearch(Object[] a, int offset, int len, Object key, String encoding) throws SQLException { return binarySearchObjects(a, offset, len, key, encoding); }

  public static int binarySearch(ColumnNameList a, int offset, int len, Object key, String encoding) throws SQLException { return binarySearchList(a, offset, len, key, encoding); }

  public static int binarySearch(long[] a, int offset, int len, long key) { return binarySearchLong(a, offset, len, key); }

  /** Lower bound over fixed-size records: see binarySearchRecordsLowerBound. */
  public static int binarySearch(byte[] a, int offset, int len, int recordLength, byte[] key) throws SQLException { return binarySearchRecordsLowerBound(a, offset, len, recordLength, key); }

  /** Exact match over fixed-size records: see binarySearchRecordsExact. */
  public static int binarySearchExact(byte[] a, int offset, int len, int recordLength, byte[] key) throws SQLException { return binarySearchRecordsExact(a, offset, len, recordLength, key); }

  public static int binarySearchUnique(byte[] a, int offset, int len, int recordLength, byte[] key) throws SQLException { return binarySearchRecordsExact(a, offset, len, recordLength, key); }

  /** Insertion point after equal records: see binarySearchRecords. */
  public static int binarySearchInsertPoint(byte[] a, int offset, int len, int recordLength, byte[] key) throws SQLException { return binarySearchRecords(a, offset, len, recordLength, key); }

  public static int binarySearchInsert(byte[] a, int offset, int len, int recordLength, byte[] key) throws SQLException { return binarySearchRecords(a, offset, len, recordLength, key); }

  public static int indexOf(Object[] arr, Object obj) { return indexOfObject(arr, obj); }

  public static int findIndex(Object[] arr, Object obj) { return indexOfObject(arr, obj); }

  public static int indexOf(int[] arr, int e) { return indexOfInt(arr, e); }

  /** The first index from from up to (not including) to that holds e, or -1. */
  public static int indexOf(int[] arr, int from, int to, int e) { return indexOfInt(arr, from, to - from, e); }

  public static int indexOf(char[] buf, int start, int count, int c) { return indexOfChar(buf, start, count, (char)c); }

  public static int indexOfFrom(byte[] target, int sourceOffset, int sourceCount, byte[] pattern) { return lastIndexOfBytes(target, sourceOffset, sourceCount, pattern); }

  public static Object[] resize(Object[] src, int beginIndex, int count, int destSize) { return copyObjects(src, beginIndex, count, destSize); }

  public static byte[] resize(byte[] src, int beginIndex, int count, int destSize) { return copyBytes(src, beginIndex, count, destSize); }

  public static byte[] expand(byte[] src, int beginIndex, int count, int destSize) { return copyBytes(src, beginIndex, count, destSize); }

  public static Object copyOfArray(Object src, int beginIndex, int count, int destSize) { return copyRange(src, beginIndex, count, destSize); }

  public static int[] subArray(int[] src, int beginIndex, int count, int destSize) { return copyInts(src, beginIndex, count, destSize); }

  public static byte[] subArray(byte[] src, int offset, int length) { return copyBytesRange(src, offset, length); }

  public static byte[] slice(byte[] src, int offset, int length) { return copyBytesRange(src, offset, length); }

  public static byte[] copyOfRange(byte[] src, int offset, int length) { return copyBytesRange(src, offset, length); }

  public static char[] subArray(char[] src, int beginIndex, int length) { return copyChars(src, beginIndex, length); }

  /** The bytes of a range without the trailing filler bytes. */
  public static byte[] copyTrimmed(byte[] src, int offset, int length, byte filler) { return trimTrailing(copyBytesRange(src, offset, length), filler); }

  public static Object[] copyArray(Object[] arr) { return copyOf(arr); }

  public static void copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int size) { arraycopy(src, srcOffset, dst, dstOffset, size); }

  public static void copy(byte[] src, byte[] dst, int dstOffset) { copyBytesTo(src, dst, dstOffset); }

  public static void copyInto(byte[] src, byte[] dst, int dstOffset, int dstSize) { copyBytesTo(src, dst, dstOffset, dstSize); }

  public static void fill(byte[] b, int offset, int len, byte filler) { fillBytes(b, offset, len, filler); }

  public static void fillZero(byte[] b, int offset, int len) { zeroFill(b, offset, len); }

  public static void clearRange(byte[] b, int offset, int len) { zeroFill(b, offset, len); }

  public static int[] removeAt(int[] arr, int index) { return removeInt(arr, index); }

  public static int[] removeIntAt(int[] arr, int index) { return removeInt(arr, index); }

  public static Object[] removeAt(Object[] arr, int index) { return removeObject(arr, index); }

  public static Object[] append(Object[] arr, Object e) { return appendObject(arr, e); }

  public static byte[] append(byte[] arr, byte e) { return appendByte(arr, e); }

  public static String toText(byte[] buf) { return toHexString(buf); }

  public static long toLongValue(byte[] src, int start, int len) throws SQLException { return parseLong(src, start, len); }

  public static int writeRange(ByteSerialBuffer out, byte[] tail, int offset, int buf) { return writeLastLine(out, tail, offset, buf); }

  public static byte[] stripTrailing(byte[] arr, byte ch) { return trimTrailing(arr, ch); }

  public static int indexOfRange(byte[] target, int sourceOffset, int sourceCount, byte[] pattern) { return indexOfBytes(target, sourceOffset, sourceCount, pattern); }

  public static boolean containsRange(byte[] target, int sourceOffset, int sourceCount, byte[] pattern) { return indexOfBytes(target, sourceOffset, sourceCount, pattern) >= 0; }

  public static byte[] copyRange(byte[] src, int beginIndex, int length) { return copyBytesRange(src, beginIndex, length); }

  public static int[] copyRange(int[] src, int beginIndex, int length) { return copyInts(src, beginIndex, length); }

  public static boolean[] copyRange(boolean[] src, int beginIndex, int length) { return copyBooleans(src, beginIndex, length); }

  public static byte[] copyBytes(byte[] arr) { return copyOf(arr); }

  public static Object[] copyObjects(Object[] arr) { return copyOf(arr); }

  public static int compareRegion(byte[] a1, int offset1, byte[] a2) { return compareBytesAt(a1, offset1, a2); }

  public static void clear(byte[] b, int offset, int len) { zeroFill(b, offset, len); }

  /** Renumbers each value of ids through adjust: ids[i] becomes adjust[ids[i]]. */
  public static void remap(int[] ids, int[] adjust) {
    if (ids == null) return;
    for (int i = 0; i < ids.length; i++) ids[i] = adjust[ids[i]];
  }

  /** remap for each row of rows. */
  public static void remapAll(int[][] rows, int[] adjust) {
    if (rows == null) return;
    for (int i = 0; i < rows.length; i++) remap(rows[i], adjust);
  }

  /** Sorts each row of rows. */
  public static void sortAll(int[][] rows) {
    if (rows == null) return;
    for (int i = 0; i < rows.length; i++) if (rows[i] != null) sort(rows[i]);
  }
}
