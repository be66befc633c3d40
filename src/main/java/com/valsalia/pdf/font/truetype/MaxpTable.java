package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;

/**
 * A 'maxp' table for TrueType.
 *
 */
class MaxpTable extends FontTable
{
    private int version;
    private int ascender;
    private int descender;
    private int lineGap;
    private int advanceWidthMax;
    private int minLeftSideBearing;
    private int minRightSideBearing;
    private int xMaxExtent;
    private int caretSlopeRise;
    private int caretSlopeRun;
    private int caretOffset;
    private int reserved1;
    private int reserved2;
    private int reserved3;
    private int metricDataFormat;

    protected int getNumGlyphs()
    {
        return ascender;
    }

    protected MaxpTable(TableDirectory directory) throws SQLException
    {
        super(1835104368);
        if (directory != null)
        {
            BinaryStream bis = directory.openStream();
            version = bis.readInt();
            ascender = bis.readUnsignedShort();
            descender = bis.readUnsignedShort();
            lineGap = bis.readUnsignedShort();
            advanceWidthMax = bis.readUnsignedShort();
            minLeftSideBearing = bis.readUnsignedShort();
            minRightSideBearing = bis.readUnsignedShort();
            xMaxExtent = bis.readUnsignedShort();
            caretSlopeRise = bis.readUnsignedShort();
            caretSlopeRun = bis.readUnsignedShort();
            caretOffset = bis.readUnsignedShort();
            reserved1 = bis.readUnsignedShort();
            reserved2 = bis.readUnsignedShort();
            reserved3 = bis.readUnsignedShort();
            metricDataFormat = bis.readUnsignedShort();
        }
        else
        {
            version = 0x00010000;
            minRightSideBearing = 2;
        }

    }

    @Override
    public void writeTo(BinaryStream input, ByteSerialBuffer output) throws SQLException
    {
        super.writeTo(input, output);
        output.writeRawInt(version);
        output.writeRawShort((short) ascender);
        output.writeRawShort((short) descender);
        output.writeRawShort((short) lineGap);
        output.writeRawShort((short) advanceWidthMax);
        output.writeRawShort((short) minLeftSideBearing);
        output.writeRawShort((short) minRightSideBearing);
        output.writeRawShort((short) xMaxExtent);
        output.writeRawShort((short) caretSlopeRise);
        output.writeRawShort((short) caretSlopeRun);
        output.writeRawShort((short) caretOffset);
        output.writeRawShort((short) reserved1);
        output.writeRawShort((short) reserved2);
        output.writeRawShort((short) reserved3);
        output.writeRawShort((short) metricDataFormat);
        TableUtil.flush(input, output);
    }
}
