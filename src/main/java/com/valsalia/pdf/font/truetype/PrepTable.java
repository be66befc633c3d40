/*
 * Parses the header of the 'post' table from a table directory's stream, or assumes format 1 with
 * all other header fields left at zero when no directory is given, then picks a glyph-name map
 * from the format word. The write method emits the superclass data, then the header fields in the
 * same order and widths they were read, then the map. Name lookups go through the map; format 3
 * has no map, and getGlyphIndex then parses names made of G followed by hex digits.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

public class PrepTable extends FontTable {
	private int postType; //32-bit
	private int italicAngle;
	private short underlinePosition;
	private short underlineThickness;
	private short isFixedPitch;
	private int minMemType42;
	private int maxMemType42;
	private int minMemType1;
	private int maxMemType1;

	private GlyphNameLookup glyphNames;
	
	protected PrepTable(TableDirectory directory) throws SQLException {
		super(0x706F7374); //'post'
		
		BinaryStream stream = null;
		if(directory!=null) {
			stream = directory.openStream();
			
			//read the post table header
			postType = stream.readInt();
			italicAngle = stream.readInt();
			underlinePosition = stream.readShort();
			underlineThickness = stream.readShort();
			// Read as a 32-bit field and narrowed to a short, while write emits it as an int
			// again, so the value survives the round trip only when it fits in 16 bits.
			isFixedPitch = (short) stream.readInt();
			minMemType42 = stream.readInt();
			maxMemType42 = stream.readInt();
			minMemType1 = stream.readInt();
			maxMemType1 = stream.readInt();
		} else {
			postType = 0x00010000;
		}
		switch(postType) {
			case 0x00010000:
				glyphNames = new PostFormat1Map();
				break;
				
			case 0x00020000:
				glyphNames = new PostFormat2Map(directory==null ? null : stream);
				break;
				
			case 0x00030000:
				// Format 3 stores no names, so glyphNames stays null and both lookups fall back to
				// their defaults.
				break;
				
			default:
				throw DriverRegistry.newSqlException("Unknown post map type: "+Integer.toHexString(postType), 0x22000);
		}
	}

	@Override
	public void writeTo(BinaryStream stream, ByteSerialBuffer buffer) throws SQLException {
		super.writeTo(stream, buffer);
		
		//write the post table header
		buffer.writeRawInt(postType);
		buffer.writeRawInt(italicAngle);
		buffer.writeRawShort(underlinePosition);
		buffer.writeRawShort(underlineThickness);
		buffer.writeRawInt(isFixedPitch);
		buffer.writeRawInt(minMemType42);
		buffer.writeRawInt(maxMemType42);
		buffer.writeRawInt(minMemType1);
		buffer.writeRawInt(maxMemType1);
		
		if(glyphNames!=null) {
			glyphNames.writeTo(stream, buffer);
		}
	}

	/** Looks up the glyph index of the specified name. Returns (short) 0 if a match could not be found.
	 *
	 * @return (short) 0 if a match could not be found.
	 */
	public short getGlyphIndex(String name) {
		if(glyphNames!=null) return glyphNames.getGlyphIdByName(name);
			else if(postType==0x00030000 && name.length()>0 && name.charAt(0)=='G') try {
				// For example, G1A parses the hex digits 1A to glyph 26; a bare G or G8000 (above
				// the short range) throws NumberFormatException and yields 0.
				return Short.parseShort(name.substring(1), 16);
			} catch(NumberFormatException e) {
				return 0;
			}
		return 0;
	}

	/** Looks up the glyph name of the specifed character code. The result may be null.
	 *
	 * @return the glyph name, or null if no name map is present
	 */
	public String getGlyphName(char ch) {
		if(glyphNames!=null) return glyphNames.getNameForChar(ch);
		return null;
	}
}
