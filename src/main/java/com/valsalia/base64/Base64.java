/*
 * Converts between raw bytes and text in the standard 64-character alphabet with '=' padding. The
 * encoders read the input three bytes at a time and emit four alphabet characters per group,
 * marking bytes past the end as -1 so the trailing outputs become index 64, the '=' sign.
 * decodeBytes drops whitespace, requires a multiple of four characters, and returns null on an
 * unknown character, early padding or nonzero leftover bits. decodeFrom reads from an offset in a
 * string and stops at such bits instead. Both decoders map characters back through decodeChar.
 */
package com.valsalia.base64;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CharStringBuilder;

/**
 * Base64 encoding and decoding.
 */
public class Base64 {
  private Base64() {
  }

  public static String encode(String data) {
    try {
      // ISO-8859-1 turns each char below 256 into one byte of the same value; the catch falls back
      // to the platform default charset.
      return encodeToString(data.getBytes("ISO-8859-1"));
    } catch (java.io.UnsupportedEncodingException e) {
      return encodeToString(data.getBytes());
    }
  }

  public static String encodeToString(byte[] data) {
    return new String(encodeBytes(data));
  }

  public static byte[] encodeBytes(byte[] data) {
    if (data == null)
      return null;
    short[] in = new short[3], out = new short[4];
    java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
    // (length + 2) / 3 rounds up, so 4 input bytes make 2 groups and 8 output characters, and
    // empty input gives an empty array.
    for (int j = 0; j < (data.length + 2) / 3; j++) {
      for (int i = 0; i < 3; i++)
        if (j * 3 + i < data.length)
          in[i] = (short) (data[j * 3 + i] & 0xff);
        else
          in[i] = -1;
      out[0] = (short) (in[0] >> 2);
      // Worked example for the single byte 'M' (77): out[0] = 77 >> 2 = 19 ('T'), out[1] = (77 &
      // 3) << 4 = 16 ('Q'), and out[2] and out[3] become 64, giving "TQ==".
      out[1] = in[1] == -1 ? (short) ((in[0] & 3) << 4) : (short) (((in[0] & 3) << 4) + (in[1] >> 4));
      out[2] = in[1] == -1 ? 64 : (in[2] == -1 ? (short) ((in[1] & 15) << 2) : (short) (((in[1] & 15) << 2) + (in[2] >> 6)));
      out[3] = in[1] == -1 ? 64 : (in[2] == -1 ? 64 : (short) (in[2] & 63));
      for (int i = 0; i < 4; i++)
        byteStream.write(ALPHABET[out[i]]);
    }
    return byteStream.toByteArray();
  }

  /**
   * Same grouping and padding as encodeBytes, but the characters go straight into sb; null data
   * appends nothing.
   */
  public static void encodeTo(CharStringBuilder sb, byte[] data) {
    if (data == null)
      return;
    short[] in = new short[3], out = new short[4];
    for (int j = 0; j < (data.length + 2) / 3; j++) {
      for (int i = 0; i < 3; i++)
        if (j * 3 + i < data.length)
          in[i] = (short) (data[j * 3 + i] & 0xff);
        else
          in[i] = -1;
      out[0] = (short) (in[0] >> 2);
      out[1] = in[1] == -1 ? (short) ((in[0] & 3) << 4) : (short) (((in[0] & 3) << 4) + (in[1] >> 4));
      out[2] = in[1] == -1 ? 64 : (in[2] == -1 ? (short) ((in[1] & 15) << 2) : (short) (((in[1] & 15) << 2) + (in[2] >> 6)));
      out[3] = in[1] == -1 ? 64 : (in[2] == -1 ? 64 : (short) (in[2] & 63));
      for (int i = 0; i < 4; i++)
        sb.append(ALPHABET[out[i]]);
    }
  }

  public static byte[] decode(String data) {
    if (data == null)
      return null;
    // String.getBytes uses the platform default charset; every alphabet character is ASCII.
    return decodeBytes(data.getBytes());
  }

