package com.valsalia.pdf.graphics;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

/**
 * A CIE-based space (Lab) whose components have their own ranges: raster samples 0..255 are
 * spread over each component's range and converted pixel by pixel with toRGB.
 */
public class CalibratedColorSpace extends RangedColorSpace {

	public CalibratedColorSpace(ColorSpace cs) {
		super(cs);
	}

	@Override
	public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
		ColorSpace cs = getColorSpace();
		int n = cs.getNumComponents();
		int w = r.getWidth(), h = r.getHeight();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] raw = new int[n];
		float[] comps = new float[n];
		int[] last = null;
		int lastRgb = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				r.getPixel(r.getMinX() + x, r.getMinY() + y, raw);
				if (last == null || !java.util.Arrays.equals(last, raw)) {
					for (int i = 0; i < n; i++) {
						comps[i] = cs.getMinValue(i) + raw[i] * (cs.getMaxValue(i) - cs.getMinValue(i)) / 255f;
					}
					float[] rgb = cs.toRGB(comps);
					lastRgb = (int) (rgb[0] * 255 + 0.5f) << 16 | (int) (rgb[1] * 255 + 0.5f) << 8 | (int) (rgb[2] * 255 + 0.5f);
					last = raw.clone();
				}
				img.setRGB(x, y, lastRgb);
			}
		}
		return img;
	}
}
