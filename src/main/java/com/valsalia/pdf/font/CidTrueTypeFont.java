/*
 * Resolves character codes to glyphs for a CID font backed by a CffProgram. The constructor reads
 * an optional CIDToGIDMap stream as two-byte entries. createGlyph then picks a glyph index through
 * that table, the program's own mapping or the CID itself, and hands it to the program's
 * buildGlyph.
 */
package com.valsalia.pdf.font;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;

import java.sql.SQLException;

public class CidTrueTypeFont extends GlyphFont {
    private int[] cidToGidMap = null;

    public CidTrueTypeFont(String name, FontDescriptor desc,
            PdfDictionary dic, CffProgram program) throws SQLException {
        super(name, desc, dic, program);

        PdfObject map = dic.get("CIDToGIDMap");
        if (map != null && map.isStream()) {
            BinaryStream stream = PdfObjects.openStream(map);
            // Each entry takes two bytes, so a 10-byte stream gives five entries and an odd
            // trailing byte is ignored.
            cidToGidMap = new int[(int) (stream.length() / 2)];
            for (int i = 0; i < cidToGidMap.length; i++)
                cidToGidMap[i] = stream.readChar();
        }
    }

    /**
     * Loads the glyph for a character code.
     */
    @Override
    protected synchronized GlyphInfo createGlyph(int code)
            throws SQLException {

        int glyphIndex = -1;
        if (!isSkipCheck()) {
            if (cidToGidMap != null && !isSimpleKind()) {
                int cidIndex = getGlyphIndex(code);
                // A CID outside the table leaves glyphIndex at -1, which is passed to buildGlyph
                // unchanged.
                if (cidIndex >= 0 && cidIndex < cidToGidMap.length)
                    glyphIndex = cidToGidMap[cidIndex];
            } else {
                // map the code through the font program, falling back to the CID
                glyphIndex = ((CffProgram) getDelegate()).getGlyphIndex(code, parentFont);
                // A result of zero or below means the program found no glyph for the code.
                if (glyphIndex <= 0)
                    glyphIndex = getGlyphIndex(code);
            }
        } else {
            int cidIndex = getGlyphIndex(code);
            if (cidToGidMap != null) {
                if (cidIndex >= 0 && cidIndex < cidToGidMap.length)
                    glyphIndex = cidToGidMap[cidIndex];
            } else if (cidIndex < ((CffProgram) getDelegate()).getGlyphCount()) {
                glyphIndex = cidIndex;
            }
        }

        return ((CffProgram) getDelegate()).buildGlyph(code, glyphIndex);

    }
}
