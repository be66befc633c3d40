/*
 * Converts between Java chars and bytes in UTF-8, UTF-16 big- and little-endian, and Latin-1,
 * writing into a ByteSerialBuffer or a CharStringBuilder; it also joins nested values into one
 * string. Encoders first ask the buffer for an array with room for the worst case, fill it from
 * index 0, then set the buffer's size to the bytes written. Decoders grow the builder to the input
 * length, fill it and set its length. encodeString and encodeChars are instance wrappers that
 * allocate the buffer and call the static encoder; the remaining methods are static and keep no
 * state between calls.
 */
package com.valsalia.xml;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ColumnNameList;

public class Utf8Codec {
    protected static final String EMPTY = "";
    public static final String OPEN_BRACE = "{";
    public static final String CLOSE_BRACE = "}";
    public static final String DOUBLE_QUOTES = "\"\"";
    public static final String SINGLE_QUOTES = "''";
    protected static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
    public static final int CODE_10_1 = 10;
    public static final int CODE_11_2 = 11;
    public static final int CODE_1_3 = 1;
    public static final int CODE_2_4 = 2;
    public static final int CODE_1_5 = 1;
    public static final int CODE_2_6 = 2;
    public static final int CODE_4_7 = 4;
    public static final int CODE_8_8 = 8;
    public static final int CODE_16_9 = 16;
    public static final int CODE_256_10 = 256;
    public static final int CODE_257_11 = 257;
    public static final int CODE_258_12 = 258;
    public static final int CODE_259_13 = 259;
    public static final int CODE_260_14 = 260;
    public static final int CODE_261_15 = 261;
    public static final int CODE_262_16 = 262;
    public static final int CODE_263_17 = 263;
    public static final int CODE_512_18 = 512;
    public static final int CODE_513_19 = 513;
    public static final int CODE_514_20 = 514;
    public static final int CODE_515_21 = 515;
    public static final int CODE_516_22 = 516;
    public static final int CODE_517_23 = 517;
    public static final int CODE_518_24 = 518;
    public static final int CODE_519_25 = 519;
    public static final int CODE_520_26 = 520;
    public static final int CODE_521_27 = 521;
    public static final int CODE_768_28 = 768;
    public static final int CODE_769_29 = 769;
    public static final int CODE_770_30 = 770;
    public static final int CODE_1024_31 = 1024;
    public static final int CODE_1025_32 = 1025;
    public static final int CODE_1026_33 = 1026;
    public static final int CODE_1027_34 = 1027;
    public static final int CODE_1280_35 = 1280;
    public static final int CODE_1281_36 = 1281;
    public static final int CODE_1282_37 = 1282;
    public static final int CODE_1283_38 = 1283;
    public static final int CODE_1284_39 = 1284;
    /**
     * These char constants equal the literal masks used in decodeLenient: 192, 224, 240, 248, 252
     * and 254 test lead bytes, and 127, 63, 31 and 15 pick value bits.
     */
    private static final char CHAR_40 = 192;
    private static final char CHAR_41 = 224;
    private static final char CHAR_42 = 240;
    private static final char CHAR_43 = 248;
    private static final char CHAR_44 = 252;
    private static final char CHAR_45 = 254;
    private static final char CHAR_46 = 127;
    private static final char CHAR_47 = 63;
    private static final char CHAR_48 = 31;
    private static final char CHAR_49 = 15;

    /**
     * Strings come back as they are. Object[] and ColumnNameList are joined with sep after each
     * element is itself joined, and anything else uses toString(). Nested arrays are flattened
     * with the same separator, so {"a", {"b", "c"}} with ',' gives "a,b,c". A null argument or
     * element reaches any.toString() and throws NullPointerException.
     */
    public static final String joinToString(final Object any, final char sep) {
        if (any instanceof String) {
            return ((String) any).toString();
        }
        if (any instanceof Object[]) {
            final Object[] array = (Object[]) any;
            final CharStringBuilder builder = new CharStringBuilder();
            for (int i = 0; i < array.length; ++i) {
                if (i > 0) {
                    builder.append(sep);
                }
                builder.appendString(joinToString(array[i], sep));
            }
            return builder.toString();
        }
        if (any instanceof ColumnNameList) {
            final ColumnNameList list = (ColumnNameList) any;
            final CharStringBuilder builder = new CharStringBuilder();
            for (int i = 0; i < list.size(); ++i) {
                if (i > 0) {
                    builder.append(sep);
                }
                builder.appendString(joinToString(list.get(i), sep));
            }
            return builder.toString();
        }
        return any.toString();
    }

