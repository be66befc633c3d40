package com.valsalia.pdf.graphics;

import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.graphics2.PaintSpec;
import com.valsalia.pdf.shading.ShadingContext;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

/**
 * Represents a Pattern colour space, optionally wrapping an underlying space. It holds no Java
 * colour space, so toColor yields null and raster conversion is unsupported; paint comes from
 * createShadingFunction instead.
 */
public class PatternColorSpace extends ColorSpaceConverter {
    private ColorSpaceConverter baseSpace;

    public PatternColorSpace(ColorSpaceConverter underlyingSpace) {
        super(null);
        baseSpace = underlyingSpace;
    }

    public ColorSpaceConverter getBaseSpace() {
        return baseSpace;
    }

    @Override
    public int getNumComponents() {
        // With no underlying space, as for a bare /Pattern name, there are 0 components.
        if (baseSpace == null) return 0;
        return baseSpace.getNumComponents();
    }

    @Override
    public PaintSpec toColor (float[] components) {
        return null;
    }

    public PaintSpec createShadingFunction(String refName, float[] comps, ResourceDictionary alt) throws SQLException {
        PaintSpec baseColor = null;
        // The components go through the underlying space when there is one, and the shading named
        // by refName is loaded from the resources and applied to that colour, or to null.
        if ( getBaseSpace() != null ) baseColor = getBaseSpace().toColor(comps);
        return ShadingContext.load( refName, alt ).applyTo(baseColor);
    }

    /**
     * @todo Implement this com.valsalia.pdf.graphics.ColorSpaceConverter method
     */
    @Override
    public float[] getDecodeArray(int bitsPerComponent) {
        throw new UnsupportedOperationException();
    }

    /**
     * @todo Implement this com.valsalia.pdf.graphics.ColorSpaceConverter method
     */
    @Override
    public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
        throw new UnsupportedOperationException();
    }
}
