/*
 * Decodes Latin-1 bytes, each byte giving the char of the same value. Both methods fill chars from
 * offset k with bytes from bytes[i..i+j) until the input or the l free slots run out. They report
 * bytes used in counts[0] and chars written in counts[1]. The strict form throws on control bytes
 * other than tab, newline and carriage return. The lenient form stops at such a byte, or just
 * after a '>'.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * Performs <code>Latin1</code> charset decoding.
 * The byte values map directly to Unicode 0...255.
 */
public final class Latin1Decoder implements ByteDecoder {
  @Override
  public int getMaxUnitSize() {
    return 1;
  }

  @Override
  public int getUnitSize() {
    return 1;
  }

  @Override
  public void decodeStrict(byte[] bytes, int i, int j, char[] chars, int k, int l, int[] counts)
      throws XmlException {
    int i0=0;
    int i1;
    for (i1=0; i1<j && i0<l; i1++) {
      // Masking with 0xFF keeps a byte such as -23 as char 233 instead of a sign-extended value.
      char c=(char)(0xFF&bytes[i+i1]);
      if (c>=0x20) {
        chars[k+i0++]=c;
      }
      else {
        switch (c) {
        case '\t':
        case '\n':
        case '\r':
          chars[k+i0++]=c;
          break;
        default:
          throw new XmlException(2,"err:XQST0090","Illegal XML character: 0x"+Integer.toHexString(c));
        }
      }
    }
    counts[0]=i1;
    counts[1]=i0;
  }

  @Override
  public void decodeLenient(byte[] bytes, int i, int j, char[] chars, int k, int l, int[] counts) {
    int i0=0;
    int i1;
    for (i1=0; i1<j && i0<l; i1++) {
      char c=(char)(0xFF&bytes[i+i1]);
      if (c>=0x20) {
        chars[k+i0++]=c;
        if (c=='>') {
          // Advancing before the break makes counts[0] include the '>' byte, so input and output
          // counts stay equal.
          i1++;
          break;
        }
      }
      else {
        switch (c) {
        case '\t':
        case '\n':
        case '\r':
          chars[k+i0++]=c;
          break;
        default:
          counts[0]=i1;
          counts[1]=i0;
          return;
        }
      }
    }
    counts[0]=i1;
    counts[1]=i0;
  }
}
