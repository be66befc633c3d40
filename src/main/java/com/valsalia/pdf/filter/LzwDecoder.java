/*
 * Decodes LZW-compressed data. It reads codes most significant bit first, starting at 9 bits and
 * widening up to 12. Each code is expanded through a table of byte phrases that grows as decoding
 * proceeds. Code 256 resets the code size and the next free code, and 257 ends the data. When the
 * parameters name a predictor, its decoding is applied to the result.
 */
package com.valsalia.pdf.filter;

import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

class LzwDecoder {
	byte[] input;
	int inputPos;
	int bitPos;
	/**
	 * 4096 entries cover every 12-bit code. Entries 0 to 255 hold the single bytes, and 256 and
	 * 257 are the control codes.
	 */
	byte[][] table = new byte[4096][];
	int nextCode = 0;
	int codeSize = 9;

	static int END_OF_DATA = 257;
	static int CLEAR_CODE = 256;

	private LzwDecoder(byte[] input) throws SQLException {
		for (int i = 0; i < 256; i++) {
			table[i] = new byte[1];
			table[i][0] = (byte) i;
		}
		nextCode = 258;
		codeSize = 9;
		this.input = input;
		inputPos = 0;
		bitPos = 0;
	}

	/**
	 * Old phrases are not cleared. Codes from 258 up are overwritten as new phrases are added
	 * after a reset.
	 */
	private void resetTable() {
		nextCode = 258;
		codeSize = 9;
	}

	/**
	 * Reads the next code of codeSize bits, most significant bit first, or
	 * returns -1 when the input is exhausted.
	 */
	private int readCode() {
		// Example: at 9 bits from bytes 0x80 0x40, all 8 bits of the first byte give 0x80 shifted
		// left by one, which is 0x100. The top bit of the second byte adds 0, so the code is 256
		// and bitPos becomes 1.
		int bitsLeft = codeSize;
		int code = 0;
		if (inputPos >= input.length - 1) {
			return -1;
		}
		while (bitsLeft > 0) {
			byte currentByte = input[inputPos];
			int bitsAvailable = 8 - bitPos;
			if (bitsAvailable > bitsLeft) {
				bitsAvailable = bitsLeft;
			}
			code = code
					| ((((currentByte >> (8 - bitPos - bitsAvailable)) & (255 >> (8 - bitsAvailable)))
							<< (bitsLeft - bitsAvailable)));
			bitsLeft -= bitsAvailable;
			bitPos += bitsAvailable;
			if (bitPos >= 8) {
				bitPos = 0;
				inputPos++;
			}
		}
		return code;
	}

	private ByteSerialBuffer decodeData() throws SQLException {
		int code;
		int oldCode = CLEAR_CODE;
		ByteSerialBuffer result = new ByteSerialBuffer();
		while (true) {
			code = readCode();
			if (code == -1) {
				throw DriverRegistry.newSqlException("Missed the stop code for LZW", 139264);
			} else if (code == END_OF_DATA) {
				break;
			} else if (code == CLEAR_CODE) {
				resetTable();
				oldCode = code;
			} else {
				// The first code after a clear has no previous phrase to extend, so it is only
				// written out.
				if (oldCode == CLEAR_CODE) {
					result.write(table[code], 0, table[code].length);
				} else {
					// For a known code, its phrase is written, and the previous phrase plus the
					// first byte of this one is added to the table.
					if (code < nextCode) {
						result.write(table[code], 0, table[code].length);
						byte[] newPhrase = new byte[table[oldCode].length + 1];
						System.arraycopy(table[oldCode], 0, newPhrase, 0, table[oldCode].length);
						newPhrase[table[oldCode].length] = table[code][0];
						table[nextCode++] = newPhrase;
					} else {
						// For a code not yet in the table, the phrase is the previous phrase plus
						// its own first byte.
						byte[] newPhrase = new byte[table[oldCode].length + 1];
						System.arraycopy(table[oldCode], 0, newPhrase, 0, table[oldCode].length);
						newPhrase[table[oldCode].length] = newPhrase[0];
						result.write(newPhrase, 0, newPhrase.length);
						table[nextCode++] = newPhrase;
					}
				}
				// The width grows one code before the table reaches the current limit, for example
				// at 511 for 9 bits. This matches PDF's default early change. The width stops at
				// 12.
				if (nextCode >= (1 << codeSize) - 1 && codeSize < 12) {
					codeSize++;
				}
				oldCode = code;
			}
		}
		return result;
	}

	public static ByteSerialBuffer decode(byte[] data, PdfDictionary params) throws SQLException {
		LzwDecoder decoder = new LzwDecoder(data);
		ByteSerialBuffer result = decoder.decodeData();
		// Predictor value 1 makes createPredictor return null, so the decoded bytes are returned
		// unchanged.
		if (params != null && params.containsKey("Predictor")) {
			Predictor predictor = Predictor.createPredictor(params);
			if (predictor != null) {
				result = predictor.decode(new ByteArrayStream(result));
			}
		}
		return result;
	}
}
