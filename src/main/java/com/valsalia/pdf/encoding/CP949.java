/*
 * Supplies CMap data as bytes by joining string pieces and converting the result with ByteUtil's
 * UTF-16 conversion.
 */
package com.valsalia.pdf.encoding;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class CP949 implements CMapDataSource
{
    @Override
	public byte[] getData()
    {
        // The appended pieces are joined in order before conversion.
        return ByteUtil.stringToUtf16Bytes(
                new StringBuffer(100848)
                    .append("")
                    .append("")
                    .toString()
                    );
    }
}