    public ByteSerialBuffer encodeString(String string) {
        // Copies the string's chars so encodeChars can work on an array starting at offset 0.
        char[] chars = new char[string.length()];
        string.getChars(0, chars.length, chars, 0);
        return this.encodeChars(chars, 0, chars.length);
    }

    public ByteSerialBuffer encodeChars(char[] chars, int offset, int count) {
        // The initial size is only a hint; encodeCharsInto asks for three bytes per char anyway.
        ByteSerialBuffer buffer = new ByteSerialBuffer(count);
        encodeCharsInto(chars, offset, count, buffer);
        return buffer;
    }

    public static void encodeCharsInto(char[] chars, int offset, int count, ByteSerialBuffer buffer) {
        // Each char needs at most three bytes, so count * 3 covers every input without a per-char
        // bounds check.
        byte[] bytes = buffer.getBufferWithCapacity(count * 3);
        int sizeBefore = 0;
        int end = offset + count;

        for (int p = offset; p < end; ++p) {
            char chr = chars[p];
            // Char 0 fails the chr > 0 test and takes the two-byte branch as 0xC0 0x80, so the
            // output never holds a zero byte. decodeBytesInto turns that pair back into 0.
            if(chr >0 && chr <= 0x7f) {
                bytes[sizeBefore++] = (byte) (chr);
            } else if(chr <= 2047) {
                bytes[sizeBefore++] = ((byte) ((chr >> 6) & 0x1F | 0xC0));
                bytes[sizeBefore++] = ((byte) ((chr >> 0) & 0x3F | 0x80));
            }else {
                // Everything above 2047 takes three bytes, including each half of a surrogate pair
                // on its own: 0x20AC becomes 0xE2 0x82 0xAC.
                bytes[sizeBefore++] = ((byte) ((chr >> 12) & 0x0F | 0xE0));
                bytes[sizeBefore++] = ((byte) ((chr >> 6) & 0x3F | 0x80));
                bytes[sizeBefore++] = ((byte) ((chr >> 0) & 0x3F | 0x80));
            }
        }

        buffer.setSize(sizeBefore);
    }

    /**
     * The builder starts at size chars because UTF-8 input never yields more chars than bytes.
     */
    public static CharStringBuilder decodeBytes(byte[] buffer, int offset, int size) {
        CharStringBuilder builder = new CharStringBuilder(size);
        decodeBytesInto(buffer, offset, size, builder);
        return builder;
    }

    public static void decodeBytesInto(byte[] buffer, int offset, int size, CharStringBuilder builder) {
        char[] chars = builder.grow(size);
        int sizeAfter = 0;
        int end = 0;

        while(end < size) {
            int currentUnit = buffer[offset + end] & 255;
            // The high four bits of the lead byte choose the sequence length: 0 to 7 means one
            // byte, 12 and 13 mean two bytes, and 14 means three bytes.
            switch(currentUnit >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    ++end;
                    chars[sizeAfter++] = (char)currentUnit;
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                default:
                    ++end;
                    break;
                case 12:
                case 13: {
                    end += 2;
                    // The continuation byte is read as a signed value, but & 63 keeps only its six
                    // payload bits, so the sign does not matter: 0xC3 0xA9 gives (3 << 6) | 0x29 =
                    // 0xE9.
                    int unit2 = buffer[offset + end - 1];
                    chars[sizeAfter++] = (char)((currentUnit & 31) << 6 | unit2 & 63);
                    break;
                }
                case 14: {
                    // end jumps past the whole sequence before the trailing bytes are read at end
                    // - 2 and end - 1.
                    end += 3;
                    int unit1 = buffer[offset + end - 2];
                    int unit2 = buffer[offset + end - 1];
                    chars[sizeAfter++] = (char)((currentUnit & 15) << 12 | (unit1 & 63) << 6 | (unit2 & 63) << 0);
                }
            }
        }

        // The length is set to the chars produced, which is less than size whenever multi-byte
        // sequences occurred.
        builder.setLength(sizeAfter);
    }

