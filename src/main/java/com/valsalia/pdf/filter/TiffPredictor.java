/*
 * Undoes TIFF predictor 2 row by row. Each sample is stored as its difference from the same color
 * component in the previous pixel, and decoding adds that neighbour back in. 8-bit and 16-bit
 * samples are handled as whole bytes and big-endian shorts, and packed samples are read and
 * written as bit fields. Decoded rows are written back in place into the output buffer.
 */
package com.valsalia.pdf.filter;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;

public class TiffPredictor extends Predictor {
	public TiffPredictor() {
		super(0);
	}

	@Override
	public ByteSerialBuffer decode(BinaryStream in) throws SQLException {
		ByteSerialBuffer result = new ByteSerialBuffer((int) in.length());
		int colors = getColors();
		int bpp = colors * getBitsPerComponent();
		// Example: 5 columns of 3 colors at 2 bits is 30 bits, so (30 + 7) / 8 gives 4 bytes per
		// row.
		byte[] currentRow = new byte[(getColumns() * bpp + 7) / 8];
		while (in.length() - in.position() > 0) {
			in.readInto(currentRow);
			if (getBitsPerComponent() == 8) {
				// Starts at the second pixel. Byte sums wrap modulo 256: for one color, 10, 5, 250
				// become 10, 15, 9.
				for (int i = colors; i < currentRow.length; i += colors) {
					for (int j = 0; j < colors; j++) {
						currentRow[i + j] += currentRow[i + j - colors];
					}
				}
			} else if (getBitsPerComponent() == 16) {
				// state holds the last decoded value of each component, seeded from the first
				// pixel. Sums wrap modulo 65536.
				short[] state = new short[colors];
				int i;
				for (i = 0; i < colors; i++) {
					state[i] = (short) ((currentRow[i * 2] << 8) | (currentRow[i * 2 + 1] & 0xFF));
				}
				for (i = colors * 2; i < currentRow.length; i += colors * 2) {
					for (int j = 0; j < colors; j++) {
						short newValue = (short) ((currentRow[i + j * 2] << 8) | (currentRow[i + j * 2 + 1] & 0xFF));
						newValue += state[j];
						currentRow[i + j * 2] = (byte) ((newValue >>> 8) & 0xFF);
						currentRow[i + j * 2 + 1] = (byte) (newValue & 0xFF);
						state[j] = newValue;
					}
				}
			} else {
				int lineLength = bpp * getColumns();
				byte[] state = new byte[colors];
				// Positions here are bit offsets counted from the most significant bit. offset is
				// the shift that brings a sample at bit 0 of a byte down to the low bits.
				int offset = 8 - getBitsPerComponent();
				int mask = ((1 << getBitsPerComponent()) - 1);
				for (int j = 0; j < colors; j++) {
					state[j] = getSample(currentRow, j * getBitsPerComponent(), offset, mask);
				}
				for (int i = bpp; i < lineLength; i += bpp) {
					for (int j = 0; j < colors; j++) {
						byte newValue = (byte) ((getSample(currentRow, i + j * getBitsPerComponent(), offset, mask)
								+ state[j]) & mask);
						state[j] = newValue;
						setSample(currentRow, i + j * getBitsPerComponent(), offset, mask, newValue);
					}
				}
			}
			result.write(currentRow);
		}
		return result;
	}

	private static byte getSample(byte[] data, int pos, int offset, int mask) {
		// pos >> 3 picks the byte and pos & 7 the bit inside it. Example: at 2 bits, pos 4 shifts
		// right by 6 - 4 = 2 and masks with 3.
		return (byte) (((data[pos >> 3]) >>> (offset - (pos & 0x7))) & mask);
	}

	private static void setSample(byte[] data, int pos, int offset, int mask, byte value) {
		byte b = data[pos >> 3];
		int shift = offset - (pos & 0x7);
		data[pos >> 3] = (byte) ((b & ~(mask << shift)) | (value << shift));
	}
}
