/*
 * Wraps one face of a font file as a simple font program. The constructor resolves the face index,
 * builds a transform that scales glyph units to a one-unit em from the face's units per em,
 * records whether the face is CFF, and loads the cmap subtables once. getGlyph turns a character
 * code into a glyph index through a cascade of those subtables, glyph names and the post table,
 * then buildGlyph reads the outline and advance width for that index. Width, ascent, descent, line
 * height and bounding box use the superclass value first or fill unset fields from font file
 * tables.
 */
package com.valsalia.pdf.font;

import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.font.truetype.CmapSubtable;
import com.valsalia.pdf.font.truetype.CmapTable;
import com.valsalia.pdf.font.truetype.FontFace;
import com.valsalia.pdf.font.truetype.FontFile;
import com.valsalia.pdf.font.truetype.HeadTable;
import com.valsalia.pdf.font.truetype.HheaTable;
import com.valsalia.pdf.font.truetype.HmtxTable;
import com.valsalia.pdf.font.truetype.OutlineFont;
import com.valsalia.pdf.font.truetype.PrepTable;
import com.valsalia.pdf.objects.PdfDictionary;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;

/**
 * A font program backed by one face of an OpenType/TrueType font file.
 */
public class CffProgram extends SimpleFontProgram {

    protected FontFile fontFile;
    /**
     * Face index returned by findFaceIndex in the constructor; every fontFile lookup in this class
     * passes it.
     */
    protected int faceIndex;
    protected int getGlyphCount() throws SQLException {
        return fontFile.getNumberOfGlyphs(faceIndex);
    }
    /**
     * Read from the head table; with 2048 the transform scale is 1/2048, so a glyph coordinate of
     * 1024 maps to 0.5.
     */
    private float unitsPerEm;

    /**
     * Subtable used by the built-in lookup and the final toChar fallback in getGlyphIndex; the
     * other three are kept for specific lookup paths and may stay null.
     */
    private CmapSubtable primaryCmap = null;
    private CmapSubtable unicodeCmap = null;
    private CmapSubtable symbolCmap = null;
    private CmapSubtable macRomanCmap = null;

    /**
     * Picks primaryCmap in order: (0,4), (0,3), Microsoft Unicode, Microsoft Symbol only for
     * standard-compatible fonts, then the face's own platform entries, then the first subtable. If
     * the font has no cmap, all four fields stay null.
     */
    private void loadCmaps() throws SQLException {
        CmapTable cmap = fontFile.getCmap(faceIndex);

        if (cmap != null) {
            // (platform id, encoding id): Microsoft Unicode, Microsoft Symbol, Macintosh Roman
            unicodeCmap = cmap.getSubtable((short) 3, (short) 1);
            symbolCmap = cmap.getSubtable((short) 3, (short) 0);
            macRomanCmap = cmap.getSubtable((short) 1, (short) 0);
            primaryCmap = cmap.getSubtable((short) 0, (short) 4);
            if (primaryCmap == null) {
                primaryCmap = cmap.getSubtable((short) 0, (short) 3);
                if (primaryCmap == null && unicodeCmap != null) {
                    primaryCmap = unicodeCmap;
                }
                if (primaryCmap == null && symbolCmap != null && isStandardCompatible()) {
                    primaryCmap = symbolCmap;
                }
                if (primaryCmap == null) {
                    // Entries for this face are tried in array order and the first one the cmap
                    // holds wins.
                    FontFace[] faces = fontFile.getFaces();
                    for (int i = 0; i < faces[faceIndex].entries.length; i++) {
                        primaryCmap = cmap.findSubtable(faces[faceIndex].entries[i]);
                        if (primaryCmap != null) {
                            break;
                        }
                    }
                    if (primaryCmap == null) {
                        primaryCmap = cmap.getFirstSubtable();
                    }
                }
            }
        }
    }

    private boolean symbolic;

    /**
     * Whether the face has a Unicode cmap (FontFace.hasUnicodeCmap).
     */
    private boolean cffFont;

