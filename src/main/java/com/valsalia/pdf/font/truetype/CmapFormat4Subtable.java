/*
 * Reads and rewrites a format-4 subtable, which maps 16-bit codes through a list of code ranges.
 * The constructor reads the parallel endCode, startCode, idDelta and idRangeOffset arrays and
 * keeps each range as a CmapSegment. It also fills glyphIds (glyph index to code) and codeMap
 * (code to glyph index). writeTo writes the header and the first three arrays to output, then
 * rebuilds the idRangeOffset entries and glyph arrays from codeMap directly in the input stream.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.IntMap;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;

class CmapFormat4Subtable extends CmapSubtable
{
    public ObjectList segments = new ObjectList();

    protected CmapFormat4Subtable(BinaryStream input, int num_glyphs) throws SQLException
    {
        super((short) 4, input);
        glyphIds = new int[num_glyphs];
        codeMap = new IntMap(num_glyphs);
        if (input != null)
        {
            // The count is stored doubled; for example, 0x000A means five segments.
            int segCountX2 = input.readUnsignedShort();
            int segCount = segCountX2 / 2;
            // searchRange, entrySelector and rangeShift are skipped
            input.readUnsignedShort();
            input.readUnsignedShort();
            input.readUnsignedShort();

            int[] endCode = new int[segCount];
            for (int i = 0; i < segCount; i++)
            {
                endCode[i] = input.readUnsignedShort();
            }
            input.readShort(); // reservedPad
            int[] startCode = new int[segCount];
            for (int i = 0; i < segCount; i++)
            {
                startCode[i] = input.readUnsignedShort();
            }
            int[] idDelta = new int[segCount];
            for (int i = 0; i < segCount; i++)
            {
                idDelta[i] = input.readUnsignedShort();
            }
            int[] idRangeOffset = new int[segCount];
            // Saved before reading the offsets because a non-zero idRangeOffset is counted from
            // its own entry, which sits at this position plus 2*i.
            long idRangeOffsetPos = input.position();
            for (int i = 0; i < segCount; i++)
            {
                idRangeOffset[i] = input.readUnsignedShort();
            }
            for (int i = 0; i < segCount; i++)
            {
                segments.add(new CmapSegment(startCode[i], endCode[i], (short) idDelta[i]));
                // The segment is still kept for writing, but a range touching 0xFFFF adds nothing
                // to the lookups.
                if (startCode[i] == 0xFFFF || endCode[i] == 0xFFFF)
                {
                    continue;
                }
                if (idRangeOffset[i] == 0)
                {
                    // Delta-only mapping: glyph = (code + idDelta) mod 65536. For example, code
                    // 0x41 with idDelta 0xFFE3 gives (65 + 65507) % 65536 = 36. The result must be
                    // below num_glyphs to fit glyphIds.
                    for (int index = startCode[i]; index <= endCode[i]; index++)
                    {
                        glyphIds[(index + idDelta[i]) % 65536] = index;
                        codeMap.put(index, (index + idDelta[i]) % 65536);
                    }
                }
                else
                {
                    input.seek(idRangeOffsetPos + 2 * i + (long) idRangeOffset[i]);
                    for (int index = startCode[i]; index <= endCode[i]; index++)
                    {
                        int glyph_code = input.readUnsignedShort();
                        // Glyph 0 is skipped. A glyph already claimed by an earlier code keeps
                        // that code, whereas in the delta branch later codes overwrite.
                        if (glyph_code != 0)
                        {
                            glyph_code = (glyph_code + idDelta[i]) % 65536;
                            if (glyphIds[glyph_code] == 0)
                            {
                                glyphIds[glyph_code] = index;
                                codeMap.put(index, glyph_code);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void addSegment(short startcode, short endcode, short iddelta)
    {
        segments.add(new CmapSegment(startcode, endcode, iddelta));
        for (int i = startcode; i <= endcode; i++)
        {
            glyphIds[(i + iddelta) % 65536] = i;
            codeMap.put(i, (i + iddelta) % 65536);
        }
    }

    @Override
    public void writeTo(BinaryStream input, ByteSerialBuffer output) throws SQLException
    {
        super.writeTo(input, output);
        output.writeShortAsInt(segments.size() * 2);
        output.writeRawShort(getSearchRange());
        output.writeRawShort(getEntrySelector());
        output.writeRawShort(getRangeShift());
        for (int i = 0; i < segments.size(); i++)
        {
            output.writeShortAsInt(((CmapSegment) segments.get(i)).endCode);
        }
        output.writeShortAsInt(0);
        for (int i = 0; i < segments.size(); i++)
        {
            output.writeShortAsInt(((CmapSegment) segments.get(i)).startCode);
        }
        for (int i = 0; i < segments.size(); i++)
        {
            output.writeShortAsInt(((CmapSegment) segments.get(i)).idDelta);
        }
        TableUtil.flush(input, output);
        long curPos = input.position(); // Store the position
        // Glyph arrays follow all the idRangeOffset entries; with 3 segments starting at P, the
        // first array starts at P+6.
        long nextPos = curPos + 2 * segments.size(); // one idRangeOffset entry for each segment
        for (int i = 0; i < segments.size(); i++)
        {
            CmapSegment seg = (CmapSegment) segments.get(i);
            boolean segExists = false;
            // A segment gets a glyph array only if at least one of its codes maps to a positive
            // glyph in codeMap.
            for (int k = seg.startCode; k <= seg.endCode; k++)
            {
                if (codeMap.get(k) > 0)
                {
                    segExists = true;
                    break;
                }
            }
            if (segExists)
            {
                // The offset is counted from this entry's own position, which matches the reader's
                // idRangeOffsetPos + 2*i base. Continuing the example, a first segment of 3 codes
                // gets offset 6; nextPos then becomes P+12, and the second entry at P+2 gets
                // offset 10.
                input.writeShort((short) (nextPos - curPos));
                curPos += 2;
                input.seek(nextPos);
                for (int k = seg.startCode; k <= seg.endCode; k++)
                {
                    // idDelta is subtracted here so that the reader's (value + idDelta) % 65536
                    // gives back the glyph from codeMap.
                    input.writeUnsignedShort(codeMap.get(k) - seg.idDelta);
                }
                nextPos += ((seg.endCode - seg.startCode + 1) * 2);
                input.seek(curPos);
            }
            else
            {
                // A zero offset makes the reader use the delta-only mapping for this segment.
                input.writeUnsignedShort(0);
                curPos += 2;
            }

        }
        TableUtil.flush(input, output);
    }

    private short getSearchRange()
    {
        // Twice the largest power of two not above the segment count; for example, 5 segments give
        // 2 * 4 = 8.
        return (short) (2 * Math.pow(2, Math.floor((Math.log(segments.size()) / Math.log(2)))));
    }

    private short getEntrySelector()
    {
        return (short) (Math.log(getSearchRange() / 2) / Math.log(2));
    }

    private short getRangeShift()
    {
        // The bytes beyond searchRange; for example, 5 segments give 10 - 8 = 2.
        return (short) (2 * segments.size() - getSearchRange());
    }
}
