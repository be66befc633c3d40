/*
 * Glyph font for simple Type 1 fonts. When a font file exists, the constructor copies the embedded
 * program's transform and turns on skip-check. Otherwise it uses the dictionary's six-number
 * FontMatrix or the normalized default. createGlyph uses the CFF program's code-to-glyph mapping
 * only when skip-check is off.
 */
package com.valsalia.pdf.font;

import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;

import java.awt.geom.AffineTransform;
import java.sql.SQLException;

public class Type1Font extends GlyphFont {

    public Type1Font(String name, FontDescriptor desc, PdfDictionary dic,
            SimpleFontProgram fontProgram) throws SQLException {
        super(name, desc, dic, fontProgram);
        if (desc.getFontFile() != null) {
            setSkipCheck(true);
            this.transform = new AffineTransform(fontDelegate.getTransform());
        } else {
            PdfArray a = dic.getArray("FontMatrix");
            if (a != null)
                this.transform = PdfSyntax.toAffineTransform(a.getFloatArrayChecked(6));
            else
                this.transform = new AffineTransform(NORMALIZED_MATRIX);
        }
    }

    /**
     * Loads the glyph for a character code.
     */
    @Override
    protected synchronized GlyphInfo createGlyph(int code)
            throws SQLException {

        // Embedded programs and non-CFF delegates fall back to the generic glyph lookup.
        if (isSkipCheck() || !(getDelegate() instanceof CffProgram))
            return super.createGlyph(code);
        int sid = ((CffProgram) getDelegate()).getGlyphIndex(code, this.parentFont);
        return ((CffProgram) getDelegate()).buildGlyph(code, sid);
    }
}
