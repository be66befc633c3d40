package com.valsalia.pdf.font;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.cache.CMapDataSource;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.objects.PdfStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A CMap: the code space ranges of a font's character codes, the mapping of codes to CIDs (an
 * Encoding CMap) and of codes to Unicode (a ToUnicode CMap), parsed from the CMap syntax of Adobe
 * technical note 5014 / PDF 32000 9.7.5 and 9.10.3. Predefined CMaps are read by name from the
 * resources beside font.cmap.
 */
public class FontUtil {

	private static final HashMap predefined = new HashMap();

	private String name;

	private int writingMode;

	private boolean identity;

	/** code space ranges: {byte count, low, high} */
	private final ArrayList codeSpaces = new ArrayList();

	/** CID ranges: {low, high, first CID} */
	private final ArrayList cidRanges = new ArrayList();

	private final HashMap cidChars = new HashMap();

	private final HashMap unicodes = new HashMap();

	private HashMap codesByUnicode;

	private HashMap codesByCid;

	private FontUtil(final String _name) {
		this.name = _name;
	}

	public String getName() {
		return name;
	}

	public int getWritingMode() {
		return writingMode;
	}

	public boolean isIdentity() {
		return identity;
	}

	public void setIdentity(final boolean _identity) {
		this.identity = _identity;
	}

	/**
	 * Reads the CMap of a font's Encoding entry: the name of a predefined CMap or a CMap stream.
	 */
	public static FontUtil fromEncoding(final PdfObject encoding) throws SQLException {
		if (encoding.getType() == PdfObject.TYPE_KEYWORD) {
			return predefined(PdfObjects.requireName(encoding).asString());
		}
		return parse((PdfStream) encoding.resolve());
	}

	/**
	 * Reads a ToUnicode CMap stream.
	 */
	public static FontUtil fromToUnicode(final PdfStream stream) throws SQLException {
		return parse(stream);
	}

	/**
	 * The CID to Unicode map of a CIDSystemInfo's character collection (Registry-Ordering-UCS2),
	 * or null when none is at hand.
	 */
	public static FontUtil fromSystemInfo(final PdfDictionary cidSystemInfo) throws SQLException {
		if (cidSystemInfo == null) {
			return null;
		}
		final FontUtil result = predefined(toSystemInfoString(cidSystemInfo) + "-UCS2");
		return result.unicodes.isEmpty() ? null : result;
	}

	/**
	 * Registry-Ordering of a CIDSystemInfo dictionary.
	 */
	public static String toSystemInfoString(final PdfDictionary cidSystemInfo) throws SQLException {
		return cidSystemInfo.getText("Registry") + "-" + cidSystemInfo.getText("Ordering");
	}

	private static FontUtil parse(final PdfStream stream) throws SQLException {
		final FontUtil result = new FontUtil(null);
		final PdfObject useCMap = stream.getObject("UseCMap");
		if (useCMap != null) {
			result.include(fromEncoding(useCMap));
		}
		result.parse(stream.getDecodedBytes());
		return result;
	}

	/**
	 * A predefined CMap by name; one whose data is not at hand has no mappings.
	 */
	static synchronized FontUtil predefined(final String cmapName) throws SQLException {
		FontUtil result = (FontUtil) predefined.get(cmapName);
		if (result == null) {
			result = new FontUtil(cmapName);
			final byte[] data = loadData(cmapName);
			if (data != null) {
				result.parse(data);
				result.name = cmapName;
			}
			predefined.put(cmapName, result);
		}
		return result;
	}

