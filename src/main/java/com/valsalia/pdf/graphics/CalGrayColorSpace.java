package com.valsalia.pdf.graphics;

import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

/**
 * CalGray (PDF 8.6.5.2): A maps to the white point's XYZ scaled by A^Gamma, from the dictionary's
 * WhitePoint and Gamma (default gamma 1 and the D65 white point).
 */
public class CalGrayColorSpace extends CieColorSpace {
	private static final long serialVersionUID = 1L;
	private float gamma = 1;

	public CalGrayColorSpace(PdfDictionary dict) throws SQLException {
		super(TYPE_GRAY, 1);
		white = readWhite(dict, white);
		gamma = dict.getFloat("Gamma", gamma);
	}

	@Override
	protected float[] toXYZ(float[] v) {
		float ag = (float) Math.pow(Math.max(0, v[0]), gamma);
		return new float[] { white[0] * ag, white[1] * ag, white[2] * ag };
	}

	@Override
	protected float[] fromXYZ(float[] xyz) {
		return new float[] { (float) Math.pow(Math.max(0, xyz[1] / white[1]), 1 / gamma) };
	}
}
