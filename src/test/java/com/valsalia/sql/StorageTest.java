package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.tools.bzip2.CBZip2OutputStream;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.sql.pdf.PDFDriver;

/**
 * Storage through a connection: a sort that outgrows the cache spills its pages to
 * temporary files and merges them, GROUP BY over many rows, index statements and an equi-join,
 * and a failed step leaving the table as it was. big.pdf holds 200 lines "row 000" to "row 199"
 * in a scrambled order, 40 to a page; maxCacheSize=16 (KB) keeps a sorted page to a dozen rows.
 * Database paths: archives and encrypted storage through their own connections.
 */
public class StorageTest {
	@TempDir
	static File dir;

	static Connection con;
	static Statement st;

	@BeforeAll
	static void writeDatabase() throws Exception {
		String[] lines = new String[200];
		for (int i = 0; i < lines.length; i++)
			lines[i] = String.format("row %03d", i * 37 % 200);
		Files.write(new File(dir, "big.pdf").toPath(), pdf(40, lines));
		Files.write(new File(dir, "t.pdf").toPath(), pdf(40, "alpha", "beta", "gamma"));
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
		Properties info = new Properties();
		info.setProperty("maxCacheSize", "16");
		con = DriverManager.getConnection("///" + dir.getAbsolutePath(), info);
		st = con.createStatement();
	}

