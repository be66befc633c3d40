package com.valsalia.pdf.graphics;

import com.valsalia.pdf.function.PdfColorSpaceSpec;
import com.valsalia.pdf.graphics2.PaintSpec;

import java.sql.SQLException;

/**
 * A colour space whose components pass through a tint transform into a base (alternate) space:
 * the common part of Separation and DeviceN.
 */
public abstract class PixelTransformer extends ColorSpaceConverter {
	protected ColorSpaceConverter baseSpace;
	protected PdfColorSpaceSpec tintTransform;

	public PixelTransformer(ColorSpaceConverter baseSpace, PdfColorSpaceSpec tintTransform) {
		super(baseSpace == null ? null : baseSpace.getColorSpace());
		this.baseSpace = baseSpace;
		this.tintTransform = tintTransform;
	}

	@Override
	public int getNumComponents() {
		return tintTransform.getInputCount();
	}

	@Override
	public PaintSpec toColor(float[] components) {
		try {
			return baseSpace.toColor(tintTransform.evaluate(components));
		}
		catch (SQLException e) {
			// a tint that cannot be evaluated paints black
			return PaintSpec.wrapColor(java.awt.Color.BLACK);
		}
	}
}
