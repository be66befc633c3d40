/*
 * Describes one font face for matching. Its name records are searched for a requested name,
 * cidInfo or the Os2Table is tested against a CID ordering, and a revision value is turned into an
 * index. write and the BinaryStream constructor carry the face through a stream, so both must keep
 * the same field order.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.font.FontUtil;

import java.sql.SQLException;

/**
 * Predesigned Font
 */

public class FontFace {
	public String name;
	public int type;
	public Os2Table os2;
	public boolean bold;
	public NameRecord[] entries;
	public String uid = "";
	public int index;

	public FontFace(int type, Os2Table os2, boolean bold, int index) {
		this.type = type;
		this.os2 = os2;
		this.bold = bold;
		this.index = index;
	}

	/**
	 * True as soon as any record's platform, encoding and language IDs pass NameRecord.isCjk.
	 */
	public boolean hasUnicodeCmap() throws SQLException {
		for (int i = 0; i < entries.length; i++) {
			NameRecord record = entries[i];
			if (NameRecord.isCjk(record.platformId, record.encodingId, record.languageId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Not written by write, so a face rebuilt from a stream has this null and matchOrdering falls
	 * back to os2.
	 */
	public PdfDictionary cidInfo;
	/**
	 * Returns the first record, in array order, whose string under an ID in order equals bold
	 * ignoring case, or equals that string plus '-' plus one of the same record's ID 2 or 17
	 * strings. For example, "Foo" with subfamily "Bold" matches "foo-bold".
	 */
	public NameRecord findEntry(String bold) throws SQLException {
		if (entries != null) {
			short[] order = new short[] { 1, 3, 4, 6, 16, 18 };
			short[] family = new short[]{ 2, 17 };
			ObjectList subFamilies = new ObjectList(2);
			for (int i = 0; i < entries.length; i++) {
				NameRecord record = entries[i];
				subFamilies.clear();
				for (int k = 0; k < family.length; k++) {
					String s = record.getString(family[k]);
					if (s != null) {
						if (subFamilies.contains(s) == false) {
							subFamilies.add(s);
						}
					}
				}
				for (int j = 0; j < order.length; j++) {
					String string = record.getString(order[j]);
					if (string != null) {
						if (bold.equalsIgnoreCase(string)) {
							return record;
						}
						for (int k = 0; k < subFamilies.size(); k++) {
							String suffix = (String) subFamilies.get(k);
							// full name includes subfamily name.
							if ((string + "-" + suffix).equalsIgnoreCase(bold)) {
								return record;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * The os2 byte count only marks that the table is present, and an entries count of 0 leaves
	 * entries null.
	 */
	public FontFace(BinaryStream serialIn) throws SQLException {
		name = (String) serialIn.readJavaObject();
		type = serialIn.readInt();
		int os2Length = serialIn.readInt();
		if (os2Length > 0) {
			// recover os2
			os2 = new Os2Table(null);
			// FontTable.writeTo puts nothing ahead of the Os2 fields
			os2.readFields(serialIn);
		}
		int entriesLength = serialIn.readInt();
		if (entriesLength > 0) {
			entries = new NameRecord[entriesLength];
			for (int i = 0; i < entriesLength; i++) {
				entries[i] = new NameRecord(serialIn);
			}
		}
		bold = serialIn.readBoolean();
		index = serialIn.readInt();
		uid = (String) serialIn.readJavaObject();
	}

	public void write(BinaryStream serialOut) throws SQLException {
		serialOut.writeJavaObject(name);
		serialOut.writeInt(type);
		ByteSerialBuffer header = new ByteSerialBuffer();
		if (os2 != null) {
			os2.writeTo(serialOut, header);
		}
		// Written after os2.writeTo has filled header, so a face without os2 writes 0 and the
		// reader skips the table.
		serialOut.writeInt(header.getSize());
		serialOut.writeAll(header.toByteArray());
		if (entries != null) {
			serialOut.writeInt(entries.length);
			for (int i = 0; i < entries.length; i++) {
				entries[i].write(serialOut);
			}
		} else {
			serialOut.writeInt(0);
		}
		serialOut.writeBoolean(bold);
		serialOut.writeInt(index);
		serialOut.writeJavaObject(uid);
	}

	/**
	 * Returns 1 on a match, -1 on a mismatch, and 0 when nothing can be compared. A CIDSystemInfo
	 * in cidInfo takes precedence over os2.
	 */
	public int matchOrdering(PdfDictionary ordering) throws SQLException {
		if (ordering != null) {
			if (cidInfo != null) {
				PdfDictionary r1 = cidInfo.getDictionary("CIDSystemInfo");
				if (r1 != null) {
					return FontUtil.toSystemInfoString(r1).equalsIgnoreCase(FontUtil.toSystemInfoString(ordering)) ? 1 : -1;
				}
			}
			if (os2 != null) {
				return os2.checkOrdering(ordering.getString("Ordering"));
			}
		}
		return 0;
	}
	

	/**
	 * Maps the weight of the os2 table to an index.
	 * @return int
	 */
	public final int getFamilyIndex() {
		if (os2 != null) {
			// Revisions 100 through 900 give 2 through 10, so 400 gives 5. A revision of 0, any
			// other value, or a missing os2 gives 0.
			switch (os2.getFontRevision()) {
			case 0:
				return 0;
			case Os2Table.WEIGHT_100:
				return 2;
			case Os2Table.WEIGHT_200:
				return 3;
			case Os2Table.WEIGHT_300:
				return 4;
			case Os2Table.WEIGHT_400:
				return 5;
			case Os2Table.WEIGHT_500:
				return 6;
			case Os2Table.WEIGHT_600:
				return 7;
			case Os2Table.WEIGHT_700:
				return 8;
			case Os2Table.WEIGHT_800:
				return 9;
			case Os2Table.WEIGHT_900:
				return 10;
			default:
				return 0;
			}
		}
		return 0;
		
	}

}
