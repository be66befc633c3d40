/*
 * Holds a font table as plain fields. readFields takes them from a stream in a fixed order, and
 * writeTo appends them to a header buffer in that same order, so bytes written by one can be read
 * by the other; FontFace relies on this when serializing. How many trailing fields are handled
 * depends on fontVersion. checkOrdering tests the Unicode range bits against a CID ordering name,
 * and FontFace.getFamilyIndex compares fontRevision with the weight constants.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;

/**
 * Provides additional information required for Windows.
 */

public class Os2Table extends FontTable implements Cloneable {
	//
	// Weight
	//
	public static final int WEIGHT_100 = 100;
	/**
	 * Each weight constant equals its own number, so a switch on raw values from 100 to 900
	 * matches them directly.
	 */
	public static final int WEIGHT_200 = 200;
	public static final int WEIGHT_300 = 300;
	public static final int WEIGHT_400 = 400;
	public static final int WEIGHT_500 = 500;
	public static final int WEIGHT_600 = 600;
	public static final int WEIGHT_700 = 700;
	public static final int WEIGHT_800 = 800;
	public static final int WEIGHT_900 = 900;
	//
	// Family
	//
	public static final int FAMILY_1 = 1;
	public static final int FAMILY_2 = 2;
	public static final int FAMILY_3 = 3;
	public static final int FAMILY_4 = 4;
	public static final int FAMILY_5 = 5;
	public static final int FAMILY_6 = 6;
	public static final int FAMILY_7 = 7;
	public static final int FAMILY_8 = 8;
	public static final int FAMILY_9 = 9;
	//
	// Class
	//
	public static final int CLASS_0 = 0;
	public static final int CLASS_1 = 1;
	public static final int CLASS_2 = 2;
	public static final int CLASS_3 = 3;
	public static final int CLASS_4 = 4;
	public static final int CLASS_5 = 5;
	public static final int CLASS_7 = 7;
	public static final int CLASS_8 = 8;
	public static final int CLASS_9 = 9;
	public static final int CLASS_10 = 10;
	public static final int CLASS_12 = 12;
	//
	// Flags
	//
	public static final short FLAG_ONE = 1;
	public static final short FLAG_FOUR = 4;
	public static final short FLAG_FOUR_ALT = 4;
	public static final short FLAG_256 = 256;
	public static final short FLAG_512 = 512;

	/**
	 * Decides how many trailing fields readFields and writeTo handle.
	 */
	private int fontVersion;
	private short flags;
	private int fontRevision;
	private int checksumAdjustment;
	private short unitsPerEm;
	private short macStyle;
	private short lowestRecPpem;
	private short fontDirectionHint;
	private short indexToLocFormat;
	private short glyphDataFormat;
	private short xMin;
	private short yMin;
	private short xMax;
	private short yMax;
	private short descender;
	private int reserved;
	/**
	 * Fixed at 10 bytes, and readFields fills this array. writeTo writes whatever array is held,
	 * so passing setPanose an array of another length changes the written size.
	 */
	private byte[] panose = new byte[10];
	private long createdTime;
	private long modifiedTime;
	private long reservedA;
	private long reservedB;
	/**
	 * Starts as the bytes of "ACME", and readFields reads into this same array. setTag keeps it at
	 * 4 bytes.
	 */
	private byte[] tag = "ACME".getBytes();
	private int offsetA;
	private int offsetB;
	private int offsetC;
	private int offsetD;
	private int offsetE;
	private int offsetF;
	private int offsetG;
	private int offsetH;
	/**
	 * Both start at -1, with all bits set. They are read and written only when fontVersion is 1 or
	 * more, so an older table keeps -1 here and checkOrdering finds every bit set.
	 */
	private long unicodeRangeLow = -1;
	private long unicodeRangeHigh = -1;
	private short extraA;
	private short extraB;
	private int extraC;
	private int extraD;
	private int extraE;

