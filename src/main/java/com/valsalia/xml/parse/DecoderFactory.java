/*
 * Maps an encoding name to a byte decoder. A static table, filled once when the class loads, gives
 * each of fourteen accepted spellings one of five codes. getDecoder switches on that code and
 * builds a new decoder on every call. A name outside the table goes to a code-page lookup, and if
 * that finds nothing, to a decoder that converts through the named Java charset.
 */
package com.valsalia.xml.parse;

import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.ChangeTracker;

/**
 * Creates a character decoder for some encoding charset.
 */
public class DecoderFactory {
  private static final int CODE_UTF8     =1;
  private static final int CODE_ASCII    =2;
  private static final int CODE_LATIN1   =3;
  private static final int CODE_UTF16LE  =4;
  private static final int CODE_UTF16BE  =5;

  /**
   * Character encodings.
   */
  private static ChangeTracker encodingIds;

  static {
    encodingIds=new ChangeTracker(30, true);
    encodingIds.put("UTF-8",CODE_UTF8);
    encodingIds.put("UTF8",CODE_UTF8);
    encodingIds.put("US-ASCII",CODE_ASCII);
    encodingIds.put("ASCII",CODE_ASCII);
    encodingIds.put("ISO-8859-1",CODE_LATIN1);
    encodingIds.put("ISO8859_1",CODE_LATIN1);
    encodingIds.put("UnicodeLittle",CODE_UTF16LE);
    encodingIds.put("UnicodeLittleUnmarked",CODE_UTF16LE);
    encodingIds.put("UTF-16LE",CODE_UTF16LE);
    // "UTF-16" and "UTF16" carry no byte order here and get the big-endian decoder, the same as
    // "UnicodeBig".
    encodingIds.put("UTF-16",CODE_UTF16BE);
    encodingIds.put("UnicodeBig",CODE_UTF16BE);
    encodingIds.put("UnicodeBigUnmarked",CODE_UTF16BE);
    encodingIds.put("UTF-16BE",CODE_UTF16BE);
    encodingIds.put("UTF16",CODE_UTF16BE);
  }

  /**
   * Returns decoder for input <tt>encoding</tt> name.
   */
  static ByteDecoder getDecoder(String encoding) {
    // A value matching none of the five codes, as for a name not in the table, takes the default
    // branch.
    int codepage=encodingIds.getInt(encoding);
    switch (codepage) {
      case CODE_UTF8:
        return new Utf8Decoder();
      case CODE_ASCII:
        return new AsciiDecoder();
      case CODE_LATIN1:
        return new Latin1Decoder();
      case CODE_UTF16LE:
        return new UnicodeLittleDecoder();
      case CODE_UTF16BE:
        return new Utf16Decoder();
      default:
        int cp=ByteStringCodec.getCodePage(encoding);
        // A negative code page means the lookup failed, so the raw name is handed to the
        // charset-based decoder.
        if (cp>=0) {
          return new CodePageDecoder(cp);
        }
        else {
          return new StringCharsetDecoder(encoding);
        }
    }
  }
}
