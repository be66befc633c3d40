package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

import java.io.UnsupportedEncodingException;

/**
 * Performs decoding of a single-byte code page ("Cp" and its number): each byte maps to one
 * char through a table built once from the Java charset.
 */
public final class CodePageDecoder implements ByteDecoder {
  private final char[] table = new char[256];

  protected CodePageDecoder(int codePage) {
    byte[] all = new byte[256];
    for (int i = 0; i < 256; i++) {
      all[i] = (byte) i;
    }
    String s;
    try {
      s = new String(all, "Cp" + codePage);
    }
    catch (UnsupportedEncodingException e) {
      s = new String(all, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
    for (int i = 0; i < 256 && i < s.length(); i++) {
      table[i] = s.charAt(i);
    }
  }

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
      char c=table[bytes[i+i1]&0xFF];
      if (c>=0x20 || c=='\t' || c=='\n' || c=='\r') {
        chars[k+i0++]=c;
      }
      else {
        throw new XmlException(2,"err:XQST0090","Illegal XML character: 0x"+Integer.toHexString(c));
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
      char c=table[bytes[i+i1]&0xFF];
      if (c>=0x20 || c=='\t' || c=='\n' || c=='\r') {
        chars[k+i0++]=c;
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
