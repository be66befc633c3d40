package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * Performs <code>UTF-8</code> decoding. A char takes one to three bytes, a supplementary
 * character four bytes and two chars; a sequence cut off at the end of the input is left for
 * the next call.
 */
public final class Utf8Decoder implements ByteDecoder {
  @Override
  public int getMaxUnitSize() {
    return 3;
  }

  @Override
  public int getUnitSize() {
    return 1;
  }

  @Override
  public void decodeStrict(byte[] src, int srcOff, int srcLen, char[] dst, int dstOff, int dstLen, int[] out)
      throws XmlException {
    if (decode(src, srcOff, srcLen, dst, dstOff, dstLen, out, false) < 0) {
      throw new XmlException(2, "err:XQST0090", "Illegal UTF-8 byte sequence at byte " + (srcOff + out[0]));
    }
  }

  @Override
  public void decodeLenient(byte[] src, int srcOff, int srcLen, char[] dst, int dstOff, int dstLen, int[] out) {
    decode(src, srcOff, srcLen, dst, dstOff, dstLen, out, true);
  }

  /**
   * Returns -1 at an illegal sequence, with out[] telling what was decoded before it. In lenient
   * mode decoding also stops just after the first '>', so only a declaration is read.
   */
  private static int decode(byte[] src, int srcOff, int srcLen, char[] dst, int dstOff, int dstLen, int[] out, boolean lenient) {
    int i = 0, j = 0;
    int result = 0;
    while (i < srcLen && j < dstLen) {
      int b = src[srcOff + i] & 0xff;
      int n;
      int c;
      if (b < 0x80) {
        n = 1;
        c = b;
      }
      else if ((b & 0xe0) == 0xc0) {
        n = 2;
        c = b & 0x1f;
      }
      else if ((b & 0xf0) == 0xe0) {
        n = 3;
        c = b & 0x0f;
      }
      else if ((b & 0xf8) == 0xf0) {
        n = 4;
        c = b & 0x07;
      }
      else {
        result = -1;
        break;
      }
      if (i + n > srcLen || (n == 4 && j + 2 > dstLen)) {
        break;
      }
      boolean bad = false;
      for (int k = 1; k < n; k++) {
        int t = src[srcOff + i + k] & 0xff;
        if ((t & 0xc0) != 0x80) {
          bad = true;
          break;
        }
        c = (c << 6) | (t & 0x3f);
      }
      if (bad || (c < 0x20 && c != '\t' && c != '\n' && c != '\r') || (c > 0xD7FF && c < 0xE000) || c == 0xFFFE || c == 0xFFFF || c > 0x10FFFF) {
        result = -1;
        break;
      }
      if (c >= 0x10000) {
        c -= 0x10000;
        dst[dstOff + j++] = (char) (0xD800 + (c >> 10));
        dst[dstOff + j++] = (char) (0xDC00 + (c & 0x3ff));
      }
      else {
        dst[dstOff + j++] = (char) c;
      }
      i += n;
      if (lenient && c == '>') {
        break;
      }
    }
    out[0] = i;
    out[1] = j;
    return result;
  }
}
