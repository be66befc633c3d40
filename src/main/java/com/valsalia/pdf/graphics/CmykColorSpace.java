package com.valsalia.pdf.graphics;

import java.awt.color.ColorSpace;

/**
 * DeviceCMYK as a Java colour space: the PDF's naive conversion (PDF 10.4.2.4, R = 1 - min(1, C +
 * K)) unless a four-component space is given to convert through.
 */
public class CmykColorSpace extends ColorSpace {
	private static final long serialVersionUID = 1L;
	private ColorSpace base;
	private static final ColorSpace srgb = ColorSpace.getInstance(ColorSpace.CS_sRGB);

	public CmykColorSpace() {
		this(null);
	}

	/**
	 * @param base a four-component space to convert through, or null
	 */
	public CmykColorSpace(ColorSpace base) {
		super(TYPE_CMYK, 4);
		this.base = base != null && base.getNumComponents() == 4 && !(base instanceof CmykColorSpace) ? base : null;
	}

	@Override
	public float[] toRGB(float[] v) {
		if (base != null) {
			return base.toRGB(v);
		}
		float k = v[3];
		return new float[] { 1 - Math.min(1, v[0] + k), 1 - Math.min(1, v[1] + k), 1 - Math.min(1, v[2] + k) };
	}

	@Override
	public float[] fromRGB(float[] rgb) {
		float c = 1 - rgb[0], m = 1 - rgb[1], y = 1 - rgb[2];
		float k = Math.min(c, Math.min(m, y));
		return new float[] { c - k, m - k, y - k, k };
	}

	@Override
	public float[] toCIEXYZ(float[] v) {
		return srgb.toCIEXYZ(toRGB(v));
	}

	@Override
	public float[] fromCIEXYZ(float[] xyz) {
		return fromRGB(srgb.fromCIEXYZ(xyz));
	}
}
