package com.valsalia.pdf.graphics;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

/**
 * CalGray rasters: each gray sample converted through the calibrated space.
 */
public class CalGrayRasterBuilder extends ColorSpaceConverter {

	public CalGrayRasterBuilder(ColorSpace cs) {
		super(cs);
	}

	@Override
	public float[] getDecodeArray(int bitsPerComponent) {
		return new float[] { 0, 1 };
	}

	@Override
	public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
		return ColorSpaces.convertRasterToRgb(r, getColorSpace());
	}
}
