/*
 * Turns a shading pattern dictionary into a paint. The constructor builds, or fetches from the
 * cache, the Shading named by the pattern's Shading entry, and records any ExtGState dictionary.
 * applyTo picks the paint for the shading's kind and wraps it in a PatternPaintSpec with this
 * source.
 */
package com.valsalia.pdf.shading;

import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.graphics2.PaintSpec;
import com.valsalia.pdf.graphics2.PatternPaintSpec;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

/**
 * Shading pattern source.
 */
public class ShadingSource extends ShadingContext {

    private Shading shading;

    public Shading getShading() {
        return shading;
    }

    private PdfDictionary extGState;

    /**
     * Creates a shading pattern source from its dictionary.
     * 
     * @param fl the pattern dictionary
     * @param parent the parent resources
     * @throws SQLException
     */
    public ShadingSource(PdfDictionary fl, ResourceDictionary parent) throws SQLException {

        super(2, fl);

        PdfDictionary shadingDic = fl.getDictionary("Shading");
        if (shadingDic == null) {
            // the sh operator hands over the shading dictionary itself
            shadingDic = fl;
        }
        // Shading.create caches the shading on its dictionary, so patterns that share one shading
        // dictionary get the same Shading object.
        shading = Shading.create(shadingDic, parent, getMatrix());
        extGState = fl.getDictionary("ExtGState");
    }

    @Override
    public PaintSpec applyTo(PaintSpec core) {

        // The choice depends only on the shading's class: axial shadings get AxialPaintFactory,
        // radial ones the radial factory; a shading type that is not drawn keeps the incoming
        // paint spec.
        ShadingPaint spf;
        if (shading instanceof AxialShading) {
            spf = new AxialPaintFactory(this);
        }
        else if (shading instanceof RadialShading) {
            spf = new RadialPaintFactory(this);
        }
        else {
            return core;
        }

        return new PatternPaintSpec(spf, this);
    }
}
