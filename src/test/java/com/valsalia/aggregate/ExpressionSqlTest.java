package com.valsalia.aggregate;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.global.TypeConverter;

/**
 * Operators, CAST, CASE, NULL handling, the scalar functions and the 14 aggregates run as SQL
 * through the driver, over a one-page PDF whose lines are 3, x, 1, 3, 5 (table t.pdf, column
 * TextLine; "x" stands for null through NULLIF). Each group ends with an error path. The trial
 * limit counts queries per JVM, so the class keeps to a few dozen.
 */
class ExpressionSqlTest {
	@TempDir
	static File dir;
	static Connection con;
	static Statement st;

	static final String V = "CAST(NULLIF(TextLine, 'x') AS INT)";

	@BeforeAll
	static void open() throws Exception {
		StringBuilder text = new StringBuilder();
		String[] lines = { "3", "x", "1", "3", "5" };
		for (int i = 0; i < lines.length; i++)
			text.append("BT /F1 12 Tf 72 ").append(720 - 20 * i).append(" Td (").append(lines[i]).append(") Tj ET\n");
		Files.write(new File(dir, "t.pdf").toPath(), pdf(text.toString()));
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
		con = DriverManager.getConnection("///" + dir.getAbsolutePath());
		st = con.createStatement();
	}

	@AfterAll
	static void close() throws SQLException {
		con.close();
	}

