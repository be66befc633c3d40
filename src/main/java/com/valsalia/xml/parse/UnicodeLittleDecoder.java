/*
 * Decodes UTF-16 little-endian bytes, two per char with the low byte first. Both methods take
 * whole byte pairs from bytes[i..i+j) into chars from offset k until the input or the l free slots
 * run out. They report bytes used in counts[0] and chars written in counts[1], so a trailing odd
 * byte stays unread. The strict form throws on stray control chars and unpaired surrogates. The
 * lenient form stops at either, or just after a '>'.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * Performs <code>UnicodeLittle</code> charset decoding.
 */
public final class UnicodeLittleDecoder implements ByteDecoder {
  @Override
  public int getMaxUnitSize() {
    return 2;
  }

  @Override
  public int getUnitSize() {
    return 2;
  }

  @Override
  public void decodeStrict(byte[] bytes, int i, int j, char[] chars, int k, int l, int[] counts)
      throws XmlException {
    int i0=0;
    int i1;
    // Both bytes of a pair must be present. With j=5, only four bytes are used and counts[0] is 4.
    for (i1=0; i1+1<j && i0<l; i1+=2) {
      // For example, the bytes 0x41 0x00 give 'A' (0x0041), because the second byte is the high
      // one.
      char c=(char)((bytes[i+i1+1]&0xFF)<<8|bytes[i+i1]&0xFF);
      if (c>=0x20) {
        // A surrogate pair is kept whole; one cut off at the end of the input is left for the next call.
        if (Character.isHighSurrogate(c) && i1+3<j && i0+1<l
            && Character.isLowSurrogate((char)((bytes[i+i1+3]&0xFF)<<8|bytes[i+i1+2]&0xFF))) {
          chars[k+i0++]=c;
          i1+=2;
          // The high surrogate is already stored. i1 now points at the low unit, which the shared
          // store below writes.
          c=(char)((bytes[i+i1+1]&0xFF)<<8|bytes[i+i1]&0xFF);
        }
        else if (Character.isHighSurrogate(c) && i0>0 && (i1+3>=j || i0+1>=l)) {
          // Progress must be nonzero before deferring. A high surrogate cut off as the very first
          // unit instead reaches the range test and throws.
          break;
        }
        else if (c>0xD7FF && (c<0xE000||c>0xFFFD) && (c<0x10000||c>0x10FFFF)) {
          throw new XmlException(2,"err:XQST0090","Illegal XML Character: 0x"+Integer.toHexString(c));
        }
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
    for (i1=0; i1+1<j && i0<l; i1+=2) {
      char c=(char)((bytes[i+i1+1]&0xFF)<<8|bytes[i+i1]&0xFF);
      if (c>=0x20) {
        // This test also covers every surrogate, so the lenient form stops before any surrogate,
        // including one that has a valid partner.
        if (c>0xD7FF && (c<0xE000||c>0xFFFD) && (c<0x10000||c>0x10FFFF)) {
          break;
        }
        chars[k+i0++]=c;
        if (c=='>') {
          // Advancing past the pair makes counts[0] cover the bytes of the '>' just written.
          i1+=2;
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
