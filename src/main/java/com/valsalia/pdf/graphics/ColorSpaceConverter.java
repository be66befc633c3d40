/*
 * Base type for every colour space converter. It keeps an optional Java ColorSpace, derives the
 * component count and single-colour conversion from it, and leaves raster conversion and decode
 * ranges to subclasses. The TYPE_ constants are the family codes that ColorSpaces switches on.
 */
package com.valsalia.pdf.graphics;

import com.valsalia.pdf.graphics2.PaintSpec;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

public abstract class ColorSpaceConverter {
	/**
	 * These values must stay distinct because ColorSpaces selects its cases by them; TYPE_UNKNOWN,
	 * 0, means no family was given.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_GRAY = 1;
	public static final int TYPE_DEFAULT_GRAY = 6;
	public static final int TYPE_RGB = 2;
	public static final int TYPE_CMYK = 3;
	public static final int TYPE_PATTERN = 4;
	public static final int TYPE_ICC = 5;
	public static final int TYPE_CAL_GRAY = 7;
	public static final int TYPE_CAL_RGB = 8;
	public static final int TYPE_LAB = 9;
	public static final int TYPE_INDEXED = 10;
	public static final int TYPE_SEPARATION = 11;
	public static final int TYPE_DEVICE_N = 12;
	public static final int TYPE_NAMED_CMYK = 13;

    /**
     * May be null, as in PatternColorSpace, which then overrides the methods below that read it.
     */
    ColorSpace colorSpace;
    
    public ColorSpace getColorSpace() {
        return colorSpace; 
    }
    
    public ColorSpaceConverter(ColorSpace a) {
        colorSpace = a;
    }
    
    public int getNumComponents() {
        return colorSpace.getNumComponents();
    }
    
    public PaintSpec toColor (float[] components) {
        // toRGB returns floats in 0..1, which the float Color constructor takes directly; the
        // input components are in the space's own ranges.
        float col[] = colorSpace.toRGB(components);
        return PaintSpec.wrapColor( new Color(col[0],col[1],col[2]) );
    }
    
    /**
     * Converts a raster of raw component values in this colour space to an RGB image.
     *
     * @param r the raster to convert
     * @return the completed image
     */
    public abstract BufferedImage toBufferedImage(WritableRaster r) throws SQLException ;
    
    /**
     * Get the decode array for this colour space: a min/max pair for each component.
     *
     * @param bitsPerComponent hint at the bits per component which the decode array will be used with.
     *
     * @return a float[] of the decodes for this colour space
     */
    public abstract float[] getDecodeArray(int bitsPerComponent);
}
