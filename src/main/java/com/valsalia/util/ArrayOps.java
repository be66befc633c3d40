/*
 * Static helpers for the string, char-array and byte-array work behind SQL-style text functions:
 * fixed-width number formatting, LIKE matching with % and _ wildcards, trimming a chosen byte or
 * char from either or both ends, reversal, substring search and replacement, character
 * translation, left/right slicing and splitting. The methods share no state; each reads its
 * arguments and returns a new value, or in a few shortcut cases the argument itself. Byte variants
 * trim first and then decode through ByteStringCodec with a caller-supplied encoding. trimValue
 * picks between the byte and char variants by the runtime type of its data and the MODE_ flags.
 */
package com.valsalia.util;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ValueFactory;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.TypeConverter;
import com.valsalia.global.ByteStringCodec;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.StringTokenizer;

public final class ArrayOps
{
    /**
     * Trim sides as bit flags: MODE_BOTH is MODE_LEFT | MODE_RIGHT, so trimPattern tests single
     * bits while trimValue matches the exact values; replaceAllChars also passes MODE_LEFT as the
     * 1-based start that means the first occurrence.
     */
    public static final int MODE_LEFT  = 0x01;
    public static final int MODE_RIGHT = 0x02;
    public static final int MODE_BOTH  = 0x03;

    /**
     * Right-aligns n in a field of len bytes with fixed fraction digits, padding the left with x
     * and the end of the fraction with '0'; for n=5, len=6, fixed=2, s is "5", pad=6-2-1-1=2 and
     * the result is x,x,'5','.','0','0'. A sign counts as an integer character, and a value
     * needing more than len positions becomes len asterisks.
     */
    public static final String formatNumber(Number n, int len, int fixed, byte x)
    {
        String s = n.toString();
        if (!(n instanceof BigDecimal))
        {
            // Strings containing an exponent character are reparsed as a BigDecimal and reprinted
            // before their digits are measured.
            if (s.indexOf((char) 0x45) >= 0)
            {
                s = new BigDecimal(s).toString();
            }
        }
        int intLen = 0;
        int fraLen = 0;
        int p      = s.indexOf((char) 0x2E);
        if (p < 0)
        {
            intLen = s.length();
        }
        else
        {
            intLen = p;
            fraLen = s.length() - p - 1;
        }
        // Room left for padding after the integer part, the fraction digits and, when fixed > 0,
        // the decimal point.
        int pad = len - fixed - intLen - (fixed > 0 ? 1 : 0);
        byte[] rt = new byte[len];
        if (pad < 0)
        {
            // the value does not fit into the field
            for (int ii = 0; ii < rt.length; ii++)
            {
                rt[ii] = '*';
            }
        }
        else
        {
            // The catch ends the copy once rt is full, so a fraction longer than fixed digits is
            // cut off, not rounded: 3.14159 with len=6, fixed=2 gives pad=2 and
            // x,x,'3','.','1','4'.
            try
            {
                int i = 0;
                for (; i < pad; i++)
                {
                    rt[i] = x;
                }
                int j = 0;
                for (; j < intLen;)
                {
                    rt[i++] = (byte) s.charAt(j++);
                }
                rt[i++] = '.';
                // Skips the point in s; when s has none, j passes its length, the fraction loop
                // copies nothing and only zeros follow the point.
                j++;
                for (; j < s.length();)
                {
                    rt[i++] = (byte) s.charAt(j++);
                }
                for (; i < rt.length;)
                {
                    rt[i++] = '0';
                }
            }
            catch (Exception e)
            {
                ;
            }
        }
        return ValueFactory.normalizeString(new String(rt));
    }

