/*
 * Holds the version, encoding and standalone settings of an XML declaration and renders them as
 * <?xml ... ?> text, leaving out any setting that is null. toString renders without a visitor, and
 * render passes the finished buffer to a visitor when one is given. Serialisation writes the
 * default fields first and then the three transient settings through writeState.
 */
package com.valsalia.xml;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.Renderable;
import com.valsalia.global.SqlVisitor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class XmlDeclaration implements Renderable, Serializable {
    private static final long VERSION_ID = 1L;
    public static final String DEFAULT_VERSION = "1.0";

    public transient String version = DEFAULT_VERSION;

    public transient String encoding = null;

    public transient Boolean standalone = null;

    @Override
    public String toString() {
        CharStringBuilder buf = new CharStringBuilder();
        try {
            // A null visitor makes emitIfPresent do nothing, so only the text is built. An
            // SQLException is rethrown as an Error because toString cannot declare it.
            render(null, buf, null);
        } catch (SQLException ex) {
            throw new Error(ex.getMessage());
        }
        return buf.toString();
    }

    @Override
    public void render(SqlVisitor filter, CharStringBuilder buf, String encoding) throws SQLException {
        // Attributes come out in the fixed order version, encoding, standalone: version 1.0 with
        // standalone true gives <?xml version="1.0" standalone="yes"?>.
        buf.appendString("<?xml");
        if (this.version != null) {
            buf.appendString(" version=\"");
            buf.appendString(this.version);
            buf.appendString("\"");
        }
        if (this.encoding != null) {
            buf.appendString(" encoding=\"");
            buf.appendString(this.encoding);
            buf.appendString("\"");
        }
        if (this.standalone != null) {
            buf.appendString(" standalone=\"");
            // Compared by value, so any true Boolean renders as yes.
            buf.appendString(this.standalone.booleanValue() ? "yes" : "no");
            buf.appendString("\"");
        }
        buf.appendString("?>");
        // The encoding passed on here is the method argument, not the encoding field rendered
        // above.
        XmlUtils.emitIfPresent(filter, buf, encoding);
    }

    private synchronized void writeState(ObjectOutputStream out) throws IOException {
        XmlUtils.writeNullableString(out, this.version);
        XmlUtils.writeNullableString(out, this.encoding);
        out.writeObject(this.standalone);
    }

    private synchronized void readState(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        this.version = XmlUtils.readNullableString(in);
        this.encoding = XmlUtils.readNullableString(in);
        this.standalone = (Boolean) in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        writeState(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        readState(in);
    }
}
