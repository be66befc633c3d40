package com.valsalia.pdf.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CacheMap;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfNumber;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfStream;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Fonts of the kinds a PDF page shows text with: their character codes come out as Unicode, with
 * their widths. The font programs are tiny fonts with the glyphs space, A and B (A 600 and B 640
 * units wide, boxes from 50 to width - 50 and 0 to 700, 1000 units per em).
 */
class PdfFontTest {

	/** TrueType font program */
	private static final String TRUETYPE = "00010000000a0080000300204f532f32411741780000012800000060636d61700075005c000001980000003c676c7966"
			+ "a00da469000001e00000004e68656164302bd9dc000000ac000000366868656105a201ef000000e400000024686d7478"
			+ "07c6009600000188000000106c6f636100340027000001d40000000a6d6178700006000600000108000000206e616d65"
			+ "e4d9f6940000023000000075706f7374002e0024000002a80000002a00010000000100009cb9289c5f0f3cf5000303e8"
			+ "00000000e74acb2000000000e74acb2000320000024e02bc000000030002000000000000000100000320ff3800000280"
			+ "00320032024e000100000000000000000000000000000004000100000004000400010000000000020000000000000000"
			+ "0000000000000000000301f2019000050004000000000000000000000000000000000000000000000000000000000000"
			+ "0000000000010000000000000000000000003f3f3f3f0000002000420000000000000000000000000000000000000000"
			+ "000000000020000001f4003200fa00000258003202800032000000020000000300000014000300010000001400040028"
			+ "0000000600040001000200200042ffff000000200041ffffffe1ffc100010000000000000000000d000d001a00270000"
			+ "00010032000001c202bc000300003311211132019002bcfd4400000100320000022602bc00030000331121113201f402"
			+ "bcfd4400000100320000024e02bc000300003311211132021c02bcfd4400000000000006004e00010000000000010006"
			+ "00000001000000000002000700060001000000000006000600000003000104090001000c000d0003000104090002000e"
			+ "00190003000104090006000c000d546573745454526567756c6172005400650073007400540054005200650067007500"
			+ "6c0061007200000000020000000000000000000000000000000000000000000000000000000000000004000000030024"
			+ "00250000";

	/** CFF font program (FontFile3 /Type1C) */
	private static final String CFF = "010004010001010108546573744346460001010112f81b02bd8bf8e2f95005bf0f8bf512c61100010101085465737443"
			+ "4646000000000100220023000401010d101c28f888bd16f824f950fc24060ef78e0ef8ecbd16f888f950fc88060ef914"
			+ "bd16f8b0f950fcb0060e";

	private static final String TO_UNICODE = "/CIDInit /ProcSet findresource begin 12 dict begin begincmap\n"
			+ "/CMapName /Adobe-Identity-UCS def\n1 begincodespacerange <0000> <FFFF> endcodespacerange\n"
			+ "2 beginbfchar <0003> <0020> <0024> <4E2D> endbfchar\n"
			+ "2 beginbfrange <0044> <0046> <0061> <0050> <0051> [<00660069> <D83DDE00>] endbfrange\n"
			+ "endcmap CMapName currentdict /CMap defineresource pop end end";

	private static PdfDictionary dict(final Object... entries) throws Exception {
		final PdfDictionary d = new PdfDictionary(null);
		for (int i = 0; i < entries.length; i += 2) {
			if (entries[i + 1] instanceof String) {
				d.put((String) entries[i], (String) entries[i + 1]); // a name
			} else if (entries[i + 1] instanceof Integer) {
				d.put((String) entries[i], (PdfObject) new PdfNumber((Integer) entries[i + 1]));
			} else {
				d.put((String) entries[i], (PdfObject) entries[i + 1]);
			}
		}
		return d;
	}

	private static PdfObject name(final String name) throws Exception {
		return dict("n", name).get("n");
	}

	private static PdfArray array(final Object... items) throws Exception {
		final PdfArray a = new PdfArray();
		for (final Object item : items) {
			a.add(item instanceof Integer ? new PdfNumber((Integer) item) : (PdfObject) item);
		}
		return a;
	}

	private static PdfStream stream(final byte[] data) {
		return new PdfStream(new CacheMap(), data);
	}

