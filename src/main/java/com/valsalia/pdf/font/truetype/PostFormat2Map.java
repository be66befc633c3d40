package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 'post' format 2: a name index per glyph, into the standard Macintosh names (below 258) or the
 * Pascal strings that follow.
 */
class PostFormat2Map implements GlyphNameLookup {
	private int[] nameIndexes = new int[0];
	private final ArrayList names = new ArrayList();

	PostFormat2Map(BinaryStream in) throws SQLException {
		if (in != null) {
			nameIndexes = new int[in.readUnsignedShort()];
			int custom = 0;
			for (int i = 0; i < nameIndexes.length; i++) {
				nameIndexes[i] = in.readUnsignedShort();
				custom = Math.max(custom, nameIndexes[i] - PostFormat1Map.MAC_GLYPH_NAMES.length + 1);
			}
			for (int i = 0; i < custom && in.position() < in.length(); i++) {
				byte[] bytes = new byte[in.readByte()];
				in.readInto(bytes);
				names.add(new String(bytes, StandardCharsets.ISO_8859_1));
			}
		}
	}

	/**
	 * The name of a glyph, by glyph index.
	 */
	@Override
	public String getNameForChar(char glyph) {
		if (glyph >= nameIndexes.length) {
			return null;
		}
		int index = nameIndexes[glyph];
		if (index < PostFormat1Map.MAC_GLYPH_NAMES.length) {
			return PostFormat1Map.MAC_GLYPH_NAMES[index];
		}
		index -= PostFormat1Map.MAC_GLYPH_NAMES.length;
		return index < names.size() ? (String) names.get(index) : null;
	}

	@Override
	public short getGlyphIdByName(String name) {
		for (int i = 0; i < nameIndexes.length; i++) {
			if (name.equals(getNameForChar((char) i))) {
				return (short) i;
			}
		}
		return 0;
	}

	@Override
	public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
		buffer.writeRawShort((short) nameIndexes.length);
		for (int i = 0; i < nameIndexes.length; i++) {
			buffer.writeRawShort((short) nameIndexes[i]);
		}
		for (int i = 0; i < names.size(); i++) {
			byte[] bytes = ((String) names.get(i)).getBytes(StandardCharsets.ISO_8859_1);
			buffer.write(new byte[] { (byte) bytes.length });
			buffer.write(bytes);
		}
	}
}
