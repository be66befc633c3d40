/*
 * Decodes a pattern dictionary segment into grayMax+1 pattern bitmaps of the same size. parseBody
 * reads the flag byte, the pattern width and height, and the gray maximum. It decodes all patterns
 * at once as a single wide bitmap through the generic region decoder, using MMR or arithmetic
 * coding as the flags select. It then cuts that bitmap into equal columns, which getPatterns and
 * getPatternCount expose; they return null and 0 until parseBody has run.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

class PatternDictionarySegment extends SegmentBody{
	private int flags;
	private int patternWidth;
	private int patternHeight;
	private int grayMax;
	private Bitmap[] patterns;
	private int patternCount;
	
	protected int isMmr() { return flags & 0x01; }
    protected int getTemplate() { return ((flags>>1) & 0x03); }
    
    protected Bitmap[] getPatterns() { return patterns; }
    protected int getPatternCount() { return patternCount; }
    
    protected PatternDictionarySegment(SegmentHeader header)
    {
        super(header);
    }

    @Override
    protected void parseBody(
    		Jbig2Document document,
    		BinaryStream stream)
    throws SQLException {
        //read in the segment header
        flags = stream.readByte();

        patternWidth = stream.readByte();
        patternHeight = stream.readByte();
        grayMax = stream.readInt();
        // The long product guards the width of the combined bitmap. For example, grayMax 3 and
        // width 8 give 4 patterns and 32 pixels, while a product beyond int range is rejected.
        if (grayMax < 0 || patternWidth < 0 || patternHeight < 0
                || ((long)grayMax + 1) * patternWidth > Integer.MAX_VALUE) {
            throw new SQLException("Invalid JBIG2 pattern dictionary size");
        }

        //now decode
        boolean mmr = isMmr()==1;
        int template = getTemplate();
        ArithmeticDecoder decoder = document.getDecoderState();
        // In arithmetic mode the shared decoder is given fresh contexts for the template and
        // primed on the stream before decodeGeneric reads any coded data. In MMR mode it is left
        // untouched.
        if (!mmr) {
            //start the decoder
            decoder.reuseTable(template, null);
            decoder.initDecoder(stream);
        }

        byte[] atX = new byte[4];
        byte[] atY = new byte[4];
        // The first adaptive pixel sits one pattern width to the left, so each pattern's context
        // reaches into the pattern before it in the combined bitmap.
        atX[0] = (byte)(-patternWidth);
        atY[0] = 0;
        atX[1] = (byte)(-3);
        atY[1] = -1;
        atX[2] = (byte)(2);
        atY[2] = -2;
        atX[3] = (byte)(-2);
        atY[3] = -2;

        //now decode the whole thing at once
        patternCount = (grayMax+1);
        Bitmap collective = new Bitmap(patternCount*patternWidth, patternHeight);
        collective.fill(0);
        // The length passed is the segment's data length minus the 7 bytes already read: 1 flag
        // byte, 2 size bytes and 4 gray-maximum bytes.
        collective.decodeGeneric(
            mmr, template, false, false, null, atX, atY, header.getDataLength()-7,
            decoder, document.getContexts(), stream);

        //now pull it up in pieces
        Bitmap[] symbols = new Bitmap[patternCount];
        // Pattern u starts at column u*patternWidth. With width 8, pattern 2 covers columns 16 to
        // 23.
        for (int u=0, x=0; u<patternCount; u++,x+=patternWidth)
        {
            symbols[u] = collective.subBitmap(x,0,patternWidth,patternHeight);
        }
        patterns = symbols;
    }
}
