package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * Decoder abstraction: input bytes -> output chars, in a strict or a lenient mode.
 */
public interface ByteDecoder {
	
	/**
	 * Equal max and unit sizes tell the reader that chars map to bytes at a fixed width.
	 */
	int getMaxUnitSize();
	int getUnitSize();
	/**
	 * Decode bytes in src[srcOff..srcOff+srcLen) into dst[dstOff..dstOff+dstCapacity).
	 *
	 * @param src      source bytes
	 * @param srcOff   start offset in src
	 * @param srcLen   number of bytes available to decode
	 * @param dst      destination chars
	 * @param dstOff   start offset in dst
	 * @param dstcapacity max number of chars that can be written
	 * @param out      [0] out: bytes consumed [1] out: chars produced
	 *
	 * @throws XmlException in strict mode if the byte stream is not valid XML text
	 */
	void decodeStrict(byte[] src, int srcOff, int srcLen, char[] dst, int dstOff, int dstcapacity, int[] out) throws XmlException;
	void decodeLenient(byte[] src, int srcOff, int srcLen, char[] dst, int dstOff, int dstcapacity, int[] out);

}