	private static byte[] hex(final String hex) {
		final byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static PdfFont load(final PdfDictionary font) throws Exception {
		final ResourceDictionary resources = new ResourceDictionary(dict("Resources", dict("Font", dict("F1", font))));
		return PdfFont.loadFont("F1", resources, null, null);
	}

	private static String text(final PdfFont font, final byte[] codes) throws Exception {
		final CharStringBuilder text = new CharStringBuilder(16);
		font.appendEncodedChars(text, codes);
		return text.toString();
	}

	private static PdfDictionary trueType(final byte[] program) throws Exception {
		return dict("Type", "Font", "Subtype", "TrueType", "BaseFont", "TestTT", "Encoding", "WinAnsiEncoding",
				"FirstChar", 65, "LastChar", 66, "Widths", array(600, 640),
				"FontDescriptor", dict("Type", "FontDescriptor", "FontName", "TestTT", "Flags", 32,
						"FontFile2", stream(program)));
	}

	@Test
	void standardFontInWinAnsiEncoding() throws Exception {
		final PdfFont font = load(dict("Type", "Font", "Subtype", "Type1", "BaseFont", "Helvetica",
				"Encoding", "WinAnsiEncoding"));
		assertEquals("Hello \u201Cx\u201D \u20AC", text(font, "Hello \u0093x\u0094 \u0080".getBytes(StandardCharsets.ISO_8859_1)));
		// widths of the Helvetica metrics
		assertEquals(722f, font.getCharWidth('H'));
		assertEquals(278f, font.getSpaceWidth());
		// ascent and descent of the AFM (the row's y is the text's bottom)
		assertEquals(718f, font.getAscent());
		assertEquals(-207f, font.getDescent());
	}

	@Test
	void newStandardFontWritesWinAnsiCodes() throws Exception {
		final PdfDictionary fonts = dict();
		final PdfFont font = PdfFont.loadFont("Courier", new ResourceDictionary(dict("Resources", dict("Font", fonts))),
				null, null);
		final ByteSerialBuffer codes = new ByteSerialBuffer(16);
		font.writeString(codes, "It's caf\u00E9");
		assertEquals("It's caf\u00E9", new String(codes.toByteArray(), "windows-1252"));
		assertEquals("It's caf\u00E9", text(font, codes.toByteArray()));
		assertEquals(600f, font.getCharWidth(0xE9));
	}

	@Test
	void differencesReplaceCodesOfTheBaseEncoding() throws Exception {
		final PdfFont font = load(dict("Type", "Font", "Subtype", "Type1", "BaseFont", "Times-Roman",
				"Encoding", dict("Type", "Encoding", "BaseEncoding", "WinAnsiEncoding",
						"Differences", array(65, name("Adieresis"), name("Euro"), 100, name("uni0416")))));
		assertEquals("\u00C4\u20ACCc\u0416", text(font, "ABCcd".getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(667f, font.getCharWidth('C'));
	}

	@Test
	void partialToUnicodeLeavesTheOtherCharactersToTheEncoding() throws Exception {
		final PdfFont font = load(dict("Type", "Font", "Subtype", "Type1", "BaseFont", "Times-Roman",
				"Encoding", dict("Type", "Encoding", "BaseEncoding", "WinAnsiEncoding", "Differences", array(140, name("fi"))),
				"ToUnicode", stream("begincmap 1 begincodespacerange <00> <FF> endcodespacerange\n1 beginbfchar <8C> <00660069> endbfchar endcmap"
						.getBytes(StandardCharsets.ISO_8859_1))));
		final ByteSerialBuffer codes = new ByteSerialBuffer(16);
		font.writeString(codes, "Caf\u00E9");
		assertEquals("Caf\u00E9", new String(codes.toByteArray(), "windows-1252"));
		assertEquals("Caf\u00E9 fi", text(font, "Caf\u00E9 \u008C".getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	void embeddedTrueType() throws Exception {
		final PdfFont font = load(trueType(hex(TRUETYPE)));
		assertEquals("AB", text(font, "AB".getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(640f, font.getCharWidth('B'));
		// the glyph of the program, in text space units
		final GlyphInfo glyph = font.getGlyph('A');
		assertEquals(0.6f, glyph.getWidth(), 1e-4);
		assertEquals(0.7, glyph.getPath().getBounds2D().getHeight(), 1e-3);
		// as FontFile, its (0,3) record made a MacRoman subtable: the Unicode one still maps the space (250, quartered)
		final byte[] mac = Arrays.copyOf(hex(TRUETYPE), 724 + 262);
		ByteBuffer.wrap(mac).putInt(40, 724 + 262 - 408).putInt(412, 0x10000).putInt(416, 724 - 408).putInt(724, 262);
		final PdfFont fallback = load(dict("Type", "Font", "Subtype", "Type1", "BaseFont", "TestTT", "FirstChar", 65, "LastChar", 66,
				"Widths", array(600, 640), "FontDescriptor", dict("Type", "FontDescriptor", "FontName", "TestTT", "FontFile", stream(mac))));
		assertEquals(0.0625f, fallback.getGlyph(' ').getWidth(), 1e-4);
	}

	@Test
	void type0FontWithToUnicodeCMap() throws Exception {
		final PdfDictionary cidFont = dict("Type", "Font", "Subtype", "CIDFontType2", "BaseFont", "TestTT",
				"CIDSystemInfo", dict("Registry", "Adobe", "Ordering", "Identity"),
				"FontDescriptor", dict("Type", "FontDescriptor", "FontName", "TestTT", "Flags", 4,
						"FontFile2", stream(hex(TRUETYPE))),
				"W", array(3, array(300), 36, 38, 700), "DW", 1000);
		final PdfFont font = load(dict("Type", "Font", "Subtype", "Type0", "BaseFont", "TestTT",
				"Encoding", "Identity-H", "DescendantFonts", array(cidFont),
				"ToUnicode", stream(TO_UNICODE.getBytes(StandardCharsets.ISO_8859_1))));
		// two-byte codes: a bfchar, a bfrange by offset, a ligature and a surrogate pair
		assertEquals("\u4E2D b fi\uD83D\uDE00", text(font, new byte[] { 0, 0x24, 0, 3, 0, 0x45, 0, 3, 0, 0x50, 0, 0x51 }));
		assertEquals(700f, font.getCharWidth(0x24));
		assertEquals(300f, font.getCharWidth(3));
		assertEquals(1000f, font.getCharWidth(0x50));
	}

	@Test
	void encodingCMapWithOneAndTwoByteCodes() throws Exception {
		final String encoding = "/CIDInit /ProcSet findresource begin 12 dict begin begincmap /CMapName /Test-H def\n"
				+ "2 begincodespacerange <00> <7F> <8140> <FEFE> endcodespacerange\n"
				+ "2 begincidrange <20> <7E> 1 <8140> <8142> 100 endcidrange\n"
				+ "endcmap CMapName currentdict /CMap defineresource pop end end";
		final String toUnicode = "begincmap 2 begincodespacerange <00> <7F> <8140> <FEFE> endcodespacerange\n"
				+ "1 beginbfchar <41> <0041> endbfchar 1 beginbfrange <8140> <8141> <3042> endbfrange endcmap";
		final PdfStream cmap = stream(encoding.getBytes(StandardCharsets.ISO_8859_1));
		cmap.put("Type", "CMap");
		final PdfDictionary cidFont = dict("Type", "Font", "Subtype", "CIDFontType2", "BaseFont", "TestTT",
				"FontDescriptor", dict("Type", "FontDescriptor", "FontName", "TestTT", "Flags", 4,
						"FontFile2", stream(hex(TRUETYPE))),
				"W", array(100, array(900)), "DW", 1000);
		final PdfFont font = load(dict("Type", "Font", "Subtype", "Type0", "BaseFont", "TestTT",
				"Encoding", cmap, "DescendantFonts", array(cidFont),
				"ToUnicode", stream(toUnicode.getBytes(StandardCharsets.ISO_8859_1))));
		assertEquals("A\u3042\u3043", text(font, new byte[] { 0x41, (byte) 0x81, 0x40, (byte) 0x81, 0x41 }));
		// the width of CID 100, the CID of code <8140>
		assertEquals(900f, font.getCharWidth(0x8140));
	}

	@Test
	void cffFont() throws Exception {
		final PdfStream program = stream(hex(CFF));
		program.put("Subtype", "Type1C");
		final PdfFont font = load(dict("Type", "Font", "Subtype", "Type1", "BaseFont", "ABCDEF+TestCFF",
				"Encoding", "WinAnsiEncoding", "FirstChar", 65, "LastChar", 66, "Widths", array(600, 640),
				"FontDescriptor", dict("Type", "FontDescriptor", "FontName", "ABCDEF+TestCFF", "Flags", 32,
						"FontFile3", program)));
		assertEquals("AB", text(font, "AB".getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(640f, font.getCharWidth('B'));
		// the outline of B from its charstring
		assertEquals(0.54, font.getGlyph('B').getPath().getBounds2D().getWidth(), 1e-3);
	}

	@Test
	void damagedFontProgramStillGivesTheText() throws Exception {
		final byte[] program = hex(TRUETYPE);
		final PdfFont font = load(trueType(Arrays.copyOf(program, program.length / 3)));
		assertEquals("AB", text(font, "AB".getBytes(StandardCharsets.ISO_8859_1)));
		assertTrue(font.getCharWidth('A') > 0);
	}
}
