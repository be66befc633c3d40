package com.valsalia.xml;

import java.sql.SQLException;

/**
 * Represents an XML comment.
 * <p>
 * 
 * A comment is written delimited by &lt;!-- and --&gt;:
 * <p>
 * 
 * <blockquote> &lt;!-- Your comment here... --&gt; </blockquote>
 * 
 * <p>
 * 
 * 表示XML注释。
 * 
 * <p>
 * 注释的输出格式如下：
 * 
 * <p>
 * 
 * <blockquote> &lt;!-- 注释内容... --&gt; </blockquote>
 * 
 */
public class XmlComment extends TextNode implements com.valsalia.global.Renderable {
    /**
     * Constructor to create an object to represent a comment.
     * 
     * @param label
     *            A label.
     * 
     *            创建XmlComment对象的构造函数。
     * @param label
     *            XMl注释标识。
     */
    public XmlComment(String label) {
        super(label);
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return The string representation of the object.
     */
    @Override
    public String toString() {
        // write() is called with a null visitor and a null encoding; a checked failure becomes an
        // Error because toString cannot declare it.
        com.valsalia.global.CharStringBuilder sb = new com.valsalia.global.CharStringBuilder();
        try {
            this.render(null, sb, null);
        } catch (SQLException ex) {
            throw new Error(ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * Writes the comment to the specified character string builder.
     * 
     * @param map
     *            An optional visitor, may be null.
     * @param out
     *            A character string builder object.
     * @param encoding
     *            Document encoding scheme.
     * @exception SQLException
     *                If writing fails.
     */
    @Override
    public void render(com.valsalia.global.SqlVisitor map, com.valsalia.global.CharStringBuilder out,
            String encoding) throws SQLException {
        // The text is written between the delimiters as it stands. Text that contains "--" would
        // give malformed XML, so callers must supply valid comment text.
        out.appendString("<!--");
        if (text != null) {
            out.appendString(text);
        }
        out.appendString("-->");
        XmlUtils.emitIfPresent(map, out, encoding);
    }
}
