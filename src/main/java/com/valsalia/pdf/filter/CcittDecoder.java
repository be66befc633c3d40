package com.valsalia.pdf.filter;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * CCITTFaxDecode (ITU-T T.4 and T.6): K &lt; 0 pure two-dimensional (Group 4), K = 0
 * one-dimensional (modified Huffman), K &gt; 0 mixed, each line tagged after its EOL. The decoded
 * rows are packed one bit a pixel, 0 black unless BlackIs1.
 */
class CcittDecoder {

	/** Run lengths and codes (as bit strings) of the white runs, T.4 tables 2 and 3. */
	static final String[] WHITE = { "00110101", "000111", "0111", "1000", "1011", "1100", "1110", "1111", "10011",
			"10100", "00111", "01000", "001000", "000011", "110100", "110101", "101010", "101011", "0100111",
			"0001100", "0001000", "0010111", "0000011", "0000100", "0101000", "0101011", "0010011", "0100100",
			"0011000", "00000010", "00000011", "00011010", "00011011", "00010010", "00010011", "00010100",
			"00010101", "00010110", "00010111", "00101000", "00101001", "00101010", "00101011", "00101100",
			"00101101", "00000100", "00000101", "00001010", "00001011", "01010010", "01010011", "01010100",
			"01010101", "00100100", "00100101", "01011000", "01011001", "01011010", "01011011", "01001010",
			"01001011", "00110010", "00110011", "00110100" };
	static final String[] WHITE_MAKEUP = { "11011", "10010", "010111", "0110111", "00110110", "00110111",
			"01100100", "01100101", "01101000", "01100111", "011001100", "011001101", "011010010", "011010011",
			"011010100", "011010101", "011010110", "011010111", "011011000", "011011001", "011011010",
			"011011011", "010011000", "010011001", "010011010", "011000", "010011011" };
	static final String[] BLACK = { "0000110111", "010", "11", "10", "011", "0011", "0010", "00011", "000101",
			"000100", "0000100", "0000101", "0000111", "00000100", "00000111", "000011000", "0000010111",
			"0000011000", "0000001000", "00001100111", "00001101000", "00001101100", "00000110111", "00000101000",
			"00000010111", "00000011000", "000011001010", "000011001011", "000011001100", "000011001101",
			"000001101000", "000001101001", "000001101010", "000001101011", "000011010010", "000011010011",
			"000011010100", "000011010101", "000011010110", "000011010111", "000001101100", "000001101101",
			"000011011010", "000011011011", "000001010100", "000001010101", "000001010110", "000001010111",
			"000001100100", "000001100101", "000001010010", "000001010011", "000000100100", "000000110111",
			"000000111000", "000000100111", "000000101000", "000001011000", "000001011001", "000000101011",
			"000000101100", "000001011010", "000001100110", "000001100111" };
	static final String[] BLACK_MAKEUP = { "0000001111", "000011001000", "000011001001", "000001011011",
			"000000110011", "000000110100", "000000110101", "0000001101100", "0000001101101", "0000001001010",
			"0000001001011", "0000001001100", "0000001001101", "0000001110010", "0000001110011", "0000001110100",
			"0000001110101", "0000001110110", "0000001110111", "0000001010010", "0000001010011", "0000001010100",
			"0000001010101", "0000001011010", "0000001011011", "0000001100100", "0000001100101" };
	/** Makeup codes of 1792 to 2560, the same for both colours. */
	static final String[] EXTENDED_MAKEUP = { "00000001000", "00000001100", "00000001101", "000000010010",
			"000000010011", "000000010100", "000000010101", "000000010110", "000000010111", "000000011100",
			"000000011101", "000000011110", "000000011111" };

	static final int EOL = 1; // 000000000001, 12 bits

	private static final Map<Integer, Integer> WHITE_CODES = codes(WHITE, WHITE_MAKEUP);
	private static final Map<Integer, Integer> BLACK_CODES = codes(BLACK, BLACK_MAKEUP);

