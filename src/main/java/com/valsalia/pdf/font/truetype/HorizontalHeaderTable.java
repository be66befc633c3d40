/*
 * Holds a font table made of a version number and fourteen 16-bit limits, starting with the glyph
 * count. The constructor reads them from the directory's stream, and writeTo writes them back in
 * the same order after the base-class output. The glyph count is the only value exposed, through
 * getNumGlyphs.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;

/**
 * A 'maxp' table for TrueType.
 *
 */
class HorizontalHeaderTable extends FontTable
{
    private int version;
    private int numGlyphs;
    private int maxPoints;
    private int maxContours;
    private int maxCompositePoints;
    private int maxCompositeContours;
    private int maxZones;
    private int maxTwilightPoints;
    private int maxStorage;
    private int maxFunctionDefs;
    private int maxInstructionDefs;
    private int maxStackElements;
    private int maxSizeOfInstructions;
    private int maxComponentElements;
    private int maxComponentDepth;

    protected int getNumGlyphs()
    {
        return numGlyphs;
    }

    protected HorizontalHeaderTable(TableDirectory directory) throws SQLException
    {
        super(1835104368);
        if (directory != null)
        {
            BinaryStream bis = directory.openStream();
            version = bis.readInt();
            // The fourteen values are unsigned 16-bit, so each fits an int without sign loss; for
            // example, 0xFFFF reads as 65535.
            numGlyphs = bis.readUnsignedShort();
            maxPoints = bis.readUnsignedShort();
            maxContours = bis.readUnsignedShort();
            maxCompositePoints = bis.readUnsignedShort();
            maxCompositeContours = bis.readUnsignedShort();
            maxZones = bis.readUnsignedShort();
            maxTwilightPoints = bis.readUnsignedShort();
            maxStorage = bis.readUnsignedShort();
            maxFunctionDefs = bis.readUnsignedShort();
            maxInstructionDefs = bis.readUnsignedShort();
            maxStackElements = bis.readUnsignedShort();
            maxSizeOfInstructions = bis.readUnsignedShort();
            maxComponentElements = bis.readUnsignedShort();
            maxComponentDepth = bis.readUnsignedShort();
        }
        else
        {
            // With no directory a blank table is built with version 0x00010000 and maxZones 2, and
            // every other limit 0.
            version = 0x00010000;
            maxZones = 2;
        }

    }

    @Override
    public void writeTo(BinaryStream input, ByteSerialBuffer output) throws SQLException
    {
        super.writeTo(input, output);
        output.writeRawInt(version);
        // The casts keep the low 16 bits, so values read as 0..65535 are written back with the
        // same bits; for example, 65535 becomes (short) -1, which is 0xFFFF.
        output.writeRawShort((short) numGlyphs);
        output.writeRawShort((short) maxPoints);
        output.writeRawShort((short) maxContours);
        output.writeRawShort((short) maxCompositePoints);
        output.writeRawShort((short) maxCompositeContours);
        output.writeRawShort((short) maxZones);
        output.writeRawShort((short) maxTwilightPoints);
        output.writeRawShort((short) maxStorage);
        output.writeRawShort((short) maxFunctionDefs);
        output.writeRawShort((short) maxInstructionDefs);
        output.writeRawShort((short) maxStackElements);
        output.writeRawShort((short) maxSizeOfInstructions);
        output.writeRawShort((short) maxComponentElements);
        output.writeRawShort((short) maxComponentDepth);
        TableUtil.flush(input, output);
    }
}