    /**
     * Matches toBeVerify against a LIKE pattern where an unescaped % matches any run, an unescaped
     * _ matches one character and a backslash makes the next character literal. offset counts the
     * escape backslashes consumed so far, so i - offset is the matching position in toBeVerify.
     * Example: "abc" against "a%c" matches 'a', then at % tries "c" against the suffixes "bc"
     * (fails) and "c" (succeeds).
     */
    public static boolean matchLike(String toBeVerify, String regPattern)
    {
        char prevChar = (char) 0;
        int  offset   = 0;
        for (int i = 0; i < regPattern.length(); i++)
        {
            char ch = regPattern.charAt(i);
            if (ch == '%' && prevChar != '\\')
            {
                String subPattern = regPattern.substring(i + 1);
                // Tries the rest of the pattern on every suffix from the current position,
                // including the empty one (j equal to the length), so a trailing % also matches
                // nothing; the first success decides, and if no suffix matches the result is
                // false.
                for (int j = i - offset; j <= toBeVerify.length(); j++)
                {
                    if (matchLike(toBeVerify.substring(j), subPattern))
                    {
                        return true;
                    }
                }
                return false;
            }
            // Every non-% pattern character needs one more input character; without this check
            // charAt below would run past the end.
            if (i - offset >= toBeVerify.length())
            {
                return false;
            }
            if (ch == '\\' && prevChar != '\\')
            {
                offset++;
            }
            else if (ch == '_' && prevChar != '\\')
            {
                ;
            }
            else if (ch == toBeVerify.charAt(i - offset))
            {
                if (ch == '\\' && prevChar == '\\')
                {
                    // An escaped backslash has just been matched literally; clearing ch keeps it
                    // from escaping the character after it.
                    ch = 0;
                }
            }
            else
            {
                return false;
            }
            prevChar = ch;
        }
        // With no % seen, the input must have exactly one character per non-escape pattern
        // character, so longer input fails here.
        return toBeVerify.length() == regPattern.length() - offset;
    }

    /**
     * Drops trailing spaces from b1 and appends b2: b1 "ab  " with b2 "cd" gives i=1 and the
     * 4-byte array "abcd". When b1 is empty or all spaces, b2 itself is returned rather than a new
     * array.
     */
    public static final byte[] concatAfterTrim(byte[] b1, byte[] b2)
    {
        int i = b1.length - 1;
        for (; i >= 0; i--)
        {
            if (b1[i] != (byte) 0x20)
            {
                break;
            }
        }
        if (i == -1)
        {
            return b2;
        }
        byte[] tmp = new byte[i + 1 + b2.length];
        System.arraycopy(b1, 0, tmp, 0, tmp.length - b2.length);
        System.arraycopy(b2, 0, tmp, tmp.length - b2.length, b2.length);
        return tmp;
    }

    /**
     * Replaces delLength chars starting at delStart with ins; delStart + delLength must not exceed
     * chars.length. For "hello", delStart=1, delLength=3, ins "EY": "h", then "EY", then the
     * 5-3-1=1 trailing char "o" gives "hEYo".
     */
    public static final String replaceRange(char[] chars, int delStart, int delLength, char[] ins)
    {
        StringBuffer sb = new StringBuffer(chars.length + ins.length);
        sb.append(chars, 0, delStart);
        sb.append(ins);
        sb.append(chars, delStart + delLength, chars.length - delLength - delStart);
        return sb.toString();
    }

    /**
     * Returns a same-length reversed array; with trimWhiteSpace, trailing spaces are left out of
     * the reversal and stay at the end, so "ab  " gives "ba  " instead of "  ba". An all-space
     * input gives all spaces.
     */
    public static final char[] reverseChars(char[] s, boolean trimWhiteSpace)
    {
        char[] t  = new char[s.length];
        int    li = s.length - 1;
        if (trimWhiteSpace)
        {
            for (; li >= 0; li--)
                if (s[li] != (char) 0x20)
                {
                    break;
                }
            for (int i = li + 1; i < s.length; i++)
                t[i] = (char) 0x20;
        }
        for (int i = 0; i <= li; i++)
            t[li - i] = s[i];
        return t;
    }

    /**
     * Byte counterpart of reverseChars with the same trailing-space handling.
     */
    public static final byte[] reverseBytes(byte[] s, boolean trimWhiteSpace)
    {
        byte[] t  = new byte[s.length];
        int    li = s.length - 1;
        if (trimWhiteSpace)
        {
            for (; li >= 0; li--)
                if (s[li] != (byte) 0x20)
                {
                    break;
                }
            for (int i = li + 1; i < s.length; i++)
                t[i] = (byte) 0x20;
        }
        for (int i = 0; i <= li; i++)
            t[li - i] = s[i];
        return t;
    }

    public static final String trimTrailingSpaces(byte[] rawbody, int offset, int length, String encoding)
    {
        return trimTrailing(rawbody, offset, length, (byte) 0x20, encoding);
    }