	/**
	 * A null reader leaves every field at its default, as FontFace does before calling readFields
	 * on its own stream.
	 */
	Os2Table(TableDirectory tableReader) throws SQLException {
		super(1330851634);
		if (tableReader == null) {
			return;
		}
		readFields(tableReader.openStream());
	}

	/**
	 * Reads the table fields from the stream.
	 *
	 * @param in BinaryStream positioned at the table's data; null leaves the fields unchanged.
	 * @throws SQLException if the stream can't be read.
	 */
	protected void readFields(BinaryStream in) throws SQLException {
		// The order of reads here must match the order of writes in writeTo field for field, or
		// serialized faces come back shifted.
		if (in != null) {
			fontVersion = in.readUnsignedShort();	// Version
			flags = in.readShort();
			fontRevision = in.readUnsignedShort();			// fontRevision
			checksumAdjustment = in.readUnsignedShort();			// checkSumAdjust
			unitsPerEm = in.readShort();					// unitsPerEm
			macStyle = in.readShort();
			lowestRecPpem = in.readShort();
			fontDirectionHint = in.readShort();
			indexToLocFormat = in.readShort();
			glyphDataFormat = in.readShort();
			xMin = in.readShort();
			yMin = in.readShort();
			xMax = in.readShort();
			yMax = in.readShort();
			descender = in.readShort();
			// reserved is an int but is filled from a signed short, so it stays within -32768 to
			// 32767. writeTo casts it back to short.
			reserved = in.readShort();
			in.readInto(panose);
			createdTime = in.readUnsignedInt();
			modifiedTime = in.readUnsignedInt();
			reservedA = in.readUnsignedInt();
			reservedB = in.readUnsignedInt();
			in.readInto(tag);
			offsetA = in.readUnsignedShort();
			offsetB = in.readUnsignedShort();
			offsetC = in.readUnsignedShort();
			offsetD = in.readShort();
			offsetE = in.readShort();
			offsetF = in.readShort();
			offsetG = in.readUnsignedShort();
			offsetH = in.readUnsignedShort();
			if (fontVersion >= 1) {
				unicodeRangeLow = in.readUnsignedInt();
				unicodeRangeHigh = in.readUnsignedInt();
			}
			// fontVersion is an int, so this test passes only for version 2 and up; version 1
			// reads only the two range words.
			if (fontVersion >= 1.2) {
				extraA = in.readShort();
				extraB = in.readShort();
				extraC = in.readUnsignedShort();
				extraD = in.readUnsignedShort();
				extraE = in.readUnsignedShort();
			}
		}
	}

	public byte[] getTag() {
		return tag;
	}

	/**
	 * Uses the platform default charset. Any length other than 4 is resized by ArrayUtil.resize to
	 * 4 bytes, copying at most the first 4.
	 */
	public void setTag(String tagName) {
		tag = tagName.getBytes();
		if (tag.length != 4) {
			tag = ArrayUtil.resize(tag, 0, tag.length > 4 ? 4 : tag.length, 4);
		}
	}

	public short getFlags() {
		return flags;
	}

	public void setFlags(short flags) {
		this.flags = flags;
	}

	public long getUnicodeRangeLow() {
		return unicodeRangeLow;
	}

	public void setUnicodeRangeLow(long unicodeRangeLow) {
		this.unicodeRangeLow = unicodeRangeLow;
	}

	public long getUnicodeRangeHigh() {
		return unicodeRangeHigh;
	}

	public void setUnicodeRangeHigh(long unicodeRangeHigh) {
		this.unicodeRangeHigh = unicodeRangeHigh;
	}

	public int getReserved() {
		return reserved;
	}

	public void setReserved(int reserved) {
		this.reserved = reserved;
	}

	public int getOffsetB() {
		return offsetB;
	}

	public void setOffsetB(int offsetB) {
		this.offsetB = offsetB;
	}

	public int getOffsetA() {
		return offsetA;
	}

