package com.valsalia.pdf.graphics;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

/**
 * Adobe YCCK JPEG samples: Y, Cb, Cr are turned back into C, M, Y (as 255 - R, G, B of the
 * JFIF conversion) and converted with K through the CMYK space.
 */
public class YcckColorSpace extends ColorSpaceConverter {

	public YcckColorSpace(CmykColorSpace cmyk) {
		super(cmyk);
	}

	@Override
	public float[] getDecodeArray(int bitsPerComponent) {
		return new float[] { 0, 1, 0, 1, 0, 1, 0, 1 };
	}

	@Override
	public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
		int w = r.getWidth(), h = r.getHeight();
		WritableRaster cmyk = r.createCompatibleWritableRaster(w, h);
		int[] p = new int[4];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				r.getPixel(r.getMinX() + x, r.getMinY() + y, p);
				float yy = p[0], cb = p[1] - 128, cr = p[2] - 128;
				p[0] = 255 - clamp(yy + 1.402f * cr);
				p[1] = 255 - clamp(yy - 0.344136f * cb - 0.714136f * cr);
				p[2] = 255 - clamp(yy + 1.772f * cb);
				cmyk.setPixel(x, y, p);
			}
		}
		return ColorSpaces.convertRasterToRgb(cmyk, getColorSpace());
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
	}
}
