/*
 * Supplies CMap data as bytes by joining two string segments in order and encoding the result with
 * ByteUtil's UTF-16 conversion.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class GBK2K_V implements CMapDataSource
{
	@Override
	public byte[] getData()
	{
		String _sAdobe_GB1_0 = "";
		String _sAdobe_GB1_1 = "";
		
		// The capacity only presizes the buffer, which grows if the joined segments are longer.
		StringBuffer sb = new StringBuffer( 99602 );
		sb.append( _sAdobe_GB1_0 );
		sb.append( _sAdobe_GB1_1 );
		return ( ByteUtil.stringToUtf16Bytes( sb.toString() ) );
	}
}
