package com.valsalia.pdf.graphics;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;

/**
 * The gray ICC profile behind DeviceGray: the Java runtime's own linear gray profile.
 */
public class IccProfileResource {

	public static byte[] getBytes() {
		return ICC_Profile.getInstance(ColorSpace.CS_GRAY).getData();
	}
}