  public static byte[] decodeBytes(byte[] data) {
    if (data == null)
      return null;
    java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
    for (int i = 0; i < data.length; i++)
      if (!Character.isWhitespace((char) (data[i] & 0xff)))
        byteStream.write(data[i]);
    data = byteStream.toByteArray();
    // Whitespace is removed first, so only the remaining characters must form complete groups of
    // four.
    if (data.length % 4 != 0)
      return null;
    byteStream.reset();
    java.io.DataOutputStream dataStream = new java.io.DataOutputStream(byteStream);
    for (int j = 0; j < (data.length + 3) / 4; j++) {
      short[] out = new short[4], arr = new short[3];
      for (int i = 0; i < 4; i++) {
        out[i] = decodeChar(data[j * 4 + i]);
        // A negative index means a character outside the alphabet, and '=' in either of the first
        // two places of a group is rejected.
        if (out[i] < 0 || (i < 2 && out[i] == 64))
          return null;
      }
      arr[0] = (short) ((out[0] << 2) + (out[1] >> 4));
      if (out[2] == 64) {
        arr[1] = arr[2] = -1;
        // With one data byte, only the top 2 bits of the second character belong to it, so its low
        // 4 bits must be zero: "TQ==" passes (16 & 15 = 0), while "TR==" (17) returns null.
        if ((out[1] & 15) != 0)
          return null;
      } else if (out[3] == 64) {
        arr[1] = (short) (((out[1] << 4) + (out[2] >> 2)) & 0xff);
        arr[2] = -1;
        if ((out[2] & 3) != 0)
          return null;
      } else {
        arr[1] = (short) (((out[1] << 4) + (out[2] >> 2)) & 0xff);
        arr[2] = (short) (((out[2] << 6) + out[3]) & 0xff);
      }
      // writeByte keeps the low 8 bits of each value, and -1 entries are skipped, so a padded
      // group writes one or two bytes.
      try {
        for (int i = 0; i < 3; i++)
          if (arr[i] >= 0)
            dataStream.writeByte(arr[i]);
      } catch (java.io.IOException e) {
      }
    }
    return byteStream.toByteArray();
  }

  public static byte[] decodeFrom(String base64String, int base64Pos) {
    ByteSerialBuffer byteStream = new ByteSerialBuffer();
    short[] out = new short[4], arr = new short[3];
    // Whitespace is skipped before and inside each group; a group cut short by the end of the
    // string throws StringIndexOutOfBoundsException from charAt.
    for (int j = base64Pos; j < base64String.length();) {
      while (j < base64String.length() && Character.isWhitespace(base64String.charAt(j)))
        j++;
      if (j >= base64String.length())
        break;
      for (int i = 0; i < 4; i++) {
        char c = base64String.charAt(j++);
        while (Character.isWhitespace(c))
          c = base64String.charAt(j++);
        out[i] = decodeChar(c);
      }
      arr[0] = (short) ((out[0] << 2) + (out[1] >> 4));
      if (out[2] == 64) {
        arr[1] = arr[2] = -1;
        if ((out[1] & 15) != 0)
          break;
      } else if (out[3] == 64) {
        arr[1] = (short) (((out[1] << 4) + (out[2] >> 2)) & 0xff);
        arr[2] = -1;
        if ((out[2] & 3) != 0)
          break;
      } else {
        arr[1] = (short) (((out[1] << 4) + (out[2] >> 2)) & 0xff);
        arr[2] = (short) (((out[2] << 6) + out[3]) & 0xff);
      }
      for (int i = 0; i < 3; i++)
        if (arr[i] >= 0)
          byteStream.write(arr[i]);
    }
    return byteStream.toByteArray();
  }

  private static short decodeChar(int c) {
    // The alphabet is searched in three ranges, letters, then digits, then '+', '/' and '=', and a
    // negative result is passed back to the callers as a rejected character.
    int index = -1;
    if ((index = ArrayUtil.indexOf(ALPHABET, 0, 52, c)) < 0)
      if ((index = ArrayUtil.indexOf(ALPHABET, 52, 10, c)) < 0)
        index = ArrayUtil.indexOf(ALPHABET, 62, 3, c);
    return (short) index;
  }

  /**
   * Positions 0 to 63 are the digit values and position 64 is the '=' padding marker.
   */
  private static final char[] ALPHABET = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=").toCharArray();

}
