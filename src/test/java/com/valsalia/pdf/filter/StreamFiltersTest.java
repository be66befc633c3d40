package com.valsalia.pdf.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.global.CacheMap;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfKeyword;
import com.valsalia.pdf.objects.PdfStream;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The standard filters, decoded through PdfStream as the reader does; the vectors follow the PDF
 * specification (the LZW one is its example in 7.4.4.2).
 */
class StreamFiltersTest {

	private static PdfStream stream(String filter, PdfDictionary parms, byte[] data) {
		CacheMap dict = new CacheMap();
		dict.put("Filter", new PdfKeyword(filter));
		if (parms != null) {
			dict.put("DecodeParms", parms);
		}
		return new PdfStream(dict, data);
	}

	private static PdfDictionary parms(Object... pairs) {
		PdfDictionary d = new PdfDictionary(null);
		for (int i = 0; i < pairs.length; i += 2) {
			d.putNumber((String) pairs[i], (Integer) pairs[i + 1]);
		}
		return d;
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	void decodesAsciiFilters() throws Exception {
		assertEquals("Man is d", new String(stream("ASCII85Decode", null, "9jqo^BlbD-~>".getBytes()).getDecodedBytes(), "ISO-8859-1"));
		assertArrayEquals(new byte[4], stream("ASCII85Decode", null, "z~>".getBytes()).getDecodedBytes());
		assertArrayEquals(bytes(0x90, 0x1F, 0xA0), stream("ASCIIHexDecode", null, "90 1f A>".getBytes()).getDecodedBytes());
	}

	@Test
	void decodesRunLengthAndLzw() throws Exception {
		assertEquals("abcxxx", new String(stream("RunLengthDecode", null, bytes(2, 'a', 'b', 'c', 0xFE, 'x', 0x80)).getDecodedBytes(), "ISO-8859-1"));
		assertArrayEquals(bytes(0x2D, 0x2D, 0x2D, 0x2D, 0x2D, 0x41, 0x2D, 0x2D, 0x2D, 0x42),
				stream("LZWDecode", null, bytes(0x80, 0x0B, 0x60, 0x50, 0x22, 0x0C, 0x0C, 0x85, 0x01)).getDecodedBytes());
	}

	@Test
	void decodesFlateWithPngPredictor() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(out);
		z.write(bytes(2, 1, 2, 3, 2, 1, 1, 1)); // two rows, PNG filter Up
		z.close();
		assertArrayEquals(bytes(1, 2, 3, 2, 3, 4),
				stream("FlateDecode", parms("Predictor", 12, "Columns", 3), out.toByteArray()).getDecodedBytes());
		// a stream cut before its checksum keeps what it inflated
		assertArrayEquals(bytes(1, 2, 3, 2, 3, 4),
				stream("FlateDecode", parms("Predictor", 12, "Columns", 3), Arrays.copyOf(out.toByteArray(), out.size() - 4)).getDecodedBytes());
	}

	@Test
	void ccittGroup4AndModifiedHuffman() throws Exception {
		// two all-white rows of 8 pixels are two vertical-0 codes: bits 11
		assertArrayEquals(bytes(0xFF, 0xFF),
				stream("CCITTFaxDecode", parms("K", -1, "Columns", 8, "Rows", 2), bytes(0xC0)).getDecodedBytes());
		byte[] image = bytes(0xF0, 0x0F, 0x81, 0xFF, 0x00, 0x18); // 16 x 3, 0 = black
		PdfStream stream = new PdfStream((CacheMap) stream("CCITTFaxDecode", parms("K", -1, "Columns", 16, "Rows", 3), image).getMap().clone(), image);
		stream.reload(null);
		assertArrayEquals(image, stream.getDecodedBytes());
		stream = new PdfStream((CacheMap) stream("CCITTFaxDecode", parms("K", 0, "Columns", 16, "Rows", 3), image).getMap().clone(), image);
		stream.reload(null);
		assertArrayEquals(image, stream.getDecodedBytes());
	}
}
