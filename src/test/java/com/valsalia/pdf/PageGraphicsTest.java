package com.valsalia.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.pdf.graphics2.CacheKey;
import com.valsalia.pdf.layout.PageLayout;
import com.valsalia.pdf.layout.PdfFormatImpl;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A page that paints with every colour space family, a shading, a DCT image and a CCITT G4 image
 * keeps its text for extraction and renders to an image through PageImage.
 */
class PageGraphicsTest {
	@TempDir
	File dir;

	/** CCITT G4 (K -1) of an 8 x 2 image, each row white 2, black 4, white 2 (T.6 by hand). */
	static final byte[] G4 = { 0x2E, (byte) 0xFC };

	static byte[] jpeg() throws Exception {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				img.setRGB(x, y, 0x0000FF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpeg", out);
		return out.toByteArray();
	}

	static String latin1(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	static String stream(String dict, String data) {
		return "<< " + dict + " /Length " + data.length() + " >>\nstream\n" + data + "\nendstream";
	}

	static byte[] pdf(String content) throws Exception {
		String ps = "{add 2 div}";
		String icc = latin1(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData());
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >>"
						+ " /XObject << /Jpg 6 0 R /Fax 7 0 R >>"
						+ " /ColorSpace << /Ix [/Indexed /DeviceRGB 1 <FF00000000FF>]"
						+ " /Sep [/Separation /Spot /DeviceCMYK << /FunctionType 2 /Domain [0 1] /C0 [0 0 0 0] /C1 [0 1 1 0] /N 1 >>]"
						+ " /DN [/DeviceN [/A /B] /DeviceGray 8 0 R] /Lab [/Lab << /WhitePoint [0.9505 1 1.089] >>]"
						+ " /CRGB [/CalRGB << /WhitePoint [0.9505 1 1.089] >>] /CGray [/CalGray << /WhitePoint [0.9505 1 1.089] >>]"
						+ " /Icc [/ICCBased 9 0 R] >>"
						+ " /Shading << /Sh << /ShadingType 2 /ColorSpace /DeviceRGB /Coords [0 0 200 0]"
						+ " /Function << /FunctionType 2 /Domain [0 1] /C0 [1 0 0] /C1 [0 0 1] /N 1 >> >> >> >> >>",
				stream("", content), "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				stream("/Type /XObject /Subtype /Image /Width 8 /Height 8 /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode",
						latin1(jpeg())),
				stream("/Type /XObject /Subtype /Image /Width 8 /Height 2 /ColorSpace /DeviceGray /BitsPerComponent 1"
						+ " /Filter /CCITTFaxDecode /DecodeParms << /K -1 /Columns 8 /Rows 2 >>", latin1(G4)),
				stream("/FunctionType 4 /Domain [0 1 0 1] /Range [0 1]", ps), stream("/N 3", icc) };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	void pageWithEveryColourSpaceShadingAndImagesGivesTextAndRenders() throws Exception {
		String content = "/Ix cs 1 sc /Sep cs 1 sc /DN cs 0.5 0.5 sc /Lab cs 50 0 0 sc /CRGB cs 1 0 0 sc /CGray cs 0.5 sc"
				+ " /Icc cs 0 1 0 sc 0.5 g 1 0 0 rg 0 0 0 1 k\n"
				+ "q 200 0 0 40 0 160 cm /Sh sh Q\n"
				+ "q 100 0 0 100 0 0 cm /Jpg Do Q\n"
				+ "q 100 0 0 100 100 0 cm /Fax Do Q\n"
				+ "0 g BT /F1 12 Tf 10 120 Td (Colour page text) Tj ET\n";
		File f = new File(dir, "g.pdf");
		Files.write(f.toPath(), pdf(content));
		StorageConfig config = new StorageConfig(0, null, new Properties(), null);
		PdfDocument doc = new PdfDocument(new LocalFile(f, config), new PageState(config), new PdfFormatImpl());
		doc.open(0, 4096);

		PageLayout layout = doc.getPageOrThrow(1);
		CharStringBuilder text = new CharStringBuilder();
		layout.write(text, doc.getListener(), true);
		assertTrue(text.toString().contains("Colour page text"), text.toString());

		PageImage page = doc.getPage(1, 1);
		CacheKey key = new CacheKey(200, 200);
		BufferedImage img = (BufferedImage) page.getImage(key, null);
		// the renderer of the key runs the page's recorded commands into the image
		doc.cache.getCachedRenderer(page, key).start(true);
		Color jpg = new Color(img.getRGB(50, 150));
		assertTrue(jpg.getBlue() > 200 && jpg.getRed() < 60, "DCT image pixel " + jpg);
		// the CCITT image: columns 2-5 black, 0-1 white
		assertEquals(0, new Color(img.getRGB(150, 150)).getRed() & 0xC0, "CCITT black run");
		assertTrue(new Color(img.getRGB(105, 150)).getRed() > 200, "CCITT white run");
		// the shading band runs red to blue
		Color left = new Color(img.getRGB(5, 20)), right = new Color(img.getRGB(195, 20));
		assertTrue(left.getRed() > 200 && left.getBlue() < 60 && right.getBlue() > 200 && right.getRed() < 60, left + " " + right);
	}
}
