/*
 * Decodes a symbol dictionary segment. It first reads the flag word and the adaptive pixel
 * offsets, then gathers the symbols exported by the symbol dictionaries this segment refers to.
 * Next it decodes numNew new symbols, grouped in height classes, using either Huffman tables or
 * the document's shared arithmetic decoder. Finally it picks the exported symbols through
 * alternating run lengths. Later segments find this object through the document and read
 * numExported and exportedSymbols from it. When context retention is flagged, heightTable and
 * widthTable keep decoder contexts that a later dictionary referring to this one can reuse.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.stream.BitReader;

import java.sql.SQLException;

class SymbolDictionarySegment extends SegmentBody {

    /**
     * The 16-bit flag word read by parseBody; each private getter below extracts one bit field
     * from it.
     */
    int flags;
    /**
     * Adaptive pixel offsets for generic decoding. Four pairs are read for template 0 and one pair
     * for other templates; with Huffman coding none are read and they stay 0.
     */
    byte[] atX = new byte[4];
    byte[] atY = new byte[4];
    /**
     * Refinement adaptive pixel offsets, read only when refinement/aggregation is on with
     * refinement template 0.
     */
    byte[] ratX = new byte[2];
    byte[] ratY = new byte[2];
    /**
     * Count of symbols this dictionary exports. It must be non-negative and no larger than the
     * input plus new symbol count.
     */
    private int numExported;
    private int numNew;
    /**
     * A referring dictionary copies from this array, so this segment must be parsed before any
     * segment that refers to it.
     */
    private Bitmap[] exportedSymbols;
    /**
     * Set only with arithmetic coding and context retention flagged; a later dictionary that
     * refers to this one and flags context use hands them back to the decoder.
     */
    private ContextTable heightTable;
    private ContextTable widthTable;

    /**
     * Bit 0 is 1 for Huffman coding and 0 for arithmetic coding.
     */
    private int isHuffman() {
        return flags & 0x01;
    }

    private int usesRefAgg() {
        return (flags >> 1) & 0x01;
    }

    /**
     * Bits 2-3 choose the height delta table. Values 0 and 1 pick built-in tables; anything else
     * consumes a referred table segment.
     */
    private int getHuffmanDh() {
        return (flags >> 2) & 0x03;
    }

    /**
     * Bits 4-5 choose the width delta table, using the same 0, 1, or referred rule as the height
     * table.
     */
    private int getHuffmanDw() {
        return (flags >> 4) & 0x03;
    }

    /**
     * Bits 6 and 7 choose the bitmap size and aggregation count tables. A value of 0 picks the
     * built-in table; 1 consumes a referred table segment.
     */
    private int getHuffmanBmSize() {
        return (flags >> 6) & 0x01;
    }

    private int getHuffmanAgg() {
        return (flags >> 7) & 0x01;
    }

    /**
     * Bit 8 asks to reuse contexts retained by the last referred dictionary; bit 9 asks to retain
     * this segment's contexts.
     */
    private int isContextUsed() {
        return (flags >> 8) & 0x01;
    }

    private int isContextRetained() {
        return (flags >> 9) & 0x01;
    }

    /**
     * Bits 10-11 give the generic template. For example, flags 0x0C05 give (0x0C05>>10)&3 = 3.
     */
    private int getTemplate() {
        return (flags >> 10) & 0x03;
    }

    private int getRefTemplate() {
        return (flags >> 12) & 0x01;
    }

    protected int getNumExported() {
        return numExported;
    }

    protected Bitmap[] getExportedSymbols() {
        return exportedSymbols;
    }

    protected SymbolDictionarySegment(SegmentHeader header)
            throws SQLException {
        super(header);
    }

    @Override
    protected void parseBody(
            Jbig2Document document,
            BinaryStream stream)
            throws SQLException {
        //read in header flags
        flags = stream.readShort();

        // get the atpixels
        if (isHuffman() == 0) {
            //arithmetic coding, read the at pixels
            if (getTemplate() == 0) {
                // Template 0 carries four signed (x,y) offset pairs; the other templates carry
                // one.
                this.atX[0] = stream.readSignedByte(); //1
                this.atY[0] = stream.readSignedByte();
                this.atX[1] = stream.readSignedByte(); //2
                this.atY[1] = stream.readSignedByte();
                this.atX[2] = stream.readSignedByte(); //3
                this.atY[2] = stream.readSignedByte();
                this.atX[3] = stream.readSignedByte(); //4
                this.atY[3] = stream.readSignedByte();
            } else {
                //just one
                this.atX[0] = stream.readSignedByte(); //1
                this.atY[0] = stream.readSignedByte();
            }
        }

        //get the reftemplate atpixels
        if (usesRefAgg() != 0 && getRefTemplate() == 0) {
            // Refinement template 0 carries two adaptive pixel pairs; template 1 carries none.
            this.ratX[0] = stream.readSignedByte(); //1 in spec
            this.ratY[0] = stream.readSignedByte();
            this.ratX[1] = stream.readSignedByte(); //2 in spec
            this.ratY[1] = stream.readSignedByte();
        }

        //load how many exported symbols and how many are new
        this.numExported = stream.readInt();
        this.numNew = stream.readInt();
        // Negative counts come from 32-bit values with the top bit set. They are rejected before
        // they can size any arrays.
        if (numExported < 0 || numNew < 0) {
            throw new SQLException("Invalid JBIG2 symbol count");
        }

        //find any referred tables, for huffman
        ObjectList refAggSegments = new ObjectList();
        int x;
        int numInputSymbols = 0;
        int[] referred = header.getReferredSegments();
        int referredCount = header.getReferredCount();
        SymbolDictionarySegment symDict;
        SymbolDictionarySegment lastSymbolDict = null;
        SegmentBody segT;
        // The first pass sums the export counts of referred symbol dictionaries (type 0) and
        // collects referred table segments (type 53); other referred types are ignored. Each
        // referred number must match a segment already stored in the document.
        for (x=0; x<referredCount; x++) {
            segT = document.findSegmentByNumber(referred[x]);
            switch (segT.header.getSegmentType()) {
                case 0: //symbol dictionary
                    lastSymbolDict = symDict = (SymbolDictionarySegment)segT;
                    if ((long)numInputSymbols + symDict.numExported > Integer.MAX_VALUE) {
                        throw new SQLException("Invalid JBIG2 symbol count");
                    }
                    numInputSymbols += symDict.numExported;
                    break;

                case 53: //tables
                    refAggSegments.add(segT);
                    break;
            }
        }

        // Input plus new symbols must fit an int index, and the dictionary cannot export more
        // symbols than it holds.
        if ((long)numInputSymbols + numNew > Integer.MAX_VALUE
                || numExported > numInputSymbols + numNew) {
            throw new SQLException("Invalid JBIG2 symbol count");
        }

        //figure out how many bits to allocate
        int runLength = 0;
        int symCodeLen = 0;
        // symCodeLen is the bit width of a symbol id, the ceiling of log2 of the total. For 5
        // symbols p runs 1, 2, 4, 8, giving 3 bits; a single symbol gives 0 bits.
        for (long p = 1; p < (numInputSymbols + numNew); p <<= 1) {
            symCodeLen++;
        }

        //load the input symbols
        Bitmap[] symbols = new Bitmap[numInputSymbols + numNew];
        Bitmap[] symbolR;
        int y;
        int z = 0;
        // The second pass copies referred exports to the front of symbols in reference order, so
        // new symbols start at index numInputSymbols.
        for (x = 0; x < referredCount; x++) {
            segT = document.findSegmentByNumber(referred[x]);
            if (segT.header.getSegmentType() == SYMBOL_DICTIONARY) {
                symDict = (SymbolDictionarySegment)segT;
                symbolR = symDict.exportedSymbols;
                for (y = 0; y < symDict.numExported; y++, z++) {
                    symbols[z] = symbolR[y];
                }
            }
        }

        //find the referred tables
        int aggIdx = 0;
        JbigTables tmpTable;
        int[][] tableDh = null;
        int[][] tableDw = null;
        int[][] tableBmSize = null;
        int[][] tableAgg = null;
        boolean huffman = isHuffman() != 0;
        int hDh = getHuffmanDh();
        int hDw = getHuffmanDw();
        int hBmSize = getHuffmanBmSize();
        int hAgg = getHuffmanAgg();
        // Custom Huffman tables consume the collected table segments in a fixed order: height
        // delta, width delta, bitmap size, aggregation count. Each one advances aggIdx only when
        // its flag selects a referred table.
        if (huffman) {
            //get dh table
            if (hDh == 0) {
                tableDh = JbigCodeTables.TABLE_DH_B1;
            } else if (hDh == 1) {
                tableDh = JbigCodeTables.TABLE_DH_B2;
            } else {
                tmpTable = (JbigTables)refAggSegments.get(aggIdx++);
                tableDh = JbigTables.createTables();
            }

            //get dw table
            if (hDw == 0) {
                tableDw = JbigCodeTables.TABLE_DW_B1;
            } else if (hDw == 1) {
                tableDw = JbigCodeTables.TABLE_DW_B2;
            } else {
                tmpTable = (JbigTables)refAggSegments.get(aggIdx++);
                tableDw = JbigTables.createTables();
            }

            //get bmsize table
            if (hBmSize == 0) {
                tableBmSize = JbigCodeTables.TABLE_B1;
            } else {
                tmpTable = (JbigTables)refAggSegments.get(aggIdx++);
                tableBmSize = JbigTables.createTables();
            }

            //get agg inst
            if (hAgg == 0) {
                tableAgg = JbigCodeTables.TABLE_B1;
            } else {
                tmpTable = (JbigTables)refAggSegments.get(aggIdx++);
                tableAgg = JbigTables.createTables();
            }
        }

        //now decode
        int contextUsed = isContextUsed();
        int template = getTemplate();
        ArithmeticDecoder decoder = document.getDecoderState();
        // In arithmetic mode the generic contexts come from the last referred dictionary when
        // context use is flagged and such a dictionary exists; otherwise they are fresh. The
        // decoder is then reset with symCodeLen and primed on the stream.
        if (!huffman) {
            if (contextUsed != 0 && lastSymbolDict != null) {
                decoder.reuseTable(template, lastSymbolDict.heightTable);
            } else {
                decoder.reuseTable(template, null);
            }
            decoder.resetContexts(symCodeLen);
            decoder.initDecoder(stream);
        }

        int refAgg = this.usesRefAgg();
        int refTemplate = getRefTemplate();
        if (refAgg != 0) {
            // Refinement contexts follow the same rule, taking the retained width table of the
            // last referred dictionary.
            if (contextUsed != 0 && lastSymbolDict != null) {
                decoder.reuseRefineTable(refTemplate, lastSymbolDict.widthTable);
            } else {
                decoder.reuseRefineTable(refTemplate, null);
            }
        }
        int cur;
        int symWidth = 0;
        int totWidth;
        int symHeight = 0;
        // Widths of the new symbols, indexed by position among the new symbols. They are filled
        // only in Huffman mode without refinement, where symbols are later cut from a shared
        // bitmap.
        int[] widths = new int[this.numNew];
        Bitmap collectiveBmp;
        Bitmap symbolBitmap;
        Bitmap refBitmap;
        int heightClassStart;
        int heightClassIdx;
        int refDx;
        int refDy;
        JbigCodeTables tables = document.getTables();
        ArithmeticContexts contexts = document.getContexts();
        // Shares the stream with the arithmetic decoder; only the Huffman paths read through it.
        BitReader reader = new BitReader(stream);
        Integer integer;
        int deltaHeight;
        Integer dw;
        // Each outer pass decodes one height class: one height delta, then width deltas until an
        // out-of-band value. cur advances only inside the inner loop, once per symbol.
        for (cur = 0; cur < this.numNew; ) {
            //load dh into height
            if (!huffman) {
                integer = decoder.decodeInteger(decoder.heightDeltaCtx, stream);
                // A null height delta counts as 0 in arithmetic mode but as -1 in Huffman mode.
                deltaHeight = (integer==null ? 0 : integer.intValue());
            } else {
                integer = tables.decodeValue(tableDh, reader);
                deltaHeight = (integer==null ? -1 : integer.intValue());
            }
            // Heights accumulate across classes. Deltas 5 then 2 give classes of height 5 and 7.
            symHeight += deltaHeight;
            totWidth = 0;
            // Widths restart at 0 for each class and accumulate within it. Width deltas 4, 1 and 3
            // give symbols 4, 5 and 8 wide, and a totWidth of 17 in Huffman mode.
            symWidth = 0;
            heightClassStart = cur;
            //load dw into width
            while (true) {
                if (huffman) {
                    dw = tables.decodeValue(tableDw, reader);
                } else {
                    dw = decoder.decodeInteger(decoder.widthDeltaCtx, stream);
                }

                //load the next DW, if not out of bounds
                if (dw == null) { //OOB
                    // An out-of-band width ends the current height class.
                    break;
                } else {
                    // Declaring more symbols than numNew would overrun both symbols and widths.
                    if (cur >= this.numNew) {
                        throw new SQLException("Invalid JBIG2 symbol count");
                    }
                    //new symbol
                    symWidth += dw.intValue();
                    // There are three modes. Huffman without refinement only records widths here
                    // and decodes the bitmaps after the class ends. Refinement/aggregation decodes
                    // each symbol right away. Arithmetic without refinement decodes each symbol as
                    // a generic region.
                    if (huffman && refAgg == 0) {
                        widths[cur] = symWidth;
                        totWidth += symWidth;
                    } else if (refAgg == 1) {

                        //refinement/aggregation mode
                        int numInst;
                        if (huffman) {
                            // numInst is the number of symbol instances aggregated into this
                            // symbol; exactly 1 means a refinement of one earlier symbol.
                            numInst = tables.decodeInt(tableAgg, reader);
                        } else {
                            numInst = decoder.decodeIntegerValue(decoder.stripDeltaCtx, stream);
                        }

                        //load sym, dx, dy into refagg
                        int id = 0;
                        if (numInst == 1) {
                            // The Huffman path reads the id as symCodeLen raw bits and both
                            // offsets from the same table. It then byte-aligns the reader and
                            // restarts the arithmetic decoder, because decodeRefinement below
                            // reads through that decoder.
                            if (huffman) {
                                //get the symbol id
                                id = reader.readBits(symCodeLen);
                                //get the refDx/refDy
                                refDx = tables.decodeInt(JbigCodeTables.TABLE_RDY, reader);
                                refDy = tables.decodeInt(JbigCodeTables.TABLE_RDY, reader);
                                reader.alignToByte();
                                //and start the decoder again
                                decoder.initDecoder(stream);
                            } else {
                                id = (int)decoder.decodeBits(symCodeLen, decoder.smallCtxC, stream);
                                refDx = decoder.decodeIntegerValue(decoder.instanceCtx, stream);
                                refDy = decoder.decodeIntegerValue(decoder.refineDyCtx, stream);
                            }
                            // An id may name any input symbol or any new symbol decoded earlier.
                            // With 10 input symbols and cur 3, ids 0 to 12 are valid.
                            if (id < 0 || id >= numInputSymbols + cur) {
                                throw new SQLException("Invalid JBIG2 symbol id");
                            }
                            refBitmap = symbols[id];
                            symbolBitmap = new Bitmap(symWidth, symHeight);
                            symbolBitmap.decodeRefinement(
                                    refTemplate,
                                    false, //template unopt
                                    refBitmap, //reference
                                    refDx, refDy, //dx and dy
                                    ratX, ratY,
                                    decoder, stream);
                        } else {
                            //do TEXT if numInst > one
                            symbolBitmap = new Bitmap(symWidth, symHeight);
                            // With more than one instance, the symbol is decoded as a refined text
                            // region built from every symbol available so far.
                            symbolBitmap.decodeText(
                                    huffman, //huffman encoding
                                    true, //use refinement
                                    numInst,
                                    0,
                                    numInputSymbols + cur,
                                    null,
                                    symCodeLen,
                                    symbols, //inputSymbols
                                    0,
                                    0,
                                    false,
                                    1,
                                    0,
                                    JbigCodeTables.TABLE_RDW,
                                    JbigCodeTables.TABLE_RDH,
                                    JbigCodeTables.TABLE_RDX,
                                    JbigCodeTables.TABLE_RDY,
                                    JbigCodeTables.TABLE_RDY,
                                    JbigCodeTables.TABLE_RDY,
                                    JbigCodeTables.TABLE_RDY,
                                    JbigCodeTables.TABLE_B1,
                                    refTemplate, ratX, ratY,
                                    tables, decoder, reader);
                        }
                        // New symbol cur lands at numInputSymbols + cur, so later ids and the
                        // export step can reach it.
                        symbols[numInputSymbols + cur] = symbolBitmap;
                    } else {
                        //arithmetic coding without refinement
                        symbolBitmap = new Bitmap(symWidth, symHeight);
                        // Decodes the symbol as an arithmetic generic region with this segment's
                        // template and adaptive pixels.
                        symbolBitmap.decodeGeneric(
                                false, //mmr
                                template,
                                false,
                                false,
                                null,
                                this.atX, this.atY, //atx, aty
                                0,
                                decoder, contexts, stream);
                        symbols[numInputSymbols + cur] = symbolBitmap;
                    }
                    cur++;
                }
            }

            //if Huffman and not refAgg
            if (huffman && refAgg == 0) {
                // After a Huffman class, bmSize is the length of the collective bitmap data; 0
                // means uncompressed rows follow.
                int bmSize = tables.decodeInt(tableBmSize, reader);
                reader.alignToByte();

                //do the bytes as a collective bitmap
                collectiveBmp = new Bitmap(totWidth, symHeight);
                if (bmSize == 0) {
                    //uncompressed rows
                    short bByte;
                    // runs is the number of pixels in a row's last partial byte; 0 means that byte
                    // is full.
                    int runs = totWidth % 8;
                    int ceil = (int)Math.ceil(totWidth / 8.0);
                    // Each row is padded to whole bytes. For example, totWidth 17 gives 3 bytes
                    // per row.
                    byte[] ss = new byte[symHeight * ((totWidth + 7) >> 3)];
                    stream.readInto(ss);
                    byte[][] sst = new byte[symHeight][ceil];
                    int yIdx = 0;
                    for (y = 0; y < symHeight; y++) {
                        for (x = 0; x < ceil; x++) {
                            sst[y][x] = ss[yIdx];
                            yIdx++;
                        }
                    }
                    int urX = 0;
                    int urY = 0;
                    byte alt;
                    for (y = 0; y < symHeight; y++) {
                        for (x = 0; x < ceil; x++) {
                            // The last byte of a row yields only the pixels left in that row.
                            if (x == (ceil - 1)) {
                                alt = sst[y][x];
                                // the row's last pixels fill the high bits of its last byte
                                for (int rr = 7; rr >= (8 - runs) % 8; rr--) {
                                    // The bound (8-runs)%8 maps runs 0 to 0, so a full last byte
                                    // yields 8 pixels, while runs 1 gives bound 7 and a single
                                    // pixel. Masking then shifting yields 0 or 1 even for negative
                                    // bytes.
                                    collectiveBmp.setPixel(urX, urY, (alt & (short) (1 << rr)) >> rr);
                                    urX++;
                                }
                                urY++;
                                urX = 0;
                            } else {
                                bByte = (short) sst[y][x];
                                for (int rr = 7; rr >= 0; rr--) {
                                    collectiveBmp.setPixel(urX, urY, (bByte & (short) (1 << rr)) >> rr);
                                    urX++;
                                }
                            }
                        }

                    }
                } else {
                    // A nonzero size is decoded as MMR data of exactly that length.
                    collectiveBmp.decodeGeneric(
                            true, 0, false, //MMR, template, TPGDON
                            false, null,
                            null, null,
                            bmSize, decoder, contexts, stream);
                }

                //break them, no refinement
                int startX;
                // The class's symbols are cut side by side using the recorded widths. For example,
                // widths 4 and 5 give slices starting at x 0 and x 4.
                for (heightClassIdx = heightClassStart, startX = 0; heightClassIdx < cur; heightClassIdx++) {
                    symbols[numInputSymbols + heightClassIdx] = collectiveBmp.subBitmap(
                            startX, 0,
                            widths[heightClassIdx], symHeight);
                    startX += widths[heightClassIdx];
                }
            }
        }

        // The export flags are coded as runs that alternate between skipped and exported, starting
        // with skipped. The loop ends once the runs cover every input and new symbol.
        exportedSymbols = new Bitmap[numExported];
        boolean export = false;
        cur = 0;
        for (int idx = 0; cur < (numInputSymbols + this.numNew); export = !export) {
            runLength = 0;
            if (huffman) {
                runLength = tables.decodeInt(JbigCodeTables.TABLE_B1, reader);
            } else {
                runLength = decoder.decodeIntegerValue(decoder.exceptionCtx, stream);
            }
            // A run may not pass the end of the symbol list, and an exported run may not overflow
            // exportedSymbols. For example, with 6 symbols, runs 2, 3, 1 skip symbols 0-1, export
            // 2-4, then skip 5.
            if (runLength < 0 || runLength > (numInputSymbols + this.numNew) - cur
                    || (export && runLength > numExported - idx)) {
                throw new SQLException("Invalid JBIG2 export run length");
            }
            if (export) {
                for (z = 0; z < runLength; z++) {
                    exportedSymbols[idx++] = symbols[cur++];
                }
            } else {
                cur += runLength;
            }
        }
        if (huffman) {
            // the segment's data ends on a byte boundary
            reader.alignToByte();
        }

        //store contexts for later use
        int retained = isContextRetained();
        // Contexts are stored only in arithmetic mode with retention flagged, and the width table
        // only when refinement was used.
        if (!huffman && retained == 1) {
            heightTable = decoder.smallCtxA.copy();
            if (refAgg == 1) {
                widthTable = decoder.smallCtxB.copy();
            }
        }
    }
}
