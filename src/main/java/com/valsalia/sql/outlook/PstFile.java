/*
 * Reads and checks the fixed 512-byte header of a PST file held in a RandomAccessStorage. open
 * releases any earlier storage and rejects short reads, a wrong signature and unknown version
 * bytes with an SQLException. For the 0x0E layout it records header fields before calling
 * readStructures. close, which finalize also runs, releases the storage.
 */
package com.valsalia.sql.outlook;

import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

class PstFile {
	private RandomAccessStorage file;
	private static final byte OUTLOOK_2002_VERSION = 0x0E;
	private static final byte OUTLOOK_2003_VERSION = 0x17;
	@Override
	protected void finalize() throws SQLException{
		close();
	}
	protected void close() throws SQLException {
		if (file != null) {
			try {
				file.close();
			} finally {
				file = null;
			}
		}
	}
	private byte encryptionType;
	private long totalSize;
	private int rootOffset;
	private int indexOffset;
	private int freeMapOffset;
	private int sizeField;
	protected void open(RandomAccessStorage file, String fileName)
			throws SQLException {
		close();
		this.file = file;
		byte[] head = new byte[512]; // PST file header
		// A file shorter than the header gives a short read and is rejected.
		if (this.file.read(0L, head) != head.length)
			throw DriverRegistry
					.newSqlException(
							"An invalid Outlook PST file",
							786689);
		if (ByteUtil.readIntLE(head, 0, 4) != 0x4E444221)
			throw DriverRegistry
					.newSqlException(
							"An invalid Outlook PST file",
							786689);
		// The byte at offset 10 selects the header layout.
		byte version = head[10];
		if (version == OUTLOOK_2002_VERSION) {
			encryptionType = head[461];
			rootOffset = ByteUtil.readIntLE(head,
					184, 4);
			indexOffset = ByteUtil.readIntLE(head,
					188, 4);
			freeMapOffset = ByteUtil.readIntLE(head,
					192, 4);
			sizeField = ByteUtil
					.readIntLE(head, 196, 4);
			// The file size sits at 168 in this header layout.
			totalSize = ByteUtil.readIntLE(head, 168,
					4);
			readStructures(file, fileName);
		} else if (version == OUTLOOK_2003_VERSION) {
			// The 0x17 layout is recognised but refused with its own code 40960.
			throw DriverRegistry
					.newSqlException(
							"Now it doesn't support Outlook 2003 PST file",
							40960);

		} else {
			throw DriverRegistry
					.newSqlException(
							"An unkown Outlook PST file",
							786689);
		}

	}
	private void readStructures(RandomAccessStorage file, String fileName)
			throws SQLException {
	}
}
