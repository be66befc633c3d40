/*
 * Reads and writes a cmap format 0 subtable: 256 one-byte glyph ids indexed by character code 0 to
 * 255. The constructor fills the code-to-glyph map and the reverse glyphIds array, and writeTo
 * emits the shared header followed by those 256 bytes taken from the map.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntMap;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;

class CmapFormat0 extends CmapSubtable {
    protected CmapFormat0(BinaryStream in) throws SQLException {
        super((short) 0, in);
        // 262 is the 6-byte header plus 256 one-byte entries; any other length is rejected.
        if (length != 262) {
            throw DriverRegistry.newSqlException("Wrong length for cmap format 0", 139264);
        }
        byte[] buffer = new byte[256];
        if (256 != in.readRange(buffer, 0, 256)) {
            throw DriverRegistry.newSqlException("The subtable of cmap format shoul be 256 bytes", 139264);
        }
        glyphIds = new int[256];
        codeMap = new IntMap(256);
        for (int i = 0; i < buffer.length; i++) {
            int gid = 0xFF & buffer[i];
            // When several codes share a glyph, the highest code is kept, since codes are read in
            // ascending order.
            glyphIds[gid] = i;
            codeMap.put(i, gid);
        }
    }
    @Override
    public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
        super.writeTo(out, buffer);
        for (int i = 0; i < glyphIds.length; i++) {
            buffer.writeRawByte((byte)codeMap.get(i));
        }
        TableUtil.flush(out, buffer);
    }
}