	public void setOffsetA(int offsetA) {
		this.offsetA = offsetA;
	}

	public short getUnitsPerEm() {
		return unitsPerEm;
	}

	public void setUnitsPerEm(short unitsPerEm) {
		this.unitsPerEm = unitsPerEm;
	}

	public int getOffsetC() {
		return offsetC;
	}

	public void setOffsetC(int offsetC) {
		this.offsetC = offsetC;
	}

	public byte[] getPanose() {
		return panose;
	}

	public void setPanose(byte[] panose) {
		this.panose = panose;
	}

	public short getDescender() {
		return descender;
	}

	public void setDescender(short descender) {
		this.descender = descender;
	}

	public short getYMax() {
		return yMax;
	}

	public void setYMax(short yMax) {
		this.yMax = yMax;
	}

	public short getFontDirectionHint() {
		return fontDirectionHint;
	}

	public void setFontDirectionHint(short fontDirectionHint) {
		this.fontDirectionHint = fontDirectionHint;
	}

	public short getMacStyle() {
		return macStyle;
	}

	public void setMacStyle(short macStyle) {
		this.macStyle = macStyle;
	}

	public short getIndexToLocFormat() {
		return indexToLocFormat;
	}

	public void setIndexToLocFormat(short indexToLocFormat) {
		this.indexToLocFormat = indexToLocFormat;
	}

	public short getLowestRecPpem() {
		return lowestRecPpem;
	}

	public void setLowestRecPpem(short lowestRecPpem) {
		this.lowestRecPpem = lowestRecPpem;
	}

	public short getYMin() {
		return yMin;
	}

	public void setYMin(short yMin) {
		this.yMin = yMin;
	}

	public short getGlyphDataFormat() {
		return glyphDataFormat;
	}

	public void setGlyphDataFormat(short glyphDataFormat) {
		this.glyphDataFormat = glyphDataFormat;
	}

	public short getXMax() {
		return xMax;
	}

	public void setXMax(short xMax) {
		this.xMax = xMax;
	}

	public short getXMin() {
		return xMin;
	}

	public void setXMin(short xMin) {
		this.xMin = xMin;
	}

	public int getOffsetF() {
		return offsetF;
	}

	public void setOffsetF(int offsetF) {
		this.offsetF = offsetF;
	}

	public int getOffsetD() {
		return offsetD;
	}

	public void setOffsetD(int offsetD) {
		this.offsetD = offsetD;
	}

	public int getOffsetE() {
		return offsetE;
	}

