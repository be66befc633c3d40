/*
 * Decodes and re-encodes a TrueType simple glyph: per-contour end points, instruction bytes, one
 * flag byte per point and delta-coded X and Y coordinates. The constructor expands repeated flags
 * and turns deltas into absolute coordinates. writeTo compresses equal flags again and writes the
 * deltas back, choosing each one's size from the same flag bits.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;

class SimpleGlyph extends GlyphData {
    private int[] endPoints;
    private byte[] glyphIdArray;
    private byte[] flags;
    private short[] xCoords;
    private short[] yCoords;
    private int segmentCount;
    private int xStart;
    protected int getPointCount() {
        return flags.length;
    }
    protected SimpleGlyph(short contourCount, BinaryStream stream, int x) throws SQLException {
        super(contourCount, stream);
        endPoints = new int[contourCount];
        for (int i = 0; i < endPoints.length; i++) {
            endPoints[i] = stream.readUnsignedShort();
        }
        int pointCount = 0;
        int instructionLength = stream.readUnsignedShort();
        if (instructionLength >= 0) {
            glyphIdArray = new byte[instructionLength];
            stream.readInto(glyphIdArray);
            // Point count is the last contour's end point plus 1; a single contour ending at 65535
            // is taken as having no points.
            pointCount = getEndPoint(contourCount - 1) + 1;
            if (contourCount == 1 && pointCount == 65536) {
                pointCount = 0;
            }
        }
        flags = new byte[pointCount];
        byte flag;
        short repeatCount;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = (byte)stream.readByte();
            // A set repeat bit means the next byte counts extra copies of this flag, so 0x09 then
            // 3 fills four points; copying stops at the array end.
            if (isRepeat(i)) {
                flag = flags[i];
                repeatCount = stream.readUnsignedByte();
                for (int j = 0; j < repeatCount && i + 1 < flags.length; j++) {
                    flags[++i] = flag;
                }
            }
        }
        // X is made relative to xMin and kept as xStart so that writeTo starts its deltas from the
        // same value.
        x -= xMin;//not absolute position for X coordinate
        xStart = x;
        short temp;
        xCoords = new short[pointCount];
        for (int i = 0; i < xCoords.length; i++) {
            // Same plus short adds an unsigned byte, same alone repeats the previous value, short
            // alone subtracts a byte, and neither reads a signed 16-bit delta; from 0, +5 then -3
            // gives 5 and 2.
            if (isXSame(i)) {
                if (isXShort(i)) {
                    x += stream.readUnsignedByte();
                }
            } else {
                if (isXShort(i)) {
                    x -= stream.readUnsignedByte();
                } else {
                    x += stream.readShort();
                }
            }
            xCoords[i] = (short)x;
        }
        yCoords = new short[pointCount];
        // Y deltas start from 0 with the same four cases; the short compound assignments narrow
        // each sum to 16 bits.
        temp = 0;
        for (int i = 0; i < yCoords.length; i++) {
            if (isYSame(i)) {
                if (isYShort(i)) {
                    temp += stream.readUnsignedByte();
                }
            } else {
                if (isYShort(i)) {
                    temp -= stream.readUnsignedByte();
                } else {
                    temp += stream.readShort();
                }
            }
            yCoords[i] = temp;
        }
    }
    @Override
    public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
        super.writeTo(out, buffer);
        for (int i = 0; i < contourCount; i++) {
            buffer.writeShortAsInt(getEndPoint(i));
        }
        buffer.writeRawShort((short)glyphIdArray.length);
        buffer.write(glyphIdArray);
        byte repeat;
        for (int i = 0; i < flags.length; i++) {
            repeat = 0;
            // Counts up to 255 following equal flags, written as the flag with the repeat bit set
            // plus the count; five equal flags become flag|0x8 and 4.
            while (i + 1 < flags.length && flags[i + 1] == flags[i] && repeat != (byte)255) {
                repeat++;
                i++;
            }
            if (repeat != 0) {
                buffer.writeRawByte((byte)(flags[i] | 0x8));
                buffer.writeRawByte(repeat);
            } else {
                buffer.writeRawByte((byte)(flags[i] & ~0x8));
            }
        }
        // A short point writes the delta's magnitude as one byte, a point with neither bit writes
        // 16 bits, and a same point writes nothing.
        short prev = (short)xStart;
        for (int i = 0; i < flags.length; i++) {
            short delta = (short)(getXCoord(i) - prev);
            prev = getXCoord(i);
            if (isXShort(i)) {
                buffer.writeRawByte((byte)Math.abs(delta));
            } else if (!isXSame(i)) {
                buffer.writeRawShort(delta);
            }
        }
        prev = 0;
        for (int i = 0; i < flags.length; i++) {
            short delta = (short)(getYCoord(i) - prev);
            prev = getYCoord(i);
            if (isYShort(i)) {
                buffer.writeRawByte((byte)Math.abs(delta));
            } else if (!isYSame(i)) {
                buffer.writeRawShort(delta);
            }
        }
    }
    protected int getEndPoint(int contourIndex) {
        return endPoints[contourIndex];
    }
    /**
     * Bit 0x1 marks an on-curve point; the helpers below test bits 0x2 through 0x20 of the same
     * flag.
     */
    protected boolean isOnCurve(int pointIndex) {
        return (flags[pointIndex] & 0x1) != 0;
    }
    private boolean isXShort(int pointIndex) {
        return (flags[pointIndex] & 0x2) != 0;
    }
    private boolean isYShort(int pointIndex) {
        return (flags[pointIndex] & 0x4) != 0;
    }
    private boolean isRepeat(int pointIndex) {
        return (flags[pointIndex] & 0x8) != 0;
    }
    private boolean isXSame(int pointIndex) {
        return (flags[pointIndex] & 0x10) != 0;
    }
    private boolean isYSame(int pointIndex) {
        return (flags[pointIndex] & 0x20) != 0;
    }
    protected short getXCoord(int pointIndex) {
        return xCoords[pointIndex];
    }
    protected short getYCoord(int pointIndex) {
        return yCoords[pointIndex];
    }
}
