package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntMap;
import com.valsalia.pdf.stream.Writable;

import java.sql.SQLException;

public abstract class CmapSubtable implements Writable {
    private short format;
    protected int length;
    private int language;
    protected int[] glyphIds; //the index is glyph id, and the value is character code.
    protected IntMap codeMap; //maps character code to glyph id.
    public int getCode(int glyphId) {
        return codeMap.get(glyphId);
    }
    public int getGlyphId(int charCode) {
        return codeMap.get(charCode);
    }
    protected CmapSubtable(short value, BinaryStream in) throws SQLException {
        format = value;
        if (in != null) {
            if (value < 8) {
                length = in.readUnsignedShort();
                language = in.readShort();
            } else {
                in.readShort(); //reserved
                length = in.readInt();
                language = in.readInt();
            }
        }
    }
    /**
     * Reads the cmap subtable that starts at the given offset.
     *
     * @param in the font stream
     * @param offset the position of the subtable
     * @param glyphCount the number of glyphs
     * @return the subtable
     * @throws SQLException if the format is not supported or the data is malformed
     */
    public static CmapSubtable readSubtable(BinaryStream in, int offset, int glyphCount) throws SQLException {
        in.seek(offset);
        short format = in.readShort();
        CmapSubtable subtable = null;
        //fonts with more than 256 glyphs use the full 16-bit code range
        if (glyphCount > 256) {
            glyphCount = 65536;
        }
        switch(format) {
        case 0:
            subtable = new CmapFormat0(in);
            break;
        case 2:
            subtable = new CmapFormat2Subtable(in, glyphCount);
            break;
        case 4:
            subtable = new CmapFormat4Subtable(in, glyphCount);
            break;
        case 6:
            subtable = new CmapFormat6Subtable(in, glyphCount);
            break;
        case 8:
            subtable = new CmapFormat8Subtable(in, glyphCount);
            break;
        case 12:
            subtable = new CmapFormat12Subtable(in, glyphCount);
            break;
        default:
            throw DriverRegistry.newSqlException("Unsupport cmap format: " + format, 139264);
        }
        return subtable;
    }
    @Override
    public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
        if (format < 8) {
            buffer.writeRawShort(format);
            buffer.writeShortAsInt(length);
            buffer.writeShortAsInt(language);
        } else {
            buffer.writeRawInt(format << 16);
            buffer.writeRawInt(length);
            buffer.writeRawInt(language);
        }
    }
    /**
     * This will print out a string of information about the object.
     *
     * @return A string describing the object.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(" format: " + format);
        buf.append(" length: " + length);
        buf.append(" language: " + language);
        return buf.toString();
    }
}
