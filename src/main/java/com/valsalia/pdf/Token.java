/*
 * Pairs a type code with an optional value whose class depends on the type, as rewrite casts it.
 * SHOW_TEXT holds a String, TEXT_POSITION two floats, and FONT a name with a Float size.
 * TEXT_LINE, EDIT_LINE and TEXT_BLOCK hold a Line.
 */
package com.valsalia.pdf;

/*
 *  ContentStream operation token, see also com.valsalia.pdf.PageContentRewriter#rewrite
 */
public class Token {

    /**
     * rewrite handles only these nine codes and throws on any other.
     */
    protected static final int TYPE_NOOP = 10;
    protected static final int TYPE_BEGIN_TEXT = 20;
    protected static final int TYPE_END_TEXT = 21;
    protected static final int TYPE_FONT = 22;
    protected static final int TYPE_TEXT_POSITION = 23;
    protected static final int TYPE_SHOW_TEXT = 24;
    protected static final int TYPE_TEXT_LINE = 34;
    protected static final int TYPE_EDIT_LINE = 35;
    protected static final int TYPE_TEXT_BLOCK = 36;
    private int type;
    private Object value;

    public int getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    public Token(int type) {
        this.type = type;
    }

    public Token(int type, Object value) {
        this.type = type;

        this.value = value;
    }
}