    /**
     * Scans back from the last byte of the range; after ++ii, ii is the count of bytes kept, and 0
     * returns an empty string without calling the decoder.
     */
    private static final String trimTrailing(byte[] rawbody, int offset, int length, byte toBeTrimed, String encoding)
    {
        int ii = length - 1;
        for (; ii >= 0; ii--)
            if (rawbody[offset + ii] != toBeTrimed)
            {
                break;
            }
        if (++ii == 0)
        {
            return "";
        }
        return ByteStringCodec.decode(rawbody, offset, ii, encoding);
    }

    /**
     * ii counts the leading bytes equal to toBeTrimed, and jj is the number of bytes left to
     * decode from offset + ii.
     */
    private static final String trimLeading(byte[] rawbody, int offset, int length, byte toBeTrimed, String encoding)
    {
        int ii = 0, jj = 0;
        for (; ii < length; ii++)
            if (rawbody[offset + ii] != toBeTrimed)
            {
                break;
            }
        jj = length - ii;
        if (jj == 0)
        {
            return ("");
        }
        return ByteStringCodec.decode(rawbody, offset + ii, jj, encoding);
    }

    /**
     * Returns null, not an empty array, when every char in the range equals ch; otherwise returns
     * the part of the range after the leading run, via ArrayUtil.copyChars.
     */
    public static final char[] stripLeadingChar(char[] value, int offset, int length, char ch)
    {
        int ii = 0, jj = 0;

        for (; ii < length; ii++)
        {
            if (value[offset + ii] != ch)
            {
                break;
            }
        }
        jj = length - ii;
        if (jj == 0)
        {
            return (null);
        }
        return ArrayUtil.copyChars(value, offset + ii, jj);
    }

    /**
     * Null stays null and a string made only of ch becomes ""; i is the length of the prefix kept.
     */
    public static final String stripTrailing(String value, char ch)
    {
        if (value != null)
        {
            for (int i = value.length(); i > 0; i--)
            {
                if (value.charAt(i - 1) != ch)
                {
                    return value.substring(0, i);
                }
            }
            return "";
        }
        return null;
    }

    /**
     * Leading counterpart of stripTrailing, with the same null and all-ch results.
     */
    private static final String stripLeading(String value, char ch)
    {
        if (value != null)
        {
            for (int i = 0, length = value.length(); i < length; i++)
            {
                if (value.charAt(i) != ch)
                {
                    return value.substring(i);
                }
            }
            return "";
        }
        return null;
    }

    /**
     * Finds the end of the kept part first, so an all-ch string is caught by ii == 0 before the
     * leading scan; the result is value.substring(jj, ii).
     */
    public static final String stripBoth(String value, char ch)
    {
        int ii, jj;
        if (value != null)
        {
            for (ii = value.length(); ii > 0; ii--)
            {
                if (value.charAt(ii - 1) != ch)
                {
                    break;
                }
            }

            if (ii == 0)
            {
                return "";
            }
            for (jj = 0; jj < ii; jj++)
            {
                if (value.charAt(jj) != ch)
                {
                    return (value.substring(jj, ii));
                }
            }
            return ("");
        }
        else
        {
            return (null);
        }
    }

    public static final String trimSpaces(byte[] rawbody, int offset, int length, String encoding)
    {
        return trimBoth(rawbody, offset, length, (byte) 0x20, encoding);
    }

    /**
     * Example for "  ab " (length 5): the leading scan stops at ii=2 and offset moves by 2; the
     * trailing scan starts at relative index 2 (the space) and stops at 1 ('b'); ++ii then decodes
     * the 2 bytes "ab".
     */
    public static final String trimBoth(byte[] rawbody, int offset, int length, byte toBeTrimed, String encoding)
    {
        int ii = 0, jj = 0;
        for (; ii < length; ii++)
            if (rawbody[offset + ii] != toBeTrimed)
            {
                break;
            }
        jj = length - ii;
        if (jj == 0)
        {
            return ("");
        }
        offset = offset + ii;
        // The trailing scan is relative to the shifted offset, so it starts at the last byte of
        // the original range and never passes the first kept byte.
        for (ii = length - ii - 1; ii >= 0; ii--)
            if (rawbody[offset + ii] != toBeTrimed)
            {
                break;
            }
        ++ii;
        return ByteStringCodec.decode(rawbody, offset, ii, encoding);
    }

