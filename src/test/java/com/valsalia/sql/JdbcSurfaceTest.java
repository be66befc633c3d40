package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JDBC surface end to end through DriverManager on a folder of PDF files (each file a table of
 * text lines: PageNo, CoordinateY, TextLine, Words, CoordinateX): statements, parameters and
 * batches, result sets, metadata, transactions, an XA branch, a closed statement.
 * The evaluation limits count the statements of the whole JVM, so this class keeps to a few dozen.
 */
class JdbcSurfaceTest {
	@TempDir
	static File dir;

	@BeforeAll
	static void writeDatabase() throws Exception {
		for (String name : new String[] { "sample", "batch", "scroll", "tx", "xa" })
			Files.write(new File(dir, name + ".pdf").toPath(), pdf("Hello World", "Second line", "Third line"));
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
	}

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

	static int count(Connection con, String table, String line) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("SELECT TextLine FROM " + table + " WHERE TextLine = ?")) {
			ps.setString(1, line);
			return column(ps.executeQuery(), 1).size();
		}
	}

	@Test
	void statementsTakeParametersAndBatches() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertEquals(List.of("Second line", "Third line"), column(st.executeQuery(
					"SELECT TextLine FROM sample.pdf WHERE TextLine LIKE '%line' ORDER BY TextLine"), 1));

			PreparedStatement ps = con.prepareStatement("SELECT TextLine FROM sample.pdf"
					+ " WHERE PageNo = ? AND CoordinateY > ? AND CoordinateY < ? AND TextLine <> ? ORDER BY CoordinateY");
			ps.setInt(1, 1);
			ps.setFloat(2, 690f);
			ps.setBigDecimal(3, new BigDecimal("730"));
			ps.setObject(4, "Hello World", Types.VARCHAR);
			assertEquals(List.of("Second line"), column(ps.executeQuery(), 1));
			ParameterMetaData pm = ps.getParameterMetaData();
			assertEquals(4, pm.getParameterCount());
			assertEquals(Types.INTEGER, pm.getParameterType(1));
			ps.setLong(1, 2L);
			assertEquals(List.of(), column(ps.executeQuery(), 1));

			PreparedStatement insert = con.prepareStatement("INSERT INTO batch.pdf (PageNo, TextLine) VALUES (?, ?)");
			for (String line : new String[] { "Batch one", "Batch two" }) {
				insert.setInt(1, 1);
				insert.setString(2, line);
				insert.addBatch();
			}
			assertArrayEquals(new int[] { 1, 1 }, insert.executeBatch());
			st.addBatch("UPDATE batch.pdf SET TextLine = 'Batch three' WHERE TextLine = 'Batch two'");
			st.addBatch("DELETE FROM batch.pdf WHERE TextLine = 'Batch one'");
			assertArrayEquals(new int[] { 1, 1 }, st.executeBatch());
			assertEquals(1, count(con, "batch.pdf", "Batch three"));
			assertEquals(0, count(con, "batch.pdf", "Batch one"));

			// a stored procedure is a view with parameters, called through its CALL escape
			st.executeUpdate("CREATE VIEW linesLike AS SELECT TextLine FROM sample.pdf WHERE TextLine LIKE ?");
			CallableStatement call = con.prepareCall("{call linesLike(?)}");
			call.setString(1, "Third%");
			assertEquals(List.of("Third line"), column(call.executeQuery(), 1));
		}
	}

	@Test
	void resultSetsReadScrollAndUpdate() throws Exception {
		try (Connection con = connect();
				Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
			ResultSet rs = st.executeQuery("SELECT TextLine, PageNo, CoordinateY FROM scroll.pdf");
			ResultSetMetaData md = rs.getMetaData();
			assertEquals(3, md.getColumnCount());
			assertEquals("TextLine", md.getColumnName(1));
			assertEquals(String.class.getName(), md.getColumnClassName(1));
			assertEquals(2, rs.findColumn("PageNo"));

			assertTrue(rs.last());
			assertEquals(3, rs.getRow());
			assertEquals("Third line", rs.getString("TextLine"));
			assertTrue(rs.first());
			assertEquals("Hello World", rs.getString(1));
			assertEquals("World", rs.getClob(1).getSubString(7, 5));
			assertEquals(11, rs.getBlob("TextLine").length());
			assertEquals(1, rs.getInt("PageNo"));
			assertEquals(717.516f, rs.getFloat(3), 0.001f); // the text's bottom: baseline 720, Helvetica's descent -0.207 * 12
			assertEquals(717.516, ((Number) rs.getObject("CoordinateY")).doubleValue(), 0.001);
			assertFalse(rs.previous());
			assertTrue(rs.isBeforeFirst());
			assertTrue(rs.absolute(2));
			assertEquals("Second line", rs.getString(1));
			rs.updateString("TextLine", "Updated line");
			rs.updateRow();
			assertEquals("Updated line", rs.getString(1));
			rs.close();
			assertEquals(1, count(con, "scroll.pdf", "Updated line"));
			assertEquals(0, count(con, "scroll.pdf", "Second line"));
		}
	}

	@Test
	void metadataDescribesTheDatabase() throws Exception {
		try (Connection con = connect()) {
			DatabaseMetaData md = con.getMetaData();
			List<String> tables = column(md.getTables(null, null, "sample%", null), 3);
			assertTrue(tables.stream().anyMatch(t -> t.startsWith("sample")), tables.toString());
			List<String> columns = column(md.getColumns(null, null, "sample.pdf", "%"), 4);
			assertTrue(columns.containsAll(List.of("PageNo", "CoordinateY", "TextLine", "Words", "CoordinateX")),
					columns.toString());
			ResultSet types = md.getTypeInfo();
			assertEquals("TYPE_NAME", types.getMetaData().getColumnName(1));
			List<String> typeNames = column(types, 1);
			assertFalse(typeNames.isEmpty());
			assertEquals(List.of("DATABASE", "USER"), column(md.getFunctionColumns(null, null, "%", "%"), 3));
			assertSame(con, md.getConnection());
			try (Connection named = DriverManager.getConnection("///" + dir.getAbsolutePath(), "alice", "secret")) {
				assertEquals("alice", named.getMetaData().getUserName());
			}
			try (Statement st = con.createStatement()) {
				assertTrue(column(st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"), 1).stream()
						.anyMatch(t -> t.startsWith("sample")));
				assertEquals(List.of("CoordinateY"), column(st.executeQuery("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
						+ " WHERE TABLE_NAME = 'sample.pdf' AND COLUMN_NAME LIKE 'Coord%Y'"), 1));
			}
			PreparedStatement parse = con.prepareStatement("SELECT OBJECT_NAME FROM INFORMATION_SCHEMA.SQL WHERE SQL_COMMAND = ?");
			parse.setString(1, "SELECT TextLine FROM sample.pdf");
			assertTrue(column(parse.executeQuery(), 1).contains("TextLine"));
		}
	}

	@Test
	void transactionsCommitRollBackAndKeepSavepoints() throws Exception {
		try (Connection con = connect()) {
			con.setAutoCommit(false);
			PreparedStatement insert = con.prepareStatement("INSERT INTO tx.pdf (PageNo, TextLine) VALUES (1, ?)");
			insert.setString(1, "Kept line");
			insert.executeUpdate();
			Savepoint savepoint = con.setSavepoint("before");
			assertEquals("before", savepoint.getSavepointName());
			insert.setString(1, "Dropped line");
			insert.executeUpdate();
			con.rollback(savepoint);
			// the savepoint stays after a rollback to it
			con.rollback(savepoint);
			con.commit();
			insert.setString(1, "Rolled back line");
			insert.executeUpdate();
			con.rollback();
			assertEquals(1, count(con, "tx.pdf", "Kept line"));
			assertEquals(0, count(con, "tx.pdf", "Dropped line"));
			assertEquals(0, count(con, "tx.pdf", "Rolled back line"));
			con.setAutoCommit(true);
			assertThrows(SQLException.class, () -> con.setSavepoint());
		}
		// under READ_COMMITTED an insert waits in its statement's buffer until the commit writes it
		try (Connection con = connect(); Statement st = con.createStatement()) {
			con.setAutoCommit(false);
			con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			st.executeUpdate("INSERT INTO tx.pdf (PageNo, TextLine) VALUES (1, 'Buffered line')");
			con.commit();
		}
		try (Connection con = connect()) {
			assertEquals(1, count(con, "tx.pdf", "Buffered line"));
		}
	}

	@Test
	void anXaBranchCommitsInTwoPhases() throws Exception {
		HxttXADataSource ds = new HxttXADataSource("///" + dir.getAbsolutePath());
		XAConnection xa = ds.getXAConnection();
		try {
			XAResource resource = xa.getXAResource();
			Xid xid = new TestXid(1);
			resource.start(xid, XAResource.TMNOFLAGS);
			Connection con = xa.getConnection();
			assertThrows(SQLException.class, () -> con.commit());
			try (Statement st = con.createStatement()) {
				assertEquals(1, st.executeUpdate("INSERT INTO xa.pdf (PageNo, TextLine) VALUES (1, 'Branch line')"));
			}
			resource.end(xid, XAResource.TMSUCCESS);
			assertEquals(XAResource.XA_OK, resource.prepare(xid));
			assertArrayEquals(new Xid[] { xid }, resource.recover(XAResource.TMSTARTRSCAN));
			resource.commit(xid, false);
			assertEquals(0, resource.recover(XAResource.TMSTARTRSCAN).length);
		} finally {
			xa.close();
		}
		try (Connection con = connect()) {
			assertEquals(1, count(con, "xa.pdf", "Branch line"));
		}
	}

	@Test
	void aClosedStatementOrConnectionRefusesWork() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery("SELECT TextLine FROM sample.pdf");
		st.close();
		assertTrue(st.isClosed());
		assertTrue(rs.isClosed());
		assertThrows(SQLException.class, () -> st.executeQuery("SELECT TextLine FROM sample.pdf"));
		PreparedStatement ps = con.prepareStatement("SELECT TextLine FROM sample.pdf");
		con.close();
		assertTrue(con.isClosed());
		assertThrows(SQLException.class, () -> ps.executeQuery());
		assertThrows(SQLException.class, () -> con.createStatement());
	}

	static final class TestXid implements Xid {
		final byte[] id;

		TestXid(int n) {
			id = new byte[] { (byte) n };
		}

		public int getFormatId() {
			return 1;
		}

		public byte[] getGlobalTransactionId() {
			return id;
		}

		public byte[] getBranchQualifier() {
			return id;
		}
	}

	/** A one-page PDF showing each line with Helvetica 12, 20 points apart from y = 720 down. */
	static byte[] pdf(String... lines) {
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < lines.length; i++)
			content.append("BT /F1 12 Tf 72 ").append(720 - 20 * i).append(" Td (").append(lines[i]).append(") Tj ET\n");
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
