package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.valsalia.sql.StorageTest;

/**
 * smb:// database path against the samba share that .ci/run starts on the loopback interface and
 * names in SMB_TEST_URL (smb://user:password@127.0.0.1/share); skipped without it.
 */
class SmbFileObjectTest {
	@Test
	void smbWriteReadList() throws Exception {
		String url = System.getenv("SMB_TEST_URL");
		assumeTrue(url != null && url.length() > 0, "SMB_TEST_URL not set");
		StorageConfig cfg = DbFileOpsTest.config();
		AbstractFile share = DbFileOps.fromPath(url, cfg);
		AbstractFile folder = share.getChild("run" + System.nanoTime());
		assertFalse(folder.exists());
		assertTrue(folder.mkdirs());
		assertTrue(folder.isDirectory());
		AbstractFile f = folder.resolveChild("s", "pdf");
		DbFileOpsTest.write(f, "smb data", cfg);
		assertTrue(f.isFile());
		assertEquals(8, f.getLength());
		assertEquals("smb data", DbFileOpsTest.read(folder.getChild("s.pdf"), cfg));
		assertEquals(Arrays.asList("s.pdf"), Arrays.asList(folder.list()));
		// through a connection, the document's table from the first statement
		DbFileOps.writeBytes(folder.resolveChild("invoice", "pdf"), StorageTest.pdf(2, "alpha", "beta", "gamma"), 0, cfg);
		assertEquals(List.of("3"), StorageTest.query(folder.getPath() + "/", new Properties(), "SELECT COUNT(*) FROM invoice.pdf"));
	}
}
