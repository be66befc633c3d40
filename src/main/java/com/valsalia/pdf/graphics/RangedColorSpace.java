/*
 * Wraps a Java colour space, takes decode ranges from the space itself, and converts rasters to
 * RGB through ColorSpaces.colorConvertRaster.
 */
package com.valsalia.pdf.graphics;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

public class RangedColorSpace extends ColorSpaceConverter {
	public RangedColorSpace(ColorSpace a) {
		super(a);
	}

	@Override
	public float[] getDecodeArray(int bitsPerComponent) {
		int nc = getNumComponents();
		float[] range = new float[nc * 2];
		for (int i = 0; i < nc; ++i) {
			// Ranges of 0..100 and -128..127, for example, give [0, 100, -128, 127].
			range[i * 2 + 0] = getColorSpace().getMinValue(i);
			range[i * 2 + 1] = getColorSpace().getMaxValue(i);
		}
		return range;
	}

	@Override
	public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
		return ColorSpaces.colorConvertRaster(r, getColorSpace());
	}
}
