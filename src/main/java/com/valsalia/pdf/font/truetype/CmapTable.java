package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The 'cmap' table: its subtables by platform and encoding id.
 */
public class CmapTable extends FontTable {
	private final ArrayList ids = new ArrayList();
	private final ArrayList subtables = new ArrayList();

	CmapTable(int faceIndex, FontFile file, TableDirectory directory) throws SQLException {
		super(0x636D6170);
		if (directory != null) {
			int glyphCount = file.getNumberOfGlyphs(faceIndex);
			BinaryStream in = directory.openStream();
			in.readUnsignedShort(); // version
			int count = in.readUnsignedShort();
			short[] platforms = new short[count];
			short[] encodings = new short[count];
			long[] offsets = new long[count];
			for (int i = 0; i < count; i++) {
				platforms[i] = in.readShort();
				encodings[i] = in.readShort();
				offsets[i] = in.readUnsignedInt();
			}
			for (int i = 0; i < count; i++) {
				try {
					putSubtable(platforms[i], encodings[i], CmapSubtable.readSubtable(in, (int) offsets[i], glyphCount));
				} catch (SQLException e) {
					// a subtable of a format without reader (such as 14) is left out
				}
			}
		}
	}

	public CmapSubtable getSubtable(short platformId, short encodingId) {
		int key = (platformId << 16) | (encodingId & 0xFFFF);
		for (int i = 0; i < ids.size(); i++) {
			if (((Integer) ids.get(i)) == key) {
				return (CmapSubtable) subtables.get(i);
			}
		}
		return null;
	}

	/**
	 * The subtable of a name record's platform and encoding.
	 */
	public CmapSubtable findSubtable(NameRecord record) {
		return getSubtable(record.platformId, record.encodingId);
	}

	public CmapSubtable getFirstSubtable() {
		return subtables.isEmpty() ? null : (CmapSubtable) subtables.get(0);
	}

	public void putSubtable(short platformId, short encodingId, CmapSubtable subtable) {
		int key = (platformId << 16) | (encodingId & 0xFFFF);
		int index = ids.indexOf(key);
		if (index >= 0) {
			subtables.set(index, subtable);
		} else {
			ids.add(key);
			subtables.add(subtable);
		}
	}

	@Override
	public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
		super.writeTo(out, buffer);
		// each subtable is written apart first to learn its offset
		byte[][] data = new byte[subtables.size()][];
		for (int i = 0; i < data.length; i++) {
			ByteSerialBuffer part = new ByteSerialBuffer(256);
			((CmapSubtable) subtables.get(i)).writeTo(out, part);
			data[i] = part.toByteArray();
		}
		buffer.writeRawShort((short) 0);
		buffer.writeRawShort((short) data.length);
		int offset = 4 + 8 * data.length;
		for (int i = 0; i < data.length; i++) {
			int key = (Integer) ids.get(i);
			buffer.writeRawShort((short) (key >>> 16));
			buffer.writeRawShort((short) key);
			buffer.writeRawInt(offset);
			offset += data[i].length;
		}
		for (int i = 0; i < data.length; i++) {
			buffer.write(data[i]);
		}
	}
}