    public boolean isSymbolic() {
        return symbolic;
    }


    /**
     * Steps depend on order: getFontName needs the superclass constructed, and the head table read
     * and loadCmaps both need the resolved this.faceIndex.
     */
    public CffProgram(String baseFontName, FontDescriptor descriptor, PdfDictionary resources, FontFile fontFile, int faceIndex) throws SQLException {
        super(baseFontName, descriptor, resources);
        this.fontFile =  fontFile;
        faceIndex = fontFile.findFace(getName(), faceIndex);
        this.faceIndex = faceIndex;

        // Decides whether getGlyphIndex tries primaryCmap directly before the other lookups.
        setSkipCheck(this.fontFile.newFormat);

        // 'head' table
        unitsPerEm = ((HeadTable) this.fontFile.getTable(faceIndex, 1751474532)).getUnitsPerEm();
        transform= PdfSyntax.toAffineTransform(new float[]{1.0F / unitsPerEm, 0, 0, 1.0F / unitsPerEm, 0, 0});

        cffFont = this.fontFile.isCffFont(faceIndex);
        loadCmaps();
    }

    public FontFace[] getFaces() {
        return fontFile.getFaces();
    }


    /**
     * Only when currentFont is this font are the font's own tables consulted; for any other font
     * the lookup goes straight to currentFont.toChar and primaryCmap. Inside the cascade a result
     * of 0 or less counts as not found, but the final fallback runs only for negative results, so
     * a 0 already found is kept.
     */
    protected int getGlyphIndex(int code, PdfFont currentFont) throws SQLException {
        int glyphIndex = -1;
        if (currentFont == this) {

            // The built-in table is used only when the check is skipped and no encoding codes
            // override it.
            if (isSkipCheck() && encodingCodes == null && primaryCmap != null) {// use font builtin
                glyphIndex = primaryCmap.getCode(code);
            }
            if (glyphIndex <= 0) {
                if (isStandardCompatible()) {
                    if (symbolCmap != null) {
                        glyphIndex = symbolCmap.getCode(code);
                        // For a byte code such as 0x41 missing from the symbol table, the lookup
                        // tries 0xF041, then 0xF141, then 0xF241.
                        if (glyphIndex <= 0 && code >= 0 &&
                                code <= 255) {
                            glyphIndex = symbolCmap.getCode(
                                    code + 0xF000);
                            if (glyphIndex <= 0) {
                                glyphIndex = symbolCmap.getCode(
                                        code + 0xF100);
                                if (glyphIndex <= 0) {
                                    glyphIndex = symbolCmap.getCode(
                                            code + 0xF200);
                                }
                            }
                        }
                    }
                    if (glyphIndex <= 0 && macRomanCmap != null) {
                        glyphIndex = macRomanCmap.getCode(code);
                    }
                } else {
                    // Fonts that are not standard compatible resolve by glyph name: .notdef maps
                    // straight to glyph 0, otherwise the Unicode cmap, then Mac Roman, then the
                    // post table by name.
                    String glyphName = getGlyphName(code);
                    if (".notdef".equals(glyphName)) {
                        glyphIndex = 0;
                    } else if (glyphName != null) {
                        if (unicodeCmap != null) {
                            String unicode = glyphList.getUnicode(glyphName);
                            if (unicode != null) {
                                // Only the first code point of the mapped Unicode string is looked
                                // up.
                                int codePoint = unicode.codePointAt(
                                        0);
                                glyphIndex = unicodeCmap.getCode(
                                        codePoint);
                            }
                        }
                        if (glyphIndex <= 0 && macRomanCmap != null) {
                            // The glyph name becomes a character code, which is mapped to its Mac
                            // Roman code; a negative result means the name has no Mac Roman code.
                            int macChar = FontEncoding.MAC_ROMAN.getCode(
                                    EncodingNames.codeOf(glyphName));
                            if (macChar >= 0) {
                                glyphIndex = macRomanCmap.getCode(
                                        macChar);
                            }
                        }
                        if (glyphIndex <= 0) {
                            // 'post' table
                            PrepTable postTable = (PrepTable) fontFile.getTable(
                                    faceIndex, 1886352244);
                            if (postTable != null) {
                                glyphIndex = postTable.getGlyphIndex(
                                        glyphName);
                            }
                        }
                    }
                }
            }
        }

        if (glyphIndex < 0) { // still not found
            int charCode = currentFont.toChar(code);
            if (charCode >= 0 && primaryCmap != null) {
                glyphIndex = primaryCmap.getCode(charCode);
            }
        }

        // Any index still negative falls back to glyph 0.
        if (glyphIndex < 0) {
            glyphIndex = 0;
        }
        return glyphIndex;
    }


