/*
 * Decodes a halftone region: after the region info, it reads a flag byte and a grid description,
 * takes the pattern count and pattern size from the first referred pattern dictionary, decodes
 * gray-coded bit planes into one pattern index per grid cell, and composes those patterns into a
 * region bitmap. The document supplies the shared arithmetic decoder, the contexts and the segment
 * lookup, so the dictionary segment must already be parsed.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

class HalftoneRegionSegment extends RegionInfoSegment {
    /**
     * Set by the caller from the segment type; it decides whether the result is drawn on the page
     * or stored.
     */
    private boolean immediate;
    /**
     * Flag byte read first in parseBody, so the getters below mean nothing before parsing: bit 0
     * MMR, bits 1-2 template, bit 3 skip, bits 4-6 combination operator, bit 7 default pixel.
     */
    private int flags;

    protected int isMmr() {
        return flags & 0x01;
    }

    protected int getTemplate() {
        return ((flags >> 1) & 0x03);
    }

    protected int usesSkip() {
        return ((flags >> 3) & 0x01);
    }

    protected int getCombOp() {
        return ((flags >> 4) & 0x07);
    }

    protected int getDefPixel() {
        return ((flags >> 7) & 0x01);
    }

    protected HalftoneRegionSegment(SegmentHeader header, boolean immediate) {
        super(header);
        this.immediate = immediate;
    }

    @Override
    protected void parseBody(
            Jbig2Document document,
            BinaryStream stream)
            throws SQLException {
        super.parseBody(document, stream);

        flags = stream.readByte();

        //read the grid
        int sWidth = stream.readInt();
        int sHeight = stream.readInt();
        int sxStart = stream.readInt();
        int syStart = stream.readInt();
        // Checked before sWidth * sHeight sizes the gray array, so a negative size or an int
        // overflow cannot reach that allocation.
        if (sWidth < 0 || sHeight < 0 || (long)sWidth * sHeight > Integer.MAX_VALUE) {
            throw new SQLException("Invalid JBIG2 grid size");
        }

        short sStripT = stream.readShort();
        short sRefEdge = stream.readShort();

        //the pattern dictionary, need this to figure out the bits per gray value
        PatternDictionarySegment segT = (PatternDictionarySegment)
                document.findSegmentByNumber(header.getReferredSegments()[0]);
        int x;
        int sSymCodeLen = 0;
        int runLength = 0;
        // Counts the bits per gray value, the smallest n with 2^n >= pattern count: 5 patterns
        // step runLength through 1, 2 and 4 and stop at 8, giving 3 bits; a single pattern gives 0
        // bits, no planes, and every cell uses pattern 0.
        for (runLength = 1; runLength < segT.getPatternCount();
             runLength <<= 1) {
            sSymCodeLen++;
        }

        //get the pattern size
        Bitmap symbol = segT.getPatterns()[0];
        int sMaxPatW = symbol.getWidth();
        int sMaxPatH = symbol.getHeight();

        //now decode
        boolean mmr = isMmr() == 1;
        int template = getTemplate();
        ArithmeticDecoder decoder = document.getDecoderState();
        // Only arithmetic-coded planes need the shared decoder started; MMR planes skip this.
        if (!mmr) {
            //start the decoder
            decoder.reuseTable(template, null);
            decoder.initDecoder(stream);
        }

        int defPixel = getDefPixel();
        Bitmap bitmap = new Bitmap(this.regionWidth, this.regionHeight);
        // Skipped cells and uncovered areas keep this default pixel.
        bitmap.fill(defPixel);

        //setup the skip bitmaps
        boolean skip = usesSkip() != 0;
        Bitmap bitmapTemp;
        int sWidth2;
        int sHeight2;
        Bitmap skipRead = null;
        int skipX;
        int skipY;
        if (skip) {
            sWidth2 = sWidth;
            sHeight2 = sHeight;
            bitmapTemp = new Bitmap(sWidth2, sHeight2);
            skipRead = bitmapTemp;
            skipRead.fill(0);

            //fill in the skips, patterns which fall outside of the region
            for (skipX = 0; skipX < sHeight2; skipX++) {
                for (skipY = 0; skipY < sWidth2; skipY++) {
                    int gridX, gridY;
                    // Row skipX starts at its own origin, and each column step adds (sStripT,
                    // -sRefEdge), matching the placement loop further down.
                    gridX = sxStart + (skipX * sRefEdge) + (skipY * sStripT);
                    gridY = syStart + (skipX * sStripT) - (skipY * sRefEdge);
                    // Grid positions carry 8 fraction bits, so >> 8 gives pixels: 512 is pixel 2.
                    // A cell is skipped when a pattern there would lie wholly left of, right of,
                    // above or below the region.
                    if (((gridX >> 8) + sMaxPatW) <= 0 ||
                            (gridX >> 8) >= regionWidth ||
                            ((gridY >> 8) + sMaxPatH) <= 0 ||
                            (gridY >> 8) >= regionHeight) {
                        skipRead.setPixel(skipY, skipX, 1);
                    }
                }
            }
        }

        //get the actual bits, in a collective bitmap
        int qq, jj, rr;
        int[] grays = new int[sWidth * sHeight];
        Bitmap grayDec;
        int gStartX;
        byte[] atx = new byte[4];
        byte[] aty = new byte[4];
        // Adaptive pixels for the gray-plane decode; the first x offset is 3 for templates 0 and
        // 1, and 2 otherwise.
        atx[0] = (byte)(template <= 1 ? 3 : 2);
        aty[0] = -1;
        atx[1] = -3;
        aty[1] = -1;
        atx[2] = 2;
        aty[2] = -2;
        atx[3] = -2;
        aty[3] = -2;
        // Planes come most significant first, so each one shifts one more low bit into every gray
        // value.
        for (rr = (sSymCodeLen - 1); rr >= 0; rr--) {
            //decode one bit plane
            bitmapTemp = new Bitmap(sWidth, sHeight);
            grayDec = bitmapTemp;
            grayDec.decodeGeneric(
                    mmr, //mmr encoding
                    template,
                    false, //tpgdon, not used
                    skip, //use skips
                    skipRead, //skips
                    atx, aty, -1, //at pixels
                    decoder, document.getContexts(), stream);

            //gray code decode the plane into the gray values
            for (gStartX = qq = 0; qq < sHeight; qq++) {
                for (jj = 0; jj < sWidth; jj++) {
                    // The & binds before ^, so the new bit is the plane pixel XORed with the
                    // previous low bit, which undoes the gray code: pixels 1 then 1 give bits 1
                    // and 0, value 2.
                    int bit = grayDec.getPixel(jj, qq) ^ grays[gStartX] & 0x01;
                    grays[gStartX] = grays[gStartX] << 1 | bit;
                    gStartX++;
                }
            }
        }

        //compose the patterns
        int combOp = getCombOp();
        int sx, sy;
        // x walks the gray array in the same row-major order it was filled, while sx and sy follow
        // the grid as in the skip pass.
        for (x = qq = 0; qq < sHeight; qq++) {
            sx = sxStart + (qq * sRefEdge);
            sy = syStart + (qq * sStripT);
            for (jj = 0; jj < sWidth; jj++, x++, sx += sStripT, sy -= sRefEdge) {
                if (skip && skipRead.getPixel(jj, qq) == 1) {
                    continue;
                }

                //find the pattern in the set to render
                if (grays[x] < 0 || grays[x] >= segT.getPatternCount()) {
                    throw new SQLException("Invalid JBIG2 pattern index");
                }
                Bitmap symbolTemp = segT.getPatterns()[grays[x]];

                //compose the markers
                bitmap.compose(symbolTemp, (sx >> 8), (sy >> 8), combOp);
            }
        }

        //build the page stuff
        if (immediate) {
            Bitmap page = document.findPageInfo(header.getPageAssociation()).getPageBitmap();
            int combinationOp = getCombinationOp();
            page.compose(bitmap, this.regionX, this.regionY,
                    combinationOp);
        } else {
            bitmap.setSegmentNumber(header.getSegmentNumber());
            document.addPage(bitmap);
        }
    }
}
