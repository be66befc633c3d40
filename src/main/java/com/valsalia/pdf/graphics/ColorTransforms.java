package com.valsalia.pdf.graphics;

/**
 * Approximate conversion of colorant tints (0..1, subtractive) to one gray value, used when a
 * DeviceN raster cannot go through its own spaces: each colorant darkens what the others leave.
 */
public class ColorTransforms {

	public static float[] transform(float[] tints) {
		float gray = 1;
		for (int i = 0; i < tints.length; i++) {
			gray *= 1 - Math.max(0, Math.min(1, tints[i]));
		}
		return new float[] { gray };
	}
}
