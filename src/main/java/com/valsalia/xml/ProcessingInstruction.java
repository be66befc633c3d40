package com.valsalia.xml;

import java.sql.SQLException;

/**
 * Represents an XML processing instruction, which specifies how to process an
 * XML document or an XML fragment.
 * 
 * 表示XML处理指令，这种指令说明如何处理XML文件或者XML文件片断。
 */
public class ProcessingInstruction extends TextNode implements
        com.valsalia.global.Renderable {
    public ProcessingInstruction(String target, String data) {
        super(target);
        this.content = data;
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return The string representation of the object.
     */
    @Override
    public String toString() {
        // write() is called with a null visitor and a null encoding, so the result is the bare
        // markup only.
        com.valsalia.global.CharStringBuilder sb = new com.valsalia.global.CharStringBuilder();
        try {
            this.render(null, sb, null);
        } catch (SQLException ex) {
            // A write failure turns into an Error, because toString cannot throw a checked
            // exception.
            throw new Error(ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * Writes the processing instruction to the specified character string
     * builder.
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
        // Output has the form "<?target data?>"; the space is written only when data is present,
        // so a null data gives "<?target?>".
        out.appendString("<?");
        if (text != null) {
            out.appendString(text);
        }
        if (content != null) {
            out.append(' ');
            out.appendString(content);
        }
        out.appendString("?>");
        XmlUtils.emitIfPresent(map, out, encoding);
    }

    synchronized private void writeObject(java.io.ObjectOutputStream out)
            throws java.io.IOException {
        // Only the data is saved here; the target text belongs to the superclass state.
        XmlUtils.writeNullableString(out, content);
    }

    synchronized private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, ClassNotFoundException {
        content = XmlUtils.readNullableString(in);
    }

    transient String content;
}
