package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statement kinds BaseConnection.executeByType dispatches that the other classes do not run:
 * LOCK/UNLOCK, comments, TRUNCATE/RENAME, indexes, schemas, DROP VIEW/SEQUENCE, transaction
 * options and savepoints, CALL, CREATE PROCEDURE and DECLARE/SET, each with its error path, and
 * the grammar's TRIM(x) and LIMIT n OFFSET m. The
 * evaluation limits count the queries of the whole JVM, so the class keeps to a few.
 */
class StatementKindsTest {
	@TempDir
	static File dir;

	@BeforeAll
	static void writeDatabase() throws Exception {
		Files.write(new File(dir, "k.pdf").toPath(), SqlEngineTest.pdf("alpha", "beta"));
		Files.write(new File(dir, "t.pdf").toPath(), SqlEngineTest.pdf("gone 1", "gone 2"));
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
	}

	static Connection connect() throws SQLException {
		return DriverManager.getConnection("///" + dir.getAbsolutePath());
	}

	static void fails(int code, Executable run) {
		assertEquals(code, assertThrows(SQLException.class, run).getErrorCode());
	}

	@Test
	void tableStatementsRunOnAFileAndItsPages() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertEquals(0, st.executeUpdate("LOCK TABLE k.pdf"));
			assertEquals(0, st.executeUpdate("UNLOCK TABLE k.pdf"));
			fails(212992, () -> st.executeUpdate("LOCK TABLE nosuch.pdf"));
			// TRUNCATE empties the pages named and answers how many it emptied
			assertEquals(1, st.executeUpdate("TRUNCATE TABLE t.Page1"));
			assertEquals(List.of("0"), SqlEngineTest.rows(st, "SELECT COUNT(*) FROM t.pdf"));
			fails(212992, () -> st.executeUpdate("TRUNCATE TABLE t.Page5"));
			assertEquals(0, st.executeUpdate("RENAME TABLE k.Page1 TO k2"));
			fails(270337, () -> st.executeUpdate("RENAME TABLE k.pdf TO k2.pdf"));
			assertEquals(0, st.executeUpdate("CREATE INDEX i1 ON k.pdf (TextLine)"));
			assertEquals(0, st.executeUpdate("REINDEX ON k.pdf"));
			assertEquals(0, st.executeUpdate("DROP INDEX k.i1"));
			assertEquals(1, st.executeUpdate("CREATE SCHEMA sc"));
			assertTrue(new File(dir, "sc").isDirectory());
			assertEquals(0, st.executeUpdate("DROP SCHEMA sc"));
			fails(212992, () -> st.executeUpdate("DROP VIEW nosuchview"));
			assertEquals(0, st.executeUpdate("DROP VIEW IF EXISTS nosuchview"));
			fails(212992, () -> st.executeUpdate("DROP SEQUENCE nosuchseq"));
			fails(786710, () -> st.executeUpdate("ALTER SEQUENCE nosuchseq RESTART WITH 3"));
		}
	}

	@Test
	void aCommentAnswersItsTextOnlyToAQuery() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertFalse(st.execute("-- just a note"));
			assertEquals(-1, st.getUpdateCount());
			ResultSet rs = st.executeQuery("/* a note */");
			assertEquals("COMMENT", rs.getMetaData().getColumnName(1));
			assertTrue(rs.next());
			assertTrue(rs.getString(1).contains("a note"), rs.getString(1));
			assertFalse(rs.next());
		}
	}

	@Test
	void transactionOptionsAndSavepointsReachTheConnection() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertEquals(0, st.executeUpdate("SET TRANSACTION ISOLATION LEVEL SERIALIZABLE"));
			assertEquals(Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation());
			// a scan at this level ends after the last row instead of starting over
			try (ResultSet rs = st.executeQuery("SELECT TextLine FROM k.pdf")) {
				int n = 0;
				while (n < 5 && rs.next())
					n++;
				assertEquals(2, n);
			}
			assertEquals(0, st.executeUpdate("START TRANSACTION READ ONLY"));
			assertFalse(con.getAutoCommit());
			assertTrue(con.isReadOnly());
			assertThrows(SQLException.class, () -> st.executeUpdate("SAVEPOINT s1"));
			con.setReadOnly(false);
			assertEquals(0, st.executeUpdate("SAVEPOINT s1"));
			assertEquals(0, st.executeUpdate("RELEASE SAVEPOINT s1"));
			fails(262144, () -> st.executeUpdate("RELEASE SAVEPOINT s1"));
			fails(262144, () -> st.executeUpdate("ROLLBACK TO SAVEPOINT s1"));
			assertEquals(0, st.executeUpdate("ROLLBACK"));
			assertEquals(0, st.executeUpdate("COMMIT"));
		}
	}

	@Test
	void proceduresAndVariables() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			// CREATE PROCEDURE keeps its JSON body as a connection variable
			assertEquals(1, st.executeUpdate("CREATE PROCEDURE p '{\"a\":1}'"));
			assertEquals(List.of("{\"a\":1}"), SqlEngineTest.rows(st, "SELECT p"));
			fails(270336, () -> st.executeUpdate("CREATE PROCEDURE q 'not json'"));
			// a stored procedure (a view with parameters) runs only through a CallableStatement
			st.executeUpdate("CREATE VIEW firstLike AS SELECT TextLine FROM k.pdf WHERE TextLine LIKE ?");
			fails(270337, () -> st.execute("{call firstLike(?)}"));
			CallableStatement call = con.prepareCall("{call firstLike(?)}");
			call.setString(1, "b%");
			ResultSet rs = call.executeQuery();
			assertTrue(rs.next());
			assertEquals("beta", rs.getString(1));
			assertFalse(rs.next());
			assertEquals(2, st.executeUpdate("DECLARE u, v INT"));
			assertEquals(1, st.executeUpdate("SET u = 4"));
			fails(213250, () -> st.executeUpdate("SET nosuchvar = 3"));
			fails(213250, () -> st.executeQuery("SELECT undeclared"));
			// a variable's name for a type copies that variable's type and value
			assertEquals(1, st.executeUpdate("DECLARE w u"));
			assertEquals(List.of("4|4"), SqlEngineTest.rows(st, "SELECT u, w"));
			fails(213250, () -> st.executeUpdate("DECLARE x nosuchvar"));
		}
		// closing the connection closed the call and released its table (its state stayed queued)
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertEquals(0, st.executeUpdate("RENAME TABLE k.Page1 TO k2"));
		}
	}

	@Test
	void trimWithoutSideAndLimitWithOffsetParse() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			assertEquals(List.of("[x]|beta"), SqlEngineTest.rows(st, "SELECT '[' || TRIM('  x ') || ']', TextLine FROM k.pdf LIMIT 1 OFFSET 1"));
			fails(270337, () -> st.executeQuery("SELECT TextLine FROM k.pdf LIMIT 1 SKIP 1"));
		}
	}
}
