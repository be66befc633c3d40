package com.valsalia.pdf.graphics;

import com.valsalia.pdf.graphics2.PaintSpec;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

/**
 * Indexed (PDF 8.6.6.3): one component, an index 0..hival into a lookup table of base-space
 * colours (a string or a stream of (hival + 1) * n bytes). Rasters hold the indexes themselves.
 */
public class IndexedColorSpace extends ColorSpaceConverter {
	private ColorSpaceConverter base;
	private int hival;
	private byte[] lookup;
	/** RGB of each index, built on first use. */
	private int[] palette;

	public IndexedColorSpace(ColorSpaceConverter base, int hival, PdfObject lookupSpec) throws SQLException {
		super(base.getColorSpace());
		this.base = base;
		this.hival = hival;
		PdfObject lookupObj = lookupSpec.resolve();
		if (lookupObj.isString()) {
			lookup = PdfObjects.requireString(lookupObj).getBytes();
		}
		else {
			lookup = PdfObjects.requireStream(lookupObj).getDecodedBytes();
		}
	}

	public ColorSpaceConverter getBase() {
		return base;
	}

	@Override
	public int getNumComponents() {
		return 1;
	}

	@Override
	public PaintSpec toColor(float[] components) {
		int index = Math.max(0, Math.min(hival, Math.round(components[0])));
		int n = base.getNumComponents();
		float[] decode = base.getDecodeArray(8);
		float[] comps = new float[n];
		for (int i = 0; i < n; i++) {
			int pos = index * n + i;
			int b = pos < lookup.length ? lookup[pos] & 0xFF : 0;
			comps[i] = decode[2 * i] + b * (decode[2 * i + 1] - decode[2 * i]) / 255f;
		}
		return base.toColor(comps);
	}

	@Override
	public float[] getDecodeArray(int bitsPerComponent) {
		return new float[] { 0, (1 << bitsPerComponent) - 1 };
	}

	private synchronized int[] getPalette() throws SQLException {
		if (palette == null) {
			int n = base.getNumComponents();
			WritableRaster r = Raster.createBandedRaster(0, hival + 1, 1, n, new Point(0, 0));
			int[] p = new int[n];
			for (int i = 0; i <= hival; i++) {
				for (int c = 0; c < n; c++) {
					int pos = i * n + c;
					p[c] = pos < lookup.length ? lookup[pos] & 0xFF : 0;
				}
				r.setPixel(i, 0, p);
			}
			BufferedImage rgb = base.toBufferedImage(r);
			palette = new int[hival + 1];
			rgb.getRGB(0, 0, hival + 1, 1, palette, 0, hival + 1);
		}
		return palette;
	}

	@Override
	public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
		int[] pal = getPalette();
		int w = r.getWidth(), h = r.getHeight();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[w];
		int[] rgb = new int[w];
		for (int y = 0; y < h; y++) {
			r.getSamples(r.getMinX(), r.getMinY() + y, w, 1, 0, row);
			for (int x = 0; x < w; x++) {
				rgb[x] = pal[Math.max(0, Math.min(hival, row[x]))];
			}
			img.setRGB(0, y, w, 1, rgb, 0, w);
		}
		return img;
	}
}