	private static byte[] loadData(final String cmapName) throws SQLException {
		try (InputStream in = FontUtil.class.getResourceAsStream("cmap/" + cmapName)) {
			if (in != null) {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				final byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
		} catch (final IOException e) {
			throw DriverRegistry.toSqlException(e, 393216);
		}
		// the packed data classes of font.cmap: '-' becomes '_', a leading digit gets a 'Z'
		String className = cmapName.replace('-', '_');
		if (className.length() > 0 && Character.isDigit(className.charAt(0))) {
			className = "Z" + className;
		}
		try {
			final CMapDataSource source = (CMapDataSource) Class
					.forName("com.valsalia.pdf.font.cmap." + className).getDeclaredConstructor().newInstance();
			final byte[] data = source.getData();
			return data == null || data.length == 0 ? null : data;
		} catch (final Exception e) {
			return null;
		}
	}

	private void include(final FontUtil parent) {
		if (parent != null) {
			codeSpaces.addAll(parent.codeSpaces);
			cidRanges.addAll(parent.cidRanges);
			cidChars.putAll(parent.cidChars);
			unicodes.putAll(parent.unicodes);
			writingMode = parent.writingMode;
		}
	}

	private void parse(final byte[] data) throws SQLException {
		final CMapLexer lexer = new CMapLexer(data);
		final ArrayList operands = new ArrayList();
		Object token;
		while ((token = lexer.next()) != null) {
			if (!(token instanceof String)) {
				operands.add(token);
				continue;
			}
			final String op = (String) token;
			if (op.startsWith("/")) {
				operands.add(op);
				continue;
			}
			switch (op) {
			case "def":
				if (operands.size() >= 2) {
					final Object key = operands.get(operands.size() - 2);
					final Object value = operands.get(operands.size() - 1);
					if ("/CMapName".equals(key) && value instanceof String) {
						name = ((String) value).substring(1);
					} else if ("/WMode".equals(key) && value instanceof Integer) {
						writingMode = (Integer) value;
					}
				}
				break;
			case "usecmap":
				if (!operands.isEmpty() && operands.get(operands.size() - 1) instanceof String) {
					include(predefined(((String) operands.get(operands.size() - 1)).substring(1)));
				}
				break;
			case "endcodespacerange":
				for (int i = 0; i + 1 < operands.size(); i += 2) {
					final byte[] low = (byte[]) operands.get(i);
					codeSpaces.add(new int[] { low.length, toInt(low), toInt((byte[]) operands.get(i + 1)) });
				}
				break;
			case "endcidrange":
				for (int i = 0; i + 2 < operands.size(); i += 3) {
					cidRanges.add(new int[] { toInt((byte[]) operands.get(i)), toInt((byte[]) operands.get(i + 1)),
							((Number) operands.get(i + 2)).intValue() });
				}
				break;
			case "endcidchar":
				for (int i = 0; i + 1 < operands.size(); i += 2) {
					cidChars.put(toInt((byte[]) operands.get(i)), ((Number) operands.get(i + 1)).intValue());
				}
				break;
			case "endbfchar":
				for (int i = 0; i + 1 < operands.size(); i += 2) {
					final Object dest = operands.get(i + 1);
					if (dest instanceof byte[]) {
						unicodes.put(toInt((byte[]) operands.get(i)), toChars((byte[]) dest));
					}
				}
				break;
			case "endbfrange":
				for (int i = 0; i + 2 < operands.size(); i += 3) {
					final int low = toInt((byte[]) operands.get(i));
					final int high = toInt((byte[]) operands.get(i + 1));
					final Object dest = operands.get(i + 2);
					if (dest instanceof ArrayList) {
						final ArrayList list = (ArrayList) dest;
						for (int code = low; code <= high && code - low < list.size(); code++) {
							unicodes.put(code, toChars((byte[]) list.get(code - low)));
						}
					} else if (dest instanceof byte[]) {
						final byte[] start = ((byte[]) dest).clone();
						for (int code = low; code <= high; code++) {
							unicodes.put(code, toChars(start));
							// increment the last byte of the destination string
							start[start.length - 1]++;
						}
					}
				}
				break;
			default:
				break;
			}
			operands.clear();
		}
		codesByUnicode = null;
		codesByCid = null;
	}

	private static int toInt(final byte[] b) {
		int result = 0;
		for (int i = 0; i < b.length; i++) {
			result = (result << 8) | (b[i] & 0xFF);
		}
		return result;
	}

	private static char[] toChars(final byte[] b) {
		if (b.length == 1) {
			return new char[] { (char) (b[0] & 0xFF) };
		}
		return new String(b, StandardCharsets.UTF_16BE).toCharArray();
	}

	/**
	 * Number of bytes of the character code that starts at data[offset], by the code space
	 * ranges; 0 when too few bytes are left.
	 */
	public int codeLength(final byte[] data, final int offset) {
		if (codeSpaces.isEmpty()) {
			return offset + 2 <= data.length ? 2 : 0;
		}
		int shortest = 4;
		for (int i = 0; i < codeSpaces.size(); i++) {
			final int[] range = (int[]) codeSpaces.get(i);
			final int n = range[0];
			shortest = Math.min(shortest, n);
			if (offset + n <= data.length && inRange(range, data, offset)) {
				return n;
			}
		}
		return offset + shortest <= data.length ? shortest : 0;
	}

	/**
	 * Each byte of the code lies between the bytes of the range's low and high ends.
	 */
	private static boolean inRange(final int[] range, final byte[] data, final int offset) {
		final int n = range[0];
		for (int k = 0; k < n; k++) {
			final int shift = (n - 1 - k) * 8;
			final int b = data[offset + k] & 0xFF;
			if (b < ((range[1] >>> shift) & 0xFF) || b > ((range[2] >>> shift) & 0xFF)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Number of bytes to write the character code with.
	 */
	public int byteCount(final int code) {
		for (int i = 0; i < codeSpaces.size(); i++) {
			final int[] range = (int[]) codeSpaces.get(i);
			if (code >= range[1] && code <= range[2]) {
				return range[0];
			}
		}
		return codeSpaces.isEmpty() ? 2 : code > 0xFFFFFF ? 4 : code > 0xFFFF ? 3 : code > 0xFF ? 2 : 1;
	}

	/**
	 * The CID of a character code; 0 (notdef) when it has none.
	 */
	public int cidFor(final int code) {
		final Object cid = cidChars.get(code);
		if (cid != null) {
			return (Integer) cid;
		}
		for (int i = 0; i < cidRanges.size(); i++) {
			final int[] range = (int[]) cidRanges.get(i);
			if (code >= range[0] && code <= range[1]) {
				return range[2] + code - range[0];
			}
		}
		return 0;
	}

	/**
	 * The Unicode characters of a code, or null.
	 */
	public char[] charsFor(final int code) {
		return (char[]) unicodes.get(code);
	}

	/**
	 * The code of the Unicode characters, Integer.MIN_VALUE when none maps to them.
	 */
	public synchronized int codeFor(final char[] chars) {
		if (codesByUnicode == null) {
			codesByUnicode = new HashMap();
			final Object[] codes = unicodes.keySet().toArray();
			for (int i = 0; i < codes.length; i++) {
				final String s = new String((char[]) unicodes.get(codes[i]));
				final Integer known = (Integer) codesByUnicode.get(s);
				if (known == null || known > (Integer) codes[i]) {
					codesByUnicode.put(s, codes[i]);
				}
			}
		}
		final Integer code = (Integer) codesByUnicode.get(new String(chars));
		return code == null ? Integer.MIN_VALUE : code;
	}

	/**
	 * The character code of a CID, -1 when none maps to it.
	 */
	public synchronized int encodeCid(final int cid) {
		if (codesByCid == null) {
			codesByCid = new HashMap();
			final Object[] codes = cidChars.keySet().toArray();
			for (int i = 0; i < codes.length; i++) {
				codesByCid.putIfAbsent(cidChars.get(codes[i]), codes[i]);
			}
		}
		final Integer code = (Integer) codesByCid.get(cid);
		if (code != null) {
			return code;
		}
		for (int i = 0; i < cidRanges.size(); i++) {
			final int[] range = (int[]) cidRanges.get(i);
			if (cid >= range[2] && cid <= range[2] + range[1] - range[0]) {
				return range[0] + cid - range[2];
			}
		}
		return -1;
	}

	/**
	 * Splits CMap data into hex strings (byte[]), literal strings (byte[]), numbers (Integer or
	 * Float), arrays (ArrayList), names ("/Name" strings) and operators (strings).
	 */
	private static final class CMapLexer {
		private final byte[] data;
		private int pos;

		CMapLexer(final byte[] _data) {
			this.data = _data;
		}

		Object next() {
			while (pos < data.length) {
				final int c = data[pos] & 0xFF;
				if (c == '%') {
					while (pos < data.length && data[pos] != '\n' && data[pos] != '\r') {
						pos++;
					}
				} else if (isWhite(c)) {
					pos++;
				} else {
					break;
				}
			}
			if (pos >= data.length) {
				return null;
			}
			final int c = data[pos] & 0xFF;
			if (c == '<') {
				if (pos + 1 < data.length && data[pos + 1] == '<') {
					pos += 2;
					return "<<";
				}
				pos++;
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				int digit = -1;
				while (pos < data.length && data[pos] != '>') {
					final int v = Character.digit(data[pos++], 16);
					if (v >= 0) {
						if (digit < 0) {
							digit = v;
						} else {
							out.write(digit * 16 + v);
							digit = -1;
						}
					}
				}
				if (digit >= 0) {
					out.write(digit * 16);
				}
				pos++;
				return out.toByteArray();
			}
			if (c == '>' && pos + 1 < data.length && data[pos + 1] == '>') {
				pos += 2;
				return ">>";
			}
			if (c == '(') {
				return readLiteral();
			}
			if (c == '[') {
				pos++;
				final ArrayList list = new ArrayList();
				Object item;
				while ((item = next()) != null && !"]".equals(item)) {
					list.add(item);
				}
				return list;
			}
			if (c == ']' || c == '{' || c == '}') {
				pos++;
				return String.valueOf((char) c);
			}
			final int begin = pos;
			pos++;
			while (pos < data.length && !isWhite(data[pos] & 0xFF) && "()<>[]{}/%".indexOf(data[pos]) < 0) {
				pos++;
			}
			final String token = new String(data, begin, pos - begin, StandardCharsets.ISO_8859_1);
			if (c == '/' || !(Character.isDigit(c) || c == '-' || c == '+' || c == '.')) {
				return token;
			}
			try {
				return token.indexOf('.') >= 0 ? (Object) Float.valueOf(token) : (Object) Integer.valueOf(token);
			} catch (final NumberFormatException e) {
				return token;
			}
		}

		private byte[] readLiteral() {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			int depth = 0;
			pos++;
			while (pos < data.length) {
				int c = data[pos++] & 0xFF;
				if (c == '\\' && pos < data.length) {
					c = data[pos++] & 0xFF;
					switch (c) {
					case 'n':
						c = '\n';
						break;
					case 'r':
						c = '\r';
						break;
					case 't':
						c = '\t';
						break;
					case 'b':
						c = '\b';
						break;
					case 'f':
						c = '\f';
						break;
					default:
						if (c >= '0' && c <= '7') {
							int v = c - '0';
							for (int k = 0; k < 2 && pos < data.length && data[pos] >= '0' && data[pos] <= '7'; k++) {
								v = v * 8 + data[pos++] - '0';
							}
							c = v & 0xFF;
						}
						break;
					}
				} else if (c == '(') {
					depth++;
				} else if (c == ')') {
					if (depth-- == 0) {
						break;
					}
				}
				out.write(c);
			}
			return out.toByteArray();
		}

		private static boolean isWhite(final int c) {
			return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
		}
	}
}
