/*
 * Builds text operators into a byte buffer: BT and ET bracket a text object, Tf sets the font, Td
 * moves the position and Tj shows a string. inText enforces the order. Showing, moving or
 * positioning outside a text object, nesting BT, or ending without one throws an SQLException.
 * writeStream hands the collected bytes to a BinaryStream.
 */
package com.valsalia.pdf;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.layout.Char;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Locale;

/*
 * Internal writer for text operators
 */
class TextOperatorWriter {

    /**
     * The US locale keeps the decimal separator a period whatever the default locale is.
     */
    final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
    /**
     * Scratch bytes that PdfSyntax.formatFloat fills on the fast path.
     */
    final byte[] numberBuffer = new byte[32];
    boolean inText = false;
    private ByteSerialBuffer contentBuffer = new ByteSerialBuffer();
    private ByteSerialBuffer textBuffer = new ByteSerialBuffer();

    /**
     * Clears the open-text flag and the collected operators; textBuffer is not touched.
     */
    protected void reset() {
        this.inText = false;
        this.contentBuffer.reset();
    }

    protected boolean hasContent() {
        return this.contentBuffer.getSize() > 0;
    }

    private void writeNumber(float value) {
        // Formats with at most the format's maximum fraction digits. A returned length of -1 means
        // the fast path did not apply, and NumberFormat is used instead.
        int length = PdfSyntax.formatFloat(value, this.numberFormat.getMaximumFractionDigits(), this.numberBuffer);
        if (length == -1) {
            this.contentBuffer.write(com.valsalia.global.ByteStringCodec.encode(this.numberFormat.format(value), "US-ASCII"));
        } else {
            this.contentBuffer.write(this.numberBuffer, 0, length);
        }
    }

    protected void showText(String text, com.valsalia.pdf.font.PdfFont font)
            throws SQLException {
        if (!this.inText) {
            throw DriverRegistry.newSqlException("Text should show in text state", 147456);
        }

        // The string is written encoded for the font, then a space and Tj.
        AbstractPdfWriter.writeFontString(this.contentBuffer, this.textBuffer, text, font);
        this.contentBuffer.writeRawByte((byte) 32);
        PageContentRewriter.writeOperator(this.contentBuffer, PageContentRewriter.OP_SHOW_TEXT);
    }

    protected void moveText(float dx, float dy)
            throws SQLException {
        if (!this.inText) {
            throw DriverRegistry.newSqlException("Not in text state", 147456);
        }

        // A zero move is dropped, so a char at the same spot as the previous one gets no Td.
        if ((dx == 0.0F) && (dy == 0.0F)) {
            return;
        }
        writeNumber(dx);
        this.contentBuffer.writeRawByte((byte) 32);
        writeNumber(dy);
        this.contentBuffer.writeRawByte((byte) 32);
        PageContentRewriter.writeOperator(this.contentBuffer, PageContentRewriter.OP_TEXT_MOVE);
    }

    protected void positionText(Char previous, Char current)
            throws SQLException
    {
        if (!this.inText)
            throw DriverRegistry.newSqlException("Not in text state", 147456);
        float dy;
        float dx;
        // After the first char the move is relative to the previous one. A char's y is the bottom of
        // its box, the baseline plus the descent, as the reader measures it, so the first char's
        // baseline is y less the descent scaled from 1000 units to the font size.
        if ((previous != null))
        {
            dx = current.getX() - previous.getX();
            dy = current.getY() - previous.getY();
        }
        else
        {
            dx = current.getX();
            // For example, a first char at x 72, y 700 in a font with descent -200 and ascent
            // space 12 gives dy = 700 - (-0.2 × 12) = 702.4, so the move is 72 702.4 Td.
            dy = current.getY() - current.getFont().getDescent() / 1000.0F * current.getAscentSpace();
        }

        moveText(dx, dy);
    }

    protected void setFont(String name, float size)
            throws SQLException {
        // Allowed inside or outside a text object; it writes a slash, the name, the size and Tf,
        // such as /F1 12 Tf.
        this.contentBuffer.writeRawByte((byte) 47);
        this.contentBuffer.write(com.valsalia.global.ByteStringCodec.encode(name, "US-ASCII"));
        this.contentBuffer.writeRawByte((byte) 32);
        writeNumber(size);
        this.contentBuffer.writeRawByte((byte) 32);
        PageContentRewriter.writeOperator(this.contentBuffer, PageContentRewriter.OP_FONT);
    }

    protected void beginText()
            throws SQLException
    {
        if (this.inText) {
            throw DriverRegistry.newSqlException("Has in text state", 147456);
        }

        PageContentRewriter.writeOperator(this.contentBuffer, PageContentRewriter.OP_BEGIN_TEXT);
        this.inText = true;
    }

    protected void endText() throws SQLException {
        if (!this.inText) {
            throw DriverRegistry.newSqlException("Not in text state", 147456);
        }

        PageContentRewriter.writeOperator(this.contentBuffer, PageContentRewriter.OP_END_TEXT);
        this.inText = false;
    }

    protected void writeOperator(int code) {
        PageContentRewriter.writeOperator(this.contentBuffer, code);
    }

    protected void writeStream(BinaryStream stream)
            throws SQLException {
        // The accumulated operator bytes are handed to TableUtil.flush.
        TableUtil.flush(stream, this.contentBuffer);
    }
}
