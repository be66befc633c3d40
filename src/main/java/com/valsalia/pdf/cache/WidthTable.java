/*
 * Parses a bundled mirroring resource once, at class load, into an int-to-int map, and getMirror
 * answers lookups from that map. Text after '#' is dropped from each line, and only lines that
 * split into exactly two ';' fields become a pair of hexadecimal code points.
 */
package com.valsalia.pdf.cache;

import com.valsalia.global.IntMap;

public class WidthTable {

	private static final short[][] pairs;
	private final static IntMap cache;
	static {
		pairs = readPairs();
		cache = new IntMap(400);
		for (int i = 0; i < pairs.length; i++) {
			cache.put(pairs[i][0] & 0xFFFF, pairs[i][1] & 0xFFFF);
		}
	}

	/**
	 * The Unicode Bidi_Mirroring_Glyph pairs, from the resource BidiMirroring.txt (Unicode's file:
	 * "0028; 0029 # LEFT PARENTHESIS").
	 */
	private static short[][] readPairs() {
		java.util.ArrayList<short[]> list = new java.util.ArrayList<short[]>();
		try (java.io.InputStream in = WidthTable.class.getResourceAsStream("BidiMirroring.txt")) {
			java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, "US-ASCII"));
			String line;
			while ((line = reader.readLine()) != null) {
				int hash = line.indexOf('#');
				String[] fields = (hash >= 0 ? line.substring(0, hash) : line).split(";");
				if (fields.length == 2) {
					// The short cast keeps only the low 16 bits, and masking with 0xFFFF in the
					// static block turns each value back into 0..0xFFFF.
					list.add(new short[] { (short) Integer.parseInt(fields[0].trim(), 16), (short) Integer.parseInt(fields[1].trim(), 16) });
				}
			}
		} catch (java.io.IOException | NullPointerException e) {
			// A missing resource gives a null stream and so a NullPointerException, which is
			// rethrown like any read failure.
			throw new IllegalStateException("BidiMirroring.txt: " + e);
		}
		return list.toArray(new short[list.size()][]);
	}

	public static int getMirror(int charsID) {
		return cache.get(charsID);
	}
}
