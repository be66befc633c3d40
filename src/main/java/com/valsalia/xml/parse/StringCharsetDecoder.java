package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

import java.io.UnsupportedEncodingException;

/**
 * Performs charset decoding using a Java string conversion.
 */
public final class StringCharsetDecoder implements ByteDecoder {
  private String charsetName;

  @Override
  public int getMaxUnitSize() {
    return 1;
  }

  @Override
  public int getUnitSize() {
    return 2;
  }

  protected StringCharsetDecoder(String s) {
    charsetName=s;
  }

  private String decodeString(byte[] bytes, int i, int j) {
    if (charsetName!=null) {
      try {
        return new String(bytes,i,j,charsetName);
      }
      catch (UnsupportedEncodingException unsupportedencodingexception) {
      }
    }
    return new String(bytes,i,j);
  }

  @Override
  public void decodeStrict(byte[] bytes, int i, int j, char[] chars, int k, int l, int[] counts)
      throws XmlException {
    // Caps the byte count at the free char space, e.g. l=10 allows at most 10 bytes.
    if (j>l) {
      j=l;
    }
    String s=decodeString(bytes,i,j);
    int il=s.length();
    // drop a trailing replacement character produced by an incomplete multi-byte sequence
    if (il>1 && (s.charAt(il-1)=='?'||s.charAt(il-1)=='\uFFFD') && s.charAt(il-2)!='?' && (bytes[i+j-1]&0x80)!=0) {
      j--;
      il--;
    }
    s.getChars(0,il,chars,k);
    // counts[0] receives the bytes consumed and counts[1] the chars produced.
    counts[0]=j;
    counts[1]=il;
    // Accepts only tab, newline, carriage return and characters from 0x20 upward other than
    // unpaired surrogates and 0xFFFE/0xFFFF.
    for (int m=0; m<il; m++) {
      final char c=chars[k+m];
      if (c>=0x20) {
        if (Character.isHighSurrogate(c) && m+1<il && Character.isLowSurrogate(chars[k+m+1])) {
          m++;
        }
        else if (c>0xD7FF && (c<0xE000||c>0xFFFD) && (c<0x10000||c>0x10FFFF)) {
          throw new XmlException(2,"err:XQST0090","Illegal XML character: 0x"+Integer.toHexString(c));
        }
      }
      else {
        switch (c) {
        case '\t':
        case '\n':
        case '\r':
          break;
        default:
          throw new XmlException(2,"err:XQST0090","Illegal XML character: 0x"+Integer.toHexString(c));
        }
      }
    }
  }

  @Override
  public void decodeLenient(byte[] bytes, int i, int j, char[] chars, int k, int l, int[] counts) {
    // Same splitting rules as the strict path, but without the character check.
    if (j>l) {
      j=l;
    }
    String s=decodeString(bytes,i,j);
    int i1=s.length();
    if (i1>1 && (s.charAt(i1-1)=='?'||s.charAt(i1-1)=='\uFFFD') && s.charAt(i1-2)!='?' && (bytes[i+j-1]&0x80)!=0) {
      j--;
      i1--;
    }
    s.getChars(0,i1,chars,k);
    counts[0]=j;
    counts[1]=i1;
  }
}