	/** A PDF showing the lines top down in Helvetica, perPage lines on each page. */
	public static byte[] pdf(int perPage, String... lines) {
		int pages = (lines.length + perPage - 1) / perPage;
		List<String> objs = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int p = 0; p < pages; p++)
			kids.append(4 + 2 * p).append(" 0 R ");
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int p = 0; p < pages; p++) {
			StringBuilder text = new StringBuilder();
			for (int i = p * perPage; i < Math.min(lines.length, (p + 1) * perPage); i++)
				text.append("BT /F1 12 Tf 72 ").append(760 - 18 * (i - p * perPage)).append(" Td (").append(lines[i]).append(") Tj ET\n");
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * p) + " 0 R >>");
			objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.size()];
		for (int i = 0; i < objs.size(); i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		sb.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Every row of the query, its columns joined by "|". */
	static List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (ResultSet rs = st.executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= n; i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/**
	 * The first column of each SELECT's rows and each update count, in one connection on url;
	 * the tables that it released are written before the answer returns.
	 */
	public static List<String> query(String url, Properties info, String... sqls) throws SQLException {
		List<String> out = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(url, info); Statement s = c.createStatement()) {
			for (String sql : sqls)
				if (sql.startsWith("SELECT"))
					try (ResultSet rs = s.executeQuery(sql)) {
						while (rs.next())
							out.add(rs.getString(1));
					}
				else
					out.add(String.valueOf(s.executeUpdate(sql)));
		}
		PDFDriver.releaseAll();
		return out;
	}

	@Test
	void archivesOpenTheirTablesAndAZipKeepsAnInsert() throws Exception {
		byte[] pdf = pdf(2, "alpha", "beta", "gamma");
		File zip = new File(dir, "arch/a.zip"), tgz = new File(dir, "arch/a.tgz"), bz2 = new File(dir, "arch/b/invoice.pdf.bz2");
		bz2.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("invoice.pdf"));
			out.write(pdf);
		}
		try (TarOutputStream out = new TarOutputStream(new GZIPOutputStream(new FileOutputStream(tgz)))) {
			TarEntry e = new TarEntry("invoice.pdf");
			e.setSize(pdf.length);
			out.putNextEntry(e);
			out.write(pdf);
			out.closeEntry();
		}
		try (OutputStream out = new FileOutputStream(bz2)) {
			out.write("BZ".getBytes(StandardCharsets.ISO_8859_1));
			try (CBZip2OutputStream z = new CBZip2OutputStream(out)) {
				z.write(pdf);
			}
		}
		for (File f : new File[] { zip, tgz, bz2 })
			assertEquals(List.of("3", "2"), query("///" + f.getAbsolutePath(), new Properties(), "SELECT COUNT(*) FROM invoice.pdf",
					"SELECT COUNT(*) FROM invoice.Page1"));
		// a sequence created by its full path in the zip is found again by its name
		assertEquals(List.of("1", "3"), query("///" + zip.getAbsolutePath(), new Properties(),
				"CREATE SEQUENCE \"" + zip.getAbsolutePath() + "/zs\" START WITH 3", "SELECT NEXTVAL('zs')"));
		assertEquals(List.of("1"), query("///" + zip.getAbsolutePath(), new Properties(), "INSERT INTO invoice.pdf (TextLine) VALUES ('x')"));
		try (ZipFile z = new ZipFile(zip)) {
			String entry = new String(z.getInputStream(z.getEntry("invoice.pdf")).readAllBytes(), StandardCharsets.ISO_8859_1);
			assertTrue(entry.contains("(x) Tj"));
		}
	}

	@Test
	void encryptedStorageCreatesAndSavesEncrypted() throws Exception {
		File crypt = new File(dir, "crypt");
		crypt.mkdir();
		String url = "///" + crypt.getAbsolutePath();
		Properties info = new Properties();
		info.setProperty("cryptType", "AES");
		info.setProperty("cryptKey", "k1");
		assertEquals(List.of("1"), query(url, info, "CREATE DATABASE memo"));
		assertEquals(List.of("1"), query(url, info, "INSERT INTO memo.pdf (TextLine) VALUES ('y')"));
		assertEquals(List.of("y"), query(url, info, "SELECT TextLine FROM memo.pdf"));
		assertTrue(new String(Files.readAllBytes(new File(crypt, "memo.pdf").toPath()), StandardCharsets.ISO_8859_1).startsWith("CRYP"));
		info.setProperty("cryptKey", "k2");
		assertThrows(SQLException.class, () -> query(url, info, "SELECT TextLine FROM memo.pdf"));
	}

	@Test
	void aSortLargerThanTheCacheSpillsAndMerges() throws Exception {
		assertEquals(List.of("row 199", "row 198", "row 197"), rows("SELECT TOP 3 TextLine FROM big.pdf ORDER BY TextLine DESC"));
		assertEquals(List.of("row 050", "row 051", "row 052"), rows("SELECT TextLine FROM big.pdf ORDER BY TextLine LIMIT 50, 3"));
		assertEquals(List.of("row 109", "row 108"), rows("SELECT TextLine FROM big.pdf ORDER BY TextLine DESC LIMIT 90, 2"));
	}

	@Test
	void groupByOverManyRows() throws Exception {
		assertEquals(List.of("1|40|row 000|row 199", "2|40|row 005|row 198", "3|40|row 003|row 197", "4|40|row 002|row 195",
				"5|40|row 001|row 194"), rows("SELECT PageNo, COUNT(*), MIN(TextLine), MAX(TextLine) FROM big.pdf GROUP BY PageNo"));
		List<String> groups = rows("SELECT SUBSTRING(TextLine, 1, 6), COUNT(*) FROM big.pdf GROUP BY SUBSTRING(TextLine, 1, 6)"
				+ " HAVING COUNT(*) = 10 ORDER BY 1 DESC");
		assertEquals(20, groups.size());
		assertEquals("row 19|10", groups.get(0));
		assertEquals("row 00|10", groups.get(19));
	}

	@Test
	void indexStatementsAndIndexedLookups() throws Exception {
		// a PDF database keeps no index: CREATE INDEX, REINDEX and DROP INDEX change nothing
		assertEquals(0, st.executeUpdate("CREATE INDEX ix ON big.pdf (TextLine)"));
		assertEquals(0, st.executeUpdate("REINDEX ix ON big.pdf"));
		assertEquals(List.of("row 123"), rows("SELECT TextLine FROM big.pdf WHERE TextLine = 'row 123'"));
		assertEquals(List.of("row 198", "row 199"), rows("SELECT TextLine FROM big.pdf WHERE TextLine > 'row 197' ORDER BY 1"));
		// the equi-join looks each row up in a temporary index of the other side
		assertEquals(List.of("40"), rows("SELECT COUNT(*) FROM big.pdf a, big.pdf b WHERE a.TextLine = b.TextLine AND a.PageNo = 3"));
		assertEquals(0, st.executeUpdate("DROP INDEX big.pdf.ix"));
	}

	@Test
	void aFailedStepLeavesTheTableAsItWas() throws Exception {
		Statement batch = con.createStatement();
		batch.addBatch("UPDATE t.pdf SET TextLine = 'ALPHA' WHERE TextLine = 'alpha'");
		batch.addBatch("UPDATE t.pdf SET TextLine = 'x' WHERE NoSuchColumn = 1");
		batch.addBatch("UPDATE t.pdf SET TextLine = 'GAMMA' WHERE TextLine = 'gamma'");
		BatchUpdateException e = assertThrows(BatchUpdateException.class, batch::executeBatch);
		assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
		assertEquals(List.of("ALPHA", "beta", "gamma"), rows("SELECT TextLine FROM t.pdf"));
		// in a transaction, the statements before a failing one are undone by rollback
		con.setAutoCommit(false);
		try {
			assertEquals(1, st.executeUpdate("UPDATE t.pdf SET TextLine = 'Z' WHERE TextLine = 'beta'"));
			assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE t.pdf SET TextLine = 'x' WHERE NoSuchColumn = 1"));
			con.rollback();
		} finally {
			con.setAutoCommit(true);
		}
		assertEquals(List.of("ALPHA", "beta", "gamma"), rows("SELECT TextLine FROM t.pdf"));
	}

	@Test
	void aQueryTimeoutStopsALongJoin() throws Exception {
		try (Statement slow = con.createStatement()) {
			slow.setQueryTimeout(1);
			SQLException e = assertThrows(SQLException.class, () -> slow.executeQuery("SELECT COUNT(*) FROM big.pdf a, big.pdf b,"
					+ " big.pdf c, big.pdf d WHERE a.TextLine || b.TextLine <> c.TextLine || d.TextLine").next());
			assertTrue(e.getMessage().startsWith("Query timeout"), e.getMessage());
		}
		assertEquals(List.of("row 123"), rows("SELECT TextLine FROM big.pdf WHERE TextLine = 'row 123'"));
	}
}
