package com.valsalia.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjectWrapper;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.objects.PdfStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening, decoding and saving PDFs built here byte by byte.
 */
class PdfDocumentTest {

	@TempDir
	File dir;

	private final StorageConfig config = config();

	private static StorageConfig config() {
		try {
			return new StorageConfig(0, null, null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] deflate(String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(out);
		z.write(text.getBytes("ISO-8859-1"));
		z.close();
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws Exception {
		out.write(text.getBytes("ISO-8859-1"));
	}

	/** Two pages under one Pages node (MediaBox inherited), each with a Flate content stream; classic xref. */
	static byte[] classicPdf() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long[] off = new long[7];
		write(out, "%PDF-1.4\n");
		String[] objects = { null, "<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 612 792] >>",
				"<< /Type /Page /Parent 2 0 R /Contents 5 0 R >>",
				"<< /Type /Page /Parent 2 0 R /Contents 6 0 R /Rotate 90 >>" };
		for (int i = 1; i <= 4; i++) {
			off[i] = out.size();
			write(out, i + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		for (int i = 5; i <= 6; i++) {
			byte[] data = deflate("BT 72 700 Td (Page " + (i - 4) + ") Tj ET");
			off[i] = out.size();
			write(out, i + " 0 obj\n<< /Length " + data.length + " /Filter /FlateDecode >>\nstream\n");
			out.write(data);
			write(out, "\nendstream\nendobj\n");
		}
		long xref = out.size();
		StringBuilder sb = new StringBuilder("xref\n0 7\n0000000000 65535 f \n");
		for (int i = 1; i <= 6; i++) {
			sb.append(String.format("%010d 00000 n \n", off[i]));
		}
		write(out, sb + "trailer\n<< /Size 7 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	/** Pages 3 and 4 inside object stream 6, found through cross reference stream 7. */
	static byte[] xrefStreamPdf() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long[] off = new long[8];
		write(out, "%PDF-1.5\n");
		off[1] = out.size();
		write(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		off[2] = out.size();
		write(out, "2 0 obj\n<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>\nendobj\n");
		byte[] content = deflate("BT (Hello) Tj ET");
		off[5] = out.size();
		write(out, "5 0 obj\n<< /Length " + content.length + " /Filter /FlateDecode >>\nstream\n");
		out.write(content);
		write(out, "\nendstream\nendobj\n");
		String page3 = "<< /Type /Page /Parent 2 0 R /Contents 5 0 R >>";
		String page4 = "<< /Type /Page /Parent 2 0 R /Contents 5 0 R /Rotate 270 >>";
		String head = "3 0 4 " + (page3.length() + 1) + " ";
		byte[] objectStream = deflate(head + page3 + " " + page4);
		off[6] = out.size();
		write(out, "6 0 obj\n<< /Type /ObjStm /N 2 /First " + head.length() + " /Length " + objectStream.length
				+ " /Filter /FlateDecode >>\nstream\n");
		out.write(objectStream);
		write(out, "\nendstream\nendobj\n");
		off[7] = out.size();
		int[][] rows = { { 0, 0, 255 }, { 1, (int) off[1], 0 }, { 1, (int) off[2], 0 }, { 2, 6, 0 }, { 2, 6, 1 },
				{ 1, (int) off[5], 0 }, { 1, (int) off[6], 0 }, { 1, (int) off[7], 0 } };
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		for (int[] row : rows) {
			table.write(row[0]);
			table.write(row[1] >> 8);
			table.write(row[1]);
			table.write(row[2]);
		}
		byte[] xref = deflate(new String(table.toByteArray(), "ISO-8859-1"));
		write(out, "7 0 obj\n<< /Type /XRef /Size 8 /W [1 2 1] /Root 1 0 R /Length " + xref.length
				+ " /Filter /FlateDecode >>\nstream\n");
		out.write(xref);
		write(out, "\nendstream\nendobj\nstartxref\n" + off[7] + "\n%%EOF\n");
		return out.toByteArray();
	}

	/**
	 * A hybrid file: the classic table marks objects 3 and 4 free (generation 0); the stream named
	 * by the trailer's /XRefStm places them in object stream 6.
	 */
	static byte[] hybridPdf() throws Exception {
		String pdf = new String(xrefStreamPdf(), "ISO-8859-1");
		pdf = pdf.substring(0, pdf.indexOf("7 0 obj"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, pdf);
		long hidden = out.size();
		write(out, "7 0 obj\n<< /Type /XRef /Size 8 /W [1 2 1] /Index [3 2] /Length 8 >>\nstream\n");
		out.write(new byte[] { 2, 0, 6, 0, 2, 0, 6, 1 });
		write(out, "\nendstream\nendobj\n");
		long xref = out.size();
		StringBuilder sb = new StringBuilder("xref\n0 8\n0000000000 65535 f \n");
		for (int i = 1; i <= 7; i++) {
			long offset = i == 7 ? hidden : i == 3 || i == 4 ? -1 : pdf.indexOf("\n" + i + " 0 obj") + 1;
			sb.append(offset < 0 ? "0000000000 00000 f \n" : String.format("%010d 00000 n \n", offset));
		}
		write(out, sb + "trailer\n<< /Size 8 /Root 1 0 R /XRefStm " + hidden + " >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	private PdfDocument open(File file) throws Exception {
		PdfDocument doc = new PdfDocument(new LocalFile(file, config), new PageState(config), null);
		doc.open(0, 4096);
		return doc;
	}

	private File file(String name, byte[] data) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}

	private static String content(PdfDocument doc, int page) throws Exception {
		return new String(PdfObjects.requireStream(doc.getPage(page).getDictionary().get("Contents")).getDecodedBytes(),
				"ISO-8859-1");
	}

	@Test
	void opensClassicXrefAndDecodesPageStreams() throws Exception {
		PdfDocument doc = open(file("classic.pdf", classicPdf()));
		assertEquals(2, doc.getPageCount());
		assertEquals(90, doc.getPage(2).getRotate());
		assertEquals(612f, doc.getPage(1).getMediaBox().getWidth());
		assertEquals("BT 72 700 Td (Page 2) Tj ET", content(doc, 2));
		doc.close();
	}

	@Test
	void opensXrefStreamWithObjectStream() throws Exception {
		PdfDocument doc = open(file("xrefstream.pdf", xrefStreamPdf()));
		assertEquals(2, doc.getPageCount());
		assertEquals(270, doc.getPage(2).getRotate());
		assertEquals("BT (Hello) Tj ET", content(doc, 1));
		doc.close();
	}

	@Test
	void opensHybridFileWhoseTableMarksCompressedObjectsFree() throws Exception {
		PdfDocument doc = open(file("hybrid.pdf", hybridPdf()));
		assertEquals(2, doc.getPageCount());
		assertEquals(270, doc.getPage(2).getRotate());
		doc.close();
	}

	/** An update whose table frees object 6 (page 2's content, still named by the page): the older entry no longer counts. */
	@Test
	void updateThatFreesAnObjectHidesItsOlderEntry() throws Exception {
		byte[] pdf = classicPdf();
		String text = new String(pdf, "ISO-8859-1");
		long prev = Long.parseLong(text.substring(text.lastIndexOf("startxref\n") + 10, text.lastIndexOf("\n%%EOF")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(pdf);
		long xref = out.size();
		write(out, "xref\n6 1\n0000000000 00001 f \ntrailer\n<< /Size 7 /Root 1 0 R /Prev " + prev + " >>\nstartxref\n" + xref
				+ "\n%%EOF\n");
		PdfDocument doc = open(file("freed.pdf", out.toByteArray()));
		assertEquals("BT 72 700 Td (Page 1) Tj ET", content(doc, 1));
		assertNull(doc.getPage(2).getDictionary().get("Contents").resolve());
		assertEquals(PdfObject.TYPE_NULL, doc.getPage(2).getDictionary().get("Contents").getType());
		doc.close();
	}

	@Test
	void serializesAWrappedStream() throws Exception {
		PdfDocument doc = open(file("classic.pdf", classicPdf()));
		PdfStream contents = PdfObjects.requireStream(doc.getPage(1).getDictionary().get("Contents"));
		ByteSerialBuffer out = new ByteSerialBuffer();
		PdfObjects.writeObject(out, new PdfObjectWrapper(contents));
		assertEquals("BT 72 700 Td (Page 1) Tj ET",
				new String(((PdfStream) PdfObjects.parseObject(out.toByteArray(), new int[1])).getDecodedBytes(), "ISO-8859-1"));
		doc.close();
	}

	@Test
	void rebuildsDamagedCrossReference() throws Exception {
		String pdf = new String(classicPdf(), "ISO-8859-1").replaceAll("\\d{10} 00000 n", "0000000003 00000 n");
		PdfDocument doc = open(file("damaged.pdf", pdf.getBytes("ISO-8859-1")));
		assertEquals(2, doc.getPageCount());
		assertEquals("BT 72 700 Td (Page 1) Tj ET", content(doc, 1));
		doc.close();
	}

	@Test
	void rebuildsDamagedCrossReferenceOfFileWithoutFinalNewline() throws Exception {
		String pdf = new String(classicPdf(), "ISO-8859-1").replaceAll("\\d{10} 00000 n", "0000000003 00000 n").trim();
		PdfDocument doc = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> open(file("damaged.pdf", pdf.getBytes("ISO-8859-1"))));
		assertEquals(2, doc.getPageCount());
		doc.close();
	}

	@Test
	void savesInFullAndIncrementally() throws Exception {
		File source = file("source.pdf", xrefStreamPdf());
		PdfDocument doc = open(source);
		doc.getPage(1).getDictionary().putNumber("Rotate", 180);
		doc.trackObject(doc.getPage(1).getDictionary());
		doc.setModified(true);
		File copy = new File(dir, "full.pdf");
		doc.saveAs(new LocalFile(copy, config), false, new RenderContext());

		doc.getPage(2).getDictionary().putNumber("Rotate", 90);
		doc.trackObject(doc.getPage(2).getDictionary());
		doc.setModified(true);
		RenderContext append = new RenderContext();
		append.appendMode = true;
		append.copyExisting = true;
		long before = source.length();
		doc.saveAs(doc.getFile(), true, append);
		doc.close();

		PdfDocument full = open(copy);
		assertEquals(180, full.getPage(1).getRotate());
		assertEquals(270, full.getPage(2).getRotate());
		assertEquals("BT (Hello) Tj ET", content(full, 2));
		full.close();
		byte[] saved = Files.readAllBytes(source.toPath());
		assertEquals(new String(xrefStreamPdf(), "ISO-8859-1"), new String(saved, 0, (int) before, "ISO-8859-1"));
		PdfDocument incremental = open(source);
		assertEquals(180, incremental.getPage(1).getRotate());
		assertEquals(90, incremental.getPage(2).getRotate());
		incremental.close();
	}

	@Test
	void newDocumentIsWrittenWithItsFirstPage() throws Exception {
		File file = new File(dir, "created.pdf");
		PageState state = new PageState(config);
		state.pageSettings.setSize("A4");
		PdfDocument doc = new PdfDocument(new LocalFile(file, config), state, null);
		doc.setCreated(true);
		doc.openPage(state);
		doc.saveAs(doc.getFile(), true, new RenderContext());
		doc.close();
		PdfDocument reread = open(file);
		assertEquals(1, reread.getPageCount());
		assertEquals(842f, reread.getPage(1).getMediaBox().getHeight());
		reread.close();
	}
}
