/*
 * Decodes bits and signed integers from an arithmetic-coded byte stream, keeping adaptive state in
 * ContextTable objects. initDecoder must run first: it loads two bytes of lookahead and sets
 * codeValue, range and bitCounter. decodeContextBit then consumes one bit at a time and calls
 * readByte whenever bitCounter runs out. decodeInteger and decodeBits build multi-bit values on
 * top of it, using prevBits as the context index, so each bit's context depends on the bits
 * decoded before it. Context state persists across calls until resetContexts, reuseTable or
 * reuseRefineTable clears or replaces it.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

class ArithmeticDecoder {
    protected ContextTable smallCtxA;
    protected ContextTable smallCtxB;
    protected ContextTable heightDeltaCtx;
    protected ContextTable widthDeltaCtx;
    protected ContextTable exceptionCtx;
    protected ContextTable stripDeltaCtx;
    protected ContextTable firstSCtx;
    protected ContextTable deltaTCtx;
    protected ContextTable refineDxCtx;
    protected ContextTable refineDyCtx;
    protected ContextTable symbolIdCtx;
    protected ContextTable instanceCtx;
    protected ContextTable refineCtxK;
    protected ContextTable refineCtxO;
    protected ContextTable refineCtxNew;
    protected ContextTable smallCtxC;
    protected ContextTable refineWidthCtx;
    protected ContextTable refineHeightCtx;
    /**
     * Context index widths per template number, read by reuseTable. Template 0 gives a table of 1
     * << 16 = 65536 entries, template 1 gives 8192, and templates 2 and 3 give 1024.
     */
    private int[] ctxBits = {16, 13, 10, 10};
    /**
     * currentByte and nextByte form a one-byte lookahead window: readByte needs nextByte to tell a
     * marker after 0xFF from an ordinary following byte.
     */
    long currentByte;
    long nextByte;
    /**
     * Holds incoming bits in complemented form, since each byte enters as 0xFF minus its value.
     * decodeContextBit compares it against range.
     */
    long codeValue;
    long range;
    /**
     * Bits left from the most recent byte. When renormalization in decodeContextBit finds it at 0,
     * it calls readByte to load more.
     */
    int bitCounter;
    /**
     * Context index widths for refinement templates 0 and 1, read by reuseRefineTable.
     */
    int[] refineBits = {13, 10};
    /**
     * Running context index for decodeInteger and decodeBits. It starts at 1, so its leading 1
     * marks how many bits have been shifted in.
     */
    long prevBits;
    /**
     * Per-state amount subtracted from range for each decoded bit. A context entry's value shifted
     * right by one is the state index that selects the amount.
     */
    int[] qeValues = {1442906112, 872480768, 402718720, 180420608,
            86048768, 35717120, 1442906112, 1409351680, 1208025088, 939589632,
            805371904, 604045312, 469827584, 369164288, 1442906112, 1409351680,
            1359020032, 1208025088, 939589632, 872480768, 805371904, 671154176,
            604045312, 570490880, 469827584, 402718720, 369164288, 335609856,
            302055424, 285278208, 180420608, 163643392, 144769024, 86048768,
            71368704, 44105728, 35717120, 21037056, 17891328, 8716288,
            4784128, 2424832, 1376256, 589824, 327680, 65536, 1442906112};
    /**
     * Nonzero at a state index when decoding the less likely bit in that state must flip the
     * context's stored more-likely bit.
     */
    int[] switchTable = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Next state index after decoding the less likely bit, indexed by the current state.
     */
    int[] nextLpsIndex = {1, 6, 9, 12, 29, 33, 6, 14, 14, 14, 17, 18,
            20, 21, 14, 14, 15, 16, 17, 18, 19, 19, 20, 21, 22, 23, 24, 25,
            26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42,
            43, 46};
    /**
     * Next state index after decoding the more likely bit, indexed by the current state.
     */
    int[] nextMpsIndex = {1, 2, 3, 4, 5, 38, 7, 8, 9, 10, 11, 12, 13,
            29, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
            31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 45, 46};

    /**
     * Creates every table zeroed. The 512-entry tables fit any index decodeBitWithHistory can
     * produce. The three 2-entry tables are placeholders that reuseTable, reuseRefineTable and
     * resetContexts replace when another size is asked for.
     */
    public ArithmeticDecoder() {
        this.smallCtxA = new ContextTable(2);
        this.smallCtxB = new ContextTable(2);
        this.heightDeltaCtx = new ContextTable(512);
        this.widthDeltaCtx = new ContextTable(512);
        this.exceptionCtx = new ContextTable(512);
        this.stripDeltaCtx = new ContextTable(512);
        this.firstSCtx = new ContextTable(512);
        this.deltaTCtx = new ContextTable(512);
        this.refineDxCtx = new ContextTable(512);
        this.refineDyCtx = new ContextTable(512);
        this.symbolIdCtx = new ContextTable(512);
        this.instanceCtx = new ContextTable(512);
        this.refineCtxK = new ContextTable(512);
        this.refineCtxO = new ContextTable(512);
        this.refineCtxNew = new ContextTable(512);
        this.smallCtxC = new ContextTable(2);
        this.refineWidthCtx = new ContextTable(512);
        this.refineHeightCtx = new ContextTable(512);
    }

    /**
     * Prepares smallCtxA for template paramInt. Passing null, or a table of the wrong size, yields
     * a zeroed table of 1 << ctxBits[paramInt] entries, reusing the existing array when its size
     * already matches. Passing a table of the right size loads its contents, either in place or as
     * a fresh copy. A paramInt outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    protected void reuseTable(int paramInt, ContextTable paramContextTable) {
        int i = this.ctxBits[paramInt];
        if ((paramContextTable == null) || (paramContextTable.getSize() != 1 << i)) {
            if (this.smallCtxA.getSize() == 1 << i) {
                this.smallCtxA.reset();
            } else {
                this.smallCtxA = new ContextTable(1 << i);
            }
        } else if (this.smallCtxA.getSize() == 1 << i)
            this.smallCtxA.copyFrom(paramContextTable);
        else
            this.smallCtxA = paramContextTable.copy();
    }

    /**
     * Zeroes the fifteen 512-entry tables and makes smallCtxC a zeroed table of 1 << (paramInt +
     * 1) entries, because + binds tighter than <<. For example, paramInt 3 gives 16 entries.
     * smallCtxA and smallCtxB are left untouched.
     */
    protected void resetContexts(int paramInt) {
        this.heightDeltaCtx.reset();
        this.widthDeltaCtx.reset();
        this.exceptionCtx.reset();
        this.stripDeltaCtx.reset();
        this.firstSCtx.reset();
        this.deltaTCtx.reset();
        this.refineDxCtx.reset();
        this.refineDyCtx.reset();
        this.symbolIdCtx.reset();
        this.instanceCtx.reset();
        this.refineCtxK.reset();
        this.refineCtxO.reset();
        this.refineCtxNew.reset();
        this.refineWidthCtx.reset();
        this.refineHeightCtx.reset();
        if (this.smallCtxC.getSize() == 1 << paramInt + 1)
            this.smallCtxC.reset();
        else
            this.smallCtxC = new ContextTable(1 << paramInt + 1);
    }

    /**
     * Must run before the first decodeContextBit on new coded data. It puts the complement of the
     * first byte into bits 16-23 of codeValue and lets readByte pull in the second byte and set
     * bitCounter. It then shifts codeValue 7 more places and sets range to 2^31.
     */
    protected void initDecoder(BinaryStream paramBinaryStream)
            throws SQLException {
        this.currentByte = paramBinaryStream.readByte();
        this.nextByte = paramBinaryStream.readByte();
        this.codeValue = ((this.currentByte ^ 0xFFL) << 16);
        readByte(paramBinaryStream);
        // readByte has just set bitCounter to 8 or 7, so subtracting 7 leaves 1 or 0 bits before
        // the next refill.
        this.codeValue <<= 7L;
        this.bitCounter -= 7;
        this.range = 2147483648L;
    }

    // Feeds the next byte into the code register, handling 0xFF bit stuffing and markers.
    private void readByte(BinaryStream paramBinaryStream) throws SQLException {
        // A 0xFF byte needs special handling: the byte after it is either a marker or carries only
        // seven data bits.
        if (this.currentByte == 255) {
            if (this.nextByte > 143L) {
                // a marker: the decoder is fed 1 bits from here on (T.88 E.3.4)
                this.codeValue += 65280L;
                // The stream is not advanced here and currentByte stays 0xFF, so every later call
                // takes this branch again until initDecoder reloads the window.
                this.bitCounter = 8;
            } else {
                this.currentByte = this.nextByte;
                this.nextByte = paramBinaryStream.readByte();
                // After 0xFF only seven bits of the next byte count, so it is shifted by 9 instead
                // of 8 and bitCounter becomes 7. 65024 is 0xFE00, the 7-bit counterpart of the
                // 0xFF00 used below.
                this.codeValue = (this.codeValue + 65024L - (this.currentByte << 9));
                this.bitCounter = 7;
            }
        } else {
            this.currentByte = this.nextByte;
            this.nextByte = paramBinaryStream.readByte();
            // Adds 0xFF00 - (byte << 8), which is the complemented byte placed in bits 8-15.
            this.codeValue = (this.codeValue + 65280L - (this.currentByte << 8));
            this.bitCounter = 8;
        }
    }

    /**
     * Same logic as reuseTable, applied to smallCtxB with widths from refineBits: template 0 needs
     * 8192 entries and template 1 needs 1024.
     */
    protected void reuseRefineTable(int paramInt, ContextTable paramContextTable) {
        int i = this.refineBits[paramInt];
        if ((paramContextTable == null) || (paramContextTable.getSize() != 1 << i)) {
            if (this.smallCtxB.getSize() == 1 << i) {
                this.smallCtxB.reset();
            } else {
                this.smallCtxB = new ContextTable(1 << i);
            }
        } else if (this.smallCtxB.getSize() == 1 << i)
            this.smallCtxB.copyFrom(paramContextTable);
        else
            this.smallCtxB = paramContextTable.copy();
    }

    /**
     * Wraps decodeInteger, turning the out-of-band null result into 0.
     */
    protected Integer decodeIntegerValue(ContextTable paramContextTable,
                                         BinaryStream paramBinaryStream) throws SQLException {
        Integer localInteger = decodeInteger(paramContextTable, paramBinaryStream);
        return localInteger == null ? new Integer(0) : localInteger;
    }

    // Decodes a signed integer; returns null for the out-of-band value (negative zero).
    protected Integer decodeInteger(ContextTable paramContextTable,
                                    BinaryStream paramBinaryStream) throws SQLException {
        long l1 = 0L;
        this.prevBits = 1L;
        // The first bit is the sign. It is also shifted into prevBits, so the prefix bits that
        // follow use contexts that depend on it.
        int i = decodeBitWithHistory(paramContextTable, paramBinaryStream);
        // Each further 1 in the prefix selects a wider range: prefix 0 reads 2 bits (0..3), 10
        // reads 4 bits + 4 (4..19), and 110 reads 6 bits + 20 (20..83). Then 1110 reads 8 bits +
        // 84 (84..339), 11110 reads 12 bits + 340 (340..4435), and 11111 reads 32 bits + 4436.
        // Each offset is the previous offset plus the previous range size, e.g. 20 = 4 + 16.
        if (decodeBitWithHistory(paramContextTable, paramBinaryStream) != 0) {
            if (decodeBitWithHistory(paramContextTable, paramBinaryStream) != 0) {
                if (decodeBitWithHistory(paramContextTable, paramBinaryStream) != 0) {
                    if (decodeBitWithHistory(paramContextTable, paramBinaryStream) != 0) {
                        if (decodeBitWithHistory(paramContextTable, paramBinaryStream) != 0) {
                            l1 = 0L;
                            for (int j = 0; j < 32; j++) {
                                l1 = l1 << 1L | decodeBitWithHistory(
                                        paramContextTable, paramBinaryStream);
                            }
                            l1 += 4436L;
                        } else {
                            l1 = 0L;
                            for (int j = 0; j < 12; j++) {
                                l1 = l1 << 1L | decodeBitWithHistory(
                                        paramContextTable, paramBinaryStream);
                            }
                            l1 += 340L;
                        }
                    } else {
                        l1 = 0L;
                        for (int j = 0; j < 8; j++) {
                            l1 = l1 << 1L | decodeBitWithHistory(
                                    paramContextTable, paramBinaryStream);
                        }
                        l1 += 84L;
                    }
                } else {
                    l1 = 0L;
                    for (int j = 0; j < 6; j++) {
                        l1 = l1 << 1L | decodeBitWithHistory(paramContextTable,
                                paramBinaryStream);
                    }
                    l1 += 20L;
                }
            } else {
                l1 = decodeBitWithHistory(paramContextTable, paramBinaryStream);
                l1 = l1 << 1L | decodeBitWithHistory(paramContextTable,
                        paramBinaryStream);
                l1 = l1 << 1L | decodeBitWithHistory(paramContextTable,
                        paramBinaryStream);
                l1 = l1 << 1L | decodeBitWithHistory(paramContextTable,
                        paramBinaryStream);
                l1 += 4L;
            }
        } else {
            l1 = decodeBitWithHistory(paramContextTable, paramBinaryStream);
            l1 = l1 << 1L | decodeBitWithHistory(paramContextTable,
                    paramBinaryStream);
        }
        int j;
        // Example: sign 1, prefix 10 and bits 0011 give 3 + 4 = 7, which is returned as -7. The
        // int cast keeps only the low 32 bits of the long.
        if (i != 0) {
            if (l1 == 0L) {
                return null;
            }
            j = (int) (-l1);
        } else {
            j = (int) l1;
        }
        return new Integer(j);
    }

    /**
     * Decodes one bit in context prevBits and shifts it in. Below 256 the value simply grows;
     * after that it keeps the newest eight bits under a fixed bit 8, so prevBits stays within
     * 256..511 and always indexes a 512-entry table. Example: prevBits 300 with bit 1 gives (601 &
     * 0x1FF) | 0x100 = 89 | 256 = 345.
     */
    private int decodeBitWithHistory(ContextTable paramContextTable,
                                     BinaryStream paramBinaryStream) throws SQLException {
        int i = decodeContextBit(this.prevBits, paramContextTable, paramBinaryStream);
        if (this.prevBits < 256L)
            this.prevBits = (this.prevBits << 1L | i);
        else
            this.prevBits = (((this.prevBits << 1L | i) & 0x1FF) | 0x100);
        return i;
    }

    /**
     * Each context entry packs a state index in its upper bits and the context's more likely bit
     * in bit 0. The state's amount is taken off range, and comparing codeValue with the new range
     * picks a subinterval. The method returns the decoded bit and writes the updated state back
     * into the same entry.
     */
    protected int decodeContextBit(long paramLong,
                                   ContextTable paramContextTable, BinaryStream paramBinaryStream)
            throws SQLException {
        int i = paramContextTable.get((int) paramLong) >> 1;
        int j = paramContextTable.get((int) paramLong) & 0x1;
        int k = qeValues[i];
        this.range -= k;
        int m;
        if (this.codeValue < this.range) {
            // A range still at or above 0x80000000 needs no renormalization, so the more likely
            // bit is returned and the context is left unchanged.
            if ((this.range & 0x80000000) != 0L)
                return j;
            // When the remaining range is smaller than the amount subtracted, the two bits swap
            // subintervals, so this case yields the less likely bit.
            if (this.range < k) {
                m = 1 - j;
                // A nonzero switchTable entry stores 1 - j, flipping which bit is more likely for
                // this context.
                if (switchTable[i] != 0)
                    paramContextTable.set((int) paramLong,
                            nextLpsIndex[i] << 1 | 1 - j);
                else
                    paramContextTable.set((int) paramLong, nextLpsIndex[i] << 1
                            | j);
            } else {
                m = j;
                paramContextTable.set((int) paramLong,
                        nextMpsIndex[i] << 1 | j);
            }
            // Renormalizes by doubling range and codeValue until range is back at or above
            // 0x80000000, refilling from the stream whenever bitCounter reaches 0.
            do {
                if (this.bitCounter == 0)
                    readByte(paramBinaryStream);
                this.range <<= 1;
                this.codeValue <<= 1;
                this.bitCounter -= 1;
            } while ((this.range & 0x80000000) == 0L);
        } else {
            // codeValue lies above the new range, so it is moved down and the interval becomes the
            // subtracted amount k. Here the swap rule is reversed: range < k yields the more
            // likely bit.
            this.codeValue -= this.range;
            if (this.range < k) {
                m = j;
                paramContextTable.set((int) paramLong,
                        nextMpsIndex[i] << 1 | j);
            } else {
                m = 1 - j;
                if (switchTable[i] != 0)
                    paramContextTable.set((int) paramLong,
                            nextLpsIndex[i] << 1 | 1 - j);
                else
                    paramContextTable.set((int) paramLong, nextLpsIndex[i] << 1
                            | j);
            }
            this.range = k;
            do {
                if (this.bitCounter == 0)
                    readByte(paramBinaryStream);
                this.range <<= 1;
                this.codeValue <<= 1;
                this.bitCounter -= 1;
            } while ((this.range & 0x80000000) == 0L);
        }
        return m;
    }

    /**
     * Reads paramLong bits, most significant first, using prevBits as the context. prevBits starts
     * at 1 and gains one bit per step, so after n bits it equals 2^n plus the value, and
     * subtracting 1 << n removes the marker bit. Example: n = 3 with bits 1, 0, 1 takes prevBits
     * through 1, 3, 6, 13, and 13 - 8 = 5. Unlike decodeBitWithHistory there is no cap, so context
     * indices run up to 2^n - 1 and the table needs at least 1 << n entries.
     */
    protected long decodeBits(long paramLong,
                              ContextTable paramContextTable, BinaryStream paramBinaryStream)
            throws SQLException {
        this.prevBits = 1L;
        for (long l = 0L; l < paramLong; l += 1L) {
            int i = decodeContextBit(this.prevBits, paramContextTable,
                    paramBinaryStream);
            this.prevBits = (this.prevBits << 1L | i);
        }
        return this.prevBits - (1 << (int) paramLong);
    }
}
