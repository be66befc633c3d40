/*
 * Supplies font data as bytes by joining string segments and encoding them as UTF-16 through
 * ByteUtil.
 */
package com.valsalia.pdf.font.type1;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class HelveticaBoldOblique implements CMapDataSource
{
    @Override
    public byte[] getData()
    {

// Embedded font data, built from string segments


StringBuffer sb = new StringBuffer(82880)

.append("")
.append("")

;

// The byte layout of the returned array is set by this ByteUtil helper.
return ByteUtil.stringToUtf16Bytes(sb.toString());


    }

}
