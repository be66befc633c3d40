package com.valsalia.xml.xquery;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.XmlException;

class QueryExecutorTest {
	@TempDir
	Path dir;

	private Object run(String query) throws Exception {
		StorageConfig config = new StorageConfig(0, null, null, null);
		Path file = dir.resolve("q.xq");
		Files.write(file, query.getBytes(StandardCharsets.UTF_8));
		return QueryExecutor.run(DbFileOps.fromPath(file.toString(), config), null, config);
	}

	@Test
	void parsesQueryWithPrologFlworAndConstructors() throws Exception {
		assertNotNull(run("xquery version \"1.0\";\n"
				+ "declare namespace p = \"urn:p\";\n"
				+ "declare variable $limit external;\n"
				+ "for $i in (1, 2, 3) let $j := 2 where 1 < 2 order by 3 descending\n"
				+ "return <item n=\"{1 + 1}\">text {2}<b/><!-- c --></item>"));
		assertNotNull(run("typeswitch (1) case xs:integer return 1 default return 2"));
		assertNotNull(run("copy $c := <a/> modify insert node <x/> into /a return 1"));
	}

	@Test
	void reportsSyntaxErrors() {
		assertThrows(XmlException.class, () -> run("for $i in (1, 2) return"));
		assertThrows(XmlException.class, () -> run("<a>unclosed"));
		assertThrows(XmlException.class, () -> run("<a b=\"}\"/>"));
	}
}