    /**
     * Unlike decodeBytes, this returns null for a null or empty array, tests lead bytes with masks
     * rather than the high nibble, and accepts lead bytes for four- to six-byte forms.
     */
    public static final CharStringBuilder decodeLenient(byte[] bytes, int offset, int count) {
        CharStringBuilder builder = new CharStringBuilder(count);
        if (null != bytes && 0 < bytes.length) {
            int end = offset + count;
            for (int p = offset; p < end; ++p) {
                int b1 = bytes[p];
                // Non-negative bytes are 0x00 to 0x7F and are copied as ASCII, zero included.
                if (0 <= b1) {
                    builder.append((char) b1);
                } else {
                    char chr = 0;

                    if (0 == b1) {
                        return builder;
                    }
                    if (192 == (b1 & 224)) {
                        // & binds tighter than |, so this is (next & 63) | ((lead & 31) << 6), and
                        // p then skips the consumed continuation byte.
                        chr |= bytes[p + 1] & 63 | (b1 & 31) << 6;
                        p += 1;
                    } else if (224 == (b1 & 240)) {
                        chr |= bytes[p + 2] & 63 | (bytes[p + 1] & 63) << 6 | (b1 & 15) << 12;
                        p += 2;
                    } else if (240 == (b1 & 248)) {
                        // For the longer forms the char is built from the last three trailing
                        // bytes only, and p skips all of them, so one char comes out per sequence.
                        chr |= bytes[p + 3] & 63 | (bytes[p + 2] & 63) << 6 | (bytes[p + 1] & 63) << 12;
                        p += 3;
                    } else if (248 == (b1 & 252)) {
                        chr |= bytes[p + 4] & 63 | (bytes[p + 3] & 63) << 6 | (bytes[p + 2] & 63) << 12;
                        p += 4;
                    } else if (252 == (b1 & 254)) {
                        chr |= bytes[p + 5] & 63 | (bytes[p + 4] & 63) << 6 | (bytes[p + 3] & 63) << 12;
                        p += 5;
                    } else {
                        // A byte that starts no known form, such as a stray 0xA9, keeps its low
                        // seven bits and becomes 0x29.
                        chr |= b1 & 127;
                    }

                    builder.append(chr);
                }
            }
            return builder;
        }

        return null;
    }

    /**
     * Writes one char or a surrogate pair into result and returns how many bytes were used; result
     * needs room for four. r2 is read only when r1 is a high surrogate. Unlike encodeCharsInto,
     * char 0 becomes the single byte 0 here.
     */
    public static int encodeCodePoint(char r1, char r2, byte[] result) {
        if (r1 <= 127) {
            result[0] = (byte) (r1);
            return 1;
        } else if (r1 <= 2047) {
            result[0] = (byte) (0xC0 | ((r1 >> 6) & 0x1F));
            result[1] = (byte) (0x80 | (r1 & 0x3F));
            return 2;
        } else if (r1 >= 55296 && r1 <= 56319) {
            if (r2 < 56320 || r2 > 57343) {
                throw new IllegalArgumentException("Malformed Unicode Surrogate Pair (" + (int) r1 + "," + (int) r2 + ")");
            } else {
                // high/low surrogate pair becomes a four-byte sequence
                int w1 = r1;
                int w2 = r2;
                byte b0 = (byte) (w2 & 0x3F);
                byte b1 = (byte) ((w1 & 0x03) << 4 | (w2 >> 6) & 0x0F);
                byte b2 = (byte) ((w1 >> 2) & 0x0F);
                byte b3 = (byte) (((w1 >> 6) & 0x0F) + 1);
                result[0] = (byte) (0xF0 | ((b3 >> 2) & 0x07));
                result[1] = (byte) (0x80 | ((b3 & 0x03) << 4) | b2);
                result[2] = (byte) (0x80 | b1);
                result[3] = (byte) (0x80 | b0);
                return 4;
            }
        } else if (r1 >= 56320 && r1 <= 57343) {
            // A low surrogate on its own writes nothing and returns 0.
            return 0;
        } else {
            result[0] = (byte) (0xE0 | ((r1 >> 12) & 0x0F));
            result[1] = (byte) (0x80 | ((r1 >> 6) & 0x3F));
            result[2] = (byte) (0x80 | (r1 & 0x3F));
            return 3;
        }
    }

