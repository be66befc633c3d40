package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.global.CacheMap;
import com.valsalia.pdf.filter.StreamFilters;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfStream;
import com.valsalia.pdf.stream.BitReader;

import java.sql.SQLException;

/**
 * A JBIG2 bitmap (1 = black), the regions, symbols and pages of a JBIG2 document, with the
 * decoding procedures of ITU-T T.88 that the segments call: generic region (6.2, MMR through the
 * CCITT G4 decoder, or arithmetic with templates 0-3 and typical prediction), generic refinement
 * region (6.3) and text region (6.4, arithmetic coding).
 */
class Bitmap {
	private int width;
	private int height;
	private int rowBytes;
	private byte[] data;
	private int segmentNumber;

	protected Bitmap(int width, int height) {
		this.width = width;
		this.height = height;
		rowBytes = (width + 7) >> 3;
		data = new byte[rowBytes * height];
	}

	protected int getWidth() {
		return width;
	}

	protected int getHeight() {
		return height;
	}

	protected void setSegmentNumber(int segmentNumber) {
		this.segmentNumber = segmentNumber;
	}

	/**
	 * The number of the segment that made this bitmap (what Jbig2Document looks pages up by).
	 */
	protected int getPageNumber() {
		return segmentNumber;
	}

	protected int getPixel(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return 0;
		}
		return (data[y * rowBytes + (x >> 3)] >> (7 - (x & 7))) & 1;
	}

	protected void setPixel(int x, int y, int v) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return;
		}
		int i = y * rowBytes + (x >> 3);
		int bit = 1 << (7 - (x & 7));
		data[i] = (byte) ((v & 1) != 0 ? data[i] | bit : data[i] & ~bit);
	}

	protected void fill(int v) {
		java.util.Arrays.fill(data, (byte) (v != 0 ? 0xFF : 0));
	}

	/**
	 * Grows a page of unknown height (striped) to newHeight rows of the default pixel.
	 */
	protected void expandHeight(int newHeight, int defaultPixel) {
		if (newHeight <= height) {
			return;
		}
		byte[] grown = new byte[rowBytes * newHeight];
		System.arraycopy(data, 0, grown, 0, data.length);
		java.util.Arrays.fill(grown, data.length, grown.length, (byte) (defaultPixel != 0 ? 0xFF : 0));
		data = grown;
		height = newHeight;
	}

	/**
	 * Draws src at (x, y) with the combination operator: 0 OR, 1 AND, 2 XOR, 3 XNOR, 4 REPLACE.
	 */
	protected void combine(Bitmap src, int x, int y, int op) {
		for (int sy = 0; sy < src.height; sy++) {
			int ty = y + sy;
			if (ty < 0 || ty >= height) {
				continue;
			}
			for (int sx = 0; sx < src.width; sx++) {
				int tx = x + sx;
				if (tx < 0 || tx >= width) {
					continue;
				}
				int s = src.getPixel(sx, sy);
				int d = getPixel(tx, ty);
				int v;
				switch (op) {
				case 1:
					v = s & d;
					break;
				case 2:
					v = s ^ d;
					break;
				case 3:
					v = ~(s ^ d) & 1;
					break;
				case 4:
					v = s;
					break;
				default:
					v = s | d;
				}
				setPixel(tx, ty, v);
			}
		}
	}

	protected void compose(Bitmap src, int x, int y, int op) {
		combine(src, x, y, op);
	}

	protected Bitmap subBitmap(int x, int y, int w, int h) {
		Bitmap b = new Bitmap(w, h);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				b.setPixel(i, j, getPixel(x + i, y + j));
			}
		}
		return b;
	}

	protected Bitmap extract(int x, int y, int w, int h) {
		return subBitmap(x, y, w, h);
	}

	/**
	 * The rows packed 8 pixels a byte; inverted, 1 is white and 0 black as a PDF image wants.
	 */
	protected byte[] toBytes(boolean invert) {
		byte[] out = data.clone();
		if (invert) {
			for (int i = 0; i < out.length; i++) {
				out[i] = (byte) ~out[i];
			}
		}
		return out;
	}

	protected void readGenericRegion(boolean mmr, int template, boolean tpgdon, boolean useSkip, Bitmap skip, byte[] atX,
			byte[] atY, int length, ArithmeticDecoder decoder, ArithmeticContexts contexts, BinaryStream stream)
			throws SQLException {
		if (mmr) {
			decodeMmr(length, stream);
			return;
		}
		int ltp = 0;
		for (int y = 0; y < height; y++) {
			if (tpgdon) {
				ltp ^= decoder.decodeContextBit(SLTP[template], decoder.smallCtxA, stream);
				if (ltp != 0) {
					for (int x = 0; x < width; x++) {
						setPixel(x, y, getPixel(x, y - 1));
					}
					continue;
				}
			}
			for (int x = 0; x < width; x++) {
				if (useSkip && skip != null && skip.getPixel(x, y) != 0) {
					setPixel(x, y, 0);
					continue;
				}
				int cx = genericContext(template, x, y, atX, atY);
				setPixel(x, y, decoder.decodeContextBit(cx, decoder.smallCtxA, stream));
			}
		}
	}

	protected void decodeGeneric(boolean mmr, int template, boolean tpgdon, boolean useSkip, Bitmap skip, byte[] atX,
			byte[] atY, int length, ArithmeticDecoder decoder, ArithmeticContexts contexts, BinaryStream stream)
			throws SQLException {
		readGenericRegion(mmr, template, tpgdon, useSkip, skip, atX, atY, length, decoder, contexts, stream);
	}

	/** The pseudo-pixel contexts of typical prediction (SLTP), per template (T.88 6.2.5.7). */
	private static final int[] SLTP = { 0x9B25, 0x0795, 0x00E5, 0x0195 };

	private int at(byte[] atX, byte[] atY, int i, int x, int y) {
		return getPixel(x + atX[i], y + atY[i]);
	}

	private int genericContext(int template, int x, int y, byte[] atX, byte[] atY) {
		switch (template) {
		case 0:
			return getPixel(x - 1, y) | getPixel(x - 2, y) << 1 | getPixel(x - 3, y) << 2 | getPixel(x - 4, y) << 3
					| at(atX, atY, 0, x, y) << 4 | getPixel(x + 2, y - 1) << 5 | getPixel(x + 1, y - 1) << 6
					| getPixel(x, y - 1) << 7 | getPixel(x - 1, y - 1) << 8 | getPixel(x - 2, y - 1) << 9
					| at(atX, atY, 1, x, y) << 10 | at(atX, atY, 2, x, y) << 11 | getPixel(x + 1, y - 2) << 12
					| getPixel(x, y - 2) << 13 | getPixel(x - 1, y - 2) << 14 | at(atX, atY, 3, x, y) << 15;
		case 1:
			return getPixel(x - 1, y) | getPixel(x - 2, y) << 1 | getPixel(x - 3, y) << 2 | at(atX, atY, 0, x, y) << 3
					| getPixel(x + 2, y - 1) << 4 | getPixel(x + 1, y - 1) << 5 | getPixel(x, y - 1) << 6
					| getPixel(x - 1, y - 1) << 7 | getPixel(x - 2, y - 1) << 8 | getPixel(x + 2, y - 2) << 9
					| getPixel(x + 1, y - 2) << 10 | getPixel(x, y - 2) << 11 | getPixel(x - 1, y - 2) << 12;
		case 2:
			return getPixel(x - 1, y) | getPixel(x - 2, y) << 1 | at(atX, atY, 0, x, y) << 2 | getPixel(x + 1, y - 1) << 3
					| getPixel(x, y - 1) << 4 | getPixel(x - 1, y - 1) << 5 | getPixel(x - 2, y - 1) << 6
					| getPixel(x + 1, y - 2) << 7 | getPixel(x, y - 2) << 8 | getPixel(x - 1, y - 2) << 9;
		default:
			return getPixel(x - 1, y) | getPixel(x - 2, y) << 1 | getPixel(x - 3, y) << 2 | getPixel(x - 4, y) << 3
					| at(atX, atY, 0, x, y) << 4 | getPixel(x + 1, y - 1) << 5 | getPixel(x, y - 1) << 6
					| getPixel(x - 1, y - 1) << 7 | getPixel(x - 2, y - 1) << 8 | getPixel(x - 3, y - 1) << 9;
		}
	}

	/**
	 * MMR coded data (T.88 6.2.6): CCITT group 4 rows of this width, 1 = black; length bytes are
	 * read from the stream.
	 */
	private void decodeMmr(int length, BinaryStream stream) throws SQLException {
		byte[] coded = new byte[Math.max(0, length)];
		stream.readRange(coded, 0, coded.length);
		PdfDictionary parms = new PdfDictionary(null);
		parms.putInt("K", -1);
		parms.putInt("Columns", width);
		parms.putInt("Rows", height);
		parms.put("BlackIs1", new com.valsalia.pdf.objects.PdfBoolean(true));
		PdfStream fax = new PdfStream(new CacheMap(), coded);
		fax.put("Filter", "CCITTFaxDecode");
		fax.put("DecodeParms", parms);
		fax.putInt("Height", height);
		byte[] rows = StreamFilters.decodeStream(fax, new ByteArrayStream(coded), null, null).readFullBytes();
		System.arraycopy(rows, 0, data, 0, Math.min(rows.length, data.length));
	}

	/**
	 * Generic refinement region decoding (T.88 6.3.5.6): this bitmap refines reference, whose
	 * pixel (x - dx, y - dy) lies under (x, y).
	 */
	protected void readRefinementRegion(int template, boolean tpgron, Bitmap reference, int dx, int dy, byte[] atX,
			byte[] atY, ArithmeticDecoder decoder, BinaryStream stream) throws SQLException {
		int ltp = 0;
		for (int y = 0; y < height; y++) {
			if (tpgron) {
				ltp ^= decoder.decodeContextBit(template == 0 ? 0x0010 : 0x0008, decoder.smallCtxB, stream);
			}
			for (int x = 0; x < width; x++) {
				if (ltp != 0) {
					int rx = x - dx, ry = y - dy;
					int v = reference.getPixel(rx, ry);
					boolean typical = true;
					for (int j = -1; j <= 1 && typical; j++) {
						for (int i = -1; i <= 1; i++) {
							if (reference.getPixel(rx + i, ry + j) != v) {
								typical = false;
								break;
							}
						}
					}
					if (typical) {
						setPixel(x, y, v);
						continue;
					}
				}
				int cx = refinementContext(template, reference, x, y, dx, dy, atX, atY);
				setPixel(x, y, decoder.decodeContextBit(cx, decoder.smallCtxB, stream));
			}
		}
	}

	protected void decodeRefinement(int template, boolean tpgron, Bitmap reference, int dx, int dy, byte[] atX,
			byte[] atY, ArithmeticDecoder decoder, BinaryStream stream) throws SQLException {
		readRefinementRegion(template, tpgron, reference, dx, dy, atX, atY, decoder, stream);
	}

	private int refinementContext(int template, Bitmap r, int x, int y, int dx, int dy, byte[] atX, byte[] atY) {
		int rx = x - dx, ry = y - dy;
		if (template == 0) {
			return getPixel(x - 1, y) | getPixel(x + 1, y - 1) << 1 | getPixel(x, y - 1) << 2
					| getPixel(x + atX[0], y + atY[0]) << 3 | r.getPixel(rx + 1, ry + 1) << 4 | r.getPixel(rx, ry + 1) << 5
					| r.getPixel(rx - 1, ry + 1) << 6 | r.getPixel(rx + 1, ry) << 7 | r.getPixel(rx, ry) << 8
					| r.getPixel(rx - 1, ry) << 9 | r.getPixel(rx + 1, ry - 1) << 10 | r.getPixel(rx, ry - 1) << 11
					| r.getPixel(rx + atX[1], ry + atY[1]) << 12;
		}
		return getPixel(x - 1, y) | getPixel(x + 1, y - 1) << 1 | getPixel(x, y - 1) << 2 | getPixel(x - 1, y - 1) << 3
				| r.getPixel(rx + 1, ry + 1) << 4 | r.getPixel(rx, ry + 1) << 5 | r.getPixel(rx + 1, ry) << 6
				| r.getPixel(rx, ry) << 7 | r.getPixel(rx - 1, ry) << 8 | r.getPixel(rx, ry - 1) << 9;
	}

	private static int value(Integer v) {
		return v == null ? 0 : v.intValue();
	}

	/**
	 * Text region decoding (T.88 6.4.5): symbol instances placed strip by strip. Only the
	 * arithmetic coded form is read; Huffman coded text regions are reported as unsupported.
	 */
	protected void decodeText(boolean huffman, boolean refine, int numInstances, int logStrips, int numSymbols,
			int[][] symbolCodes, int symbolCodeLength, Bitmap[] symbols, int defaultPixel, int combOp,
			boolean transposed, int refCorner, int dsOffset, int[][] tableFs, int[][] tableDs, int[][] tableDt,
			int[][] tableRdw, int[][] tableRdh, int[][] tableRdx, int[][] tableRdy, int[][] tableRsize,
			int refTemplate, byte[] ratX, byte[] ratY, JbigCodeTables tables, ArithmeticDecoder decoder,
			BitReader reader) throws SQLException {
		if (huffman) {
			throw new SQLException("Huffman coded JBIG2 text regions are not supported");
		}
		BinaryStream stream = reader.getStream();
		int strips = 1 << logStrips;
		fill(defaultPixel);
		int stripT = -value(decoder.decodeInteger(decoder.deltaTCtx, stream)) * strips;
		int firstS = 0;
		int instances = 0;
		while (instances < numInstances) {
			stripT += value(decoder.decodeInteger(decoder.deltaTCtx, stream)) * strips;
			boolean first = true;
			int curS = 0;
			while (instances < numInstances) {
				if (first) {
					firstS += value(decoder.decodeInteger(decoder.firstSCtx, stream));
					curS = firstS;
					first = false;
				}
				else {
					Integer ids = decoder.decodeInteger(decoder.refineCtxK, stream);
					if (ids == null) {
						break;
					}
					curS += ids.intValue() + dsOffset;
				}
				int curT = strips == 1 ? 0 : value(decoder.decodeInteger(decoder.refineCtxO, stream));
				int t = stripT + curT;
				int id = (int) decoder.decodeBits(symbolCodeLength, decoder.smallCtxC, stream);
				if (id < 0 || id >= symbols.length || symbols[id] == null) {
					throw new SQLException("Invalid JBIG2 symbol id");
				}
				Bitmap ib = symbols[id];
				int ri = refine ? value(decoder.decodeInteger(decoder.refineCtxNew, stream)) : 0;
				if (ri != 0) {
					int rdw = value(decoder.decodeInteger(decoder.refineWidthCtx, stream));
					int rdh = value(decoder.decodeInteger(decoder.refineHeightCtx, stream));
					int rdx = value(decoder.decodeInteger(decoder.instanceCtx, stream));
					int rdy = value(decoder.decodeInteger(decoder.refineDyCtx, stream));
					Bitmap refined = new Bitmap(ib.width + rdw, ib.height + rdh);
					refined.readRefinementRegion(refTemplate, false, ib, (rdw >> 1) + rdx, (rdh >> 1) + rdy, ratX, ratY,
							decoder, stream);
					ib = refined;
				}
				int wi = ib.width, hi = ib.height;
				// REFCORNER: 0 bottom left, 1 top left, 2 bottom right, 3 top right
				boolean right = refCorner == 2 || refCorner == 3;
				boolean bottom = refCorner == 0 || refCorner == 2;
				if (!transposed && right) {
					curS += wi - 1;
				}
				else if (transposed && bottom) {
					curS += hi - 1;
				}
				int s = curS;
				int x, y;
				if (!transposed) {
					x = right ? s - wi + 1 : s;
					y = bottom ? t - hi + 1 : t;
				}
				else {
					x = right ? t - wi + 1 : t;
					y = bottom ? s - hi + 1 : s;
				}
				combine(ib, x, y, combOp);
				if (!transposed && !right) {
					curS += wi - 1;
				}
				else if (transposed && !bottom) {
					curS += hi - 1;
				}
				instances++;
			}
		}
	}
}
