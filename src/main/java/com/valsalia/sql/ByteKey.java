/*
 * Key that wraps a byte array and carries two extra values, which are copied when the key is
 * built; equality looks only at the bytes.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CloneInterface;

public class ByteKey extends AbstractCounter
{
  public byte[] bytes;
  public final Object valueA;
  public Object valueB;

  /**
   * Arrays of four bytes or fewer are read whole as an unsigned number; longer arrays use only
   * their last four bytes, so a five-byte key ignores its first byte.
   */
  @Override
  public int count()
  {
    if (this.bytes.length <= 4) {
      return ByteUtil.readUnsignedArray(this.bytes);
    }
    return ByteUtil.readUnsigned(this.bytes, this.bytes.length - 4, 4);
  }

  /**
   * Byte arrays and Object arrays are copied, and CloneInterface values are cloned; anything else,
   * including null, is returned as it is.
   */
  public static Object deepCopy(Object value) {
    if ((value instanceof byte[]))
      value = ArrayUtil.copyBytes((byte[])value);
    else if ((value instanceof CloneInterface))
      value = ((CloneInterface)value).clone();
    else if ((value instanceof Object[])) {
      value = ArrayUtil.copyObjects((Object[])value);
    }
    return value;
  }

  public ByteKey(byte[] bytes, Object valueA, Object valueB)
  {
    this.bytes = bytes;
    this.valueA = deepCopy(valueA);
    this.valueB = deepCopy(valueB);
  }

  @Override
  public boolean equals(Object other) {
    if ((other instanceof ByteKey)) {
      return ArrayUtil.bytesEqual(this.bytes, ((ByteKey)other).bytes);
    }
    return false;
  }
}
