package com.valsalia.pdf.font;

/**
 * Byte array helpers of the font parsers.
 */
class ByteArrayUtil {

	/**
	 * Copies data[from..to) to index begin of a new array at least minWidth long.
	 */
	static byte[] copyRange(final byte[] data, final int from, final int to, final int begin, final int minWidth) {
		final byte[] result = new byte[Math.max(begin + to - from, minWidth)];
		System.arraycopy(data, from, result, begin, to - from);
		return result;
	}
}
