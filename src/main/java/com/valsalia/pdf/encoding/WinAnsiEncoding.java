/*
 * Provides its data as a fixed string literal, turned into bytes when getData is called.
 */
package com.valsalia.pdf.encoding;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

// ***************************************************************
// WinAnsiEncoding class
// ***************************************************************
public class WinAnsiEncoding  implements CMapDataSource {
	 /**
	  * The class carries no state beyond this literal.
	  */
	 @Override
	 public byte[] getData() { return ByteUtil.stringToUtf16Bytes("" ); }
} // end of class WinAnsiEncoding
