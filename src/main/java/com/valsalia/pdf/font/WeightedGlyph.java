/*
 * Pairs a font face with a weight; compareTo sorts higher weights first and places any other
 * object before this one.
 */
package com.valsalia.pdf.font;

import com.valsalia.pdf.font.truetype.FontFace;

class WeightedGlyph implements Comparable {
    double weight;
    final FontFace glyph;

    WeightedGlyph(FontFace glyph) {
        this.glyph = glyph;
    }

    public int compareTo(Object o) {
        if (o instanceof WeightedGlyph)
            return Double.compare(((WeightedGlyph) o).weight, weight);
        else
            return -1;
    }

}