    /**
     * Byte arrays are trimmed by byte before decoding; any other object is first turned into a
     * String by TypeConverter.toStr and trimmed by the char value of toBeTrimed. Null data returns
     * null, and so does a dimension other than the three MODE_ values, which falls out of the
     * switch.
     */
    public static final String trimValue(Object data, byte toBeTrimed, int dimension, String encoding)
    throws SQLException
    {
        String v = null;
        if (data == null)
        {
            return null;
        }
        else if (data instanceof byte[])
        {
            byte[] b = (byte[]) data;
            switch (dimension)
            {
            case MODE_LEFT:
                return (trimLeading(b, 0, b.length, toBeTrimed, encoding));
            case MODE_RIGHT:
                return (trimTrailing(b, 0, b.length, toBeTrimed, encoding));
            case MODE_BOTH:
                return (trimBoth(b, 0, b.length, toBeTrimed, encoding));
            }
        }
        else
        {
            v = TypeConverter.toStr(data, encoding);
            switch (dimension)
            {
            case MODE_LEFT:
                return stripLeading(v, (char) toBeTrimed);
            case MODE_RIGHT:
                return stripTrailing(v, (char) toBeTrimed);
            case MODE_BOTH:
                // For a space on both sides String.trim is used, which also removes other leading
                // and trailing chars at or below the space character, not only spaces.
                if (toBeTrimed == (byte) 0x20)
                {
                    return v.trim();
                }
                return stripBoth(v, (char) toBeTrimed);
            }
        }
        return null;
    }

    /**
     * Removes whole repetitions of pattern from the left, the right or both, as the bits in dim
     * select, stepping by pattern.length; each scan stops at the first position where
     * ArrayUtil.compareBytesAt is nonzero. Both loops require a full pattern to fit in [ii, jj),
     * so the right scan never reaches bytes the left scan already removed. Example: "ababXab",
     * pattern "ab", MODE_BOTH: ii goes 0, 2, 4, jj goes from 7 to 5, and "X" is decoded.
     */
    public static final String trimPattern(byte[] data, byte[] pattern, int dim, String encoding)
    {
        int ii = 0, jj = 0;
        jj = data.length;
        if ((dim & MODE_LEFT) != 0)
        {
            for (; ii + pattern.length - 1 < jj; ii += pattern.length)
            {
                if (ArrayUtil.compareBytesAt(data, ii, pattern) != 0)
                {
                    break;
                }
            }
        }
        if ((dim & MODE_RIGHT) != 0)
        {
            for (; ii + pattern.length - 1 < jj; jj -= pattern.length)
            {
                if (ArrayUtil.compareBytesAt(data, jj - pattern.length, pattern) != 0)
                {
                    break;
                }
            }
        }
        return ByteStringCodec.decode(data, ii, jj - ii, encoding);
    }

    /**
     * For times <= 1, including zero or negative, and for an empty array, the input array itself
     * is returned; otherwise a new array holds times back-to-back copies, so "ab" and 3 give
     * "ababab".
     */
    public static final char[] repeatChars(char[] chars, int times)
    {
        if (chars.length == 0 || times <= 1)
        {
            return chars;
        }
        char[] total = new char[chars.length * times];
        for (int i = 0, j = 0; i < times; i++, j += chars.length)
        {
            System.arraycopy(chars, 0, total, j, chars.length);
        }
        return total;
    }

