package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SQL engine through a connection: the row paths of a table (scan, filter, join,
 * sort, DISTINCT, aggregates) and the statement kinds around them; expressions are ExpressionSqlTest's. The database is a folder holding f.pdf and g.pdf, one line of text a row. The
 * evaluation limits count the statements of the whole JVM, so the class keeps to a few dozen.
 */
class SqlEngineTest {
	@TempDir
	static File dir;

	@BeforeAll
	static void writeDatabase() throws Exception {
		Files.write(new File(dir, "f.pdf").toPath(), pdf("banana 3", "apple 1", "cherry 2", "apple 5"));
		Files.write(new File(dir, "g.pdf").toPath(), pdf("apple", "kiwi"));
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
	}

	/** A one-page PDF showing the lines top down in Helvetica. */
	static byte[] pdf(String... lines) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.length; i++)
			text.append("BT /F1 12 Tf 72 ").append(720 - 20 * i).append(" Td (").append(lines[i]).append(") Tj ET\n");
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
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
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static Connection connect() throws SQLException {
		return DriverManager.getConnection("///" + dir.getAbsolutePath());
	}

	/** Every row of the query, its columns joined by "|". */
	static List<String> rows(Statement st, String sql) throws SQLException {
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

	@Test
	void scansFilterAndJoinTheRowsOfTables() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertEquals(List.of("banana 3", "apple 1", "cherry 2", "apple 5"), rows(st, "SELECT TextLine FROM f.pdf"));
			assertEquals(List.of("4"), rows(st, "SELECT COUNT(*) FROM f.pdf"));
			// a condition on a column the table keeps no index for is checked row by row
			assertEquals(List.of("apple 1"), rows(st, "SELECT TextLine FROM f.pdf WHERE TextLine = 'apple 1'"));
			assertEquals(List.of("apple 1", "apple 5"), rows(st, "SELECT TextLine FROM f.pdf WHERE TextLine LIKE 'a%'"));
			assertEquals(List.of("apple 1"),
					rows(st, "SELECT TextLine FROM f.pdf WHERE UPPER(TextLine) = 'APPLE 1'"));
			// a context function beside a column leaves the condition one to check row by row
			assertEquals(List.of("apple 1", "apple 5"),
					rows(st, "SELECT TextLine FROM f.pdf WHERE COALESCE(CURRENT_SCHEMA(), TextLine) LIKE 'a%'"));
			assertEquals(List.of("apple 1", "apple 5"), rows(st,
					"SELECT f.TextLine FROM f.pdf f INNER JOIN g.pdf g ON SUBSTRING(f.TextLine, 1, 5) = g.TextLine"));
			// a middle table checked row by row against the first is scanned from its start for each outer row
			assertEquals(12, rows(st, "SELECT a.TextLine, b.TextLine, c.TextLine FROM g.pdf a, f.pdf b, g.pdf c"
					+ " WHERE SUBSTRING(b.TextLine, 1, 5) <> a.TextLine").size());
			assertEquals(List.of("banana 3", "apple 1"), rows(st, "SELECT TOP 2 TextLine FROM f.pdf"));
			assertEquals(List.of("apple 1", "cherry 2"), rows(st, "SELECT TextLine FROM f.pdf LIMIT 1, 2"));
			assertEquals(List.of("apple", "apple 1", "apple 5", "banana 3", "cherry 2", "kiwi"),
					rows(st, "SELECT TextLine FROM f.pdf UNION SELECT TextLine FROM g.pdf"));
		}
	}

	@Test
	void sortsDistinctRowsAndFoldsAggregates() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertEquals(List.of("apple 1", "apple 5", "banana 3", "cherry 2"),
					rows(st, "SELECT TextLine FROM f.pdf ORDER BY TextLine"));
			assertEquals(List.of("cherry 2", "banana 3", "apple 5", "apple 1"),
					rows(st, "SELECT TextLine FROM f.pdf ORDER BY TextLine DESC"));
			assertEquals(List.of("1"), rows(st, "SELECT DISTINCT PageNo FROM f.pdf"));
			assertEquals(List.of("cherry 2|apple 1|4"), rows(st, "SELECT MAX(TextLine), MIN(TextLine), COUNT(*) FROM f.pdf"));
			assertEquals(List.of("30|7.5"), rows(st, "SELECT SUM(LENGTH(TextLine)), AVG(LENGTH(TextLine)) FROM f.pdf"));
			assertEquals(List.of("2"), rows(st, "SELECT COUNT(*) FROM f.pdf WHERE TextLine LIKE 'a%'"));
		}
	}

	@Test
	void aggregatesOverNoRowsAliasesAndDeletedLines() throws Exception {
		Files.write(new File(dir, "d.pdf").toPath(), pdf("keep", "drop"));
		try (Connection con = connect(); Statement st = con.createStatement()) {
			try (ResultSet rs = st.executeQuery("SELECT COUNT(*) AS n, MAX(PageNo) FROM f.pdf WHERE TextLine = 'zzz'")) {
				assertEquals("n", rs.getMetaData().getColumnLabel(1));
				assertTrue(rs.next());
				assertEquals(0, rs.getInt("n"));
				assertEquals(null, rs.getObject(2));
			}
			try (ResultSet rs = st.executeQuery("SELECT UPPER(TextLine) AS up, PageNo AS p FROM f.pdf")) {
				assertTrue(rs.next());
				assertEquals("BANANA 3", rs.getString("up"));
				assertEquals(1, rs.getInt("p"));
			}
			// a name given after * refers to its own item, not to the column at its place in the list
			try (ResultSet rs = st.executeQuery("SELECT *, UPPER(TextLine) AS up, up || '!' FROM f.pdf")) {
				assertTrue(rs.next());
				assertEquals("BANANA 3!", rs.getString(7));
			}
			assertEquals(1, st.executeUpdate("DELETE FROM d.pdf WHERE TextLine = 'drop'"));
		}
		com.valsalia.sql.pdf.PDFDriver.releaseAll(); // the change is written when the session closes
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertEquals(List.of("keep"), rows(st, "SELECT TextLine FROM d.pdf"));
		}
	}

	@Test
	void variablesSequencesViewsAndTransactionStatementsRun() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			st.executeUpdate("DECLARE x INT");
			st.executeUpdate("SET x = 5");
			assertEquals(List.of("10"), rows(st, "SELECT x * 2"));
			st.executeUpdate("CREATE SEQUENCE seq START WITH 10 INCREMENT BY 5");
			assertEquals(List.of("10"), rows(st, "SELECT NEXTVAL('seq')"));
			assertEquals(List.of("15"), rows(st, "SELECT NEXTVAL('seq')"));
			assertEquals(List.of("15"), rows(st, "SELECT CURRVAL('seq')"));
			// CURRVAL is the value this connection took, whatever another took since
			try (Connection other = connect(); Statement st2 = other.createStatement()) {
				assertEquals(List.of("20"), rows(st2, "SELECT NEXTVAL('seq')"));
			}
			assertEquals(List.of("15"), rows(st, "SELECT CURRVAL('seq')"));
			st.executeUpdate("DROP SEQUENCE seq");
			// a sequence in memory is found again under the name it was created with
			try (Connection mem = DriverManager.getConnection("_memory_/"); Statement ms = mem.createStatement()) {
				ms.executeUpdate("CREATE SEQUENCE mseq START WITH 3");
				assertEquals(List.of("3"), rows(ms, "SELECT NEXTVAL('mseq')"));
			}
			st.executeUpdate("CREATE VIEW cv AS SELECT TextLine FROM f.pdf WHERE TextLine LIKE 'c%'");
			assertEquals(List.of("cherry 2"), rows(st, "SELECT * FROM cv"));
			assertThrows(SQLException.class,
					() -> st.executeUpdate("CREATE VIEW cv AS SELECT TextLine FROM g.pdf"));
			st.executeUpdate("DROP VIEW cv");
			assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM cv"));
			assertEquals(0, st.executeUpdate("START TRANSACTION"));
			assertEquals(0, st.executeUpdate("SAVEPOINT s1"));
			assertEquals(0, st.executeUpdate("ROLLBACK TO SAVEPOINT s1"));
			assertEquals(0, st.executeUpdate("COMMIT"));
		}
	}
}
