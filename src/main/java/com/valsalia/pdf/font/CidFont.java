/*
 * Composite font that hands vertical metrics and delegation to the first font in its descendant
 * array, and reads writing mode from encodingCMap.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

/**
 * A font that delegates glyph information to its first descendant font.
 */
public class CidFont extends FontDelegate {


    @Override
    public boolean hasStandardEncoding() {
        return false;
    }

    public boolean isVerticalWritingMode() {
        // Writing mode 1 is vertical; any other value counts as horizontal.
        return encodingMap.getWritingMode() == 1;
    }

    /**
     * Works only when the first descendant is a GlyphFont; any other type raises an SQLException
     * naming the CID.
     */
    public float[] getVerticalMetrics(int cid) throws SQLException {
        if (fonts[0] instanceof GlyphFont) {
            return ((GlyphFont) fonts[0]).getVerticalMetrics(cid);
        } else {
            throw DriverRegistry.newSqlException("Failed to get vertical information for " + cid, 139264);
        }
    }

    /**
     * Only index 0 is ever read, so the array must hold at least one font.
     */
    private PdfFont[] fonts;

    @Override
    public PdfFont getDelegate() {
        return fonts[0];
    }

    public CidFont(String enclosingName, FontDescriptor descriptor, PdfDictionary resources, PdfFont[] fonts) throws SQLException {
        super(enclosingName, descriptor, resources);
        this.fonts = fonts;
    }
}
