/*
 * Parses and rewrites a format-8 subtable, which maps codes given as groups of consecutive ranges.
 * multiByteMask flags which 16-bit values start a two-unit sequence. The constructor checks each
 * group, fills glyphIds (glyph to code) and codeMap (code to glyph) one code at a time, and keeps
 * the raw group in groups. writeTo writes the mask and those groups back unchanged.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntMap;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;

class CmapFormat8Subtable extends CmapSubtable
{
    /**
     * 8192 bytes give one bit per 16-bit value: the bit for value v is bit v % 8 of byte v / 8.
     */
    byte[] multiByteMask = new byte[8192];
    public ObjectList groups = new ObjectList();

    protected CmapFormat8Subtable(BinaryStream input, int num_glyphs) throws SQLException
    {
        super((short) 8, input);
        glyphIds = new int[num_glyphs];
        codeMap = new IntMap(num_glyphs);
        if (input != null)
        {
            input.readInto(multiByteMask);
            long nGroups = input.readUnsignedInt();
            // Caps the group count at 65536 before any group is read.
            if (nGroups > 0x10000)
            {
                throw DriverRegistry.newSqlException("Invalid nGroups " + nGroups, 139264);
            }
            for (long j = 0; j < nGroups; j++)
            {
                long startCharCode = input.readUnsignedInt();
                long endCharCode = input.readUnsignedInt();
                long startGlpyhIndex = input.readUnsignedInt();
                // not a valid Character code then throw exception
                if (startCharCode < 0 || startCharCode > 0x10FFFF || (startCharCode >= 0xD800 && startCharCode <= 0xDFFF))
                {
                    throw DriverRegistry.newSqlException("Invalid Character code " + startCharCode, 139264);
                }
                // An endCharCode of 0 skips these checks; with a non-zero start the loop below
                // then runs zero times, because endCharCode - startCharCode is negative.
                if (endCharCode > 0)
                {
                    if (endCharCode > 0x10FFFF || (endCharCode >= 0xD800 && endCharCode <= 0xDFFF))
                    {
                        throw DriverRegistry.newSqlException("Invalid Character code " + endCharCode, 139264);
                    }
                    if (endCharCode < startCharCode)
                    {
                        throw DriverRegistry.newSqlException("Invalid endCharCode smaller than startCharCode: " + endCharCode, 139264);
                    }
                }
                for (long cc = 0; cc <= (endCharCode - startCharCode); cc++)
                {
                    if ((startCharCode + cc) > 2147483647)
                    {
                        throw DriverRegistry.newSqlException("Character Code is greater than 2147483647", 139264);
                    }
                    int curCharCode = 0;
                    if ((multiByteMask[(int) (startCharCode + cc) / 8] & (1 << (int) ((startCharCode + cc) % 8))) == 0)
                    {
                        curCharCode = (int) (startCharCode + cc);
                    }
                    else
                    {
                        // Builds a high unit (0xD7C0 plus code >> 10) and a low unit (0xDC00 plus
                        // the low 10 bits), then subtracts their combined base. For 0x1F600 the
                        // units are 0xD83D and 0xDE00, and the result is 0x1F600.
                        long tempCharCode = ((0xD7C0L + ((startCharCode + cc) >> 10)) << 10) + (0xDC00 + ((startCharCode + cc) & 0x3FF)) + (long) (-56613888);
                        if (tempCharCode > ((long) (2147483647)))
                        {
                            throw DriverRegistry.newSqlException("Invalid Character Code " + tempCharCode, 139264);
                        }
                        else
                        {
                            curCharCode = (int) tempCharCode;
                        }

                    }
                    long maxGlyphIndex = startGlpyhIndex + cc;
                    // Rejects glyphs at or past num_glyphs, because they index glyphIds.
                    if (maxGlyphIndex >= num_glyphs || maxGlyphIndex > 2147483647)
                    {
                        throw DriverRegistry.newSqlException("Glyph index is too big: " + maxGlyphIndex, 139264);
                    }
                    glyphIds[(int) (startGlpyhIndex + cc)] = curCharCode;
                    codeMap.put(curCharCode, (int) (startGlpyhIndex + cc));
                }
                // TableRecord's three fields hold the start code, end code and start glyph;
                // writeTo reads them back as tableOffset, tableLength and tableChecksum.
                groups.add(new TableRecord(startCharCode, endCharCode, startGlpyhIndex));
            }
        }
    }

    @Override
    public void writeTo(BinaryStream input, ByteSerialBuffer output) throws SQLException
    {
        super.writeTo(input, output);
        output.write(multiByteMask);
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
