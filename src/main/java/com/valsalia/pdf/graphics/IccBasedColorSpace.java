package com.valsalia.pdf.graphics;

import java.awt.color.ColorSpace;

/**
 * ICCBased: the Java colour space built from the embedded profile; decode ranges come from the
 * profile and rasters are converted with ColorConvertOp.
 */
public class IccBasedColorSpace extends RangedColorSpace {

	public IccBasedColorSpace(ColorSpace palette) {
		super(palette);
	}
}
