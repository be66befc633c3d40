/*
 * Static byte-array helpers for fixed-width field data: range tests, trimming of a padding byte,
 * unsigned comparison, in-array moves, a 17-byte packed decimal format, a bit-by-bit IEEE 754
 * double codec and fixed-width text for BigDecimal values. packDecimal and unpackDecimal are a
 * matched pair over the same nibble layout. doubleToBytes and bytesToDouble are a pair over the
 * 8-byte, most-significant-first double layout. The class keeps no state of its own, and each
 * method works only on its arguments.
 */
package com.valsalia.util;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.TypeConverter;

import java.math.BigDecimal;

public final class ArrayShifter {
	/**
	 * Returns true when every byte in [offset, offset+count) equals value; a count of zero yields
	 * true without touching the array.
	 */
	public static boolean isFilled(byte[] bytes, int offset, int count, byte value) {
		for (int i = offset; i < offset + count; i++) {
			if (bytes[i] != value) return false;
		}
		return true;
	}

	/*-- trim -------------------------------------------------*/

	public static final byte[] toBytes(char[] bytes, String charsetName) {
		return toBytes(bytes, 0, bytes.length, charsetName);
	}

	/**
	 * The char range becomes a String first and is then encoded with the named charset, so the
	 * result length depends on that charset, not on count.
	 */
	public static final byte[] toBytes(char[] bytes, int offset, int count, String charsetName) {
		return ByteStringCodec.getBytes(TypeConverter.charsToStringRange(bytes, offset, count),charsetName);
	}

	/**
	 * Drops trailing symbol bytes from the range and copies the rest. If nothing remains, bit 0x20
	 * of trimSQLString selects null instead of the empty array; for example three spaces trimmed
	 * of ' ' give null for 0x20 and EMPTY_BYTES for 0.
	 */
	public static final byte[] trimTrailing(byte[] bytes, int offset, int count, byte symbol, int trimSQLString) {
		int i = count - 1;
		while (i >= 0 && bytes[offset + i] == symbol) {
			i--;
		}
		count = i + 1;
		switch (count) {
			case 0:
				if ((trimSQLString & 0x20) != 0) return null;
				return Constants.EMPTY_BYTES;
			default:
				return ArrayUtil.copyBytesRange(bytes, offset, count);
		}
	}

	/**
	 * Unlike trimTrailing, an empty range or one made only of symbol bytes always returns null;
	 * otherwise the copy starts after the skipped leading bytes.
	 */
	public static final byte[] trimLeading(byte[] bytes, int offset, int count, byte symbol) {
		int i = 0;
		while (i < count && bytes[offset + i] == symbol) {
			i++;
		}
		count -= i;
		switch (count) {
			case 0:
				return null;
			default:
				return ArrayUtil.copyBytesRange(bytes, offset + i, count);
		}
	}


	/*-- copy -------------------------------------------------*/
	/*
	 * Compares unsigned bytes starting from the end of the common length;
	 * if all compared bytes are equal the longer range is greater.
	 */
	public static final int compareBytes(byte[] bytes1, int offset1, int count1, byte[] bytes2, int offset2, int count2) {
		// Only the shared length is compared, scanning from its last byte toward the first, so
		// later bytes weigh most. Bytes are widened to 0..255 before subtracting; for example 0xFF
		// against 0x01 returns 254. When all shared bytes match, the longer range wins with an
		// extreme value rather than a length difference.
		int count = count1 < count2 ? count1 : count2;
		int i1 = offset1 + (count - 1);
		int i2 = offset2 + (count - 1);
		while (count-- != 0) {
			byte b1 = bytes1[i1--];
			byte b2 = bytes2[i2--];
			if (b1 != b2) {
				int ai = b1 < 0 ? b1 + 256 : b1;
				int aj = b2 < 0 ? b2 + 256 : b2;
				return ai - aj;
			}
		}
		if (count1 == count2) return 0;
		return count1 > count2 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
	}


	/**
	 * Moves count bytes within one array; System.arraycopy handles an overlapping source and
	 * target, and a non-positive count does nothing.
	 */
	public static final void copyBytes(byte[] src, int srcOffset, int target, int count) {
		if (count > 0) System.arraycopy(src, srcOffset, src, target, count);
	}

