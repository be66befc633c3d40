package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * Performs <code>US-ASCII</code> decoding: bytes 0...127 map to the same chars.
 */
public final class AsciiDecoder implements ByteDecoder {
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
      int c=bytes[i+i1];
      if (c>=0x20 || c=='\t' || c=='\n' || c=='\r') {
        chars[k+i0++]=(char)c;
      }
      else {
        throw new XmlException(2,"err:XQST0090","Illegal XML character: 0x"+Integer.toHexString(c&0xFF));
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
      int c=bytes[i+i1];
      if (c>=0x20 || c=='\t' || c=='\n' || c=='\r') {
        chars[k+i0++]=(char)c;
        if (c=='>') {
          i1++;
          break;
        }
      }
      else {
        break;
      }
    }
    counts[0]=i1;
    counts[1]=i0;
  }
}
