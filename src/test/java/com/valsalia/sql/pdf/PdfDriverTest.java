package com.valsalia.sql.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The driver end to end through DriverManager: a folder of PDF files made here is
 * the database, each file a table named with its extension (sample.pdf) and PageN one page of it
 * (sample.Page1). The evaluation limits count the statements of the whole JVM, so this class keeps
 * to a few dozen.
 */
class PdfDriverTest {
	@TempDir
	static File dir;

	static final String[] LINES = { "Hello World", "Second line", "Third line" };

	@BeforeAll
	static void writeDatabase() throws Exception {
		Files.write(new File(dir, "sample.pdf").toPath(), pdf(content(LINES), null));
		Files.write(new File(dir, "other.pdf").toPath(), pdf(content(new String[] { "Hello World" }), null));
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
	}

	/** The URL is the database path; an absolute path takes "///" before it. */
	static Connection connect() throws SQLException {
		return DriverManager.getConnection("///" + dir.getAbsolutePath());
	}

	static List<String> column(ResultSet rs, int column) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(column));
		rs.close();
		return values;
	}

	@Test
	void bannerNamesTheEvaluationVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			PDFDriver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString().contains("For Evaluation Purpose"), buffer.toString());
	}

	@Test
	void connectsToAFolderAndToMemory() throws Exception {
		try (Connection con = connect()) {
			List<String> tables = column(con.getMetaData().getTables(null, null, "%", null), 3);
			assertTrue(tables.stream().anyMatch(t -> t.startsWith("sample")), tables.toString());
		}
		try (Connection con = DriverManager.getConnection("_memory_")) {
			assertFalse(con.isClosed());
		}
		SQLException missing = assertThrows(SQLException.class, () -> {
			try (Connection con = connect(); Statement st = con.createStatement()) {
				st.executeQuery("SELECT * FROM nosuchfile.pdf");
			}
		});
		assertEquals(212992, missing.getErrorCode());
	}

	@Test
	void selectsTheLinesOfAFileAndOfAPage() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT PageNo, CoordinateY, TextLine, Words, CoordinateX FROM sample.pdf"
					+ " WHERE TextLine LIKE '%line' ORDER BY TextLine DESC");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals(677.516f, rs.getFloat(2), 0.001f); // the text's bottom: baseline 680, Helvetica's descent -0.207 * 12
			assertEquals("Third line", rs.getString(3));
			assertTrue(rs.getString(4).contains("Third line"));
			assertEquals(72f, rs.getFloat(5));
			assertTrue(rs.next());
			assertEquals("Second line", rs.getString(3));
			assertFalse(rs.next());
			rs = st.executeQuery("SELECT PageNo, COUNT(*) FROM sample.Page1 GROUP BY PageNo");
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(2));
			rs.close();
			assertEquals(List.of("Hello World"), column(st.executeQuery(
					"SELECT a.TextLine FROM sample.pdf a, other.pdf b WHERE a.TextLine = b.TextLine"), 1));
		}
	}

	@Test
	void insertUpdateAndDeleteAreWrittenIntoTheFile() throws Exception {
		Files.write(new File(dir, "edit.pdf").toPath(), pdf(content(new String[] { "Hello World" }), null));
		try (Connection con = connect()) {
			PreparedStatement insert = con.prepareStatement("INSERT INTO edit.pdf (PageNo, TextLine) VALUES (?, ?)");
			insert.setInt(1, 1);
			insert.setString(2, "Added line");
			assertEquals(1, insert.executeUpdate());
			PreparedStatement update = con.prepareStatement("UPDATE edit.pdf SET TextLine = ? WHERE TextLine = ?");
			update.setString(1, "Changed line");
			update.setString(2, "Added line");
			assertEquals(1, update.executeUpdate());
			PreparedStatement delete = con.prepareStatement("DELETE FROM edit.pdf WHERE TextLine = ?");
			delete.setString(1, "Hello World");
			assertEquals(1, delete.executeUpdate());
		}
		PDFDriver.releaseAll();
		try (Connection con = connect(); Statement st = con.createStatement()) {
			List<String> lines = column(st.executeQuery("SELECT TextLine FROM edit.pdf"), 1);
			assertTrue(lines.contains("Changed line"), lines.toString());
			assertFalse(lines.contains("Hello World"), lines.toString());
		}
	}

	/** The program of anInsertReachesTheFileWhenTheProgramEnds: a result set left open, one INSERT, close, exit. */
	public static void main(String[] args) throws Exception {
		DriverManager.getConnection(args[0]).createStatement().executeQuery("SELECT TextLine FROM exit.pdf").next();
		try (Connection con = DriverManager.getConnection(args[0])) {
			PreparedStatement insert = con.prepareStatement("INSERT INTO exit.pdf (TextLine) VALUES (?)");
			insert.setString(1, "added line");
			insert.executeUpdate();
		}
	}

	@Test
	void anInsertReachesTheFileWhenTheProgramEnds() throws Exception {
		Files.write(new File(dir, "exit.pdf").toPath(), pdf(content(new String[] { "Hello World" }), null));
		Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), PdfDriverTest.class.getName(), "///" + dir.getAbsolutePath())
				.inheritIO().start();
		assertEquals(0, program.waitFor());
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertEquals(List.of("Hello World", "added line"), column(st.executeQuery("SELECT TextLine FROM exit.pdf"), 1));
		}
	}

	@Test
	void pagesAndDatabasesAreCreatedAndDropped() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			st.executeUpdate("CREATE TABLE sample.Page2 (size VARCHAR DEFAULT 'A5')");
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM sample.Page2");
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
			rs.close();
			st.executeUpdate("DROP TABLE sample.Page2");
			assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM sample.Page2"));
			st.executeUpdate("CREATE DATABASE fresh");
			PDFDriver.releaseAll(); // the new document is written when its session closes
			assertTrue(new File(dir, "fresh.pdf").isFile());
			st.executeUpdate("DROP DATABASE fresh");
			assertFalse(new File(dir, "fresh.pdf").exists());
		}
	}

	@Test
	void selectIntoOutfileWritesCsvAndXml() throws Exception {
		File csv = new File(dir, "lines.csv");
		File xml = new File(dir, "lines.xml");
		try (Connection con = connect(); Statement st = con.createStatement()) {
			st.execute("SELECT TextLine INTO OUTFILE '" + csv.getAbsolutePath() + "' FROM sample.Page1");
			st.execute("SELECT TextLine INTO OUTFILE 'lines.xml' FROM sample.pdf");
		}
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text.contains("Second line"), text);
		text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith("<?xml") && text.contains("<TextLine>Third line</TextLine>"), text);
	}

	@Test
	void anEncryptedFileOpensWithTheCurrentPassword() throws Exception {
		Files.write(new File(dir, "secret.pdf").toPath(), pdf(content(new String[] { "Classified" }), "pw"));
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertThrows(SQLException.class, () -> st.executeQuery("SELECT TextLine FROM secret.pdf"));
			st.execute("SET CURRENT_Password = '{\"secret.pdf\":\"pw\"}'");
			assertEquals(List.of("Classified"), column(st.executeQuery("SELECT TextLine FROM secret.pdf"), 1));
		}
	}

	/** A line on an empty page goes below the page's top, or below CURRENT_Page's, in CURRENT_Font/TextFormat. */
	@Test
	void sessionOptionsPlaceAndFormatNewLines() throws Exception {
		Files.write(new File(dir, "blank.pdf").toPath(), pdf("", null));
		try (Connection con = connect(); Statement st = con.createStatement()) {
			st.executeUpdate("INSERT INTO blank.pdf (PageNo, TextLine) VALUES (1, 'Letter line')");
			st.execute("SET CURRENT_Page = '{\"size\":\"A4\",\"head\":100}'");
			st.execute("SET CURRENT_Font = '{\"name\":\"Times-Roman\"}'");
			st.execute("SET CURRENT_TextFormat = '{\"fontSize\":20}'");
			st.executeUpdate("CREATE TABLE blank.Page2 (size VARCHAR DEFAULT 'A4')");
			st.executeUpdate("INSERT INTO blank.Page2 (PageNo, TextLine) VALUES (2, 'A4 line')");
		}
		PDFDriver.releaseAll();
		String text = new String(Files.readAllBytes(new File(dir, "blank.pdf").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text.contains("/Times-Roman") && text.contains(" 20 Tf"), text);
		try (Connection con = connect(); Statement st = con.createStatement()) {
			List<String> y = column(st.executeQuery("SELECT CoordinateY FROM blank.pdf ORDER BY PageNo"), 1);
			assertEquals(2, y.size(), y.toString());
			assertTrue(Float.parseFloat(y.get(0)) > 740 && Float.parseFloat(y.get(0)) < 792 - 25.4f, y.toString());
			assertTrue(Float.parseFloat(y.get(1)) > 700 && Float.parseFloat(y.get(1)) < 842 - 100, y.toString());
		}
	}

	static String content(String[] lines) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++)
			sb.append("BT /F1 12 Tf 72 ").append(720 - 20 * i).append(" Td (").append(lines[i]).append(") Tj ET\n");
		return sb.toString();
	}

	static final byte[] PAD = { 0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56,
			(byte) 0xFF, (byte) 0xFA, 0x01, 0x08, 0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E, (byte) 0x80,
			0x2F, 0x0C, (byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A };

	/**
	 * A one-page PDF showing the content with Helvetica; with a password it is encrypted by the
	 * standard security handler, revision 2 (RC4, 40-bit key), user and owner password alike.
	 */
	static byte[] pdf(String content, String password) throws Exception {
		byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
		String trailer = "";
		String encrypt = null;
		if (password != null) {
			byte[] id = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.ISO_8859_1));
			byte[] padded = new byte[32];
			byte[] pw = password.getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(pw, 0, padded, 0, pw.length);
			System.arraycopy(PAD, 0, padded, pw.length, 32 - pw.length);
			byte[] o = rc4(java.util.Arrays.copyOf(MessageDigest.getInstance("MD5").digest(padded), 5), padded);
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(padded);
			md.update(o);
			md.update(new byte[] { (byte) 0xD4, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }); // P = -44
			md.update(id);
			byte[] key = java.util.Arrays.copyOf(md.digest(), 5);
			byte[] u = rc4(key, PAD);
			byte[] objectKey = new byte[10];
			md.update(key);
			md.update(new byte[] { 4, 0, 0, 0, 0 }); // object 4, generation 0
			System.arraycopy(md.digest(), 0, objectKey, 0, 10);
			data = rc4(objectKey, data);
			encrypt = "<< /Filter /Standard /V 1 /R 2 /O <" + hex(o) + "> /U <" + hex(u) + "> /P -44 >>";
			trailer = " /Encrypt 6 0 R /ID [<" + hex(id) + "> <" + hex(id) + ">]";
		}
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + data.length + " >>\nstream\n" + new String(data, StandardCharsets.ISO_8859_1) + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>", encrypt };
		int count = encrypt == null ? 5 : 6;
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[count];
		for (int i = 0; i < count; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(count + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		sb.append("trailer\n<< /Size ").append(count + 1).append(" /Root 1 0 R").append(trailer)
				.append(" >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] rc4(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return cipher.doFinal(data);
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}
}
