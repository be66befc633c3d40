package com.valsalia.pdf.graphics2;

import java.awt.geom.Rectangle2D;

/**
 * The size in pixels of a rendering of a page, and the part of the page (crop box, null for the
 * whole page) drawn into it; equal keys share one cached image.
 */
public class CacheKey {
	public int width;
	public int height;
	public Rectangle2D.Float cropBox;

	public CacheKey(int width, int height) {
		this(width, height, null);
	}

	public CacheKey(int width, int height, Rectangle2D.Float cropBox) {
		this.width = width;
		this.height = height;
		this.cropBox = cropBox;
	}

	public CacheKey(CacheKey src) {
		this(src.width, src.height, src.cropBox);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CacheKey)) {
			return false;
		}
		CacheKey k = (CacheKey) o;
		return width == k.width && height == k.height && (cropBox == null ? k.cropBox == null : cropBox.equals(k.cropBox));
	}

	@Override
	public int hashCode() {
		return width * 31 + height + (cropBox == null ? 0 : cropBox.hashCode());
	}
}
