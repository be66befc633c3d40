package com.valsalia.pdf.graphics;

import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

/**
 * CalRGB (PDF 8.6.5.3): X = XA * A^GR + XB * B^GG + XC * C^GB and likewise Y and Z, from the
 * dictionary's WhitePoint, Gamma and Matrix.
 */
public class CalRgbColorSpace extends CieColorSpace {
	private static final long serialVersionUID = 1L;
	private float[] gamma = { 1, 1, 1 };
	private float[] matrix = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };

	public CalRgbColorSpace(PdfDictionary dict) throws SQLException {
		super(TYPE_RGB, 3);
		white = readWhite(dict, white);
		PdfArray g = dict.getArray("Gamma");
		if (g != null) {
			gamma = g.getFloatArrayPrefix(3);
		}
		PdfArray m = dict.getArray("Matrix");
		if (m != null) {
			matrix = m.getFloatArrayPrefix(9);
		}
	}

	@Override
	protected float[] toXYZ(float[] v) {
		float[] xyz = new float[3];
		for (int c = 0; c < 3; c++) {
			float p = (float) Math.pow(Math.max(0, v[c]), gamma[c]);
			for (int i = 0; i < 3; i++) {
				xyz[i] += matrix[c * 3 + i] * p;
			}
		}
		return xyz;
	}

	@Override
	protected float[] fromXYZ(float[] xyz) {
		// inverse of the 3x3 matrix (rows are the A, B, C columns of XYZ)
		float[] m = matrix;
		float a = m[0], b = m[3], c = m[6], d = m[1], e = m[4], f = m[7], g = m[2], h = m[5], k = m[8];
		float det = a * (e * k - f * h) - b * (d * k - f * g) + c * (d * h - e * g);
		if (det == 0) {
			return new float[3];
		}
		float[] p = new float[3];
		p[0] = ((e * k - f * h) * xyz[0] - (b * k - c * h) * xyz[1] + (b * f - c * e) * xyz[2]) / det;
		p[1] = (-(d * k - f * g) * xyz[0] + (a * k - c * g) * xyz[1] - (a * f - c * d) * xyz[2]) / det;
		p[2] = ((d * h - e * g) * xyz[0] - (a * h - b * g) * xyz[1] + (a * e - b * d) * xyz[2]) / det;
		for (int i = 0; i < 3; i++) {
			p[i] = (float) Math.pow(Math.max(0, p[i]), 1 / gamma[i]);
		}
		return p;
	}
}
