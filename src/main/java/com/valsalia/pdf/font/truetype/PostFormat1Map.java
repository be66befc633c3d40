package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 'post' format 1: the glyphs carry the 258 standard Macintosh glyph names in their order, read
 * from mac-glyph-names.txt beside this class.
 */
class PostFormat1Map implements GlyphNameLookup {

	static final String[] MAC_GLYPH_NAMES;

	static {
		ArrayList names = new ArrayList();
		try (InputStream in = PostFormat1Map.class.getResourceAsStream("mac-glyph-names.txt")) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#") && line.length() > 0) {
					names.add(line);
				}
			}
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("Failed to read mac-glyph-names.txt", e);
		}
		MAC_GLYPH_NAMES = (String[]) names.toArray(new String[names.size()]);
	}

	static short indexOf(String name) {
		for (int i = 0; i < MAC_GLYPH_NAMES.length; i++) {
			if (MAC_GLYPH_NAMES[i].equals(name)) {
				return (short) i;
			}
		}
		return 0;
	}

	/**
	 * The name of a glyph, by glyph index.
	 */
	@Override
	public String getNameForChar(char glyph) {
		return glyph < MAC_GLYPH_NAMES.length ? MAC_GLYPH_NAMES[glyph] : null;
	}

	@Override
	public short getGlyphIdByName(String name) {
		return indexOf(name);
	}

	@Override
	public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
		// format 1 has no data of its own
	}
}
