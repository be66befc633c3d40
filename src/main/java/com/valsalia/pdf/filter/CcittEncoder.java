package com.valsalia.pdf.filter;

import com.valsalia.global.ByteSerialBuffer;

/**
 * CCITTFaxDecode encoding of rows packed one bit a pixel (0 black): scheme 4 is Group 4 (T.6,
 * K &lt; 0), any other scheme one-dimensional modified Huffman (T.4, K = 0). Rows may come in
 * pieces; the output always ends with the last bits written, padded to a byte.
 */
class CcittEncoder {

	private final ByteSerialBuffer out;
	private final int columns;
	private final int scheme;
	private final byte[] row;
	private int rowFill;
	private int[] ref;
	private int refCount;
	private int bits;
	private int bitCount;
	private boolean partialWritten;

	/**
	 * @param rows the row count (unused: rows are encoded as they come)
	 * @param scheme 3 for T.4 one-dimensional, 4 for T.6
	 * @param options and block unused
	 */
	CcittEncoder(ByteSerialBuffer out, int columns, int rows, int scheme, int options, long block) {
		this.out = out;
		this.columns = columns;
		this.scheme = scheme;
		this.row = new byte[(columns + 7) / 8];
		this.ref = new int[] { columns, columns };
	}

	public void encode(byte[] data, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			row[rowFill++] = data[i];
			if (rowFill == row.length) {
				encodeRow();
				rowFill = 0;
			}
		}
		flushPartial();
	}

	private void encodeRow() {
		int[] cur = new int[columns + 2];
		int count = 0;
		boolean black = false;
		for (int x = 0; x < columns; x++) {
			boolean pixelBlack = (row[x >> 3] & (0x80 >> (x & 7))) == 0;
			if (pixelBlack != black) {
				cur[count++] = x;
				black = pixelBlack;
			}
		}
		cur[count] = columns;
		cur[count + 1] = columns;
		if (scheme == 4) {
			encode2D(cur, count);
		} else {
			int pos = 0;
			boolean white = true;
			for (int i = 0; i <= count; i++) {
				int end = i < count ? cur[i] : columns;
				writeRun(end - pos, white);
				pos = end;
				white = !white;
			}
		}
		ref = cur;
		refCount = count;
	}

	private void encode2D(int[] cur, int count) {
		int a0 = -1;
		boolean white = true;
		while (a0 < columns) {
			int j = 0;
			while (j < count && cur[j] <= a0) {
				j++;
			}
			int a1 = j < count ? cur[j] : columns;
			int a2 = j + 1 < count ? cur[j + 1] : columns;
			int i = 0;
			while (i < refCount && (ref[i] <= a0 || ((i & 1) == 0) != white)) {
				i++;
			}
			int b1 = i < refCount ? ref[i] : columns;
			int b2 = i + 1 < refCount ? ref[i + 1] : columns;
			if (b2 < a1) {
				writeBits("0001"); // pass
				a0 = b2;
			} else if (Math.abs(a1 - b1) <= 3) {
				switch (a1 - b1) {
				case 0: writeBits("1"); break;
				case 1: writeBits("011"); break;
				case 2: writeBits("000011"); break;
				case 3: writeBits("0000011"); break;
				case -1: writeBits("010"); break;
				case -2: writeBits("000010"); break;
				default: writeBits("0000010"); break;
				}
				a0 = a1;
				white = !white;
			} else {
				writeBits("001"); // horizontal
				writeRun(a1 - Math.max(a0, 0), white);
				writeRun(a2 - a1, !white);
				a0 = a2;
			}
		}
	}

	private void writeRun(int run, boolean white) {
		while (run >= 2560) {
			writeBits(CcittDecoder.EXTENDED_MAKEUP[12]);
			run -= 2560;
		}
		if (run >= 1792) {
			writeBits(CcittDecoder.EXTENDED_MAKEUP[(run - 1792) / 64]);
			run %= 64;
		} else if (run >= 64) {
			writeBits((white ? CcittDecoder.WHITE_MAKEUP : CcittDecoder.BLACK_MAKEUP)[run / 64 - 1]);
			run %= 64;
		}
		writeBits((white ? CcittDecoder.WHITE : CcittDecoder.BLACK)[run]);
	}

	private void writeBits(String code) {
		if (partialWritten) {
			// take the padded last byte back, its bits are still in the bit buffer
			out.setSize(out.getSize() - 1);
			partialWritten = false;
		}
		for (int i = 0; i < code.length(); i++) {
			bits = bits << 1 | (code.charAt(i) - '0');
			if (++bitCount == 8) {
				out.writeRawByte((byte) bits);
				bits = 0;
				bitCount = 0;
			}
		}
	}

	private void flushPartial() {
		if (bitCount > 0 && !partialWritten) {
			out.writeRawByte((byte) (bits << (8 - bitCount)));
			partialWritten = true;
		}
	}
}
