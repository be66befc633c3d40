package com.valsalia.pdf.graphics;

import com.valsalia.pdf.graphics2.PaintSpec;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

/**
 * DeviceGray: one component, rasters of 0..255 samples become gray images.
 */
public class GrayRasterBuilder extends ColorSpaceConverter {

	public GrayRasterBuilder(ColorSpace cs) {
		super(cs);
	}

	/**
	 * The shared Java gray space.
	 */
	public static ColorSpace getSpace() {
		return ColorSpace.getInstance(ColorSpace.CS_GRAY);
	}

	/**
	 * DeviceGray paints its value as an equal RGB triple (PDF 10.4.2.2), not through the gray
	 * profile's tone curve.
	 */
	@Override
	public PaintSpec toColor(float[] components) {
		float g = Math.max(0, Math.min(1, components[0]));
		return PaintSpec.wrapColor(new Color(g, g, g));
	}

	@Override
	public float[] getDecodeArray(int bitsPerComponent) {
		return new float[] { 0, 1 };
	}

	@Override
	public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
		int w = r.getWidth(), h = r.getHeight();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			r.getSamples(r.getMinX(), r.getMinY() + y, w, 1, 0, row);
			for (int x = 0; x < w; x++) {
				int g = row[x] & 0xff;
				row[x] = (g << 16) | (g << 8) | g;
			}
			img.setRGB(0, y, w, 1, row, 0, w);
		}
		return img;
	}
}