    @Override
    protected synchronized GlyphInfo createGlyph(int code) throws SQLException {
        return buildGlyph(code, getGlyphIndex(code, this));
    }


    /**
     * Both the outline path and the advance width come from the font file by glyph index; the
     * character code is only carried into the GlyphInfo.
     */
    protected synchronized GlyphInfo buildGlyph(int code, int glyphIndex) throws SQLException {
        GeneralPath path = fontFile.getGlyphPath(faceIndex, glyphIndex);
        // 'hmtx' table
        HmtxTable hmtx = (HmtxTable) fontFile.getTable(faceIndex, 1752003704);
        float advanceWidth = fontFile.getAdvanceWidth(faceIndex, glyphIndex);
        return new GlyphInfo(code, path, advanceWidth);
    }


    @Override
    protected float getWidthFromTable(int code) throws SQLException {
        return getWidthFor(code, this);
    }

    /**
     * The superclass width wins when positive; otherwise the CFF outline supplies the width of the
     * glyph that currentFont maps the code to. A failure there leaves the superclass value.
     */
    protected float getWidthFor(int code, PdfFont currentFont) throws SQLException {
        float width = super.getWidthFromTable(code);

        if (width <= 0) {
            try {
                OutlineFont outline = fontFile.getCff(faceIndex);
                if (outline != null) {
                    width = outline.getGlyphWidth(getGlyphIndex(code, currentFont));
                }
            } catch (SQLException ex) {
            }
        }
        return width;
    }


    @Override
    public float getHeight() throws SQLException {
        // Computed only while height is 0; an SQLException from the table read is ignored.
        if (height == 0) {
            try {
                // 'hhea' table
                HheaTable hhea = (HheaTable) fontFile.getTable(faceIndex, 1751672161);
                if (hhea != null) {
                    height = hhea.ascender - hhea.descender;
                } else {
                    height = 1000;
                }
            } catch (SQLException ex) {
            }
        }

        return super.getHeight();
    }

    @Override
    public float getDescent() throws SQLException {
        // NEGATIVE_INFINITY marks the descent as not yet set.
        if (descent == Float.NEGATIVE_INFINITY) {
            try {
                HheaTable hhea = (HheaTable) fontFile.getTable(faceIndex, 1751672161);
                if (hhea != null) {
                    descent = hhea.descender;
                } else {
                    descent = -207;
                }
            } catch (SQLException ex) {
            }
        }
        return super.getDescent();
    }

    @Override
    public float getAscent() throws SQLException {
        // NEGATIVE_INFINITY marks the ascent as not yet set.
        if (ascent == Float.NEGATIVE_INFINITY) {
            try {
                HheaTable hhea = (HheaTable) fontFile.getTable(faceIndex, 1751672161);
                if (hhea != null) {
                    ascent = hhea.ascender;
                }
            } catch (SQLException ex) {
            }
            if (ascent == Float.NEGATIVE_INFINITY) {
                ascent = 793;
            }
        }
        return super.getAscent();
    }


    @Override
    protected Rectangle2D.Float computeBounds() throws SQLException {
        // Cached in bounds: the superclass box is used when present, otherwise the font file's
        // bounding box.
        if (bounds == null) {
            bounds = super.computeBounds();
            if (bounds == null) {
                bounds = fontFile.getBoundingBox();
            }
        }
        return bounds;
    }
}