	private static Map<Integer, Integer> codes(String[] terminating, String[] makeup) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (int i = 0; i < terminating.length; i++) {
			map.put(key(terminating[i]), i);
		}
		for (int i = 0; i < makeup.length; i++) {
			map.put(key(makeup[i]), (i + 1) * 64);
		}
		for (int i = 0; i < EXTENDED_MAKEUP.length; i++) {
			map.put(key(EXTENDED_MAKEUP[i]), 1792 + i * 64);
		}
		return map;
	}

	private static Integer key(String bits) {
		return Integer.valueOf(bits.length() << 16 | Integer.parseInt(bits, 2));
	}

	private final byte[] data;
	private int bitPos;

	private CcittDecoder(byte[] data) {
		this.data = data;
	}

	public static ByteSerialBuffer decode(PdfDictionary dict, byte[] data, PdfDictionary params) throws SQLException {
		int k = 0, columns = 1728, rows = 0;
		boolean byteAlign = false, blackIs1 = false;
		if (params != null) {
			k = params.getInt("K", 0);
			columns = params.getInt("Columns", 1728);
			rows = params.getInt("Rows", 0);
			byteAlign = params.getBoolean("EncodedByteAlign", false);
			blackIs1 = params.getBoolean("BlackIs1", false);
		}
		if (rows <= 0 && dict != null) {
			rows = dict.getInt("Height", 0);
		}
		return new CcittDecoder(data).decode(k, columns, rows, byteAlign, blackIs1);
	}

	private ByteSerialBuffer decode(int k, int columns, int rows, boolean byteAlign, boolean blackIs1)
			throws SQLException {
		ByteSerialBuffer out = new ByteSerialBuffer();
		int rowBytes = (columns + 7) / 8;
		int[] ref = new int[] { columns, columns };
		int refCount = 0;
		int[] cur = new int[columns + 2];
		for (int row = 0; rows <= 0 || row < rows; row++) {
			if (byteAlign) {
				bitPos = (bitPos + 7) & ~7;
			}
			boolean eol = false;
			while (peek(12) == EOL) { // EOLs (a second one in a row ends the block)
				bitPos += 12;
				if (eol && k < 0) {
					return out;
				}
				eol = true;
			}
			if (bitPos >= data.length * 8 || (rows <= 0 && eol && peek(1) < 0)) {
				break;
			}
			boolean twoD = k < 0 || (k > 0 && read(1) == 0);
			int count;
			try {
				count = twoD ? decode2D(ref, refCount, cur, columns) : decode1D(cur, columns);
			} catch (SQLException e) {
				if (rows <= 0) {
					break; // end of data without an end-of-block
				}
				throw e;
			}
			byte[] line = new byte[rowBytes];
			boolean black = false;
			int pos = 0;
			for (int i = 0; i <= count; i++) {
				int end = i < count ? Math.min(cur[i], columns) : columns;
				if (black == blackIs1) {
					for (int x = pos; x < end; x++) {
						line[x >> 3] |= (byte) (0x80 >> (x & 7));
					}
				}
				pos = Math.max(pos, end);
				black = !black;
			}
			out.write(line, 0, rowBytes);
			if (ref.length < count + 2) {
				ref = new int[count + 2];
			}
			System.arraycopy(cur, 0, ref, 0, count);
			ref[count] = columns;
			ref[count + 1] = columns;
			refCount = count;
		}
		return out;
	}

	private int decode1D(int[] cur, int columns) throws SQLException {
		int pos = 0, count = 0;
		boolean white = true;
		while (pos < columns) {
			pos += readRun(white);
			cur[count++] = Math.min(pos, columns);
			white = !white;
		}
		return count;
	}

	private int decode2D(int[] ref, int refCount, int[] cur, int columns) throws SQLException {
		int a0 = -1, count = 0;
		boolean white = true;
		int i = 0; // index in ref of the candidate b1
		while (a0 < columns) {
			// b1: first changing element of ref right of a0 with the colour opposite to a0's
			i = 0;
			while (i < refCount && (ref[i] <= a0 || ((i & 1) == 0) != white)) {
				i++;
			}
			int b1 = i < refCount ? ref[i] : columns;
			int b2 = i + 1 < refCount ? ref[i + 1] : columns;
			int mode = readMode();
			if (mode == 'P') {
				a0 = b2;
			} else if (mode == 'H') {
				int start = Math.max(a0, 0);
				int a1 = start + readRun(white);
				int a2 = a1 + readRun(!white);
				cur[count++] = Math.min(a1, columns);
				cur[count++] = Math.min(a2, columns);
				a0 = a2;
			} else {
				int a1 = b1 + (mode - 'V');
				cur[count++] = Math.min(Math.max(a1, 0), columns);
				a0 = a1;
				white = !white;
			}
			if (count >= cur.length - 2) {
				break;
			}
		}
		return count;
	}

	/** P (pass), H (horizontal) or 'V' + d for vertical mode with a1 = b1 + d. */
	private int readMode() throws SQLException {
		if (read(1) == 1) {
			return 'V';
		}
		int b = read(2);
		if (b == 3) {
			return 'V' + 1;
		}
		if (b == 2) {
			return 'V' - 1;
		}
		if (b == 1) {
			return 'H';
		}
		if (read(1) == 1) {
			return 'P';
		}
		if (read(1) == 1) { // 000011, 000010
			return read(1) == 1 ? 'V' + 2 : 'V' - 2;
		}
		if (read(1) == 1) { // 0000011, 0000010
			return read(1) == 1 ? 'V' + 3 : 'V' - 3;
		}
		throw DriverRegistry.newSqlException("Unsupported CCITT mode code", 139264);
	}

	private int readRun(boolean white) throws SQLException {
		Map<Integer, Integer> table = white ? WHITE_CODES : BLACK_CODES;
		int total = 0;
		for (;;) {
			int code = 0, len = 0;
			Integer run = null;
			while (run == null) {
				int bit = read(1);
				code = code << 1 | bit;
				len++;
				if (len > 13) {
					throw DriverRegistry.newSqlException("Invalid CCITT run code", 139264);
				}
				run = table.get(Integer.valueOf(len << 16 | code));
			}
			total += run.intValue();
			if (run.intValue() < 64) {
				return total;
			}
		}
	}

	private int peek(int n) {
		if (bitPos + n > data.length * 8) {
			return -1;
		}
		int v = 0;
		for (int i = 0; i < n; i++) {
			int p = bitPos + i;
			v = v << 1 | ((data[p >> 3] >> (7 - (p & 7))) & 1);
		}
		return v;
	}

	private int read(int n) throws SQLException {
		int v = peek(n);
		if (v < 0) {
			throw DriverRegistry.newSqlException("Unexpected end of CCITT data", 139264);
		}
		bitPos += n;
		return v;
	}
}
