/*
 * A PDF string value held as raw bytes, as text or both, each form derived from the other on first
 * request through PdfSyntax and then kept. Equality and hashing use the text form. writeString
 * chooses between a literal form in parentheses, used only for printable bytes and only when hex
 * is not asked for, and a hex form in angle brackets.
 */
package com.valsalia.pdf.objects;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.pdf.cache.LiteralEscaper;
import com.valsalia.pdf.cache.PdfSyntax;

public class PdfString extends PdfBaseObject implements PdfStringable {
	private byte[] bytes;
	private String text;
	
	public byte[] getBytes() {
		// The bytes are built from the text only on first request and then kept.
		if (bytes == null && text != null) {
			bytes = PdfSyntax.toBytes(text);
		}
		return bytes;
	}
	
	public void setBytes(byte[] aBytes) {
		// Clearing the text forces asString to derive it again from the new bytes.
		bytes = aBytes;
		text = null;
	}
	
	@Override
	public String asString() {
		if (text == null && bytes != null) {
			text = PdfSyntax.toString(bytes);
		}
		return text;
	}
	
	public PdfString(byte[] bytes) {
		super(TYPE_STRING);
		this.bytes = bytes;
	}
	
	public PdfString(String text) {
		super(TYPE_STRING);
		this.text = text;
	}
	
	protected PdfString(PdfString other) {
		super(TYPE_STRING);
		this.bytes = other.bytes;
		this.text = other.text;
	}

	public String toLiteral() {
		return LiteralEscaper.escape(asString());
	}
	
	@Override
	public int hashCode() {
		// Hashing the text keeps hashCode consistent with equals, which also lets a PdfString
		// equal a plain String with the same text.
		return asString().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof PdfString) {
			other = ((PdfString)other).asString();
		}
		return asString().equals(other);
	}

	public static void writeString(ByteSerialBuffer out, byte[] bytes, boolean hex) {
		writeString(out, bytes, 0, bytes.length, hex);
	}
	
	public static void writeString(ByteSerialBuffer out, byte[] bytes, int offset, int length, boolean hex) {
		boolean printable = true;
		int end = offset + length;
		if (!hex) {
			for (int i = offset; i < end; i++) {
				byte b = bytes[i];
				// Bytes above 0x7F are negative as Java bytes. Any such byte, a CR or an LF sends
				// the whole string to hex form.
				if ((b < 0) || ((b == 0x0D) || (b == 0x0A))) {
					printable = false; // non-ASCII or line-break
					break;
				}
			}
		}
		if (printable && !hex) {
			out.writeRawByte((byte)'(');
			for (int i = offset; i < end; i++) {
				byte b = bytes[i];
				switch (b) {
				case '(':
				case ')':
				case '\\':
					// Parentheses and backslashes are escaped with a backslash, so bytes a(b are
					// written as (a\(b).
					out.writeRawByte((byte)'\\');
					out.writeRawByte(b);
					break;
				default:
					out.writeRawByte(b);
					break;
				}
			}
			out.writeRawByte((byte)')');
		}
		else {
			out.writeRawByte((byte)'<');
			for (int i = offset; i < end; i++) {
				byte b = bytes[i];
				// The high nibble is written first. The mask drops the sign bits that >>> brings
				// in when a negative byte is widened to int.
				out.writeRawByte(PdfSyntax.HEX_DIGITS[(b >>> 4) & 0x0F]);
				out.writeRawByte(PdfSyntax.HEX_DIGITS[b & 0x0F]);
			}
			out.writeRawByte((byte)'>');
		}
	}
	
}