    /**
     * Each char found in from is replaced by the char at the same index in to, or dropped when to
     * is shorter; the first match in from wins and chars not in from are kept, so "abc" with from
     * "ab" and to "X" gives "Xc".
     */
    public static final String translateChars(char[] chars, char[] from, char[] to)
    {
        int           i, j;
        StringBuffer  sb = new StringBuffer(chars.length);
        for (i = 0; i < chars.length; i++)
        {
            for (j = 0; j < from.length; j++)
            {
                if (chars[i] == from[j])
                {
                    if (j < to.length)
                    {
                        sb.append(to[j]);
                    }
                    break;
                }
            }
            // j reaches from.length only when the inner loop found no match.
            if (j == from.length)
            {
                sb.append(chars[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first index at or after fromIndex where to occurs in chars, or -1. A negative
     * fromIndex is treated as 0 and an empty to matches at fromIndex; a fromIndex at or past the
     * end gives -1, except when chars and to are both empty and fromIndex is 0.
     */
    public static final int indexOfChars(char[] chars, int fromIndex, char[] to)
    {
        if (fromIndex >= chars.length)
        {
            if (chars.length == 0 && fromIndex == 0 && to.length == 0)
            {
                return (0);
            }
            else
            {
                return -1;
            }
        }
        else if (fromIndex < 0)
        {
            fromIndex = 0;
        }
        if (to.length == 0)
        {
            return (fromIndex);
        }
        else
        {
            int i, j;
            i = fromIndex;
            // j is the last start index at which all of to still fits.
            j = chars.length - to.length;
            while (i <= j && chars[i] != to[0])
                i++;
            if (i > j)
            {
                return -1;
            }
            // i2 walks chars from i + 1 and j2 = i + to.length bounds it, comparing the remaining
            // to.length - 1 chars; on a mismatch i moves to the next candidate first char and k is
            // reset to 0 so the loop's k++ restarts at to[1]. For "aab" and "ab": i=0 fails at
            // chars[1], i moves to 1, chars[2] matches, and 1 is returned.
            int x = to.length, i2 = i + 1, j2 = i2 + x - 1;
            for (int k = 1; i2 < j2; k++)
            {
                if (chars[i2++] != to[k])
                {
                    i++;
                    while (i <= j && chars[i] != to[0])
                        i++;
                    if (i > j)
                    {
                        return -1;
                    }
                    i2 = i + 1;
                    j2 = i2 + x - 1;
                    k  = 0;
                }
            }
            return (i);
        }
    }

    public static final char[] replaceAllChars(char[] chars, char[] from, char[] to)
    {
        return replaceChars(chars, from, to, MODE_LEFT, Integer.MAX_VALUE);
    }

    /**
     * Replaces non-overlapping occurrences of from with to (a null to deletes them), beginning
     * with the start-th occurrence counted from 1 and replacing at most traverseNum of them; when
     * nothing is replaced the input array itself is returned. Example: "a-b-c", from "-", to "+",
     * start 2: matches are at 1 and 3, only the second is kept, and the result is "a-b+c".
     */
    public static final char[] replaceChars(char[] chars, char[] from, char[] to, int start, int traverseNum)
    {
        int   count  = 0;
        int   offset = 0;
        int[] locates;
        int   index  = -1;
        // At most chars.length matches are recorded, since the search loop runs at most that many
        // times.
        locates = new int[chars.length];
        for (int i = 0; i < chars.length; i++)
        {
            index = indexOfChars(chars, offset, from);
            if (index < 0)
            {
                break;
            }
            locates[count] = index;
            count++;
            // Moving past the whole match keeps occurrences from overlapping; an empty from moves
            // by one so the search cannot stall.
            offset = index + (from.length == 0 ? 1 : from.length);
            if (offset > chars.length)
            {
                break;
            }
        }
        if (count > 0)
        {
            // skip the matches before the start-th one
            if (start > MODE_LEFT)
            {
                // start becomes the zero-based index of the first match to replace and count the
                // number of matches from there on; a start past the last match leaves count <= 0,
                // and the input is returned unchanged.
                start--;
                count -= start;
            }
            else
            {
                start = 0;
            }
            if (count > traverseNum)
            {
                count = traverseNum;
            }
            if (start != 0 && count > 0)
            {
                // locates is re-based so the loop below reads the start-th match at index 0.
                locates = ArrayUtil.copyInts(locates, start, count, count);
            }
        }
        if (count <= 0)
        {
            return chars;
        }
        int    k   = 0;
        // Each replacement changes the length by to.length - from.length, so this is the size of
        // the result.
        char[] tmp = new char[chars.length + ((to == null ? 0 : to.length) - from.length) * count];
        offset = 0;
        for (int i = 0; i < count; i++)
        {
            if (offset != locates[i])
            {
                System.arraycopy(chars, offset, tmp, k, locates[i] - offset);
                k += locates[i] - offset;
                offset = locates[i];
            }
            if (to != null && to.length > 0)
            {
                System.arraycopy(to, 0, tmp, k, to.length);
                k += to.length;
            }
            offset += from.length;
        }
        if (offset < chars.length)
        {
            System.arraycopy(chars, offset, tmp, k, chars.length - offset);
            k += chars.length - offset;
        }
        return ArrayUtil.copyChars(tmp, 0, k);
    }

    /**
     * Replaces each char found in from with the char in to at the same index, working in the array
     * returned by ArrayUtil.copyOf, so to must reach every matched index of from. Unlike
     * translateChars, the length never changes and a replaced char is not looked up again.
     */
    public static final char[] mapChars(char[] chars, char[] from, char[] to)
    {
        char[] tmp = ArrayUtil.copyOf(chars);
        for (int i = 0; i < tmp.length; i++)
        {
            for (int j = 0; j < from.length; j++)
            {
                if (tmp[i] == from[j])
                {
                    tmp[i] = to[j];
                    break;
                }
            }
        }
        return tmp;
    }

    /**
     * Clamps offset into 0..chars.length and returns that many leading chars.
     */
    public final static String leftChars(char[] chars, int offset)
    {
        if (offset > chars.length)
        {
            offset = chars.length;
        }
        else
        if (offset < 0)
        {
            offset = 0;
        }
        return TypeConverter.charsToStringRange(chars, 0, offset);
    }

    /**
     * Returns the last nchar chars: for "abcd", nchar 2 gives offset 2 and "cd"; nchar 9 gives
     * offset -5, which is clamped to the whole array; a negative nchar makes offset exceed the
     * length and gives an empty range.
     */
    public final static String rightChars(char[] chars, int nchar)
    {
        int offset = chars.length - nchar;
        if (offset > chars.length)
        {
            offset = 0;
            nchar  = 0;
        }
        else
        if (offset < 0)
        {
            offset = 0;
            nchar  = chars.length;
        }
        return TypeConverter.charsToStringRange(chars, offset, nchar);
    }

    /**
     * Splits s on separatorChar and drops empty fields, so "a,,b," gives only "a" and "b"; a null
     * s gives an empty list.
     */
    public static ObjectList splitList(String s, char separatorChar)
    {
        ObjectList list = new ObjectList(10);
        if (s != null)
        {
            int p1 = 0;
            int p2;
            do
            {
                p2 = s.indexOf(separatorChar, p1);
                // p2 == p1 means a separator right at the field start (a leading or doubled
                // separator), which adds nothing.
                if (p2 > p1)
                {
                    list.add(s.substring(p1, p2));
                }
                else
                if (p2 < 0)
                {
                    if (p1 < s.length())
                    {
                        String x = s.substring(p1);
                        list.add(x);
                    }
                }
                // When p2 is -1 this sets p1 back to 0, but the loop condition ends the loop
                // first.
                p1 = p2 + 1;
            }
            while (p2 >= 0);
        }
        return list;
    }

    public static String[] split(String s, char separatorChar)
    {
        ObjectList arc = splitList(s, separatorChar);
        String[]   ary = new String[arc.size()];
        arc.copyInto(ary);
        return ary;
    }

    /**
     * Collects the nonempty runs of letters or digits between non-alphanumeric characters,
     * including a final run at the end of s; adjacent separators produce no empty entries.
     */
    private static ObjectList splitNonAlnumList(String s)
    {
        ObjectList list = new ObjectList(10);
        if (s != null)
        {
            int p1 = 0, i = 0;
            for (i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if (!Character.isLetterOrDigit(c))
                {
                    if (i > p1)
                    {
                        String x = s.substring(p1, i);
                        list.add(x);
                    }
                    else if (i < 0)
                    {
                        if (p1 < s.length())
                        {
                            String x = s.substring(p1);
                            list.add(x);
                        }
                    }
                    p1 = i + 1;
                }
            }
            if (p1 < s.length())
            {
                list.add(s.substring(p1));
            }
        }
        return (list);
    }

    public static String[] splitWords(String s)
    {
        ObjectList arc = splitNonAlnumList(s);
        String[]   ary = new String[arc.size()];
        arc.copyInto(ary);
        return ary;
    }

	/**
     * Collects every letter or digit as a one-character string.
     */
    private static ObjectList alnumList(String s)
    {
        ObjectList list = new ObjectList(10);
        if (s != null)
        {
            int i = 0;
            for (i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if (Character.isLetterOrDigit(c))
                {
                    String x = s.substring(i, i + 1);
                    list.add(x);
                }
            }
        }
        return (list);
    }

    public static String[] toAlnumArray(String s)
    {
        ObjectList arc = alnumList(s);
        String[]   ary = new String[arc.size()];
        arc.copyInto(ary);
        return ary;
    }

    /**
     * Splits on any char in delimiters; the delimiters are not returned, and runs of them yield no
     * empty tokens.
     */
    public final static String[] tokenize(String s, String delimiters)
    {
        StringTokenizer tk = new StringTokenizer(s, delimiters, false);
        ObjectList      lst = new ObjectList(10);
        while (tk.hasMoreTokens())
        {
            String x = tk.nextToken();
            if (x.length() == 0)
            {
                continue;
            }
            lst.add(x);
        }

        String[] ary = new String[lst.size()];
        lst.copyInto(ary);
        return ary;
    }
}
