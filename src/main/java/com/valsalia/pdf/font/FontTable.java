package com.valsalia.pdf.font;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Glyph name tables: glyph names and their Unicode code units. They are read from the Adobe Glyph
 * List (glyphlist.txt) and the ITC Zapf Dingbats glyph list (zapfdingbats.txt), resources beside
 * this class, in their published form ("name;XXXX[ XXXX...]" lines). Where names share a code,
 * a name of the standard encodings comes last.
 */
public class FontTable {

	static protected final short[][] glyphListCodes;

	protected static final String[] glyphListNames;

	protected final static String[] dingbatNames;

	protected final static short[][] dingbatCodes;

	static {
		final ArrayList nameList = new ArrayList();
		final ArrayList codeList = new ArrayList();
		readGlyphList("glyphlist.txt", nameList, codeList);
		glyphListNames = (String[]) nameList.toArray(new String[nameList.size()]);
		glyphListCodes = (short[][]) codeList.toArray(new short[codeList.size()][]);
		nameList.clear();
		codeList.clear();
		readGlyphList("zapfdingbats.txt", nameList, codeList);
		dingbatNames = (String[]) nameList.toArray(new String[nameList.size()]);
		dingbatCodes = (short[][]) codeList.toArray(new short[codeList.size()][]);
	}

	private static void readGlyphList(final String resource, final ArrayList nameList, final ArrayList codeList) {
		try (InputStream in = FontTable.class.getResourceAsStream(resource)) {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
			final ArrayList laterNames = new ArrayList();
			final ArrayList laterCodes = new ArrayList();
			String line;
			while ((line = reader.readLine()) != null) {
				final int split = line.indexOf(';');
				if (line.startsWith("#") || split < 0) {
					continue;
				}
				final String[] hex = line.substring(split + 1).trim().split(" ");
				final short[] codes = new short[hex.length];
				for (int i = 0; i < hex.length; i++) {
					codes[i] = (short) Integer.parseInt(hex[i], 16);
				}
				final String name = line.substring(0, split);
				// names of the standard encodings go last, so that they win the code to name map
				final boolean preferred = EncodingNames.codeOf(name) >= 0;
				(preferred ? laterNames : nameList).add(name);
				(preferred ? laterCodes : codeList).add(codes);
			}
			nameList.addAll(laterNames);
			codeList.addAll(laterCodes);
		} catch (final IOException | NullPointerException e) {
			throw new IllegalStateException("Failed to read glyph list " + resource, e);
		}
	}
}
