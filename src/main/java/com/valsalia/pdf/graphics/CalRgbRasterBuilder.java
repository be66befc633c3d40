package com.valsalia.pdf.graphics;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

/**
 * CalRGB rasters: three samples a pixel converted through the calibrated space's toRGB.
 */
public class CalRgbRasterBuilder extends ColorSpaceRasterBuilder {

	public CalRgbRasterBuilder(ColorSpace cs) {
		super(cs);
	}

	@Override
	public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
		return ColorSpaces.toRgbImage(r, getColorSpace());
	}
}
