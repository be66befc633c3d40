/*
 * Supplies a built-in string literal as bytes to readers of CMapDataSource.
 */
package com.valsalia.pdf.encoding;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

// ***************************************************************
// zdingbat class
// ***************************************************************
public class zdingbat  implements CMapDataSource {
	 /**
	  * The literal is the only input to the conversion, since the class has no state.
	  */
	 @Override
	 public byte[] getData() { return ByteUtil.stringToUtf16Bytes("" ); }
} // end of class zdingbat
