package com.valsalia.pdf.graphics;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.pdf.PdfDocument;

import java.awt.Color;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Colour space descriptions turned into converters and colours, with their tint functions.
 */
class ColorSpacesTest {

	static Color color(String spec, float... comps) throws Exception {
		PdfObject o = PdfDocument.parseObject(new ByteArrayStream(spec.getBytes(StandardCharsets.ISO_8859_1)), new ByteSerialBuffer());
		return (Color) ColorSpaces.loadColorSpace(o, null).toColor(comps).getPaint();
	}

	@Test
	void indexedSeparationAndDeviceGray() throws Exception {
		assertEquals(Color.BLUE, color("[/Indexed /DeviceRGB 1 <FF00000000FF>]", 1));
		// exponential tint into CMYK: full tint is 0 1 1 0, red
		assertEquals(Color.RED, color("[/Separation /Spot /DeviceCMYK << /FunctionType 2 /Domain [0 1] /C0 [0 0 0 0] /C1 [0 1 1 0] /N 1 >>]", 1));
		assertEquals(new Color(128, 128, 128), color("/DeviceGray", 0.5f));
	}

	@Test
	void stitchingFunctionPicksTheSubdomain() throws Exception {
		String f = "[/Separation /S /DeviceGray << /FunctionType 3 /Domain [0 1] /Bounds [0.5] /Encode [0 1 0 1] /Functions ["
				+ "<< /FunctionType 2 /Domain [0 1] /C0 [0] /C1 [1] /N 1 >> << /FunctionType 2 /Domain [0 1] /C0 [1] /C1 [0] /N 1 >>] >>]";
		assertEquals(Color.WHITE, color(f, 0.5f));
		assertEquals(Color.BLACK, color(f, 1f));
	}

	@Test
	void calGrayTakesItsGamma() throws Exception {
		assertEquals(new Color(128, 128, 128), color("[/CalGray << /WhitePoint [0.9505 1 1.089] /Gamma 2.2 >>]", 0.5f));
	}

	@Test
	void labWhiteIsWhite() throws Exception {
		Color c = color("[/Lab << /WhitePoint [0.9505 1 1.089] >>]", 100, 0, 0);
		assertTrue(c.getRed() > 245 && c.getGreen() > 245 && c.getBlue() > 245, c.toString());
	}
}
