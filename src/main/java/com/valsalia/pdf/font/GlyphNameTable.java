package com.valsalia.pdf.font;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CacheMap;

/**
 * Defines a simple class for finding the names of the glyphs from a character
 * index.
 */
public class GlyphNameTable {
    protected static final GlyphNameTable standardGlyphNames = new GlyphNameTable(
            FontTable.glyphListNames, FontTable.glyphListCodes);
    protected static final GlyphNameTable dingbatGlyphNames = new GlyphNameTable(
            FontTable.dingbatNames, FontTable.dingbatCodes);
    protected static final GlyphNameTable symbolGlyphNames = new GlyphNameTable(
            FontTable.glyphListNames, FontTable.glyphListCodes);

    private CacheMap nameToUnicode;
    private CacheMap unicodeToName;

    private GlyphNameTable(String[] names, short[][] codes) {
        int i;
        String code;

        nameToUnicode = new CacheMap(names.length);
        unicodeToName = new CacheMap(names.length);

        for (i = 0; i < names.length; i++) {
            int[] chars = new int[codes[i].length];

            for (int j = 0; j < codes[i].length; j++)
                chars[j] = codes[i][j] & 0xffff;

            code = new String(chars, 0, chars.length);
            unicodeToName.put(code, names[i]);
            nameToUnicode.put(names[i], code);
        }
    }

    /**
     * Gets the name of a glyph. This is the graphic that is used to depict a
     * character. This usually (but not always) corresponds to the Unicode name
     * of the character.
     * 
     * @param unicode
     *            a character.
     * @return the name of the corresponding glyph.
     */
    public String getGlyphName(int unicode) {
        String name = (String) unicodeToName.get(new String(new int[] { unicode }, 0, 1));
        if (name == null)
            name = ".notdef";
        return name;
    }

    /**
     * Get the name of the Unicode charactor or surrogate pair.
     * 
     * @param unicode
     *            one or two characters of a Unicode couple.
     * @return the name of the corresponding glyph.
     */
    public String getNameForUnicode(String unicode) {
        String name = (String) unicodeToName.get(unicode);
        if (name == null)
            name = ".notdef";
        return name;
    }

    public String getUnicode(String glyphName) {
        String unicode = null;

        if (glyphName != null) {
            unicode = (String) nameToUnicode.get(glyphName);
            if (unicode == null) {
                int point = glyphName.indexOf('.');
                if (point > 0) {
                    unicode = getUnicode(glyphName.substring(0, point));
                } else if (glyphName.startsWith("uni") && glyphName.length() == 7) {
                    int length = glyphName.length();
                    StringBuilder buf = new StringBuilder();
                    try {
                        for (int k = 3; k + 4 <= length; k += 4) {
                            int code = Integer.parseInt(glyphName.substring(k, k + 4), 16);
                            if (code <= 0xD7FF || code >= 0xE000)
                                buf.append((char) code);
                        }
                        unicode = buf.toString();
                    } catch (NumberFormatException e) {
                    }
                } else if (glyphName.startsWith("u") && glyphName.length() == 5) {
                    try {
                        int code = Integer.parseInt(glyphName.substring(1), 16);
                        if (code <= 0xD7FF || code >= 0xE000)
                            unicode = String.valueOf((char) code);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }

        return unicode;
    }

    /**
     * Gets an unique name in the form uniXXXX where XXXX is the hexadecimal
     * code of the Unicode character.
     * 
     * @param naked
     *            the code of the Unicode character
     * @return the unique name
     */
    static String toUniName(int naked) {
        StringBuffer uniName = new StringBuffer(7);
        uniName.append("uni");
        for (int bit = 12; bit >= 0; bit -= 4) {
            uniName.append(ArrayUtil.hexDigits[(naked >>> bit) & 0x0f]);
        }
        return uniName.toString();
    }

}
