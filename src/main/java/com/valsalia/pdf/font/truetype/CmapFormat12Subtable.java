package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntMap;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;

/**
 * cmap format 12: segmented coverage of 32-bit character codes.
 */
class CmapFormat12Subtable extends CmapSubtable
{
    public ObjectList groups = new ObjectList();

    protected CmapFormat12Subtable(BinaryStream input, int num_glyphs) throws SQLException
    {
        super((short) 12, input);
        glyphIds = new int[num_glyphs];
        codeMap = new IntMap(num_glyphs);
        if (input != null)
        {
            long nGroups = input.readUnsignedInt();
            if (nGroups > 0x10000)
            {
                throw DriverRegistry.newSqlException("Invalid nGroups " + nGroups, 139264);
            }
            for (long j = 0; j < nGroups; j++)
            {
                long startCharCode = input.readUnsignedInt();
                long endCharCode = input.readUnsignedInt();
                long startGlyphIndex = input.readUnsignedInt();
                if (endCharCode < startCharCode || endCharCode > 0x10FFFF)
                {
                    throw DriverRegistry.newSqlException("Invalid character codes " + startCharCode + "-" + endCharCode, 139264);
                }
                for (long cc = 0; cc <= endCharCode - startCharCode; cc++)
                {
                    long glyph = startGlyphIndex + cc;
                    if (glyph < num_glyphs)
                    {
                        glyphIds[(int) glyph] = (int) (startCharCode + cc);
                    }
                    codeMap.put((int) (startCharCode + cc), (int) glyph);
                }
                groups.add(new TableRecord(startCharCode, endCharCode, startGlyphIndex));
            }
        }
    }

    @Override
    public void writeTo(BinaryStream input, ByteSerialBuffer output) throws SQLException
    {
        super.writeTo(input, output);
        output.writeRawInt(groups.size());
        for (int i = 0; i < groups.size(); i++)
        {
            TableRecord group = (TableRecord) groups.get(i);
            output.writeIntFromLong(group.tableOffset);
            output.writeIntFromLong(group.tableLength);
            output.writeIntFromLong(group.tableChecksum);
        }
        TableUtil.flush(input, output);
    }
}
