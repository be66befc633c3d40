package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * The SELECT read path through a connection: rows sorted, made distinct or
 * grouped in a sorted store and read back, aggregates per group, outer joins, sorted unions. The
 * database is a folder holding f.pdf and g.pdf, one line of text a row. The evaluation limits
 * count the statements of the whole JVM, so the class keeps to a few dozen.
 */
class SelectTest {
	@TempDir
	static File dir;

	static Statement st;

	@BeforeAll
	static void writeDatabase() throws Exception {
		Files.write(new File(dir, "f.pdf").toPath(), pdf("banana 3", "apple 1", "cherry 2", "apple 5"));
		Files.write(new File(dir, "g.pdf").toPath(), pdf("apple", "kiwi"));
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
		Connection con = DriverManager.getConnection("///" + dir.getAbsolutePath());
		st = con.createStatement();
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

	@Test
	void orderByReadsTheRowsBackFromTheSortedStore() throws Exception {
		assertEquals(List.of("cherry 2", "banana 3", "apple 5", "apple 1"), rows("SELECT TextLine FROM f.pdf ORDER BY TextLine DESC"));
		assertEquals(List.of("cherry 2", "banana 3"), rows("SELECT TOP 2 TextLine FROM f.pdf ORDER BY TextLine DESC"));
		assertEquals(List.of("apple 5", "banana 3"), rows("SELECT TextLine FROM f.pdf ORDER BY TextLine LIMIT 1, 2"));
	}

	@Test
	void distinctAndGroupByKeepEachGroupsAggregates() throws Exception {
		assertEquals(List.of("apple", "banan", "cherr"), rows("SELECT DISTINCT SUBSTRING(TextLine, 1, 5) FROM f.pdf"));
		assertEquals(List.of("1|4|cherry 2|apple 1"), rows("SELECT PageNo, COUNT(*), MAX(TextLine), MIN(TextLine) FROM f.pdf GROUP BY PageNo"));
		assertEquals(List.of("apple|2", "banan|1", "cherr|1"), rows("SELECT SUBSTRING(TextLine, 1, 5) k, COUNT(*) FROM f.pdf"
				+ " GROUP BY SUBSTRING(TextLine, 1, 5) ORDER BY 2 DESC, 1"));
		assertEquals(List.of("apple|apple 5"), rows("SELECT SUBSTRING(TextLine, 1, 5), MAX(TextLine) FROM f.pdf"
				+ " GROUP BY SUBSTRING(TextLine, 1, 5) HAVING COUNT(*) > 1"));
		assertEquals(List.of("cherr"), rows("SELECT SUBSTRING(TextLine, 1, 5) FROM f.pdf"
				+ " GROUP BY SUBSTRING(TextLine, 1, 5) HAVING MIN(TextLine) > 'b' LIMIT 1, 1"));
		assertEquals(List.of("4|4|1"), rows("SELECT COUNT(*), SUM(PageNo), AVG(PageNo) FROM f.pdf"));
	}

	@Test
	void outerJoinsGiveNullsWhereNoRowMatches() throws Exception {
		assertEquals(List.of("cherry 2|null", "banana 3|null", "apple 5|apple", "apple 1|apple"), rows("SELECT f.TextLine, g.TextLine"
				+ " FROM f.pdf f LEFT JOIN g.pdf g ON SUBSTRING(f.TextLine, 1, 5) = g.TextLine ORDER BY f.TextLine DESC"));
		assertEquals(List.of("apple 1|apple", "apple 5|apple", "null|kiwi"), rows("SELECT f.TextLine, g.TextLine"
				+ " FROM f.pdf f RIGHT JOIN g.pdf g ON SUBSTRING(f.TextLine, 1, 5) = g.TextLine"));
	}

	@Test
	void unionsAndSubqueriesGiveTheirRows() throws Exception {
		assertEquals(List.of("kiwi", "cherry 2", "banana 3", "apple", "apple 5", "apple 1"),
				rows("SELECT TextLine FROM f.pdf UNION SELECT TextLine FROM g.pdf ORDER BY 1 DESC"));
		// the left operands stay when the right one is a union in parentheses
		assertEquals(6, rows("SELECT TextLine FROM f.pdf UNION SELECT TextLine FROM f.pdf"
				+ " UNION (SELECT TextLine FROM g.pdf UNION SELECT TextLine FROM g.pdf)").size());
		assertEquals(List.of("apple 5", "apple 1"), rows("SELECT TextLine FROM f.pdf"
				+ " WHERE SUBSTRING(TextLine, 1, 5) IN (SELECT TextLine FROM g.pdf) ORDER BY TextLine DESC"));
		assertEquals(List.of("banana 3|2"), rows("SELECT TOP 1 TextLine, (SELECT COUNT(*) FROM g.pdf) FROM f.pdf"));
		// a correlated subquery reads the enclosing row and runs again for each
		assertEquals(List.of("apple 1", "apple 5"), rows("SELECT TextLine FROM f.pdf f"
				+ " WHERE EXISTS (SELECT * FROM g.pdf g WHERE g.TextLine = SUBSTRING(f.TextLine, 1, 5))"));
	}
}
