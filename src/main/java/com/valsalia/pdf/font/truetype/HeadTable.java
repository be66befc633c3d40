package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;

/**
 * The 'head' table: units per em, the glyph bounds and the format of 'loca'.
 */
public class HeadTable extends FontTable {
	private int version = 0x00010000;
	private int fontRevision;
	private int checkSumAdjustment;
	private int magicNumber = 0x5F0F3CF5;
	private short flags;
	private int unitsPerEm = 1000;
	private long created;
	private long modified;
	private short xMin;
	private short yMin;
	private short xMax;
	private short yMax;
	private short macStyle;
	private short lowestRecPPEM;
	private short fontDirectionHint;
	private short indexToLocFormat;
	private short glyphDataFormat;

	HeadTable(TableDirectory directory) throws SQLException {
		super(0x68656164);
		if (directory != null) {
			BinaryStream in = directory.openStream();
			version = in.readInt();
			fontRevision = in.readInt();
			checkSumAdjustment = in.readInt();
			magicNumber = in.readInt();
			flags = in.readShort();
			unitsPerEm = in.readUnsignedShort();
			created = ((long) in.readInt() << 32) | (in.readInt() & 0xFFFFFFFFL);
			modified = ((long) in.readInt() << 32) | (in.readInt() & 0xFFFFFFFFL);
			xMin = in.readShort();
			yMin = in.readShort();
			xMax = in.readShort();
			yMax = in.readShort();
			macStyle = in.readShort();
			lowestRecPPEM = in.readShort();
			fontDirectionHint = in.readShort();
			indexToLocFormat = in.readShort();
			glyphDataFormat = in.readShort();
		}
	}

	public int getUnitsPerEm() {
		return unitsPerEm;
	}

	public short getXMin() {
		return xMin;
	}

	public short getYMin() {
		return yMin;
	}

	public short getXMax() {
		return xMax;
	}

	public short getYMax() {
		return yMax;
	}

	public short getIndexToLocFormat() {
		return indexToLocFormat;
	}

	@Override
	public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
		super.writeTo(out, buffer);
		buffer.writeRawInt(version);
		buffer.writeRawInt(fontRevision);
		buffer.writeRawInt(checkSumAdjustment);
		buffer.writeRawInt(magicNumber);
		buffer.writeRawShort(flags);
		buffer.writeRawShort((short) unitsPerEm);
		buffer.writeRawInt((int) (created >>> 32));
		buffer.writeRawInt((int) created);
		buffer.writeRawInt((int) (modified >>> 32));
		buffer.writeRawInt((int) modified);
		buffer.writeRawShort(xMin);
		buffer.writeRawShort(yMin);
		buffer.writeRawShort(xMax);
		buffer.writeRawShort(yMax);
		buffer.writeRawShort(macStyle);
		buffer.writeRawShort(lowestRecPPEM);
		buffer.writeRawShort(fontDirectionHint);
		buffer.writeRawShort(indexToLocFormat);
		buffer.writeRawShort(glyphDataFormat);
	}
}
