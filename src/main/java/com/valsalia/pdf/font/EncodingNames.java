package com.valsalia.pdf.font;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Glyph codes: the glyph names of the standard encodings numbered by their CFF string id (the 391
 * CFF standard strings of cff-standard-strings.txt), followed by the names of encodings.txt that
 * are not among them.
 */
public class EncodingNames {

	private static final ArrayList names = new ArrayList();

	private static final HashMap codes = new HashMap();

	static final int STANDARD_STRING_COUNT;

	static {
		readLines("cff-standard-strings.txt", 0);
		STANDARD_STRING_COUNT = names.size();
		readLines("encodings.txt", 2);
	}

	private static void readLines(final String resource, final int column) {
		try (InputStream in = EncodingNames.class.getResourceAsStream(resource)) {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#") && line.length() > 0) {
					codeOf(line.split(" ")[column], true);
				}
			}
		} catch (final IOException | NullPointerException e) {
			throw new IllegalStateException("Failed to read " + resource, e);
		}
	}

	/**
	 * The glyph name of a glyph code, null for a code without glyph.
	 */
	public static synchronized String nameOfCode(final int code) {
		return code >= 0 && code < names.size() ? (String) names.get(code) : null;
	}

	public static int codeOf(final String name) {
		return codeOf(name, false);
	}

	/**
	 * The glyph code of a glyph name; -1 for an unknown name unless add is set, which numbers it.
	 */
	public static synchronized int codeOf(final String name, final boolean add) {
		final Integer code = (Integer) codes.get(name);
		if (code != null) {
			return code;
		}
		if (!add || name == null) {
			return -1;
		}
		names.add(name);
		codes.put(name, names.size() - 1);
		return names.size() - 1;
	}
}
