/*
 * Stores a money amount as a long count of ten-thousandths, so 12345 stands for 1.2345 and each
 * Number conversion divides by 10000. toString renders it through formatValue in base 10 with four
 * fraction digits. A Money argument is compared by its raw long, and any other Number by
 * doubleValue. The long is transient, so the private serialization hooks write and read it
 * instead.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A fixed-point money value with four decimal places.
 */
public final class Money extends Number implements Comparable {

    private transient long value;
    
	/** 
	 *	All digits that may appear in the numeric form: "0123456789abcdefg..z"
	 */
	static final char[] DIGITS =
	{
		'0','1','2','3','4','5','6','7','8','9', 'a', 'b', 'c', 'd','e','f',
		'g','h','i','j','k','l','m','n','o','p', 'q', 'r', 's', 't', 'u', 'v',
		'w', 'x', 'y', 'z'
	};
	
    public Money(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public final String toString() {
        return formatValue(value, 10, 4);
    }

	/**
	 * Digits are written right to left into a 66-char buffer while the number is kept negative, so
	 * Long.MIN_VALUE, whose negation overflows, still formats. Traces: 12345 gives "1.2345", 5
	 * gives "0.0005" after zero padding, -5 gives "-0.0005", and 0 gives "0" because the padding
	 * step skips zero.
	 */
	private final static String formatValue(long value, int radix, int scale) {
		int length = 66;
		long number = value;
		boolean negative = (number < 0L);
		if (negative == false) number = -number;
		
		char[] buf = new char[length];
		int charPos = length - 1;
		int scalePos = charPos - scale; //position of '.' char.

		for (; number <= -radix; number /= radix)
		{
			buf[charPos--] = DIGITS[(int)(-(number % radix))];
			if (charPos == scalePos) buf[charPos--] = '.';
		}
		buf[charPos] = DIGITS[(int)(-number)];
		
		if (charPos > scalePos && value != 0) //pad with '0' chars up to the '.' and add a leading "0."
		{
			--charPos;
			for(; charPos > scalePos; --charPos) buf[charPos] = '0';
			buf[charPos--] = '.';
			buf[charPos] = '0';
		}

		if ( negative )
			buf[--charPos] = '-';
		if ( charPos < scalePos ) { //drop trailing '0' chars of the fraction.
			length--;
			while (length > scalePos && buf[length] == '0') length--;
			if (length != scalePos) length++;
		}

		// A fraction shorter than scale is widened back to all scale digits, so a nonzero value
		// always ends with four fraction digits, e.g. 10000 gives "1.0000".
		if ( length - scalePos <= scale ) length = scalePos + scale + 1;
		return new String(buf, charPos, length-charPos);
	}
	
    @Override
    public byte byteValue() {
        // Integer division truncates toward zero, so -15000 gives -1; the narrowing casts here and
        // in intValue and shortValue keep only the low bits.
        return (byte) (value / 10000);
    }

    @Override
    public double doubleValue() {
        return value / 10000.0;
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    @Override
    public int intValue() {
        return (int) (value / 10000);
    }

    @Override
    public long longValue() {
        return value / 10000;
    }

    @Override
    public short shortValue() {
        return (short) (value / 10000);
    }

    @Override
    public int compareTo(Object o) {
        if ( o instanceof Money ) {
            return compareValue((Money)o);
        }
        double d = this.doubleValue() - ((Number)o).doubleValue();
        if (d < 0) {
            return -1;
        }
        if (d == 0) {
            return 0;
        }
        return 1; 
    }
    
    private int compareValue(Money f) {
        return (this.value < f.value) ? -1 : ((this.value == f.value) ? 0 : 1);
    }

    private static final long VERSION = 2;
    
    private void writeObject(ObjectOutputStream out) 
        throws IOException {
        out.writeLong(value);
    }

    private void readObject(ObjectInputStream in) 
        throws IOException {
        value = in.readLong();
    }    
}
