package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Conversions between strings and bytes in a named charset (the platform charset when the name is
 * null or unknown), byte order mark detection, and plain text replacement.
 */
public class ByteStringCodec {
   private static final byte[][] BOMS = new byte[][]{
      {(byte)0xEF, (byte)0xBB, (byte)0xBF},
      {(byte)0xFF, (byte)0xFE, 0, 0},
      {0, 0, (byte)0xFE, (byte)0xFF},
      {(byte)0xFE, (byte)0xFF},
      {(byte)0xFF, (byte)0xFE}
   };
   private static final String[] BOM_CHARSETS = new String[]{"UTF-8", "UTF-32LE", "UTF-32BE", "UTF-16BE", "UTF-16LE"};

   protected ByteStringCodec() {
   }

   /**
    * Replaces every occurrence of from in text by to.
    */
   public static String replace(String text, String from, String to) {
      if(text == null || from == null || from.length() == 0) {
         return text;
      }
      int index = text.indexOf(from);
      if(index < 0) {
         return text;
      }
      StringBuilder result = new StringBuilder(text.length());
      int start = 0;
      while(index >= 0) {
         result.append(text, start, index).append(to);
         start = index + from.length();
         index = text.indexOf(from, start);
      }
      return result.append(text, start, text.length()).toString();
   }

   public static String replaceText(String text, String from, String to) {
      return replace(text, from, to);
   }

   private static Charset charset(String encoding) {
      if(encoding != null && encoding.length() > 0) {
         try {
            return Charset.forName(encoding);
         } catch (RuntimeException e) {
            // unknown names fall back to the platform charset
         }
      }
      return Charset.defaultCharset();
   }

   public static byte[] encode(String text, String encoding) {
      return text == null ? null : text.getBytes(charset(encoding));
   }

   public static byte[] getBytes(String text, String encoding) {
      return encode(text, encoding);
   }

   public static byte[] toBytes(String text, String encoding) {
      return encode(text, encoding);
   }

   public static byte[] encodeString(String text, String encoding) {
      return encode(text, encoding);
   }

   public static String decode(byte[] data, int offset, int length, String encoding) {
      return data == null ? null : new String(data, offset, length, charset(encoding));
   }

   public static String decode(byte[] data, String encoding) {
      return data == null ? null : decode(data, 0, data.length, encoding);
   }

   public static String encode(byte[] data, String encoding) {
      return decode(data, encoding);
   }

   public static String decodeString(byte[] data, int offset, int length, String encoding) {
      return decode(data, offset, length, encoding);
   }

   public static String decodeString(byte[] data, String encoding) {
      return decode(data, encoding);
   }

   public static String toStringRange(byte[] data, int offset, int length, String encoding) {
      return decode(data, offset, length, encoding);
   }

   public static char[] decodeChars(byte[] data, String encoding) {
      return data == null ? null : decode(data, encoding).toCharArray();
   }

   /**
    * The number of the byte order mark that data starts with, or -1.
    */
   public static int detectBom(byte[] data) {
      if(data != null) {
         for(int i = 0; i < BOMS.length; ++i) {
            if(data.length >= BOMS[i].length && java.util.Arrays.equals(data, 0, BOMS[i].length, BOMS[i], 0, BOMS[i].length)) {
               return i;
            }
         }
      }
      return -1;
   }

   public static int indexOfBom(byte[] data) {
      return detectBom(data);
   }

   public static byte[] getBomBytes(int bom) {
      return bom >= 0 && bom < BOMS.length ? BOMS[bom] : null;
   }

   public static byte[] bomBytes(int bom) {
      return getBomBytes(bom);
   }

   public static String getCharsetName(int bom) {
      return bom >= 0 && bom < BOM_CHARSETS.length ? BOM_CHARSETS[bom] : null;
   }

   public static String bomEncoding(int bom) {
      return getCharsetName(bom);
   }

   /**
    * The number of a single-byte code page named like Cp1252, windows-1252 or IBM850, or -1 for
    * any other charset.
    */
   public static int getCodePage(String encoding) {
      if(encoding == null) {
         return -1;
      }
      String digits = encoding.replaceFirst("(?i)^(cp|windows-|ibm|ms)", "");
      if(digits.length() == 0 || digits.length() == encoding.length() || !digits.matches("[0-9]+")) {
         return -1;
      }
      try {
         if(!Charset.isSupported("Cp" + digits) || Charset.forName("Cp" + digits).newEncoder().maxBytesPerChar() != 1.0F) {
            return -1;
         }
      } catch (RuntimeException e) {
         return -1;
      }
      return Integer.parseInt(digits);
   }
}
