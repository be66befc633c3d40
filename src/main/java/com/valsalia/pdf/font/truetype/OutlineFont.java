/*
 * Wraps an embedded outline font table by opening the table directory's stream as a CFFFont and
 * passing glyph width and path requests straight to it. writeTo emits only what the FontTable
 * superclass writes.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.pdf.font.CFFFont;

import java.awt.geom.GeneralPath;
import java.sql.SQLException;

public class OutlineFont extends FontTable {
    private CFFFont glyphFont; //Outline font is special since it needs a further 'CFF ' font.
    /**
     * Marked transient, so Java serialization skips the directory.
     */
    private transient TableDirectory tableDirectory;
    public float getGlyphWidth(int glyphIndex) {
        return glyphFont.getWidth(glyphIndex);
    }
    protected OutlineFont(int offset, FontFile file, TableDirectory directory) throws SQLException {
        super(0x43464620);
        this.tableDirectory = directory;
        glyphFont = new CFFFont("", null, null, directory.openStream());
    }
    protected GeneralPath getGlyphPath(int glyphIndex) throws SQLException {
        return glyphFont.getGlyphPath(glyphIndex);
    }
    @Override
    public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
        super.writeTo(out, buffer);
    }
}
