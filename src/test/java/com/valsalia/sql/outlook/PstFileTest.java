package com.valsalia.sql.outlook;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.StorageConfig;

import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PstFileTest {
	private static int open(byte[] header) throws SQLException {
		StorageConfig cfg = new StorageConfig(0, null, new Properties(), null);
		AbstractFile f = DbFileOps.fromPath("_memory_/pst/h" + System.nanoTime() + ".pst", cfg);
		DbFileOps.writeBytes(f, header, 0, cfg);
		PstFile pst = new PstFile();
		try {
			pst.open(DbFileOps.openWrapped(f, 6, 0, cfg), f.getName());
			return 0;
		} catch (SQLException e) {
			return e.getErrorCode();
		} finally {
			pst.close();
		}
	}

	@Test
	void headerSignatureAndVersion() throws Exception {
		byte[] header = new byte[512];
		header[0] = '!';
		header[1] = 'B';
		header[2] = 'D';
		header[3] = 'N';
		header[10] = 0x0E;
		assertEquals(0, open(header));
		header[10] = 0x17;
		assertEquals(40960, open(header));
		header[0] = 0;
		assertEquals(786689, open(header));
		assertEquals(786689, open(new byte[100]));
	}
}