	/*
	 * Decodes a 17-byte packed decimal: byte 0 holds the sign flag (0x80) and the
	 * scale (low 6 bits), the following nibbles hold the digits, inverted for
	 * negative values.
	 */
	public static String unpackDecimal(byte[] bytes, int offset, int count, int scale) {
		int pos;
		int sign;
		int one = 1;
		// An all-zero header byte marks an empty value, which is what packDecimal writes for null
		// or empty input, so it decodes to null.
		if (bytes[offset] == 0) return null;
		StringBuffer sb = new StringBuffer(36);
		//get sign
		if ((bytes[offset] & 0x80) == 0) {
			sb.append('-');
			sign = 0xF;
		} else {
			sign = 0;
		}
		//get scale

		if (((bytes[offset]) & 0x3F) != scale) return null;
		// Nibble i lives in byte i/2, the high nibble for even i and the low nibble for odd i.
		// Nibbles 2 up to 33-scale carry the integer digits. Each one is XORed with sign to undo
		// the inversion of negatives, and leading zeros are skipped until the first non-zero
		// digit.
		for (int i = 0x02; i < 34 - scale; i++) {
			//extract the nibble
			if ((i % 2) != 0) {
				pos = bytes[offset + (i / 2)] & 0xF;
			} else {
				pos = (bytes[offset + (i / 2)] >> 4) & 0xF;
			}
			//skip leading zeros
			if (one != 0 && (pos ^ sign) != 0) one = 0;
			if (one != 0) continue;
			sb.append((char) ((pos ^ sign) + 48));
		}
		// An integer part made only of zeros still prints as a single 0.
		if (one != 0) sb.append('0');
		sb.append('.');
		// Fraction nibbles 34-scale to 33 are all printed, trailing zeros included, and a nibble
		// that decodes to a non-digit stops the loop. Example with scale 2: header 0xC2 with bytes
		// 15 and 16 of 0x12 and 0x50 gives 12.50.
		for (int i = 34 - scale; i < 34; i++) {
			//extract the nibble
			if ((i % 2) != 0) {
				pos = bytes[offset + (i / 2)] & 0xF;
			} else {
				pos = (bytes[offset + (i / 2)] >> 4) & 0xF;
			}
			char ch = (char) ((pos ^ sign) + '0');
			if ((ch < '0') || (ch > '9')) break;
			sb.append(ch);

		}
		return sb.toString();
	}

	/*
	 * Encodes a decimal string into the 17-byte packed form read by unpackDecimal.
	 */
	public static byte[] packDecimal(String value, int scale) {
		int i, l;
		byte sign = 0;
		byte[] bytes = new byte[17];
		// Null or empty input leaves all 17 bytes zero, the marker that unpackDecimal reads as
		// null.
		if ((value == null) || (value.length() == 0)) return bytes;
		// A negative value clears the 0x80 flag and starts from all-ones digit bytes, so each
		// digit written XOR 0x0F comes out inverted; the 0x40 bit is set in both cases.
		if (value.charAt(0) == '-') {
			sign = 0x0F;
			bytes[0x00] = (byte) (0x40 + scale);
			for (int j = 1; j < 17; j++) bytes[j] = (byte) 0xFF;
		} else {
			bytes[0x00] = (byte) (0xC0 + scale);
		}


		int p = value.indexOf('.');
		if (p >= 0) {
			i = 0;
			// Fraction digits after the point fill nibbles from 34-scale upward, at most scale of
			// them. Extra digits are dropped, missing ones stay zero, and non-digit characters are
			// skipped.
			for (int j = p + 1; i < scale && j < value.length(); j++) {
				char ch = (char) (value.charAt(j) - 48);
				if ((ch < 0) || (ch >= 10)) {
					//it's not a number
					continue;
				}
				p = (34 - scale + i) / 2;
				if (((34 - scale + i) % 2) != 0) bytes[p] = (byte) ((bytes[p] & 0xF0) | (ch ^ sign));
				else bytes[p] = (byte) ((bytes[p] & 0x0F) | ((ch ^ sign) << 4));
				i++;
			}
		} else {
			// Without a point, the whole string is the integer part.
			p = value.length();
		}


		// Integer digits are written right to left, starting at nibble 33-scale and moving down to
		// nibble 2, and digits beyond that room are dropped. Example: "12.5" with scale 2 puts 5
		// in nibble 32, then 2 in nibble 31 and 1 in nibble 30, giving bytes 15 and 16 of 0x12 and
		// 0x50.
		i = 34 - scale - 1;
		for (int j = p - 1; i > 1 && j >= 0; j--) {
			char ch = (char) (value.charAt(j) - 48);
			if ((ch < 0) || (ch >= 10)) continue;
			p = i / 2;
			if ((i % 2) != 0) bytes[p] = (byte) ((bytes[p] & 0xF0) | (ch ^ sign));
			else bytes[p] = (byte) ((bytes[p] & 0x0F) | ((ch ^ sign) << 4));
			i--;
		}
		return bytes;
	}

