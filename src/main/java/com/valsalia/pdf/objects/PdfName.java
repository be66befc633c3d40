package com.valsalia.pdf.objects;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.pdf.cache.PdfSyntax;

/**
 * Bare token (an operator, obj, R, xref, trailer), type code 's' (115); isName() is true for it.
 * A /Name is a PdfKeyword, written with writeName.
 */
public class PdfName extends PdfBaseObject {

	public String getToken() {
		return value;
	}

	public PdfName(String value) {
		super(TYPE_NAME);
		this.value = value;
	}

	/**
	 * Writes the slash, then the name: letters, digits and + - _ @ * $ ; . are written as-is; every other byte is written as # and
	 * two hex digits, e.g. space becomes "#20".
	 */
	public static void writeName(ByteSerialBuffer out, String name) {
		out.writeRawByte((byte) '/');
		byte[] bytes = ByteStringCodec.toBytes(name, "US-ASCII");
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			int x = b & 0xFF;
			if ( ( (x >= 0x41 && x<= 0x5a) || (x >= 0x61 && x <= 0x7A) || (x >= 0x30 && x <= 0x39))
				||x==0x2B||x==0x2D||x==0x5F||
				x==0x40||x==0x2A||x==0x24||x==0x3B||x==0x2E
					) {
				out.writeByte(x); // write allowed characters as-is
			} else {
				out.writeByte('#');
				out.writeRawByte(PdfSyntax.HEX_DIGITS[(b >>> 4) & 0x0F]);
				out.writeRawByte(PdfSyntax.HEX_DIGITS[b & 0x0F]);
			}
		}
	}

	protected String value;
}
