package com.valsalia.pdf.font;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

class CffIndex {
    int count;
    int offSize;
    int[] offsets;

    private int baseOffset;

    CffIndex(BinaryStream cffData, int offset) throws SQLException {
        this.baseOffset = offset;
        cffData.seek(offset);
        this.count = cffData.readUnsignedShort();
        if (count > 0) {
            offSize = cffData.readByte();
            if (offSize < 1 || offSize > 4)
                throw DriverRegistry.newSqlException("Met invalid Offsize " + offSize
                        + ", but should be be in range 1-4",
                        139264);

            offsets = new int[count + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = cffData.readIntOfSize(offSize);
            }
        }
    }

    /**
     * Offset of byte following the last byte of this index.
     */
    protected int getEndOffset() {
        return baseOffset + computeDataSize();
    }

    /**
     * Computes the byte length of the index: count field, offset array and the
     * last offset.
     * 
     * @return the length of the index data
     */
    private int computeDataSize() {
        return count <= 0 ? 2 : 2 + (count + 1) * offSize + offsets[count];
    }

    /**
     * Offset of first byte of an item
     */
    protected int getItemOffset(int index) {
        return baseOffset + 2 + (count + 1) * offSize + offsets[index];
    }

    /**
     * Length of item
     */
    protected int getItemLength(int index) {
        return offsets[index + 1] - offsets[index];
    }

    protected int getSubrBias(FontParseState topDict) {
        return topDict.charstringType == 1 ? 0 : (count < 1240) ? 107
                : ((count < 33900) ? 1131 : 32768);
    }

}
