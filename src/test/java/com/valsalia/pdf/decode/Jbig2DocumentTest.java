package com.valsalia.pdf.decode;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.concurrent.ByteArrayStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Embedded JBIG2 streams (PDF JBIG2Decode) built by hand: a page information segment with an
 * immediate lossless generic region whose data is MMR (CCITT G4) coded, and symbol dictionaries.
 */
class Jbig2DocumentTest {

	@Test
	void decodesMmrGenericRegion() throws Exception {
		// 8 x 2 pixels, each row white 2, black 4, white 2 (T.6 by hand)
		byte[] g4 = { 0x2E, (byte) 0xFC };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// page information: segment 0, type 48, no referred segments, page 1, 19 data bytes
		out.writeInt(0);
		out.writeByte(48);
		out.writeByte(0);
		out.writeByte(1);
		out.writeInt(19);
		out.writeInt(8);
		out.writeInt(2);
		out.writeInt(0);
		out.writeInt(0);
		out.writeByte(0);
		out.writeShort(0);
		// immediate lossless generic region: segment 1, type 39, region info + flags (MMR) + data
		out.writeInt(1);
		out.writeByte(39);
		out.writeByte(0);
		out.writeByte(1);
		out.writeInt(18 + g4.length);
		out.writeInt(8);
		out.writeInt(2);
		out.writeInt(0);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(1);
		out.write(g4);

		Jbig2Document doc = new Jbig2Document();
		doc.parseStream(new ByteArrayStream(bytes.toByteArray()));
		// as a PDF image wants it: 0 is black
		assertArrayEquals(new byte[] { (byte) 0xC3, (byte) 0xC3 }, doc.getPageBytes(0));
	}

	/**
	 * Two arithmetic-coded symbol dictionaries without symbols: the first keeps its bitmap coding
	 * contexts (flag bit 9), the second refers to it and starts from them (flag bit 8).
	 */
	@Test
	void symbolDictionaryRetainsItsContextsForTheNext() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int segment = 0; segment < 2; segment++) {
			out.writeInt(segment);
			out.writeByte(0);
			out.writeByte(segment << 5);
			if (segment == 1) {
				out.writeByte(0);
			}
			out.writeByte(1);
			out.writeInt(20);
			out.writeShort(segment == 0 ? 0x0200 : 0x0100);
			out.write(new byte[] { 3, -1, -3, -1, 2, -2, -2, -2 });
			out.writeInt(0);
			out.writeInt(0);
			// the arithmetic data: a marker right away
			out.write(new byte[] { (byte) 0xFF, (byte) 0xAC });
		}

		Jbig2Document doc = new Jbig2Document();
		doc.parseStream(new ByteArrayStream(bytes.toByteArray()));
		assertNotNull(doc.findSegmentByNumber(1));
	}

	/** A Huffman-coded symbol dictionary whose one symbol, 7 x 1 and all black, is stored uncompressed. */
	@Test
	void huffmanSymbolDictionaryReadsTheLastByteOfAnUncompressedRow() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(1);
		out.writeInt(16);
		out.writeShort(1);
		out.writeInt(1);
		out.writeInt(1);
		// height 1 (B.4), width 7 (B.2), end of the height class, size 0 (B.1), the row, then the
		// export runs 0 and 1 (B.1)
		out.write(new byte[] { 0x74, (byte) 0xFC, 0, (byte) 0xFE, 0, 0x40 });

		Jbig2Document doc = new Jbig2Document();
		doc.parseStream(new ByteArrayStream(bytes.toByteArray()));
		Bitmap symbol = ((SymbolDictionarySegment) doc.findSegmentByNumber(0)).getExportedSymbols()[0];
		assertArrayEquals(new byte[] { (byte) 0xFE }, symbol.toBytes(false));
	}
}
