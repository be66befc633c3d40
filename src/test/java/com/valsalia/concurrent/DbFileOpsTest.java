package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.valsalia.sql.StorageTest;

/**
 * Database paths opened through DbFileOps as BaseConnection.resolveDatabase opens them.
 */
class DbFileOpsTest {
	@TempDir
	File dir;

	static StorageConfig config(String... keyValues) throws SQLException {
		Properties p = new Properties();
		for (int i = 0; i < keyValues.length; i += 2)
			p.setProperty(keyValues[i], keyValues[i + 1]);
		return new StorageConfig(0, null, p, null);
	}

	static String read(AbstractFile f, StorageConfig cfg) throws SQLException {
		RandomAccessStorage s = DbFileOps.openWrapped(f, 6, 0, cfg);
		try {
			byte[] b = new byte[(int) s.length()];
			s.readFully(0, b, 0, b.length);
			return new String(b, StandardCharsets.ISO_8859_1);
		} finally {
			s.close();
		}
	}

	static void write(AbstractFile f, String text, StorageConfig cfg) throws SQLException {
		DbFileOps.writeBytes(f, text.getBytes(StandardCharsets.ISO_8859_1), 0, cfg);
	}

	@Test
	void localFolderWriteAndRead() throws Exception {
		StorageConfig cfg = config();
		AbstractFile root = DbFileOps.fromPath(dir.getPath(), cfg);
		assertTrue(root.isDirectory());
		AbstractFile f = root.resolveChild("t1", "pdf");
		assertFalse(f.exists());
		write(f, "local data", cfg);
		assertTrue(f.isFile());
		assertEquals("local data", read(root.getChild("t1.pdf"), cfg));
		assertEquals(Arrays.asList("t1.pdf"), Arrays.asList(root.list()));
	}

	@Test
	void memoryWriteAndRead() throws Exception {
		StorageConfig cfg = config();
		AbstractFile f = DbFileOps.fromPath("_memory_/mem/t2.pdf", cfg);
		assertTrue(f instanceof VirtualFile);
		write(f, "memory data", cfg);
		assertEquals("memory data", read(DbFileOps.fromPath("_memory_/mem/t2.pdf", cfg), cfg));
		assertTrue(DbFileOps.fromPath("_memory_/mem/t2.pdf", cfg).exists());
		// paths that differ only in case name one file, in a hashed set too
		assertTrue(new java.util.HashSet<>(List.of(VirtualFile.open(false, "mem/T2.pdf", null, cfg)))
				.contains(VirtualFile.open(false, "mem/t2.pdf", null, cfg)));
	}

	@Test
	void memoryRenameMovesTheName() throws Exception {
		StorageConfig cfg = config();
		DbFileOps.fromPath("_memory_/ren", cfg).mkdirs();
		AbstractFile from = DbFileOps.fromPath("_memory_/ren/old.pdf", cfg);
		write(from, "renamed data", cfg);
		// Saving a table writes a temporary file and renames it onto the table's name this way,
		// then reopens the table's own file object.
		AbstractFile to = DbFileOps.fromPath("_memory_/ren/new.pdf", cfg);
		from.copyFrom(to);
		assertArrayEquals(new String[] { "new.pdf" }, DbFileOps.fromPath("_memory_/ren", cfg).list());
		assertEquals("renamed data", read(DbFileOps.fromPath("_memory_/ren/new.pdf", cfg), cfg));
		assertEquals("renamed data", read(to, cfg));
		assertFalse(DbFileOps.fromPath("_memory_/ren/old.pdf", cfg).exists());
	}

	@Test
	void memoryRegionLockSurvivesAQuery() throws Exception {
		StorageConfig cfg = config();
		AbstractFile f = DbFileOps.fromPath("_memory_/mem/lock.pdf", cfg);
		write(f, "locked data", cfg);
		RandomAccessStorage s = DbFileOps.openWrapped(f, 3, 0, cfg);
		try {
			s.openRegion("first", 4, 1, true, 10);
			assertTrue(s.isLocked(4, 1, true));
			assertEquals(721152, assertThrows(SQLException.class, () -> s.openRegion("second", 4, 1, true, 10)).getErrorCode());
			assertFalse(s.isLocked(8, 1, true));
			assertNotNull(s.openRegion("second", 8, 1, true, 10));
		} finally {
			s.close();
		}
	}

