package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ObjectList;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

/** The SQL grammar (sql.cup -> SelectParser tables, SqlLexer) with SqlReducer's actions. */
class SqlParserTest {
	/** Parses as BaseConnection.parseStatement does. */
	private static StatementList parse(String sql) throws Exception {
		SelectParser parser = new SelectParser((BaseConnection) null);
		parser.parse(sql);
		return (StatementList) parser.getResult().value;
	}

	private static SqlCommand single(String sql) throws Exception {
		StatementList list = parse(sql);
		assertEquals(1, list.statements.size(), sql);
		return (SqlCommand) list.statements.get(0);
	}

	@Test
	void eachKindOfStatementParsesIntoItsCommand() throws Exception {
		Object[][] cases = {
				{ "SELECT TOP 5 a, COUNT(*) INTO OUTFILE 'o.csv' FROM t1 LEFT JOIN t2 ON t1.a = t2.a, (SELECT b FROM u) s"
						+ " WHERE a IN (SELECT c FROM v) GROUP BY a HAVING COUNT(*) > 1 ORDER BY a DESC LIMIT 1, 10", SelectQuery.class, 63 },
				{ "SELECT a FROM t UNION ALL SELECT b FROM u EXCEPT SELECT c FROM v", SelectQuery.class, 63 },
				{ "SELECT a FROM t FOR UPDATE", SelectQuery.class, 64 },
				{ "INSERT INTO t (a) SELECT b FROM u", InsertNode.class, 62 },
				{ "UPDATE t SET a = 1, b = 'x' WHERE c = 2", UpdateRowsDescriptor.class, 65 },
				{ "DELETE FROM t WHERE a = 1", SelectDescriptor.class, 66 },
				{ "CREATE TABLE t (a INT NOT NULL PRIMARY KEY, b VARCHAR(10) DEFAULT 'x')", CreateTableInfo.class, 2 },
				{ "ALTER TABLE t ADD c INT, DROP b", AlterTableStatement.class, 5 },
				{ "DROP TABLE IF EXISTS t", DropTableStatement.class, 15 },
				{ "CREATE UNIQUE INDEX i ON t (a)", CreateIndexStatement.class, 10 },
				{ "DROP INDEX t.i", DropIndexStatement.class, 19 },
				{ "CREATE VIEW v AS SELECT a FROM t", CreateTableInfo.class, 3 },
				{ "DROP VIEW v", DropViewStatement.class, 21 },
				{ "CREATE SEQUENCE s START WITH 1 INCREMENT BY 2", CreateSequenceStatement.class, 6 },
				{ "ALTER SEQUENCE s RESTART WITH 5", AlterSequenceCommand.class, 9 },
				{ "DROP SEQUENCE s", DropSequenceCommand.class, 22 },
				{ "CREATE DATABASE d", CreateDatabaseCommand.class, 8 },
				{ "DROP DATABASE d", DropDatabaseStatement.class, 17 },
				{ "START TRANSACTION", StartTransactionStatement.class, 136 },
				{ "SAVEPOINT s1", SavepointCommand.class, 148 },
				{ "ROLLBACK TO SAVEPOINT s1", RollbackSavepointStatement.class, 146 },
				{ "RELEASE SAVEPOINT s1", ReleaseSavepointCommand.class, 148 },
				{ "COMMIT", CommitStatement.class, 145 },
				{ "DECLARE a INT", DeclareVariableCommand.class, 155 },
				{ "SET a = 1", SetVariables.class, 73 },
		};
		for (Object[] c : cases) {
			SqlCommand command = single((String) c[0]);
			assertSame(c[1], command.getClass(), (String) c[0]);
			assertEquals(c[2], command.type, (String) c[0]);
			assertEquals(c[0] + ";", command.sqlText);
		}
		StatementList two = parse("COMMIT; ROLLBACK");
		assertEquals(2, two.statements.size());
	}

	@Test
	void insertValuesGivesOneRowPerParenthesisedList() throws Exception {
		StatementList list = parse("INSERT INTO t (a, b) VALUES (1, 'x'), (?, ?)");
		assertEquals(2, list.count);
		InsertNode insert = (InsertNode) list.statements.get(0);
		ObjectList rows = (ObjectList) insert.source;
		assertEquals(2, rows.size());
		assertEquals(2, ((Object[]) rows.get(0)).length);
		assertEquals(2, ((Object[]) rows.get(1)).length);
		// one column: each value is its row
		assertEquals(2, ((ObjectList) ((InsertNode) single("INSERT INTO t (a) VALUES (1), (2)")).source).size());
	}

	@Test
	void distinctOnlyWhenWritten() throws Exception {
		assertNull(((SelectQuery) single("SELECT a FROM t")).table);
		assertSame(Boolean.TRUE, ((SelectQuery) single("SELECT DISTINCT a FROM t")).table);
	}

	@Test
	void lowerCaseKeywordsAndAggregatesParseUnderATurkishLocale() throws Exception {
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.forLanguageTag("tr"));
		try {
			assertSame(Boolean.TRUE, ((SelectQuery) single("select distinct min(a) from t")).table);
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	void transactionOptionsReachTheCommand() throws Exception {
		TransactionOptions set = ((SetTransactionCommand) single("SET TRANSACTION ISOLATION LEVEL SERIALIZABLE, READ ONLY")).option;
		assertEquals(8, set.isolationLevel);
		assertSame(Boolean.TRUE, set.readOnly);
		assertEquals(2, ((StartTransactionStatement) single("START TRANSACTION ISOLATION LEVEL READ COMMITTED")).isolation.isolationLevel);
		SQLException twice = assertThrows(SQLException.class, () -> parse("SET TRANSACTION READ ONLY, READ WRITE"));
		assertEquals(270336, twice.getErrorCode());
	}

	@Test
	void callTakesParameterMarkers() throws Exception {
		CallStatement call = (CallStatement) single("{? = call p(?, ?)}");
		assertEquals("p", call.procedureName);
		assertEquals(0, call.procedure.getColumnIndex());
		assertEquals(2, call.arguments.length);
		assertEquals(2, call.arguments[1].getColumnIndex());
	}

	@Test
	void syntaxErrorsRaise172032() {
		for (String sql : new String[] { "SELEC 1", "SELECT a FROM", "{call p(1)}", "SELECT 'open" }) {
			SQLException e = assertThrows(SQLException.class, () -> parse(sql), sql);
			assertEquals(172032, e.getErrorCode(), sql);
			assertTrue(e.getMessage().startsWith("Syntax error"), sql);
		}
	}
}
