package com.valsalia.global;

/**
 * ByteStringCodec under the name some of its callers use.
 */
public final class StringUtil extends ByteStringCodec {
   private StringUtil() {
   }
}
