package com.valsalia.pdf.function;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.global.CacheMap;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfNumber;
import com.valsalia.pdf.objects.PdfStream;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Function types 0 (sampled) and 4 (PostScript calculator), which read their stream.
 */
class PdfColorSpaceSpecTest {

	static PdfArray numbers(float... values) {
		PdfArray a = new PdfArray();
		for (float v : values)
			a.add(new PdfNumber(v));
		return a;
	}

	@Test
	void sampledInterpolatesAndCalculatorRunsItsProgram() throws Exception {
		// two 8-bit samples 0 and 255 over Domain [0 1]: linear interpolation between them
		PdfStream sampled = new PdfStream(new CacheMap(), new byte[] { 0, (byte) 255 });
		sampled.putInt("FunctionType", 0);
		sampled.put("Domain", numbers(0, 1));
		sampled.put("Range", numbers(0, 1));
		sampled.put("Size", numbers(2));
		sampled.putInt("BitsPerSample", 8);
		assertEquals(0.25f, PdfColorSpaceSpec.create(sampled, null).evaluate(new float[] { 0.25f })[0], 1e-4);

		// { 2 copy gt { exch pop } { pop } ifelse } : the smaller of two inputs; Range clips
		PdfStream calc = new PdfStream(new CacheMap(),
				"{ 2 copy gt { exch pop } { pop } ifelse }".getBytes(StandardCharsets.US_ASCII));
		calc.putInt("FunctionType", 4);
		calc.put("Domain", numbers(0, 1, 0, 1));
		calc.put("Range", numbers(0, 0.5f));
		PdfColorSpaceSpec f = PdfColorSpaceSpec.create(calc, null);
		assertEquals(0.3f, f.evaluate(new float[] { 0.7f, 0.3f })[0], 1e-6);
		assertEquals(0.5f, f.evaluate(new float[] { 0.9f, 0.8f })[0], 1e-6);
	}
}
