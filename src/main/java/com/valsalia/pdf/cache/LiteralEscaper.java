package com.valsalia.pdf.cache;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers for literal strings and font names: the escaped literal form of a string, and the
 * Java charset of a Windows character set number (/WinCharSet, the lfCharSet values of GDI).
 */
public class LiteralEscaper {

	/**
	 * The literal string form, e.g. a(b becomes (a\(b); CR, LF, tab, backspace and form feed are
	 * written as escapes.
	 */
	public static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('(');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '(':
			case ')':
			case '\\':
				sb.append('\\').append(c);
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.append(')').toString();
	}

	/**
	 * True for the East Asian double-byte character sets: Shift-JIS (128), Hangul (129), Johab
	 * (130), GB2312 (134) and Big5 (136).
	 */
	public static boolean isDoubleByte(int winCharSet) {
		switch (winCharSet) {
		case 128:
		case 129:
		case 130:
		case 134:
		case 136:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The Java charset name of a Windows character set number, or null for symbol and unknown sets.
	 */
	public static String charsetName(int winCharSet) {
		switch (winCharSet) {
		case 0: // ANSI
		case 1: // DEFAULT
			return "windows-1252";
		case 77: // MAC
			return "x-MacRoman";
		case 128:
			return "windows-31j";
		case 129:
			return "x-windows-949";
		case 130:
			return "x-Johab";
		case 134:
			return "GBK";
		case 136:
			return "x-windows-950";
		case 161:
			return "windows-1253";
		case 162:
			return "windows-1254";
		case 163:
			return "windows-1258";
		case 177:
			return "windows-1255";
		case 178:
			return "windows-1256";
		case 186:
			return "windows-1257";
		case 204:
			return "windows-1251";
		case 222:
			return "x-windows-874";
		case 238:
			return "windows-1250";
		case 255: // OEM
			return "IBM437";
		default:
			return null;
		}
	}

	/**
	 * A font name read one char per byte whose bytes are UTF-8 is decoded as UTF-8; any other name
	 * is returned as it is.
	 */
	public static String normalizeFontName(String name) {
		byte[] bytes = name.getBytes(StandardCharsets.ISO_8859_1);
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return name;
		}
	}
}
