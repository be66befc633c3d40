/*
 * Reads and rewrites a format-6 subtable, which maps one run of consecutive codes starting at
 * firstGlyphIndex to glyph ids stored one per entry. glyphIds maps glyph to code and codeMap maps
 * code to glyph.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.IntMap;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;

class CmapFormat6Subtable extends CmapSubtable
{

    private int firstGlyphIndex;
    private int entryCount;

    protected CmapFormat6Subtable(BinaryStream input, int num_glyphs) throws SQLException
    {
        super((short) 6, input);
        firstGlyphIndex = input.readUnsignedShort();
        entryCount = input.readUnsignedShort();
        glyphIds = new int[num_glyphs];
        codeMap = new IntMap(num_glyphs);
        for (int i = 0; i < entryCount; i++)
        {
            int glyph_code = input.readUnsignedShort();
            // Each value read must be below num_glyphs. If two codes share a glyph, glyphIds keeps
            // the later code.
            glyphIds[glyph_code] = firstGlyphIndex + i;
            codeMap.put(firstGlyphIndex + i, glyph_code);
        }
    }

    @Override
    public void writeTo(BinaryStream input, ByteSerialBuffer output) throws SQLException
    {
        super.writeTo(input, output);
        output.writeShortAsInt(firstGlyphIndex);
        output.writeShortAsInt(entryCount);
        for (int i = 0; i < entryCount; i++)
        {
            // Writes the glyph for each code back in the same consecutive order it was read.
            output.writeShortAsInt(codeMap.get(firstGlyphIndex + i));
        }
        TableUtil.flush(input, output);
    }
}
