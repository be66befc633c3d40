package com.valsalia.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.layout.Char;
import com.valsalia.pdf.layout.ColumnGroup;
import com.valsalia.pdf.layout.PdfFormatImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text of pages as real producers write them: TeX (embedded Type 1 programs, no space
 * characters, ToUnicode), groff -Tpdf (standard fonts with a descriptor and a ToUnicode that only
 * holds the ligatures), cairo (Type 3 fonts without a name) and pages with shadings that are not
 * drawn.
 */
class PageTextTest {
	@TempDir
	File dir;

	static String stream(String dict, String data) {
		return "<< " + dict + " /Length " + data.length() + " >>\nstream\n" + data + "\nendstream";
	}

	/** Objects 1-4 are catalog, pages, page and content; extra objects are numbered from 5. */
	static byte[] pdf(String resources, String content, String... extra) {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int n = 4 + extra.length;
		int[] offsets = new int[n];
		for (int i = 0; i < n; i++) {
			offsets[i] = sb.length();
			String obj = i == 0 ? "<< /Type /Catalog /Pages 2 0 R >>"
					: i == 1 ? "<< /Type /Pages /Kids [3 0 R] /Count 1 >>"
							: i == 2 ? "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << "
									+ resources + " >> >>" : i == 3 ? stream("", content) : extra[i - 4];
			sb.append(i + 1).append(" 0 obj\n").append(obj).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(n + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		sb.append("trailer\n<< /Size ").append(n + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The page's text, one line a row. */
	String text(byte[] pdf) throws Exception {
		File f = new File(dir, "p.pdf");
		Files.write(f.toPath(), pdf);
		StorageConfig config = new StorageConfig(0, null, new Properties(), null);
		PdfDocument doc = new PdfDocument(new LocalFile(f, config), new PageState(config), new PdfFormatImpl());
		doc.open(0, 4096);
		CharStringBuilder text = new CharStringBuilder();
		doc.getPageOrThrow(1).write(text, doc.getListener(), true);
		doc.close();
		return text.toString().replace("\r", "").trim();
	}

	static String widths(int first, int last, int space) {
		StringBuilder w = new StringBuilder("[");
		for (int c = first; c <= last; c++)
			w.append(c == 32 ? space : 600).append(' ');
		return w.append(']').toString();
	}

	static String toUnicode(String entries) {
		return stream("", "begincmap 1 begincodespacerange <00> <FF> endcodespacerange\n" + entries + "\nendcmap");
	}

	/**
	 * Two fonts with embedded Type 1 programs (read by a system font standing in): each keeps its
	 * own ToUnicode and Widths, and the word gaps of TJ arrays become spaces.
	 */
	@Test
	void embeddedType1FontsKeepTheirOwnToUnicodeAndWidths() throws Exception {
		String type1 = stream("/Length1 30 /Length2 0 /Length3 0", "%!PS-AdobeFont-1.0: CMR10 003.002\n");
		String font = "<< /Type /Font /Subtype /Type1 /BaseFont /ABCDEF+CMR%d /FirstChar 12 /LastChar 122 /Widths "
				+ widths(12, 122, 250) + " /ToUnicode %d 0 R /FontDescriptor << /Type /FontDescriptor /FontName"
				+ " /ABCDEF+CMR%d /Flags 4 /FontBBox [0 -250 1000 750] /Ascent 700 /Descent -200 /ItalicAngle 0"
				+ " /StemV 50 /CapHeight 700 /FontFile 5 0 R >> >>";
		String content = "BT /F1 10 Tf 72 700 Td [(Abstract)-333(Syn)28(tax)-333(\\014rst)] TJ ET\n"
				+ "BT /F2 10 Tf 72 680 Td [(\\014ne)-333(text)] TJ ET\n"
				+ "BT /F1 10 Tf 72 660 Td [(\\014nal)] TJ ET\n";
		String text = text(pdf("/Font << /F1 6 0 R /F2 7 0 R >>", content, type1, String.format(font, 10, 8, 10),
				String.format(font, 12, 9, 12), toUnicode("1 beginbfchar <0C> <00660069> endbfchar 1 beginbfrange <20> <7A> <0020> endbfrange"),
				toUnicode("1 beginbfchar <0C> <00660066> endbfchar 1 beginbfrange <20> <7A> <0020> endbfrange")));
		assertEquals("Abstract Syntax first\nffne text\nfinal", text);
	}

	/**
	 * A standard font with a descriptor and no program, whose ToUnicode holds only the ligature:
	 * the other codes are read by the encoding, the space width is the encoding's space, and a
	 * code without Unicode is left out.
	 */
	@Test
	void partialToUnicodeLeavesTheOtherCodesToTheEncoding() throws Exception {
		String font = "<< /Type /Font /Subtype /Type1 /BaseFont /Times-Roman /FirstChar 0 /LastChar 255 /Widths "
				+ widths(0, 255, 250) + " /Encoding << /Type /Encoding /BaseEncoding /WinAnsiEncoding /Differences [140 /fi] >>"
				+ " /ToUnicode 6 0 R /FontDescriptor << /Type /FontDescriptor /FontName /Times-Roman /Flags 34"
				+ " /FontBBox [-168 -218 1000 898] /Ascent 683 /Descent -217 /ItalicAngle 0 /StemV 84 /CapHeight 662 >> >>";
		String content = "BT /F1 10 Tf 72 700 Td [(Ligatures lik)(e \\214 and\\005) -250 (italic)] TJ ET\n";
		String text = text(pdf("/Font << /F1 5 0 R >>", content, font,
				toUnicode("1 beginbfrange <8C> <8C> [<00660069>] endbfrange")));
		assertEquals("Ligatures like fi and italic", text);
	}

	/** A Type 3 font has no BaseFont (nor, since PDF 1.2, a Name): its text is still read. */
	@Test
	void type3FontWithoutBaseFont() throws Exception {
		String font = "<< /Type /Font /Subtype /Type3 /FontBBox [0 0 500 700] /FontMatrix [0.001 0 0 0.001 0 0]"
				+ " /CharProcs << /a 6 0 R /b 6 0 R >> /Encoding << /Type /Encoding /Differences [97 /a /b] >>"
				+ " /FirstChar 97 /LastChar 98 /Widths [500 500] /Resources << >> >>";
		String text = text(pdf("/Font << /T3 5 0 R >>", "BT /T3 12 Tf 72 700 Td (ab) Tj ET\n", font,
				stream("", "500 0 0 0 500 700 d1 0 0 500 700 re f")));
		assertEquals("ab", text);
	}

	/** A CID font without a program and no font folders (the driver's default): a Java font stands in. */
	@Test
	void cidFontWithoutProgram() throws Exception {
		String font = "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /Identity-H /DescendantFonts"
				+ " [<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe)"
				+ " /Ordering (GB1) /Supplement 4 >> /FontDescriptor << /Type /FontDescriptor /FontName /STSong-Light"
				+ " /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880"
				+ " /StemV 93 >> /DW 1000 >>] /ToUnicode 6 0 R >>";
		String text = text(pdf("/Font << /F1 5 0 R >>", "BT /F1 12 Tf 72 700 Td <00010002> Tj ET\n", font,
				stream("", "begincmap 1 begincodespacerange <0000> <FFFF> endcodespacerange\n"
						+ "2 beginbfchar <0001> <4E2D> <0002> <6587> endbfchar endcmap")));
		assertEquals("\u4E2D\u6587", text);
	}

	/** With line breaks kept, a group's chained group follows on a new line. */
	@Test
	void keptLineBreaksKeepTheChainedGroup() throws Exception {
		ObjectList one = new ObjectList();
		one.add(new Char(72, 700, 30, 10, 3, "left", null, 10));
		ColumnGroup group = ColumnGroup.merge(one);
		group.tryAdd(new Char(300, 700, 30, 10, 3, "right", null, 10));
		PdfFormatImpl format = new PdfFormatImpl();
		format.setKeepLineBreak(true);
		CharStringBuilder text = new CharStringBuilder();
		group.appendText(text, format);
		assertEquals("left\r\nright", text.toString());
	}

	/** A page whose Contents names an object the file does not hold has no text. */
	@Test
	void contentsNamingAMissingObjectIsAnEmptyPage() throws Exception {
		byte[] pdf = pdf("", "BT ET");
		String text = new String(pdf, StandardCharsets.ISO_8859_1).replace("/Contents 4 0 R", "/Contents 9 0 R");
		assertEquals("", text(text.getBytes(StandardCharsets.ISO_8859_1)));
	}

	/** Function-based and mesh shadings are not drawn; the text around them is still read. */
	@Test
	void pageWithShadingTypesThatAreNotDrawnKeepsItsText() throws Exception {
		String mesh = stream("/ShadingType 4 /ColorSpace /DeviceGray /BitsPerCoordinate 8 /BitsPerComponent 8"
				+ " /BitsPerFlag 8 /Decode [0 612 0 792 0 1] /BBox [0 0 612 792]",
				"\0\0\0\0\0\377\0\177\0\0\377\377");
		String function = "<< /ShadingType 1 /ColorSpace /DeviceGray /Function << /FunctionType 2 /Domain [0 1]"
				+ " /C0 [0] /C1 [1] /N 1 >> >>";
		String content = "BT /F1 12 Tf 72 700 Td (Before the shading) Tj ET\n/Mesh sh\n"
				+ "q /Pattern cs /P1 scn 0 0 100 100 re f Q\n"
				+ "BT /F1 12 Tf 72 680 Td (After the shading) Tj ET\n";
		String text = text(pdf("/Font << /F1 5 0 R >> /Shading << /Mesh 6 0 R >> /Pattern << /P1 8 0 R >>", content,
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>", mesh, function,
				"<< /PatternType 2 /Shading 7 0 R >>"));
		assertEquals("Before the shading\nAfter the shading", text);
	}
}