	@Test
	void zipEntryReadAndWriteBack() throws Exception {
		File zip = new File(dir, "a.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("old.pdf"));
			out.write("old entry".getBytes(StandardCharsets.ISO_8859_1));
		}
		StorageConfig cfg = config();
		AbstractFile entry = DbFileOps.fromPath(zip.getPath() + "/old.pdf", cfg);
		assertTrue(entry instanceof CompressFile);
		assertEquals("old entry", read(entry, cfg));

		// A new entry is written into a temporary file and put into the archive.
		AbstractFile added = DbFileOps.fromPath(zip.getPath(), cfg).getChild("new.pdf");
		assertFalse(added.exists());
		AbstractFile temp = added.createTempFile();
		write(temp, "new entry", cfg);
		((CompressFile) added).setTarget(temp);
		try (ZipFile z = new ZipFile(zip)) {
			assertEquals("old entry", new String(z.getInputStream(z.getEntry("old.pdf")).readAllBytes(), StandardCharsets.ISO_8859_1));
			assertEquals("new entry", new String(z.getInputStream(z.getEntry("new.pdf")).readAllBytes(), StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	void gzipAndTarEntriesRead() throws Exception {
		File gz = new File(dir, "g.pdf.gz");
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			out.write("gzip data".getBytes(StandardCharsets.ISO_8859_1));
		}
		File tar = new File(dir, "t.tar");
		try (TarOutputStream out = new TarOutputStream(new FileOutputStream(tar))) {
			byte[] b = "tar data".getBytes(StandardCharsets.ISO_8859_1);
			TarEntry e = new TarEntry("sub/x.pdf");
			e.setSize(b.length);
			out.putNextEntry(e);
			out.write(b);
			out.closeEntry();
		}
		StorageConfig cfg = config();
		assertEquals("gzip data", read(DbFileOps.fromPath(gz.getPath() + "/g.pdf", cfg), cfg));
		assertEquals("tar data", read(DbFileOps.fromPath(tar.getPath() + "/sub/x.pdf", cfg), cfg));
		assertEquals(Arrays.asList("x.pdf"), Arrays.asList(DbFileOps.fromPath(tar.getPath() + "/sub", cfg).list()));
	}

	@ParameterizedTest
	@ValueSource(strings = {"DES", "TRIDES", "BLOWFISH", "AES"})
	void encryptedStorageRoundTrip(String cryptType) throws Exception {
		StorageConfig cfg = config("cryptType", cryptType, "cryptKey", "secret-key");
		AbstractFile f = DbFileOps.fromPath(new File(dir, "c.pdf").getPath(), cfg);
		write(f, "encrypted content, longer than one block", cfg);
		assertEquals("encrypted content, longer than one block", read(f, cfg));
		String raw = new String(Files.readAllBytes(new File(dir, "c.pdf").toPath()), StandardCharsets.ISO_8859_1);
		assertFalse(raw.contains("encrypted"));
	}

	@Test
	void encryptedStorageOverwritesInsideBlocks() throws Exception {
		StorageConfig cfg = config("cryptType", "AES", "cryptKey", "k");
		AbstractFile f = DbFileOps.fromPath(new File(dir, "r.pdf").getPath(), cfg);
		write(f, "0123456789abcdefghijklmnopqrstuvwxyz", cfg);
		RandomAccessStorage s = DbFileOps.openWrapped(f, 3, 0, cfg);
		try {
			// Crosses the 16-byte block boundary and then extends the data past its end.
			s.writeAt(14, "XYZ".getBytes(StandardCharsets.ISO_8859_1));
			s.writeAt(36, "!".getBytes(StandardCharsets.ISO_8859_1));
			assertEquals(37, s.length());
		} finally {
			s.close();
		}
		assertEquals("0123456789abcdXYZhijklmnopqrstuvwxyz!", read(f, cfg));
	}

	@Test
	void encryptedStorageGapsReadAsZeros() throws Exception {
		StorageConfig cfg = config("cryptType", "AES", "cryptKey", "k");
		AbstractFile f = DbFileOps.fromPath(new File(dir, "z.pdf").getPath(), cfg);
		write(f, "0123456789", cfg);
		RandomAccessStorage s = DbFileOps.openWrapped(f, 3, 0, cfg);
		try {
			// A write past the end, then a cut and a write past the new end, leave zeros between.
			s.writeAt(40, "!".getBytes(StandardCharsets.ISO_8859_1));
			byte[] b = new byte[41];
			s.readFully(0, b, 0, b.length);
			assertEquals("0123456789" + "\0".repeat(30) + "!", new String(b, StandardCharsets.ISO_8859_1));
			s.truncate(5);
			s.writeAt(8, "?".getBytes(StandardCharsets.ISO_8859_1));
		} finally {
			s.close();
		}
		assertEquals("01234\0\0\0?", read(f, cfg));
	}

	@Test
	void httpFileReadAndMissingFile() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/db/h.pdf");
			byte[] b = "http data".getBytes(StandardCharsets.ISO_8859_1);
			ex.sendResponseHeaders(found ? 200 : 404, found ? b.length : -1);
			if (found)
				ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		try {
			StorageConfig cfg = config();
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/db";
			AbstractFile f = DbFileOps.fromPath(base, cfg).getChild("h.pdf");
			assertEquals(base + "/h.pdf", f.getPath());
			assertTrue(f.isFile());
			assertEquals("http data", read(f, cfg));
			assertFalse(DbFileOps.fromPath(base + "/none.pdf", cfg).exists());
			SQLException e = assertThrows(SQLException.class, () -> read(DbFileOps.fromPath(base + "/none.pdf", cfg), cfg));
			assertEquals(212992, e.getErrorCode());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void httpRootFolderTables() throws Exception {
		byte[] pdf = StorageTest.pdf(2, "alpha", "beta", "gamma");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/invoice.pdf");
			ex.sendResponseHeaders(found ? 200 : 404, found ? pdf.length : -1);
			if (found)
				ex.getResponseBody().write(pdf);
			ex.close();
		});
		server.start();
		try {
			String root = "http://127.0.0.1:" + server.getAddress().getPort();
			for (String url : new String[] { root, root + "/" })
				assertEquals(List.of("3", "2"), StorageTest.query(url, new Properties(), "SELECT COUNT(*) FROM invoice.pdf",
						"SELECT COUNT(*) FROM invoice.Page1"));
		} finally {
			server.stop(0);
		}
	}
}
