package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.pdf.stream.Writable;

import java.sql.SQLException;

/**
 * A table of a TrueType/OpenType font file, known by its 32-bit tag. A table without a class of
 * its own keeps its directory entry and is written back byte for byte.
 */
public class FontTable implements Writable {

	private final int tag;

	private TableDirectory directory;

	protected FontTable(int tag) {
		this.tag = tag;
	}

	/**
	 * Reads the table of a tag from its directory entry, or makes an empty one when the entry is
	 * null.
	 */
	static FontTable create(int faceIndex, FontFile file, int tag, TableDirectory directory) throws SQLException {
		switch (tag) {
		case 0x636D6170: // 'cmap'
			return new CmapTable(faceIndex, file, directory);
		case 0x68656164: // 'head'
			return new HeadTable(directory);
		case 0x68686561: // 'hhea'
			return new HheaTable(directory);
		case 0x686D7478: // 'hmtx'
			return new HmtxTable(faceIndex, file, directory);
		case 0x6D617870: // 'maxp'
			return new HorizontalHeaderTable(directory);
		case 0x6C6F6361: // 'loca'
			return new LocaTable(faceIndex, file, directory);
		case 0x676C7966: // 'glyf'
			return new GlyfTable(faceIndex, file, directory);
		case 0x6E616D65: // 'name'
			return new NameTable(directory);
		case 0x4F532F32: // 'OS/2'
			return new Os2Table(directory);
		case 0x706F7374: // 'post'
			return new PrepTable(directory);
		case 0x43464620: // 'CFF '
			return new OutlineFont(faceIndex, file, directory);
		default:
			final FontTable table = new FontTable(tag);
			table.directory = directory;
			return table;
		}
	}

	@Override
	public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
		if (directory != null) {
			final BinaryStream in = directory.openStream();
			final byte[] data = new byte[(int) in.length()];
			in.seek(0);
			in.readInto(data);
			buffer.write(data);
		}
	}
}
