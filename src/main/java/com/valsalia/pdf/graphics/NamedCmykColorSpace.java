package com.valsalia.pdf.graphics;

/**
 * The shared CMYK space of TYPE_NAMED_CMYK; it converts like DeviceCMYK.
 */
public class NamedCmykColorSpace extends CmykColorSpace {
	private static final long serialVersionUID = 1L;

	public NamedCmykColorSpace() {
		super(null);
	}
}
