package com.valsalia.pdf.filter;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ArrayUtil;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An LZW encoder for PDF streams.
 */
class LzwEncoder {
	public static final long CLEAR_CODE = 256;

	public static final long EOD_CODE = 257;

	/**
	 * Creates an initial basic LZW table.
	 */
	private static List createInitialTable() {
		final List table = new ArrayList(4096);
		for (int i = 0; i < 256; i++) {
			table.add(new byte[] { (byte) (i & 0xff) });
		}

		// 256 and 257 are clear marker and EOD marker respectively.
		table.add(null);
		table.add(null);
		return table;
	}

	/**
	 * Finds the code of input bytes in the table. Note: The last element in
	 * table is searched first and the first element last.
	 * 
	 * @param table
	 *            the LZW table
	 * @param inputBytes
	 *            the bytes to look up
	 * @return the code, or -1 if the bytes are not in the table
	 */
	private static int findCode(final List table, final byte[] inputBytes) {
		int code = -1;
		int tableItemSize = 0;
		for (int i = table.size() - 1; i >= 0; i--) {
			// Entries up to 257 hold single bytes and the two markers, so
			// the search ends there for longer inputs or a found code.
			if (i <= LzwEncoder.EOD_CODE) {
				if (code != -1) {
					return code;
				} else if (inputBytes.length > 1) {
					return -1;
				}
			}

			final byte[] tableItem = (byte[]) table.get(i);
			if ((code != -1 || tableItem.length > tableItemSize)
					&& Arrays.equals(tableItem, inputBytes)) {
				code = i;
				tableItemSize = tableItem.length;
			}
		}
		return code;
	}

	/**
	 * Finds the number of bits to store the table size based on the table size.
	 * 
	 * @param tableSize
	 *            Table Size
	 * @param earlyChange
	 *            EarlyChange parameter
	 * @return bits number of bits required
	 */
	private static int codeWidth(int tableSize, int earlyChange) {
		if (tableSize >= (2048 - earlyChange)) {
			return 12;
		}
		if (tableSize >= (1024 - earlyChange)) {
			return 11;
		}
		if (tableSize >= (512 - earlyChange)) {
			return 10;
		}

		return 9;
	}

	/**
	 * Encodes the given content stream using LZW with an LZW table.
	 * 
	 * @param input
	 *            the stream to compress
	 * @param output
	 *            the stream the codes are written to
	 * @param param
	 *            the LZW decode parameters
	 * @throws SQLException
	 *             if there is any error writing to the stream
	 */
	protected static void encode(final BinaryStream input,
			final BinaryStream output,
			final PdfDictionary param) throws SQLException {
		List table = createInitialTable();

		// Current code width. This will vary between 9 and 12
		// as the pdf-spec suggests.
		int codeWidth = 9;

		// The current prefix bytes.
		byte[] cachedBytes = null;

		// The current input byte to process.
		int inputByte = -1;

		// The code of cachedBytes, -1 before the first byte.
		int code = -1;

		// A clear code starts the output.
		output.writeBits(LzwEncoder.CLEAR_CODE, codeWidth);

		// Now start to encode the real thing.
		while ((inputByte = input.readByte()) != -1) {
			final byte currentByte = (byte) inputByte;

			if (cachedBytes == null) {
				// Start the prefix with the first byte.
				cachedBytes = new byte[] { currentByte };
				code = currentByte & 0xff; // get current single byte's code
			} else {

				// cachedBytes = cachedBytes + currentByte
				byte[] largerByteArray = ArrayUtil.append(cachedBytes,
						currentByte);

				final int largerByteArrayCode = findCode(table,
						largerByteArray);
				if (largerByteArrayCode == -1) {

					// This code(cachedBytes) doesn't exist in the table. So we
					// create a new code and write out the last code.
					codeWidth = codeWidth(table.size() - 1, 1);
					output.writeBits(code, codeWidth);

					// Add the new string to the table.
					table.add(largerByteArray);

					// Check if it's necessary to clear the table.
					if (table.size() == 4096) {
						output.writeBits(LzwEncoder.CLEAR_CODE,
								codeWidth);
						table = createInitialTable();
					}

					// Start a new prefix with the current byte.
					cachedBytes = new byte[] { currentByte };
					code = currentByte & 0xff;

				} else {
					cachedBytes = largerByteArray;
					code = largerByteArrayCode;
				}
			}
		}

		// If there are some bytes left and haven't been added.
		if (code != -1) {
			codeWidth = codeWidth(table.size() - 1, 1);
			output.writeBits(code, codeWidth);
		}

		// Write the EOD marker
		codeWidth = codeWidth(table.size(), 1);
		output.writeBits(LzwEncoder.EOD_CODE, codeWidth);

		// Pad the output with seven zero bits.
		output.writeBits(0, 7);
	}

}
