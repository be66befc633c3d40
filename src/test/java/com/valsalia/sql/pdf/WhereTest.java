package com.valsalia.sql.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WHERE conditions on the columns of a PDF table (PageNo, CoordinateY, TextLine, CoordinateX), one
 * test per group of operators. The file has three lines, baselines 720, 700 and 680; the third
 * starts at x = 144. The evaluation limits count the SELECTs of the JVM, so the class keeps to a
 * few dozen.
 */
class WhereTest {
	@TempDir
	static File dir;

	static Connection con;

	@BeforeAll
	static void open() throws Exception {
		String content = "BT /F1 12 Tf 72 720 Td (Hello World) Tj ET\nBT /F1 12 Tf 72 700 Td (Second line) Tj ET\n"
				+ "BT /F1 12 Tf 144 680 Td (Third line) Tj ET\n";
		Files.write(new File(dir, "lines.pdf").toPath(), PdfDriverTest.pdf(content, null));
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
		con = DriverManager.getConnection("///" + dir.getAbsolutePath());
	}

	@AfterAll
	static void close() throws SQLException {
		con.close();
	}

	/** The lines that meet the condition, in file order. */
	static List<String> where(String condition) throws SQLException {
		try (Statement st = con.createStatement()) {
			return lines(st.executeQuery("SELECT TextLine FROM lines.pdf WHERE " + condition));
		}
	}

	static List<String> lines(ResultSet rs) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(1));
		rs.close();
		return values;
	}

	@Test
	void comparisonsOnEachColumn() throws Exception {
		assertEquals(List.of("Second line"), where("TextLine = 'Second line'"));
		assertEquals(List.of("Hello World", "Third line"), where("TextLine <> 'Second line'"));
		assertEquals(List.of("Third line"), where("TextLine > 'Second line'"));
		assertEquals(3, where("PageNo = 1").size());
		assertEquals(List.of(), where("PageNo <> 1"));
		assertEquals(List.of("Hello World"), where("CoordinateY > 710"));
		assertEquals(List.of("Third line"), where("CoordinateY < 690"));
		assertEquals(List.of("Third line"), where("CoordinateX > 100"));
		assertEquals(3, where("1 = 1").size());
		assertEquals(List.of(), where("1 = 0"));
	}

	@Test
	void likeAndNullTests() throws Exception {
		assertEquals(List.of("Second line", "Third line"), where("TextLine LIKE '%line'"));
		assertEquals(List.of("Hello World"), where("TextLine NOT LIKE '%line'"));
		try (Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			ResultSet rs = st.executeQuery("SELECT TextLine FROM lines.pdf WHERE TextLine LIKE '%line'");
			assertTrue(rs.last());
			assertEquals(2, rs.getRow());
			assertEquals("Third line", rs.getString(1));
			rs.close();
		}
		// the pattern ends before AND / OR
		assertEquals(List.of("Second line"), where("TextLine LIKE 'S%' AND PageNo = 1"));
		assertEquals(List.of("Hello World", "Third line"), where("TextLine LIKE 'H%' OR TextLine LIKE 'T%'"));
		assertEquals(3, where("TextLine IS NOT NULL").size());
		assertEquals(List.of(), where("TextLine IS NULL"));
	}

	@Test
	void betweenAndIn() throws Exception {
		assertEquals(List.of("Second line"), where("CoordinateY BETWEEN 690 AND 710"));
		assertEquals(List.of(), where("PageNo BETWEEN 2 AND 3"));
		assertEquals(List.of("Hello World", "Third line"), where("TextLine IN ('Hello World', 'Third line')"));
		assertEquals(List.of("Second line", "Third line"), where("TextLine NOT IN ('Hello World')"));
		assertEquals(3, where("PageNo IN (1, 2)").size());
	}

	@Test
	void andOrWithParametersRunAgain() throws Exception {
		assertEquals(List.of("Second line", "Third line"),
				where("PageNo = 1 AND TextLine = 'Second line' OR CoordinateX > 100"));
		assertEquals(List.of("Hello World"), where("NOT (CoordinateY < 710) AND (PageNo = 1 OR PageNo = 2)"));
		// a condition on one table of two is checked on the rows collected from that table
		try (Statement st = con.createStatement()) {
			assertEquals(List.of("Second line", "Third line"), lines(st.executeQuery("SELECT a.TextLine FROM lines.pdf a,"
					+ " lines.pdf b WHERE a.CoordinateY < 710 AND b.TextLine = 'Hello World'")));
		}
		try (PreparedStatement ps = con.prepareStatement(
				"SELECT TextLine FROM lines.pdf WHERE PageNo = ? AND (TextLine = ? OR CoordinateY < ?)")) {
			ps.setInt(1, 1);
			ps.setString(2, "Hello World");
			ps.setFloat(3, 690f);
			assertEquals(List.of("Hello World", "Third line"), lines(ps.executeQuery()));
			ps.setString(2, "Second line");
			ps.setFloat(3, 0f);
			assertEquals(List.of("Second line"), lines(ps.executeQuery()));
			ps.setInt(1, 2);
			assertEquals(List.of(), lines(ps.executeQuery()));
		}
	}
}