    public static void encodeUtf16Be(char[] chars, int offset, int count, ByteSerialBuffer buffer) {
        byte[] bytes = buffer.getBufferWithCapacity(count << 1);
        int sizeBefore = 0;
        int end = offset + count;

        for (int p = offset; p < end; ++p) {
            char chr = chars[p];
            // Two bytes per char with the high byte first here and last in encodeUtf16Le, so 'A'
            // becomes 0x00 0x41 here and 0x41 0x00 there.
            bytes[sizeBefore++] = (byte) (chr >>> 8);
            bytes[sizeBefore++] = (byte) (chr);
        }

        buffer.setSize(sizeBefore);
    }

    public static void encodeUtf16Le(char[] chars, int offset, int count, ByteSerialBuffer buffer) {
        byte[] bytes = buffer.getBufferWithCapacity(count << 1);
        int sizeBefore = 0;
        int end = offset + count;

        for (int p = offset; p < end; ++p) {
            char chr = chars[p];
            bytes[sizeBefore++] = (byte) (chr);
            bytes[sizeBefore++] = (byte) (chr >>> 8);
        }

        buffer.setSize(sizeBefore);
    }

    public static void decodeUtf16Be(byte[] srcBytes, int srcOffset, int srcSize, CharStringBuilder chars) {
        // An odd trailing byte is dropped by the shift: 5 bytes give 2 chars.
        int targetUnits = srcSize >> 1;
        char[] dstChars = chars.grow(targetUnits);
        // The length is set before the loop fills the array returned by grow.
        chars.setLength(targetUnits);
        int index = 0;
        int cursor = 0;

        // index steps two bytes per char while cursor steps one.
        for (int target = targetUnits; cursor < target; index += 2) {
            int lctr0 = srcBytes[srcOffset + index] & 255;
            int lctr1 = srcBytes[srcOffset + index + 1] & 255;
            dstChars[cursor++] = (char) (lctr0 << 8 | lctr1);
        }

    }

    public static void decodeUtf16Le(byte[] srcBytes, int srcOffset, int srcSize, CharStringBuilder chars) {
        int targetUnits = srcSize >> 1;
        char[] dstChars = chars.grow(targetUnits);
        chars.setLength(targetUnits);
        int index = 0;
        int cursor = 0;

        for (int target = targetUnits; cursor < target; index += 2) {
            // In little-endian order the byte at index + 1 is the high half.
            int lctr1 = srcBytes[srcOffset + index + 1] & 255;
            int lctr0 = srcBytes[srcOffset + index] & 255;
            dstChars[cursor++] = (char) (lctr1 << 8 | lctr0);
        }

    }

    public static void encodeLatin1(char[] chars, int offset, int count, ByteSerialBuffer buffer) {
        byte[] bytes = buffer.getBufferWithCapacity(count);
        int sizeBefore = 0;
        int end = offset + count;

        for (int p = offset; p < end; ++p) {
            // The cast keeps the low eight bits, so chars above 0xFF lose their high byte: 0x20AC
            // is written as 0xAC.
            bytes[sizeBefore++] = (byte) (chars[p]);
        }

        // count equals the bytes written, since each char gives exactly one byte.
        buffer.setSize(count);
    }

    public static void decodeLatin1(byte[] bytes, int offset, int size, CharStringBuilder builder) {
        char[] chars = builder.grow(size);
        builder.setLength(size);

        for (int index = 0; index < size; ) {
            // & 255 turns the signed byte into 0 to 255, so 0xE9 becomes 'é' rather than a
            // negative value.
            int octet = bytes[offset + index] & 255;
            chars[index++] = (char) (octet);
        }
    }
}
