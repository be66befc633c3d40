package com.valsalia.pdf.graphics;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

/**
 * DeviceCMYK: four components converted pixel by pixel through the CMYK space to RGB.
 */
public class CmykRasterBuilder extends ColorSpaceConverter {

	public CmykRasterBuilder(ColorSpace cs) {
		super(cs);
	}

	@Override
	public float[] getDecodeArray(int bitsPerComponent) {
		return new float[] { 0, 1, 0, 1, 0, 1, 0, 1 };
	}

	@Override
	public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
		return ColorSpaces.convertRasterToRgb(r, getColorSpace());
	}
}
