package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * The 'name' table: the strings of the font, one NameRecord per platform, encoding and language.
 */
public class NameTable extends FontTable {
	/** NameRecords, ordered by platform, encoding and language */
	TreeSet records = new TreeSet();

	NameTable(TableDirectory directory) throws SQLException {
		super(0x6E616D65);
		if (directory != null) {
			BinaryStream in = directory.openStream();
			in.readUnsignedShort(); // format
			int count = in.readUnsignedShort();
			int stringOffset = in.readUnsignedShort();
			int[][] entries = new int[count][6];
			for (int i = 0; i < count; i++) {
				for (int k = 0; k < 6; k++) {
					entries[i][k] = in.readUnsignedShort();
				}
			}
			for (int i = 0; i < count; i++) {
				int[] e = entries[i];
				byte[] bytes = new byte[e[4]];
				in.seek(stringOffset + e[5]);
				in.readInto(bytes);
				setName((short) e[0], (short) e[1], (short) e[2], (short) e[3], decode(bytes, e[0], e[1], e[2]));
			}
		}
	}

	private static String decode(byte[] bytes, int platformId, int encodingId, int languageId) {
		String charset = platformId == 3 ? "UTF-16BE" : NameRecord.getJavaCharset(platformId, encodingId, languageId);
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
		}
	}

	private NameRecord findRecord(short platformId, short encodingId, short languageId) {
		NameRecord key = new NameRecord(platformId, encodingId, languageId);
		NameRecord found = (NameRecord) records.ceiling(key);
		return found != null && found.compareTo(key) == 0 ? found : null;
	}

	public String getName(short platformId, short encodingId, short languageId, short nameId) {
		NameRecord record = findRecord(platformId, encodingId, languageId);
		return record == null ? null : record.getString(nameId);
	}

	public void setName(short platformId, short encodingId, short languageId, short nameId, String value) {
		NameRecord record = findRecord(platformId, encodingId, languageId);
		if (record == null) {
			record = new NameRecord(platformId, encodingId, languageId);
			records.add(record);
		}
		record.setString(nameId, value);
	}

	/**
	 * The PostScript name of the font, else its full name; "" when it has neither.
	 */
	public String getUid() {
		String full = null;
		for (Iterator i = records.iterator(); i.hasNext();) {
			NameRecord record = (NameRecord) i.next();
			String name = record.getString(NameRecord.POSTSCRIPT_NAME_ID);
			if (name != null && name.length() > 0) {
				return name;
			}
			if (full == null) {
				full = record.getString(NameRecord.FULL_NAME_ID);
			}
		}
		return full == null ? "" : full;
	}

	@Override
	public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
		super.writeTo(out, buffer);
		ByteSerialBuffer strings = new ByteSerialBuffer(256);
		ByteSerialBuffer entries = new ByteSerialBuffer(256);
		int count = 0;
		for (Iterator i = records.iterator(); i.hasNext();) {
			NameRecord record = (NameRecord) i.next();
			String charset = record.platformId == 3 ? "UTF-16BE"
					: NameRecord.getJavaCharset(record.platformId, record.encodingId, record.languageId);
			for (int id = 0; id <= Short.MAX_VALUE; id++) {
				String value = record.getString((short) id);
				if (value == null) {
					continue;
				}
				byte[] bytes;
				try {
					bytes = value.getBytes(charset);
				} catch (UnsupportedEncodingException e) {
					bytes = value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
				}
				entries.writeRawShort(record.platformId);
				entries.writeRawShort(record.encodingId);
				entries.writeRawShort(record.languageId);
				entries.writeRawShort((short) id);
				entries.writeRawShort((short) bytes.length);
				entries.writeRawShort((short) strings.size());
				strings.write(bytes);
				count++;
			}
		}
		buffer.writeRawShort((short) 0);
		buffer.writeRawShort((short) count);
		buffer.writeRawShort((short) (6 + count * 12));
		buffer.write(entries.toByteArray());
		buffer.write(strings.toByteArray());
	}
}
