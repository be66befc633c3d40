package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;

/**
 * The 'hhea' table: ascender, descender and the number of horizontal metrics in 'hmtx'.
 */
public class HheaTable extends FontTable {
	private int version = 0x00010000;
	public short ascender;
	public short descender;
	private short lineGap;
	private int advanceWidthMax;
	private short[] fields = new short[11];
	int numberOfHMetrics;

	HheaTable(TableDirectory directory) throws SQLException {
		super(0x68686561);
		if (directory != null) {
			BinaryStream in = directory.openStream();
			version = in.readInt();
			ascender = in.readShort();
			descender = in.readShort();
			lineGap = in.readShort();
			advanceWidthMax = in.readUnsignedShort();
			// minLeftSideBearing to metricDataFormat
			for (int i = 0; i < fields.length; i++) {
				fields[i] = in.readShort();
			}
			numberOfHMetrics = in.readUnsignedShort();
		}
	}

	@Override
	public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
		super.writeTo(out, buffer);
		buffer.writeRawInt(version);
		buffer.writeRawShort(ascender);
		buffer.writeRawShort(descender);
		buffer.writeRawShort(lineGap);
		buffer.writeRawShort((short) advanceWidthMax);
		for (int i = 0; i < fields.length; i++) {
			buffer.writeRawShort(fields[i]);
		}
		buffer.writeRawShort((short) numberOfHMetrics);
	}
}
