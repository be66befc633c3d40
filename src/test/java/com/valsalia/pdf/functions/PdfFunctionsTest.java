package com.valsalia.pdf.functions;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.pdf.PageState;
import com.valsalia.pdf.PdfDocument;
import com.valsalia.pdf.layout.PdfFormatImpl;
import com.valsalia.sql.pdf.IndexedValues;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A page's content stream read as rows (one text line each, keyed by page and y) through
 * PdfFunctions, and INSERT/UPDATE/DELETE written back into the page's content.
 */
class PdfFunctionsTest {
	@TempDir
	File dir;

	StorageConfig config;
	AbstractFile file;
	PageState state;

	/** Two columns on the first line (two text objects at y 700), two kerned words on the second. */
	static final String CONTENT = "BT /F1 12 Tf 72 700 Td (Hello world) Tj ET\n"
			+ "BT /F1 12 Tf 300 700 Td (Second column) Tj ET\n"
			+ "BT /F1 12 Tf 72 680 Td [(Next) -250 (line)] TJ ET\n";

	static String pdf(String content) {
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>" };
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
		return sb.toString();
	}

	@BeforeEach
	void writePage() throws Exception {
		File f = new File(dir, "doc.pdf");
		Files.write(f.toPath(), pdf(CONTENT).getBytes(StandardCharsets.ISO_8859_1));
		config = new StorageConfig(0, null, new Properties(), null);
		file = DbFileOps.fromPath(f.getPath(), config);
		state = new PageState(config);
	}

	PdfDocument open() throws Exception {
		return PdfFunctions.openPages(file, 6, 0, state, new PdfFormatImpl());
	}

	/** Every row of the document: keys[i] and the cells PageNo, CoordinateY, TextLine, Words, CoordinateX. */
	static Object[][] rows(PdfDocument doc, byte[][] keys) throws Exception {
		Object[] values = new Object[keys.length];
		byte[] first = PdfFunctions.nextKey(doc, null, PdfFunctions.ZERO_BYTES, 1);
		int n = PdfFunctions.fillEntries(null, doc, null, first, keys, keys.length, values, 0);
		Object[][] rows = new Object[n][5];
		for (int i = 0; i < n; i++)
			for (int c = 0; c < 5; c++)
				rows[i][c] = PdfFunctions.getCellValue((IndexedValues) values[i], c, doc);
		return rows;
	}

	Object[][] reread() throws Exception {
		PdfDocument doc = open();
		try {
			return rows(doc, new byte[10][]);
		} finally {
			doc.close();
		}
	}

	void save(PdfDocument doc) throws Exception {
		doc.flushChanges(false);
		doc.close();
	}

	@Test
	void pageTextBecomesOneRowPerLine() throws Exception {
		PdfDocument doc = open();
		Object[][] rows = rows(doc, new byte[10][]);
		doc.close();
		assertEquals(2, rows.length);
		assertEquals(1, rows[0][0]);
		// y is the bottom of the text: the baseline less the font's descent
		assertEquals(700f, (Float) rows[0][1], 3f);
		assertEquals("Hello world Second column", rows[0][2]);
		String words = rows[0][3].toString();
		assertTrue(words.startsWith("[{\"text\":\"Hello world\",\"x\":72.0,"), words);
		assertTrue(words.contains("},{\"text\":\"Second column\",\"x\":300.0,"), words);
		assertEquals(72f, rows[0][4]);
		assertEquals(20f, (Float) rows[0][1] - (Float) rows[1][1], 0.01f);
		assertEquals("Next line", rows[1][2]);
	}

	@Test
	void keysWalkTheRowsBothWays() throws Exception {
		PdfDocument doc = open();
		byte[] first = PdfFunctions.nextKey(doc, null, PdfFunctions.ZERO_BYTES, 1);
		byte[] second = PdfFunctions.nextKey(doc, null, first, 1);
		assertEquals(680f, PdfFunctions.decodeFloat(second), 3f);
		assertEquals(2, PdfFunctions.indexOfKey(doc, null, second));
		assertEquals(PdfFunctions.MAX_PAGE, PdfFunctions.decodeIndex(PdfFunctions.nextKey(doc, null, second, 1)));
		// backwards from the end: the last row, then the first, then the start
		byte[] last = PdfFunctions.nextKey(doc, null, PdfFunctions.MAX_KEY_BYTES, -1);
		assertEquals(1, PdfFunctions.decodeIndex(last));
		assertEquals(PdfFunctions.decodeFloat(second), PdfFunctions.decodeFloat(last));
		assertEquals(PdfFunctions.decodeFloat(first), PdfFunctions.decodeFloat(PdfFunctions.nextKey(doc, null, last, -1)));
		assertEquals(0, PdfFunctions.decodeIndex(PdfFunctions.nextKey(doc, null, first, -1)));
		doc.close();
	}

	@Test
	void insertedLineIsWrittenIntoThePage() throws Exception {
		// the old content leaves a transformation set: the new text must not move with it
		Files.write(new File(dir, "doc.pdf").toPath(),
				pdf("1 0 0 1 0 -100 cm " + CONTENT).getBytes(StandardCharsets.ISO_8859_1));
		PdfDocument doc = open();
		assertNotNull(PdfFunctions.applyUpdates(null, doc, null, new int[] { 0, 2 },
				new Object[] { Integer.valueOf(1), "Inserted text" }, state, null));
		Object[] inserted = rows(doc, new byte[10][])[2];
		float width = doc.getPageOrThrow(1).getItem(2).wordAt(0).getWidth();
		save(doc);
		Object[][] rows = reread();
		assertEquals(3, rows.length);
		assertEquals(580f, (Float) rows[1][1], 3f);
		assertEquals("Inserted text", rows[2][2]);
		// where it was placed, under the last line, not moved by the old content's transformation
		assertEquals((Float) inserted[1], (Float) rows[2][1], 0.01f);
		assertTrue((Float) rows[2][1] < (Float) rows[1][1]);
		assertEquals((Float) inserted[4], (Float) rows[2][4], 0.001f);
		// written in the size it was measured with
		doc = open();
		assertEquals(width, doc.getPageOrThrow(1).getItem(2).wordAt(0).getWidth(), 0.01f);
		doc.close();
	}

	@Test
	void updatedLineIsWrittenIntoThePage() throws Exception {
		PdfDocument doc = open();
		byte[][] keys = new byte[10][];
		rows(doc, keys);
		PdfFunctions.applyCellValues(doc, keys[1], new IndexedValues(new int[] { 2 }, new Object[] { "Changed line" }), null);
		save(doc);
		Object[][] rows = reread();
		assertEquals("Hello world Second column", rows[0][2]);
		assertEquals("Changed line", rows[1][2]);
		assertEquals(680f, (Float) rows[1][1], 3f);
	}

	@Test
	void deletedLinesAreGoneFromThePage() throws Exception {
		PdfDocument doc = open();
		byte[][] keys = new byte[10][];
		rows(doc, keys);
		PdfFunctions.setFlagAt(doc, keys[0], true);
		// the second line is shown by a TJ array: each of its strings is blanked
		PdfFunctions.setFlagAt(doc, keys[1], true);
		save(doc);
		// the blanked strings show nothing, so they make no rows
		assertEquals(0, reread().length);
	}
}
