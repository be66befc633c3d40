package com.valsalia.pdf.graphics;

import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

/**
 * Lab (PDF 8.6.5.4): L* 0..100, a* and b* in the dictionary's Range (default -100..100),
 * relative to its WhitePoint.
 */
public class LabColorSpace extends CieColorSpace {
	private static final long serialVersionUID = 1L;
	private float[] range = { -100, 100, -100, 100 };

	public LabColorSpace(PdfDictionary dict) throws SQLException {
		super(TYPE_Lab, 3);
		white = readWhite(dict, white);
		PdfArray r = dict.getArray("Range");
		if (r != null) {
			range = r.getFloatArrayPrefix(4);
		}
	}

	@Override
	public float getMinValue(int component) {
		return component == 0 ? 0 : range[(component - 1) * 2];
	}

	@Override
	public float getMaxValue(int component) {
		return component == 0 ? 100 : range[(component - 1) * 2 + 1];
	}

	private static float g(float x) {
		return x >= 6f / 29 ? x * x * x : (108f / 841) * (x - 4f / 29);
	}

	private static float ginv(float x) {
		return x > 216f / 24389 ? (float) Math.cbrt(x) : (841f / 108) * x + 4f / 29;
	}

	@Override
	protected float[] toXYZ(float[] v) {
		float l = (v[0] + 16) / 116;
		float m = l + v[1] / 500;
		float n = l - v[2] / 200;
		return new float[] { white[0] * g(m), white[1] * g(l), white[2] * g(n) };
	}

	@Override
	protected float[] fromXYZ(float[] xyz) {
		float fx = ginv(xyz[0] / white[0]), fy = ginv(xyz[1] / white[1]), fz = ginv(xyz[2] / white[2]);
		return new float[] { 116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz) };
	}
}
