/*
 * Wraps a java.lang.Number as a PDF numeric value and writes numbers in plain decimal form.
 * Integers and longs are written directly. Every other Number goes through BigDecimal and
 * trimZeros, so the output never uses exponent notation.
 */
package com.valsalia.pdf.objects;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.Constants;

import java.math.BigDecimal;

public class PdfNumber extends PdfBaseObject {
	
	public Number getNumber() {
		return value;
	}
	
	public PdfNumber(float value) {
		this(new Float(value));
	}
	
	public PdfNumber(int value) {
		this(new Integer(value));
	}
	
	public PdfNumber(long value) {
		this(new Long(value));
	}
	
	public PdfNumber(Number value) {
		super(TYPE_NUMBER);
		// A null Number is replaced by Constants.DEFAULT_NUMBER, so value is never null
		// afterwards.
		if (value == null) {
			value = Constants.DEFAULT_NUMBER;
		}
		this.value = value;
	}
	
	public int getInt() {
		return value.intValue();
	}
	
	public long getLong() {
		return value.longValue();
	}
	
	public float getFloat() {
		return value.floatValue();
	}
	
	public double getDouble() {
		return value.doubleValue();
	}
	
	@Override
	public int hashCode() {
		return value.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Unwraps a PdfNumber and then relies on Number.equals, so Integer 1 and Float 1.0 are not
		// equal, while a PdfNumber can equal a raw Number of the same class and value.
		if (obj instanceof PdfNumber) {
			obj = ((PdfNumber) obj).value;
		}
		return value.equals(obj);
	}
	
	public static String trimZeros(String value) {
		// Trailing zeros after a decimal point are stripped, but at least one fractional digit is
		// kept: "2.10" becomes "2.1", "1.00" becomes "1.0", "2.0" stays, and "100" has no dot and
		// is left alone.
		if ((value.indexOf('.') > -1) && !value.endsWith(".0")) {
			while (value.endsWith("0") && !value.endsWith(".0")) {
				value = value.substring(0, value.length() - 1);
			}
		}
		return value;
	}
	
	public static void writeNumber(ByteSerialBuffer out, Number value) {
		if (value instanceof Integer) {
			out.writeDecimalInt(value.intValue());
		}
		else if (value instanceof Long) {
			out.writeDecimalLong(value.longValue());
		}
		else if (value instanceof Float) {
			// Going through Float.toString keeps the short decimal form, and toPlainString removes
			// the exponent: 1.0E-5f becomes "0.000010", which trimZeros turns into "0.00001".
			value = new BigDecimal(value.toString());
		}
		else {
			value = new BigDecimal(value.toString());
		}
		if (value instanceof BigDecimal) {
			out.writeBytes(trimZeros(((BigDecimal) value).toPlainString()));
		}
	}
	
	private Number value;

}