	/**
	 * Builds the 8-byte IEEE 754 bit pattern by hand. Special values map to fixed patterns; all
	 * others are expanded into a bit array, rounded to 52 mantissa bits and packed with the most
	 * significant byte first.
	 */
	public static byte[] doubleToBytes(double d) {
		//+INF
		if (d == Double.POSITIVE_INFINITY) {
			return ByteUtil.longToBytes(0x7FF0000000000000L);
		}
		//-INF
		if (d == Double.NEGATIVE_INFINITY) {
			return ByteUtil.longToBytes(0xFFF0000000000000L);
		}
		//+0
		if (d == 0.0D && 1.0D / d > 0) {
			return ByteUtil.longToBytes(0x0000000000000000L);
		}
		//-0
		if (d == -0.0D) {
			return ByteUtil.longToBytes(0x8000000000000000L);
		}
		//MAX
		if (d == Double.MAX_VALUE) {
			return ByteUtil.longToBytes(0x7FEFFFFFFFFFFFFFL);
		}
		//MIN
		if (d == Double.MIN_VALUE) {
			return ByteUtil.longToBytes(0x0000000000000001L);
		}
		//NaN
		if (Double.isNaN(d)) {
			return ByteUtil.longToBytes(0x7FF8000000000000L);
		}
		//
		int isNegative = d < 0 ? 1 : 0;
		if (isNegative != 0) d = -d; //get absolute value
		//
		double fracFrom = d % 1.0;
		double fracTo = d - fracFrom;
		int i = 0;
		// ba is a bit array in which index 1023 holds the 2^0 bit: integer bits go at decreasing
		// indices from there, and fraction bits at increasing indices from 1024.
		byte ba[] = new byte[2112];
		int offset = 1024;

		//get integer part
		for (i = offset - 1; ((fracTo / 2.0) != 0.0) && (i >= 0); i--) {
			if ((fracTo % 2) == 0) {
				fracTo = fracTo / 2.0;
			} else {
				fracTo = (fracTo - 1) / 2.0;
				ba[i] = 1;
			}
		}
		//get fraction part
		for (i = offset; (fracFrom > 0.0) && (i < ba.length); i++) {
			fracFrom *= 2;
			if (fracFrom >= 1.0) {
				ba[i] = 1;
				fracFrom -= 1.0;
			}
		}
		// Finds the leading 1 bit, whose distance from index 1023 gives the binary exponent p; for
		// example 1.0 sets only index 1023, so p is 0.
		for (i = 0; (i < ba.length) && (ba[i] != 1); i++) ;
		int p = offset - 1 - i; //get pow
		//round off to 52 mantissa bits, ties to even
		if (p >= -1022) {
			i = i + 1;
		} else {
			i = offset - 1 - (-1022 - 1);
		}
		int last = i + 51;
		// Rounds up when the first dropped bit is 1 and either the last kept bit is 1 or any later
		// bit is 1; the carry ripples toward lower indices.
		if (ba[last + 1] == 1) {
			byte r = 0;
			if (ba[last] == 1) r = 1;
			else {
				for (int j = last + 2; (r == 0) && (j < ba.length); j++)r = ba[j];
			}
			for (int j = last; (r == 1) && (j >= 0); j--) {
				if (ba[j] == 0) {
					ba[j] = 1;
					r = 0;
				} else ba[j] = 0;
			}
		}
		//reget pow
		i = i - 2;
		if (i < 0) i = 0;
		for (; (i < ba.length) && (ba[i] != 1); i++) ;
		p = offset - 1 - i;
		//check limit
		if ((p >= -1022) && (p <= 1023)) {
			i = i + 1;
		} else if (p < -1022) {
			p = -1022 - 1;
			i = offset - 1 - p;
		} else if (p > 1023) {
			if (isNegative != 0) return ByteUtil.longToBytes(0xFFF0000000000000L); //-INF
			return ByteUtil.longToBytes(0x7FF0000000000000L); //+INF
		}
		// ab holds the 64 result bits: bit 0 is the sign, bits 1 to 11 the biased exponent
		// (written from bit 11 leftward), and bits 12 to 63 the mantissa. For 1.0 the exponent
		// 1023 sets bits 2 to 11, giving 0x3FF0000000000000.
		byte[] ab = new byte[8 * 8];
		if (isNegative != 0) ab[0] = 1;
		int offset1 = 96 / 8;
		for (int j = offset1; (j < ab.length) && (i < ba.length); j++) {
			ab[j] = ba[i];
			i++;
		}
		//biased exponent
		p += 1023;
		for (i = 11; p > 0; i--) {
			ab[i] = (byte) (p % 2);
			p = p / 2;
		}
		byte[] pr = new byte[8];
		int k = 0;
		// Packs eight bits per byte, with the first bit as the most significant.
		for (i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				pr[i] <<= 1; //unsigned<<1
				pr[i] += ab[k++];
			}
		}
		return pr;

	}

	/**
	 * Reads an 8-byte IEEE 754 double, most significant byte first; length must not exceed 8,
	 * since the bit array has 64 entries. The input bytes are shifted in place while their bits
	 * are read, so the caller's array is changed.
	 */
	public static double bytesToDouble(byte ab[], int offset, int length) {
		//
		byte[] ba = new byte[2102];
		int baLength = 2102;
		int ba_offset = 1024;
		//
		int j, i;
		j = 0;
		//split the bytes into bits
		byte x[] = new byte[8 * 8];
		for (i = 0; i < length; i++) {
			for (int k = 0; k < 8; k++) {
				x[j + 7 - k] = (byte) (ab[offset + i] & 0x01);
				ab[offset + i] = (byte) (ab[offset + i] >>> 1);
			}
			j = j + 8;
		}
		int mantissaStart = 96 / 8;
		int p = 0;
		for (i = 1; i < mantissaStart; i++) {
			p = ((p << 1) + x[i]);
		}
		// Bits 1 to 11 form the biased exponent; subtracting 1023 gives p, and an all-ones field
		// gives 1024.
		p = p - 1023; //count pow
		i = ba_offset - p; //recalc pos

		if ((p >= -1022) && (p <= 1023)) {
			ba[i] = 1;
			i = i + 1;
		}
		int first = i;
		boolean firstZero = x[mantissaStart] == 0;
		ba[i] = x[mantissaStart];
		j = mantissaStart + 1;
		i++;
		boolean restZero = true;
		for (; (j < x.length) && (i < baLength); i++, j++) {
			if (x[j] == 1) restZero = false;
			ba[i] = x[j];
		}
		for (i = first; (i < baLength) && (ba[i] != 1); i++) ;
		int po = ba_offset - i; //get true pow
		//finite value: normal or subnormal
		if ((p < -1022) || (p <= 1023)) {
			int exp_bias;
			double v;
			if ((p >= -1022) && (p <= 1023)) {
				exp_bias = -1;
				v = 1.0;
			} else {
				exp_bias = 0;
				v = 0.0;
			}
			// Sums the mantissa bits as powers of two, with the implicit 1 added for normal
			// exponents, then scales by 2^p and applies the sign bit.
			for (i = mantissaStart; i < x.length; i++) {
				if (x[i] == 1) v += Math.pow(2, exp_bias + mantissaStart - i);
			}

			v = ((v) * Math.pow(2, p));
			if (x[0] == 1) v = -v;
			return v;
		}
		//check +INF/-INF/NaN
		if (firstZero && restZero) {
			return x[0] == 1 ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
		}
		double v = Double.NaN;
		if (x[0] == 1) v = -v;
		return v;

	}

	/**
	 * Renders value as ISO8859_1 text of exactly length bytes when it can. Shorter text is padded
	 * with spaces on the left when fillLeading is set and on the right otherwise; a null value
	 * becomes all spaces.
	 */
	public static final byte[] bigDecimalToBytes(BigDecimal value, int length, boolean fillLeading) {
		byte[] ret = null;
		byte[] bytes = (value==null)?Constants.EMPTY_BYTES:ByteStringCodec.getBytes(value.toString(), "ISO8859_1");
		if (bytes.length == length) {
			ret = bytes;
		} else if (bytes.length < length) {

			ret = new byte[length];
			if (fillLeading) {
				int offset = ret.length - bytes.length;
				for (int i = 0; i < offset; i++) ret[i] = ' ';
				System.arraycopy(bytes, 0, ret, offset, bytes.length);
			} else {
				for (int i = bytes.length; i < ret.length; i++) ret[i] = ' ';
				System.arraycopy(bytes, 0, ret, 0, bytes.length);
			}
		} else {
			// Text already in E notation leaves ret null.
			int p = ArrayUtil.indexOfByte(bytes, (byte) 'E');
			if (p < 0) {
				// Trailing fraction zeros, and then a bare point, may be cut: "1.2300" with length
				// 4 scans back to the 3 and returns "1.23".
				if (value.scale() > 0 && bytes[bytes.length - 1] == '0') {
					p = bytes.length - 2;
					while (bytes[p] == '0') p--;
					if(bytes[p]=='.')p--;
					if (p + 1 <= length) {
						//only trailing zeros are cut off
						return ArrayUtil.copyBytesRange(bytes, 0, length);
					}
				}
				StringBuffer sB;
				// With length 2 or less, no scientific form is tried and ret stays null.
				if (length > 2) {
					//out of length: use scientific notation
					sB = new StringBuffer(length);
					boolean isMBigDecimal = value.signum() == -1;
					if (isMBigDecimal) {
						value = value.negate();
					}
					// Keeps only the digit characters, then finds the power of ten that brings the
					// magnitude into [1, 10) by repeated division or multiplication by ten.
					for (int i = 0; i < bytes.length; i++) {
						if (bytes[i] < '0' || bytes[i] > '9') continue;
						else sB.append((char) (bytes[i] & 0xFF));
					}
					while (sB.length() > 1 && sB.charAt(0) == '0') sB.deleteCharAt(0);
					BigDecimal bigDecimal10 = new BigDecimal("10");
					int exponent=0;
					if (value.doubleValue() >= 10.0) {
						do {
							exponent++;
							value = value.divide(bigDecimal10, 1);
						} while (value.doubleValue() >= 10.00);
					} else if (value.doubleValue()<1.0) {
						do{
							exponent--;
							value=value.multiply(bigDecimal10);
						}while(value.doubleValue()<1.00);
					}
					// Example: 123456 with length 5 gives the digits 123456 and exponent 5;
					// "1.23456" is cut to leave room for "E5", producing "1.2E5".
					sB.insert(1, '.');
					if (isMBigDecimal) sB.insert(0, '-');
					String exponentOut="";
					if(exponent>0) exponentOut = "E" + exponent;
					else if(exponent<0) exponentOut = "E" + exponent;
					int offset = length - exponentOut.length();
					// When the exponent suffix leaves room for no more than one character, ret
					// stays null.
					if (offset > 1) {
						offset = length - sB.length() - exponentOut.length();
						if (offset < 0)
							sB.setLength(length - exponentOut.length());
						if(exponent>0){
							sB.append("E" + exponent);
						}else if(exponent<0){
							sB.append("E"+exponent);
						}
						p = length - sB.length();
						if (fillLeading) {
							while(--p>0)
							sB.insert(0, ' ');
						} else {
							while(--p>0)
							sB.append(' ');
						}
						ret = ByteStringCodec.getBytes(sB.toString(), "ISO8859_1");
					}
				}
			}
		}
		return ret;
	}

	public static final void move(byte[] src, int srcOffset, int target, int count) {
		copyBytes(src, srcOffset, target, count);
	}
}
