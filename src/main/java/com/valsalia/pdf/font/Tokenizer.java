package com.valsalia.pdf.font;

import com.valsalia.pdf.cache.PdfSyntax;

/**
 * A simple tokenizer over a byte array.
 */

class Tokenizer {
    byte[] data;
    int position;

    public Tokenizer(byte[] data, int offset) {
        this.data = data;
        this.position = offset;
    }

    /**
     * get next token
     * 
     * @return token, a String that not starts with whitespaces
     */
    public String nextToken() {
        while (PdfSyntax.isWhitespace(data[position])) {
            position++;
        }

        int begin = position;
        while (!PdfSyntax.isWhitespace(data[position])) {
            position++;
            if (!PdfSyntax.isRegular(data[position])) {
                break;
            }
        }

        return new String(data, begin, position - begin);

    }

    /**
     * read floats from this stream.
     * 
     * @param count
     *            expected number of floats
     * @return an array of count floats; a leading "[" or trailing "]" on a
     *         token is skipped.
     */
    public float[] readFloats(int count) {
        float[] numbers = new float[count];
        for (int i = 0; i < count;) {
            String t = nextToken();
            if (t.charAt(0) == '[')
                t = t.substring(1);

            if (t.endsWith("]"))
                t = t.substring(0, t.length() - 1);

            if (t.length() > 0)
                numbers[i++] = Float.valueOf(t).floatValue();
        }
        return numbers;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * read next count bytes.
     */
    public byte[] readBytes(int count, int begin, int minWidth) {
        byte[] rc = ByteArrayUtil.copyRange(data, position, position + count, begin,
                minWidth);
        position += count;
        return rc;
    }
}
