package com.valsalia.pdf.graphics;

import java.awt.color.ColorSpace;

/**
 * Shared part of the CIE-based spaces CalGray, CalRGB and Lab: conversions to and from the Java
 * profile connection space (CIE XYZ, D50), with the space's WhitePoint scaled to D50.
 */
abstract class CieColorSpace extends ColorSpace {
	private static final long serialVersionUID = 1L;
	static final float[] D50 = { 0.9642f, 1.0f, 0.8249f };
	static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);
	/** The space's diffuse white point (default D65). */
	protected float[] white = { 0.9505f, 1.0f, 1.089f };

	protected CieColorSpace(int type, int n) {
		super(type, n);
	}

	/** The space's own XYZ (relative to its white point) for the components. */
	protected abstract float[] toXYZ(float[] v);

	/** Components for an XYZ relative to the space's white point. */
	protected abstract float[] fromXYZ(float[] xyz);

	@Override
	public float[] toCIEXYZ(float[] v) {
		float[] xyz = toXYZ(v);
		for (int i = 0; i < 3; i++) {
			xyz[i] = Math.max(0, xyz[i] * D50[i] / white[i]);
		}
		return xyz;
	}

	@Override
	public float[] fromCIEXYZ(float[] pcs) {
		float[] xyz = new float[3];
		for (int i = 0; i < 3; i++) {
			xyz[i] = pcs[i] * white[i] / D50[i];
		}
		return fromXYZ(xyz);
	}

	@Override
	public float[] toRGB(float[] v) {
		float[] rgb = SRGB.fromCIEXYZ(toCIEXYZ(v));
		for (int i = 0; i < 3; i++) {
			rgb[i] = Math.max(0, Math.min(1, rgb[i]));
		}
		return rgb;
	}

	@Override
	public float[] fromRGB(float[] rgb) {
		return fromCIEXYZ(SRGB.toCIEXYZ(rgb));
	}

	protected static float[] readWhite(com.valsalia.pdf.objects.PdfDictionary dict, float[] dflt) throws java.sql.SQLException {
		if (dict != null) {
			com.valsalia.pdf.objects.PdfArray wp = dict.getArray("WhitePoint");
			if (wp != null && wp.size() >= 3) {
				return wp.getFloatArrayPrefix(3);
			}
		}
		return dflt;
	}
}
