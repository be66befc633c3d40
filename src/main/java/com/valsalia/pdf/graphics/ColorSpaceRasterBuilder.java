/*
 * Wraps a three-component raster in an image using the converter's AWT color space.
 */
package com.valsalia.pdf.graphics;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

/**
 * Three-component color space whose rasters are wrapped in an opaque component color model.
 */
public class ColorSpaceRasterBuilder extends ColorSpaceConverter {

	public ColorSpaceRasterBuilder(ColorSpace toDeviceRGB) {
		super(toDeviceRGB);
	}

	@Override
	public float[] getDecodeArray(int bitsPerComponent) {
		// One 0 to 1 decode pair for each of the three components.
		return new float[] { 0, 1, 0, 1, 0, 1 };
	}

	@Override
	public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
		// The model has no alpha and is not premultiplied, and it takes its transfer type from the
		// raster's data buffer so the two agree.
		ComponentColorModel cm = new ComponentColorModel(getColorSpace(),
				false, false, Transparency.OPAQUE, r.getDataBuffer().getDataType());
		return new BufferedImage(cm, r, false, null);
	}	
	
}