	/** The columns of each row, as getString gives them. */
	static List<List<String>> rows(String sql) throws SQLException {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (ResultSet rs = st.executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 1; i <= n; i++)
					row.add(rs.getString(i));
				rows.add(row);
			}
		}
		return rows;
	}

	static void check(String sql, String... expected) throws SQLException {
		assertEquals(Arrays.asList(expected), rows(sql).get(0), sql);
	}

	static List<String> lines(String where) throws SQLException {
		List<String> lines = new ArrayList<String>();
		for (List<String> row : rows("SELECT TextLine FROM t.pdf WHERE " + where))
			lines.add(row.get(0));
		return lines;
	}

	static void fails(String sql) {
		assertThrows(SQLException.class, () -> rows(sql), sql);
	}

	@Test
	void arithmetic() throws SQLException {
		check("SELECT 1 + 2 * 3, 7 / 2, 7.0 / 2, 10 % 3, -(2 - 5), '2' + 3, 5 / 0", "7", "3", "3.5", "1", "3", "5", null);
		check("SELECT " + V + " * 2 FROM t.pdf WHERE TextLine = '5'", "10");
		fails("SELECT 2 * 'abc'");
	}

	@Test
	void comparison() throws SQLException {
		check("SELECT 3 > 2, 'abc' < 'abd', 2 = 2.0, 1 <> 1, 2 >= 2, 1 <= 0, 'B' = 'b', 1 = '1', (1, 2) < (1, 3)", "true",
				"true", "true", "false", "true", "false", "false", "true", "true");
		assertEquals(List.of("3", "1", "3"), lines(V + " > 1 AND TextLine <> '5' OR " + V + " < 2"));
		fails("SELECT (1, 2) = (1, 2, 3)");
	}

	@Test
	void likeBetweenAndIn() throws SQLException {
		check("SELECT 'hello' LIKE 'h%', 'hello' LIKE '_e%o', 'hello' NOT LIKE 'x%', 'hello' ILIKE 'H%',"
				+ " 'a_c' LIKE 'a\\_c' {escape '\\'}, 'abc' LIKE 'a\\_c' {escape '\\'}, 5 BETWEEN 1 AND 10,"
				+ " 5 NOT BETWEEN 1 AND 10, 5 IN (1, 5), 5 NOT IN (1, 5)", "true", "true", "true", "true", "true", "false",
				"true", "false", "true", "false");
		assertEquals(List.of("3", "1", "3"), lines("TextLine BETWEEN '1' AND '4' OR TextLine IN ('x', 'y') AND TextLine LIKE '_'"
				+ " AND TextLine NOT LIKE 'x%'"));
		fails("SELECT 'a' LIKE 'b' {escape 'xy'}");
	}

	@Test
	void cast() throws SQLException {
		check("SELECT CAST('12' AS INT), CAST('12.345' AS DECIMAL(10, 2)), CAST('hello' AS VARCHAR(3)),"
				+ " CAST('2024-03-15' AS DATE), CAST(3.7 AS INT), CAST('1' AS BOOLEAN), {fn CONVERT('7', SQL_INTEGER)} + 1",
				"12", "12.35", "hel", "2024-03-15", "3", "true", "8");
		fails("SELECT CAST('abc' AS INT)");
		fails("SELECT CAST('x' AS NOSUCHTYPE)");
	}

	@Test
	void stringFunctions() throws SQLException {
		check("SELECT UPPER('abc'), LOWER('AbC'), SUBSTRING('hello', 2, 3), SUBSTRING('hello' FROM 2 FOR 2),"
				+ " TRIM(LEADING 'x' FROM 'xxabxx'), LENGTH('hello'), REPLACE('hello', 'l', 'L'), LPAD('7', 3, '0'),"
				+ " POSITION('ll' IN 'hello'), CONCAT('a', 'b', NULL), 'a' || 'b', LEFT('hello', 2), REVERSE('abc')", "ABC",
				"abc", "ell", "el", "abxx", "5", "heLLo", "007", "3", "ab", "ab", "he", "cba");
		fails("SELECT UPPER('a', 'b')");
		fails("SELECT NOSUCHFUNCTION('a')");
	}

	@Test
	void dateFunctions() throws SQLException {
		check("SELECT YEAR({d '2024-03-15'}), MONTH('2024-03-15'), EXTRACT(DAY FROM {d '2024-03-15'}),"
				+ " HOUR({ts '2024-03-15 10:20:30'}), DAYOFWEEK({d '2024-03-15'}), TIMESTAMPADD(SQL_TSI_DAY, 20, {d '2024-03-15'}),"
				+ " TIMESTAMPDIFF(DAY, {d '2024-03-15'}, {d '2024-03-20'}), DATEDIFF('2024-03-20', {d '2024-03-15'}), {d '2024-03-15'} + 1", "2024", "3", "15", "10", "6",
				"2024-04-04 00:00:00.0", "5", "5", "2024-03-16");
		check("SELECT TIMESTAMPADD(SQL_TSI_QUARTER, 1, {d '2024-03-15'}), EXTRACT(QUARTER FROM {d '2024-05-15'}),"
				+ " EXTRACT(DAYOFMONTH FROM {d '2024-03-15'})", "2024-06-15 00:00:00.0", "2", "15");
		fails("SELECT YEAR('notadate')");
	}

	@Test
	void numericFunctions() throws SQLException {
		check("SELECT ROUND(2.345, 2), ABS(-3), MOD(10, 3), FLOOR(2.5), CEILING(2.1), SQRT(16), POWER(2, 10), SIGN(-2)",
				"2.35", "3", "1", "2", "3", "4.0", "1024.0", "-1");
		fails("SELECT ABS('x')");
	}

	@Test
	void caseExpressions() throws SQLException {
		check("SELECT CASE WHEN 5 > 10 THEN 'big' WHEN 5 > 1 THEN 'small' ELSE 'none' END,"
				+ " CASE 5 WHEN 4 THEN 'four' WHEN 5 THEN 'five' END, CASE WHEN 1 > 2 THEN 'x' END", "small", "five", null);
		assertEquals(List.of(List.of("3"), List.of("none"), List.of("1"), List.of("3"), List.of("5")),
				rows("SELECT CASE TextLine WHEN 'x' THEN 'none' ELSE TextLine END FROM t.pdf"));
		fails("SELECT CASE WHEN 'abc' THEN 1 END");
	}

	@Test
	void nullHandling() throws SQLException {
		check("SELECT NULL IS NULL, 1 IS NOT NULL, COALESCE(NULL, 3), NULLIF(3, 3), IFNULL(NULL, 'd'), NULL + 1,"
				+ " NULL || 'a', NULL = 1", "true", "true", "3", null, "d", null, null, "false");
		assertEquals(List.of("x"), lines("NULLIF(TextLine, 'x') IS NULL"));
		fails("SELECT COALESCE()");
	}

	@Test
	void aggregates() throws SQLException {
		check("SELECT SUM(" + V + "), AVG(" + V + "), COUNT(" + V + "), COUNT(*), MIN(" + V + "), MAX(" + V + "), STD(" + V
				+ "), STDDEV(" + V + "), FIRST(" + V + "), LAST(" + V + "), COUNT(DISTINCT " + V + "), SUM(DISTINCT " + V
				+ "), AVG(DISTINCT " + V + "), MAX(DISTINCT " + V + ") FROM t.pdf", "12", "3", "4", "5", "1", "5",
				"1.4142135623730951", "1.4142135623730951", "3", "5", "3", "9", "3", "5");
		// grouped, the null line is left out of the stored partial count
		check("SELECT PageNo, AVG(" + V + "), STD(" + V + ") FROM t.pdf GROUP BY PageNo", "1", "3", "1.4142135623730951");
		check("SELECT GROUP_CONCAT(" + V + "), GROUP_CONCAT(TextLine ORDER BY TextLine SEPARATOR ';'),"
				+ " STRING_AGG(TextLine, '-'), XMLAGG(TextLine) FROM t.pdf", "3,1,3,5", "1;3;3;5;x", "3-x-1-3-5", "3x135");
		try (ResultSet rs = st.executeQuery("SELECT ARRAY_AGG(" + V + ") FROM t.pdf")) {
			assertTrue(rs.next());
			assertArrayEquals(new Object[] { 3, null, 1, 3, 5 }, (Object[]) rs.getObject(1));
		}
		assertEquals(List.of(List.of("1", "1", "0", "1"), List.of("3", "2", "0", "3-3"), List.of("5", "1", "0", "5"), List.of("x", "1", "0", "x")),
				rows("SELECT TextLine, COUNT(*), GROUPING(TextLine), STRING_AGG(TextLine, '-') FROM t.pdf GROUP BY TextLine"));
		fails("SELECT SUM(TextLine) FROM t.pdf");
		fails("SELECT NOSUCHAGGREGATE(TextLine) FROM t.pdf");
	}

	@Test
	void aggregateKeepsItsDefinitionThroughSerialization() throws SQLException {
		AggregateFunction sum = AggregateFunction.newAggregateByName("SUM", true, new Object[] { 7 });
		assertEquals(sum, TypeConverter.deserialize(TypeConverter.serialize(sum, 256)));
	}

	/** A one-page PDF showing the content with Helvetica. */
	static byte[] pdf(String content) {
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
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