	public void setOffsetE(int offsetE) {
		this.offsetE = offsetE;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public long getReservedA() {
		return reservedA;
	}

	public void setReservedA(long reservedA) {
		this.reservedA = reservedA;
	}

	public long getReservedB() {
		return reservedB;
	}

	public void setReservedB(long reservedB) {
		this.reservedB = reservedB;
	}

	public int getFontVersion() {
		return fontVersion;
	}

	public void setFontVersion(int fontVersion) {
		this.fontVersion = fontVersion;
	}

	/**
	 * FontFace.getFamilyIndex switches on this value.
	 */
	public int getFontRevision() {
		return fontRevision;
	}

	public void setFontRevision(int fontRevision) {
		this.fontRevision = fontRevision;
	}

	public int getChecksumAdjustment() {
		return checksumAdjustment;
	}

	public void setChecksumAdjustment(int checksumAdjustment) {
		this.checksumAdjustment = checksumAdjustment;
	}

	public int getOffsetG() {
		return offsetG;
	}

	public void setOffsetG(int offsetG) {
		this.offsetG = offsetG;
	}

	public int getOffsetH() {
		return offsetH;
	}

	public void setOffsetH(int offsetH) {
		this.offsetH = offsetH;
	}

	/**
	 * These stay 0 unless fontVersion was 2 or more when the fields were read.
	 */
	public int getExtraA() {
		return extraA;
	}

	public int getExtraB() {
		return extraB;
	}

	public int getExtraC() {
		return extraC;
	}

	public int getExtraD() {
		return extraD;
	}

	public int getExtraE() {
		return extraE;
	}

	@Override
	public void writeTo(BinaryStream out, ByteSerialBuffer header) throws SQLException {
		// Appends after FontTable's own output. Unsigned fields go through writeShortAsInt and
		// writeIntFromLong, and signed ones through writeRawShort.
		super.writeTo(out, header);
		header.writeShortAsInt(getFontVersion());
		header.writeRawShort(getFlags());
		header.writeShortAsInt(getFontRevision());
		header.writeShortAsInt(getChecksumAdjustment());
		header.writeRawShort(getUnitsPerEm());
		header.writeRawShort(getMacStyle());
		header.writeRawShort(getLowestRecPpem());
		header.writeRawShort(getFontDirectionHint());
		header.writeRawShort(getIndexToLocFormat());
		header.writeRawShort(getGlyphDataFormat());
		header.writeRawShort(getXMin());
		header.writeRawShort(getYMin());
		header.writeRawShort(getXMax());
		header.writeRawShort(getYMax());
		header.writeRawShort(getDescender());
		header.writeRawShort((short) getReserved());
		header.write(getPanose());
		header.writeIntFromLong(createdTime);
		header.writeIntFromLong(modifiedTime);
		header.writeIntFromLong(reservedA);
		header.writeIntFromLong(reservedB);
		header.write(getTag());
		header.writeShortAsInt(getOffsetA());
		header.writeShortAsInt(offsetB);
		header.writeShortAsInt(offsetC);
		header.writeShortAsInt(getOffsetD());
		header.writeShortAsInt(getOffsetE());
		header.writeShortAsInt(getOffsetF());
		header.writeShortAsInt(getOffsetG());
		header.writeShortAsInt(getOffsetH());
		// Uses the same version gates as readFields, so the bytes written match what a reader will
		// consume.
		if (fontVersion >= 1) {
			header.writeIntFromLong(unicodeRangeLow);
			header.writeIntFromLong(unicodeRangeHigh);
		}
		if (fontVersion >= 1.2) {
			header.writeRawShort(extraA);
			header.writeRawShort(extraB);
			header.writeShortAsInt(extraC);
			header.writeShortAsInt(extraD);
			header.writeShortAsInt(extraE);
		}
	}

	/**
	 * Joins the two range words into one 64-bit mask, low word first, and tests one bit for each
	 * ordering name. The result is 1 if that bit is set, -1 if it is not or the name is unknown,
	 * and 0 for null. For example, with unicodeRangeLow = 1 << 18, "GB1" gives 1 and "Japan1"
	 * gives -1.
	 */
	public int checkOrdering(String ordering2) {
		if (ordering2 == null) {
			return 0;
		}
		long low = getUnicodeRangeLow() & 0xffffffffL;
		// Masking before the shift drops sign extension, so the high word fills only bits 32 to
		// 63.
		long high = (getUnicodeRangeHigh() & 0xffffffffL) << 32;
		long ordering = low | high;
		long CJK = 1L << 17;
		long ChineseGB = 1L << 18;
		long Korean = 1L << 19;
		long ChineseTrad = 1L << 20;
		long Korean2 = 1L << 21;
		if ("GB1".equals(ordering2)
				&& (ordering & ChineseGB) == ChineseGB) {
			return 1;
		}
		if ("CNS1".equals(ordering2)
			&& (ordering & ChineseTrad) == ChineseTrad) {
			return 1;
		}
		if ("Japan1".equals(ordering2)
				&& (ordering & CJK) == CJK) {
			return 1;
		}
		// Korea1 accepts either bit 19 or bit 21.
		if ("Korea1".equals(ordering2)
				&& ((ordering & Korean) == Korean || (ordering & Korean2) == Korean2)) {
			return 1;
		}
		return -1;
	}

}
