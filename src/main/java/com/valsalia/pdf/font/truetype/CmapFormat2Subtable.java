/*
 * Reads and writes a cmap format 2 subtable, where the high byte of a character code picks a
 * subheader through a 256-entry key table and each subheader maps a run of low bytes to glyph ids.
 * The constructor builds the code-to-glyph map and the reverse glyphIds array. writeTo rebuilds
 * the keys, subheaders and glyph arrays from that map, using highByte to recover each code's high
 * byte.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntMap;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;

class CmapFormat2Subtable extends CmapSubtable {
    private int[] subHeaderKeys;
    private CmapSegment[] subHeaders;
    protected CmapFormat2Subtable(BinaryStream in, int maxGlyphId) throws SQLException {
        super((short) 2, in);
        if (length < 512) {
            throw DriverRegistry.newSqlException("Wrong length for cmap format 2", 139264);
        }
        subHeaderKeys = new int[256];
        int maxIndex = 0;
        for (int i = 0; i < subHeaderKeys.length; i++) {
            subHeaderKeys[i] = in.readUnsignedShort();
            // Keys are byte offsets into the subheader array at 8 bytes per record, so key/8 is a
            // subheader index and the largest sets the array size.
            if (maxIndex < subHeaderKeys[i] / 8) {
                maxIndex = subHeaderKeys[i] / 8;
            }
        }
        subHeaders = new CmapSegment[maxIndex + 1];
        glyphIds = new int[maxGlyphId];
        codeMap = new IntMap(maxGlyphId);
        long base = in.position();
        long firstSubHeaderBase = base + subHeaders.length * 8;
        for (int i = 0; i < subHeaders.length; i++) {
            in.seek(base);
            int firstCode = in.readUnsignedShort();
            //arrayLength is read as unsigned short
            int arrayLength = in.readUnsignedShort();
            short idDelta = in.readShort();
            int idRangeOffset = in.readUnsignedShort();
            subHeaders[i] = new CmapSegment(firstCode, arrayLength, idDelta);
            // After this step base points past the record, so base - 2 is the idRangeOffset word;
            // a record at 518 gives base 526, word 524, and offset 10 seeks to 534.
            base += 8;//8 stands for the length of store startCode， range length， idDelta and offset
            //idRangeOffset counts from the location of the idRangeOffset word itself
            in.seek(base - 2 + idRangeOffset);
            //At the same time with mapping relationship from char code to gid, it builds reversed mapping.
            for (int j = 0; j < arrayLength; j++) {
                int gid = (in.readUnsignedShort() + idDelta) % 65536;
                for (int k = 0; k < subHeaderKeys.length; k++) {
                    // Subheader 0 serves only single-byte codes, so only key 0 counts for it;
                    // other subheaders get one code per high byte k that points to them, e.g.
                    // key[0x81] = 8, firstCode 0x40, j = 2 gives 0x8142.
                    if (subHeaderKeys[k] == i * 8 && (i > 0 || k == 0)) {
                        int code = i == 0 ? 0 : k << 8;
                        code += firstCode + j;
                        glyphIds[gid] = code;
                        codeMap.put(code, gid);
                    }
                }
            }
        }
    }
    @Override
    public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
        super.writeTo(out, buffer);
        for (int i = 0; i < subHeaderKeys.length; i++) {
            buffer.writeShortAsInt(subHeaderKeys[i]);
        }
        TableUtil.flush(out, buffer);
        long base = out.position();
        long firstSubHeaderBase = base + subHeaders.length * 8;
        for (int i = 0; i < subHeaders.length; i++) {
            out.seek(base);
            out.writeUnsignedShort(subHeaders[i].startCode);
            out.writeUnsignedShort(subHeaders[i].endCode);
            out.writeShort(subHeaders[i].idDelta);
            // Counted from the idRangeOffset word at base + 6, mirroring the read: base 518 with
            // arrays at 534 writes 10.
            out.writeUnsignedShort((int) (firstSubHeaderBase - base - 6)); //from the idRangeOffset word
            base += 8;
            out.seek(firstSubHeaderBase);
            // The second segment field is used as the entry count, and firstSubHeaderBase advances
            // 2 bytes per entry so the glyph arrays lie end to end.
            for (int j = subHeaders[i].startCode, k = 0; k < subHeaders[i].endCode; j++, k++) {
                int code = highByte(i);
                code += j;
                int gid = codeMap.get(code);
                out.writeUnsignedShort(gid - subHeaders[i].idDelta);
                firstSubHeaderBase += 2;
            }
        }
        TableUtil.flush(out, buffer);
    }

    /**
     * Returns, shifted left by 8, the first k from 1 up whose key selects this subheader; index 0
     * or no match gives 0, so only the lowest of several sharing high bytes is looked up.
     */
    private int highByte(int index) {
        for (int k = 1; index > 0 && k < subHeaderKeys.length; k++) {
            if (subHeaderKeys[k] == index * 8) {
                return k << 8;
            }
        }
        return 0;
    }
}
