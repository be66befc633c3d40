package com.valsalia.pdf.font;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The standard single byte encodings of PDF (character code to glyph code of EncodingNames), read
 * from encodings.txt, and the charsets of the CJK encoding CMaps.
 */
public class StandardEncodings {

	private static final HashMap tables = new HashMap();

	static {
		try (InputStream in = StandardEncodings.class.getResourceAsStream("encodings.txt")) {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#") || line.length() == 0) {
					continue;
				}
				final String[] fields = line.split(" ");
				int[] table = (int[]) tables.get(fields[0]);
				if (table == null) {
					table = new int[256];
					java.util.Arrays.fill(table, -1);
					tables.put(fields[0], table);
				}
				table[Integer.parseInt(fields[1])] = EncodingNames.codeOf(fields[2], true);
			}
		} catch (final IOException | NullPointerException e) {
			throw new IllegalStateException("Failed to read encodings.txt", e);
		}
	}

	public static final int[] STANDARD_ENCODING = (int[]) tables.get("StandardEncoding");

	public static final int[] MAC_ROMAN_ENCODING = (int[]) tables.get("MacRomanEncoding");

	public static final int[] WIN_ANSI_ENCODING = (int[]) tables.get("WinAnsiEncoding");

	public static final FontEncoding STANDARD_CODES = new FontEncoding(STANDARD_ENCODING);

	public static final FontEncoding MAC_ROMAN_CODES = new FontEncoding(MAC_ROMAN_ENCODING);

	public static final FontEncoding WIN_ANSI_CODES = new FontEncoding(WIN_ANSI_ENCODING);

	/**
	 * A copy of the first length entries of a table of encodings.txt.
	 */
	static int[] table(final String name, final int length) {
		final int[] table = new int[length];
		System.arraycopy((int[]) tables.get(name), 0, table, 0, length);
		return table;
	}

	/**
	 * The table of an encoding name (StandardEncoding, MacRomanEncoding, WinAnsiEncoding,
	 * MacExpertEncoding, SymbolEncoding, ZapfDingbatsEncoding), or null.
	 */
	public static int[] encodingFor(final String encodingName) {
		return encodingName == null || encodingName.startsWith("CFF") ? null : (int[]) tables.get(encodingName);
	}

	/**
	 * The Java charset of a CJK encoding CMap name, or null.
	 */
	public static String charsetName(final String encodingName) {
		if (encodingName.indexOf("UCS2") >= 0 || encodingName.indexOf("UTF16") >= 0) {
			return "UTF-16BE";
		}
		if (encodingName.indexOf("RKSJ") >= 0) {
			return "MS932";
		}
		if (encodingName.indexOf("EUC") >= 0 && (encodingName.startsWith("KSC") || encodingName.startsWith("Hojo"))) {
			return encodingName.startsWith("KSC") ? "EUC_KR" : "EUC_JP";
		}
		if (encodingName.startsWith("KSC") || encodingName.indexOf("UHC") >= 0) {
			return "MS949";
		}
		if (encodingName.startsWith("GB")) {
			return "GBK";
		}
		if (encodingName.indexOf("B5") >= 0 || encodingName.startsWith("CNS")) {
			return "Big5";
		}
		if (encodingName.startsWith("EUC")) {
			return "EUC_JP";
		}
		return null;
	}

	/**
	 * A decoder of the bytes of a CJK encoding by its charset, or null.
	 */
	static ByteDecoder decoderFor(final String encodingName) {
		final String charsetName = charsetName(encodingName);
		if (charsetName == null || !Charset.isSupported(charsetName)) {
			return null;
		}
		final Charset charset = Charset.forName(charsetName);
		return (out, bytes, offset, count) -> out.appendString(new String(bytes, offset, count, charset));
	}
}
