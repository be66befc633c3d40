/*
 * Rewrites a page's content. It keeps a current graphics state with a save/restore stack, turns
 * the layout's queued tokens into text operators through a TextOperatorWriter, and rebuilds the
 * page's Contents entry. rewrite is the main path: it resets the state, may build a prefix stream
 * holding a save operator, and walks the tokens. Text lines go to processLine and edit lines to
 * the layout's CommandBuffer. It then assembles the prefix, the old or rewritten content and the
 * new text into Contents. resetState must run before the other state methods because it creates
 * the stack and the current state.
 */
package com.valsalia.pdf;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectStack;
import com.valsalia.pdf.graphics.ColorSpaceConverter;
import com.valsalia.pdf.graphics.ColorSpaces;
import com.valsalia.pdf.graphics2.GraphicsState;
import com.valsalia.pdf.layout.Char;
import com.valsalia.pdf.layout.Line;
import com.valsalia.pdf.layout.TextElement;

import java.awt.geom.AffineTransform;
import java.sql.SQLException;

/**
 * Keeps the graphics state of a page and rewrites its content stream operators.
 */
public class PageContentRewriter {

    /**
     * Each code is the index of its operator name in OPERATOR_NAMES, so the constants and the
     * table must stay in the same order: for example, OP_FONT 50 is Tf and OP_SHOW_TEXT 57 is Tj.
     */
    public static final int OP_SAVE_STATE = 0;
    public static final int OP_RESTORE_STATE = 1;
    public static final int OP_CONCAT_MATRIX = 2;
    public static final int OP_LINE_WIDTH = 3;
    public static final int OP_LINE_CAP = 4;
    public static final int OP_LINE_JOIN = 5;
    public static final int OP_MITER_LIMIT = 6;
    public static final int OP_DASH_PATTERN = 7;
    public static final int OP_RENDERING_INTENT = 8;
    public static final int OP_FLATNESS = 9;
    public static final int OP_GRAPHICS_STATE_PARAMS = 10;
    public static final int OP_MOVE_TO = 11;
    public static final int OP_LINE_TO = 12;
    public static final int OP_CURVE_TO = 13;
    public static final int OP_CURVE_TO_V = 14;
    public static final int OP_CURVE_TO_Y = 15;
    public static final int OP_CLOSE_PATH = 16;
    public static final int OP_RECT = 17;
    public static final int OP_STROKE = 18;
    public static final int OP_CLOSE_STROKE = 19;
    public static final int OP_FILL = 20;
    public static final int OP_FILL_COMPAT = 21;
    public static final int OP_FILL_EVEN_ODD = 22;
    public static final int OP_FILL_STROKE = 23;
    public static final int OP_FILL_STROKE_EO = 24;
    public static final int OP_CLOSE_FILL_STROKE = 25;
    public static final int OP_CLOSE_FILL_STROKE_EO = 26;
    public static final int OP_END_PATH = 27;
    public static final int OP_CLIP = 28;
    public static final int OP_CLIP_EO = 29;
    public static final int OP_SHADING = 30;
    public static final int OP_COLORSPACE_STROKE = 31;
    public static final int OP_COLORSPACE_FILL = 32;
    public static final int OP_COLOR_STROKE = 33;
    public static final int OP_COLOR_FILL = 34;
    public static final int OP_COLOR_STROKE_PATTERN = 35;
    public static final int OP_COLOR_FILL_PATTERN = 36;
    public static final int OP_GRAY_STROKE = 37;
    public static final int OP_GRAY_FILL = 38;
    public static final int OP_RGB_STROKE = 39;
    public static final int OP_RGB_FILL = 40;
    public static final int OP_CMYK_STROKE = 41;
    public static final int OP_CMYK_FILL = 42;
    public static final int OP_XOBJECT = 43;
    public static final int OP_BEGIN_TEXT = 44;
    public static final int OP_END_TEXT = 45;
    public static final int OP_CHAR_SPACING = 46;
    public static final int OP_WORD_SPACING = 47;
    public static final int OP_HSCALE = 48;
    public static final int OP_LEADING = 49;
    public static final int OP_FONT = 50;
    public static final int OP_RENDER_MODE = 51;
    public static final int OP_RISE = 52;
    public static final int OP_TEXT_MOVE = 53;
    public static final int OP_TEXT_MOVE_LEADING = 54;
    public static final int OP_TEXT_MATRIX = 55;
    public static final int OP_NEXT_LINE = 56;
    public static final int OP_SHOW_TEXT = 57;
    public static final int OP_NEXT_LINE_SHOW = 58;
    public static final int OP_NEXT_LINE_SHOW_SPACED = 59;
    public static final int OP_SHOW_TEXT_ARRAY = 60;
    public static final int OP_INLINE_IMAGE_BEGIN = 61;
    public static final int OP_COMPAT_BEGIN = 62;
    public static final int OP_COMPAT_END = 63;
    public static final int OP_MARKED_POINT = 64;
    public static final int OP_MARKED_POINT_PROPS = 65;
    public static final int OP_BEGIN_MARKED = 66;
    public static final int OP_BEGIN_MARKED_PROPS = 67;
    public static final int OP_END_MARKED = 68;
    public static final int OP_SET_WIDTH_D0 = 69;
    public static final int OP_SET_WIDTH_D1 = 70;
    private static String[] OPERATOR_NAMES =
            {"q", "Q", "cm", "w", "J", "j", "M", "d", "ri", "i", "gs", "m", "l", "c", "v", "y", "h", "re", "S", "s", "f", "F", "f*", "B", "B*", "b", "b*", "n", "W", "W*", "sh", "CS", "cs", "SC", "sc", "SCN", "scn", "G", "g", "RG", "rg", "K", "k", "Do", "BT", "ET", "Tc", "Tw", "Tz", "TL", "Tf", "Tr", "Ts", "Td", "TD", "Tm", "T*", "Tj","\'","\"","TJ", "BI", "BX", "EX", "MP", "DP", "BMC", "BDC", "EMC", "d0", "d1"};

    /**
     * Reverse lookup from operator name to code, built from the same name table.
     */
    private static com.valsalia.global.ChangeTracker operatorLookup = com.valsalia.global.ChangeTracker.fromNames(OPERATOR_NAMES);
    protected GraphicsState currentState;
    protected ObjectStack stateStack;
    private ResourceDictionary resources;

    /**
     * Maps an operator name such as Tf to its code through operatorLookup.
     */
    public static int getOperatorCode(String name) {
        return operatorLookup.indexOf(name);
    }

    /**
     * Codes outside the table, such as -1 or 71, give null instead of throwing.
     */
    public static String getOperatorName(int code) {
        return (code >= 0) && (code < OPERATOR_NAMES.length) ? OPERATOR_NAMES[code] : null;
    }

    /**
     * Writes the operator name as ASCII bytes followed by a newline byte that ends the token.
     * Operands must already be in the buffer, each followed by a space; BT, for example, becomes
     * the bytes B, T, newline.
     */
    protected static void writeOperator(ByteSerialBuffer buffer, int code) {
        buffer.write(com.valsalia.global.ByteStringCodec.encode(getOperatorName(code), "US-ASCII"));

        buffer.writeRawByte((byte) 10);
    }

    /**
     * Returns the page's decoded content as one stream. A missing Contents entry gives an empty
     * stream, as does an unresolvable one. A stream, or an array of one stream, gives that
     * stream's decoded data. A longer array is concatenated.
     */
    public static BinaryStream getContentStream(com.valsalia.pdf.objects.PdfDictionary pageDict)
            throws SQLException {
        com.valsalia.pdf.objects.PdfObject contents = pageDict.getEntry("Contents");
        // a reference to an object the file does not hold (or has freed) is null, so no content
        if (contents == null || contents.resolve() == null) {
            return new ByteArrayStream();
        }
        if (contents.isStream()) {
            return com.valsalia.pdf.objects.PdfObjects.requireStream(contents).getDecoded();
        }

        com.valsalia.pdf.objects.PdfArray parts = com.valsalia.pdf.objects.PdfObjects.requireArray(contents);
        if (parts.size() == 1) {
            return com.valsalia.pdf.objects.PdfObjects.requireStream(parts.get(0)).getDecoded();
        }

        ByteSerialBuffer buffer = new ByteSerialBuffer();

        for (int i = 0; i < parts.size(); i++) {
            byte[] bytes = com.valsalia.pdf.objects.PdfObjects.requireStream(parts.get(i)).getDecodedBytes();
            // The space keeps the last token of one part from running into the first token of the
            // next: parts "0 0 m" and "10 10 l" become "0 0 m 10 10 l" rather than "0 0 m10 10 l".
            if (i > 0) {
                buffer.writeRawByte((byte) 32);
            }
            buffer.write(bytes);
        }

        return new ByteArrayStream(buffer);
    }

    public ResourceDictionary getResources() {
        return this.resources;
    }

    public void setResources(ResourceDictionary resources) {
        this.resources = resources;
    }

    public GraphicsState getCurrentState() {
        return this.currentState;
    }

    /**
     * With no transform yet, the matrix is copied so that later changes to the caller's object do
     * not leak in. Otherwise it is concatenated, so it applies to coordinates before the existing
     * transform, as the cm operator does.
     */
    public void concatMatrix(AffineTransform matrix) {
        if (this.currentState.transform == null) {
            this.currentState.transform = new AffineTransform(matrix);
        } else {
            this.currentState.transform.concatenate(matrix);
        }
    }

    /**
     * Creates a fresh stack and current state, with new stroke and fill converters and a new
     * TextState. The converters are built from whatever resources are set at the time of the call.
     */
    public void resetState() throws SQLException {
        this.stateStack = new ObjectStack();
        this.currentState = new GraphicsState();
        this.currentState.stroke = ColorSpaces.createColorSpace(1, null, this.resources);
        this.currentState.fill = ColorSpaces.createColorSpace(1, null, this.resources);
        this.currentState.font = new TextState();
    }

    public void saveState()
    {
        // A clone is pushed so that later edits to the current state do not reach the saved copy.
        this.stateStack.push((GraphicsState) this.currentState.clone());
    }

    public void restoreState() {
        // A restore with an empty stack leaves the current state as it is instead of failing.
        if (!this.stateStack.isEmpty())
            this.currentState = ((GraphicsState) this.stateStack.pop());
    }

    public void setFillPaint(com.valsalia.pdf.objects.PdfObject paint)
            throws SQLException {
        if (paint == null) {
            this.currentState.fill = this.currentState.stroke;
        } else
            this.currentState.fill = ColorSpaces.loadColorSpace(paint, this.resources);
    }

    public void setFillPaint(ColorSpaceConverter paint) {
        this.currentState.fill = paint;
    }

    public void setStrokePaint(com.valsalia.pdf.objects.PdfObject paint)
            throws SQLException {
        // A null paint leaves the stroke converter unchanged.
        if (paint != null) {
            this.currentState.stroke = ColorSpaces.loadColorSpace(paint, this.resources);
        }
    }

    public void setStrokePaint(ColorSpaceConverter paint) {
        this.currentState.stroke = paint;
    }

    public ColorSpaceConverter getFillPaint() {
        return this.currentState.fill;
    }

    public ColorSpaceConverter getStrokePaint() {
        return this.currentState.stroke;
    }

    public TextState getTextState() {
        return this.currentState.font;
    }

    /**
     * Consumes the layout's queued operations, clearing them at the end, and writes the new
     * Contents into the page dictionary.
     */
    public void rewrite(AbstractPdfWriter writer, com.valsalia.pdf.page.PageObject page, com.valsalia.pdf.layout.PageLayout layout, PageState pageState, RenderContext context)
            throws SQLException
    {
        // The state starts fresh for each call, so nothing carries over from an earlier rewrite.
        resetState();

        ContentStream contentStream = layout.getImageIndex();
        // A leading NOOP token switches the stream into reset mode. In that mode the old contents
        // are dropped, no prefix is built and the command buffer is not consulted.
        if ((contentStream.getMode() != ContentStream.MODE_RESET) && (contentStream.operations.size() > 0) && (((Token) contentStream.operations.get(0)).getType() == Token.TYPE_NOOP))
        {
            contentStream.setMode(ContentStream.MODE_RESET);
        }

        com.valsalia.pdf.objects.PdfDictionary pageDict = page.getPageDict();
        com.valsalia.pdf.objects.PdfObject oldContents = pageDict.getEntry("Contents");
        // A reference that cannot be resolved counts as no existing content.
        if ((oldContents != null) && (oldContents.resolve() == null))
            oldContents = null;

        TextOperatorWriter textWriter = new TextOperatorWriter();
        com.valsalia.pdf.objects.PdfStream prefixStream = null;
        // A prefix is built only when new tokens will be added to existing content outside reset
        // mode. The q is flushed into its own prefix stream, and the Q written after the flush
        // begins the new text output.
        if ((contentStream.getMode() != ContentStream.MODE_RESET) && (oldContents != null) && (contentStream.operations.size() > 0))
        {
            // saveState and restoreState wrap the emitted q so that the in-memory stack ends at
            // the same depth it started.
            saveState();
            textWriter.writeOperator(OP_SAVE_STATE);
            BinaryStream prefixData = new ByteArrayStream();
            textWriter.writeStream(prefixData);
            if (prefixData.length() > 0L)
            {
                prefixStream = new com.valsalia.pdf.objects.PdfStream(writer, prefixData);
                // The prefix gets the same Filter as the text stream built below.
                if (contentStream.filter != null)
                {
                    prefixStream.putEntry("Filter", contentStream.filter);
                    prefixStream.reload(null);
                }
            }
            restoreState();
            textWriter.writeOperator(OP_RESTORE_STATE);
        }

        // From here on, fonts are resolved against the page's own resources.
        setResources(page.getResources());
        boolean changed = false;
        // lastChar is the last char written inside an open text object, or null when no text
        // object is open. processLine uses it to choose relative positioning and to skip repeated
        // font settings.
        Char lastChar = null;
        CommandBuffer commandBuffer = layout.getTextIndex();

        for (int i = 0; i < contentStream.operations.size(); i++)
        {
            Token token = (Token) contentStream.operations.get(i);

            switch (token.getType())
            {
                case Token.TYPE_NOOP:
                    break;
                case Token.TYPE_BEGIN_TEXT:
                    // Explicit text-object boundaries drop lastChar, so the next line starts with
                    // absolute positioning and a fresh font setting.
                    lastChar = null;
                    textWriter.beginText();
                    break;
                case Token.TYPE_END_TEXT:
                    lastChar = null;

                    textWriter.endText();
                    break;
                case Token.TYPE_SHOW_TEXT:
                    textWriter.showText((String) token.getValue(), getTextState().getFont());

                    break;
                case Token.TYPE_TEXT_LINE:
                    // The following token is passed so that processLine can leave the text object
                    // open when another line comes next.
                    lastChar = processLine(writer, (Line) token.getValue(), lastChar, i + 1 < contentStream.operations.size() ? (Token) contentStream.operations.get(i + 1) : null, contentStream, textWriter, context);

                    break;
                case Token.TYPE_TEXT_POSITION:
                    // The value holds the x and y offsets written as Td; a zero pair writes
                    // nothing.
                    float[] offsets = (float[]) token.getValue();
                    textWriter.moveText(offsets[0], offsets[1]);

                    break;
                case Token.TYPE_FONT:
                    // The value is a font name and a Float size. The font is loaded with the page
                    // state's font source and resource pool.
                    Object[] fontSpec = (Object[]) token.getValue();
                    float fontSize = ((Float) fontSpec[1]).floatValue();
                    com.valsalia.pdf.font.PdfFont font = com.valsalia.pdf.font.PdfFont.loadFont((String) fontSpec[0], this.resources, pageState.fontSource, pageState.getResourcePool());

                    // Vertical fonts are collected in the render context.
                    if (font.isVertical())
                    {
                        context.fonts.add(font);
                    }

                    // A resource name with prefix F is resolved for the font. The Font dictionary,
                    // and the ExtGState dictionary when present, are handed to trackObject only
                    // when flagged.
                    String fontName = this.resources.resolveResourceName("Font", "F", font.getResources());
                    com.valsalia.pdf.objects.PdfDictionary fonts = this.resources.getDictionary("Font");
                    if (fonts.isFlagged())
                        writer.trackObject(fonts);
                    if ((this.resources.getResources() != null) && (this.resources.getResources().getDictionary("ExtGState") != null) && (this.resources.getResources().getDictionary("ExtGState").isFlagged()))
                    {
                        writer.trackObject(this.resources.getResources().getDictionary("ExtGState"));
                    }
                    textWriter.setFont(fontName, fontSize);

                    break;
                case Token.TYPE_TEXT_BLOCK:
                    Line line = (Line) token.getValue();
                    // Outside reset mode, the command buffer sees every line of the block and may
                    // report a change; the |= keeps any earlier change.
                    if (contentStream.getMode() != ContentStream.MODE_RESET)
                        changed |= commandBuffer.processAll(line);
                    // A block with no words writes nothing unless a text object is already open,
                    // in which case processLine still decides whether to close it.
                    if ((lastChar == null) && (line.wordCount() == 0))
                        break;
                    lastChar = processLine(writer, line, lastChar, i + 1 < contentStream.operations.size() ? (Token) contentStream.operations.get(i + 1) : null, contentStream, textWriter, context);

                    break;
                case Token.TYPE_EDIT_LINE:
                    // Edit lines only feed the command buffer and write no text.
                    if (contentStream.getMode() != ContentStream.MODE_RESET)
                    {
                        changed |= commandBuffer.process((Line) token.getValue());
                    }
                    break;
                default:
                    // Any other token type is rejected.
                    throw DriverRegistry.newSqlException("Inner Error 1028", 393216);
            }
        }

        com.valsalia.pdf.objects.PdfArray parts = new com.valsalia.pdf.objects.PdfArray();

        BinaryStream data = new ByteArrayStream();
        // Old content is kept only outside reset mode. If the command buffer reported a change, it
        // writes the rewritten content into data; otherwise the old stream, or the old array's
        // elements, are reused as they are.
        if ((contentStream.getMode() != ContentStream.MODE_RESET) && (oldContents != null))
        {
            if (changed)
            {
                commandBuffer.writeTo(data, context);
            }
            else if (oldContents.isStream())
            {
                parts.add(oldContents);
            }
            else
            {
                parts.addAll(com.valsalia.pdf.objects.PdfObjects.requireArray(oldContents));
            }
        }

        // New text is appended to data after any rewritten content, so both end up in one stream.
        if (textWriter.hasContent())
        {
            textWriter.writeStream(data);
        }
        // The operations are consumed here, and reset mode lasts for a single rewrite before
        // returning to normal.
        contentStream.operations.clear();

        if (contentStream.getMode() == ContentStream.MODE_RESET)
        {
            contentStream.setMode(ContentStream.MODE_NORMAL);
        }

        if (data.length() > 0L)
        {
            com.valsalia.pdf.objects.PdfStream textStream = new com.valsalia.pdf.objects.PdfStream(writer, data);

            if (contentStream.filter != null)
            {
                textStream.putEntry("Filter", contentStream.filter);
                textStream.reload(null);
            }
            // Mode 2 puts the new text first, with the prefix ahead of it. Every other mode puts
            // the prefix first and the text last. For example, with an unchanged old stream S in
            // normal mode, parts become prefix, S, text.
            if (contentStream.getMode() == 2)
            {
                parts.insert(0, textStream);
                if (prefixStream != null) {
                    parts.insert(0, prefixStream);
                }
            }
            else
            {
                // The save goes ahead of the old streams, so the restore that starts the new text
                // undoes whatever state they leave set.
                if (prefixStream != null) {
                    parts.insert(0, prefixStream);
                }
                parts.add(textStream);
            }
        }

        com.valsalia.pdf.objects.PdfObject newContents;
        // A single part is stored directly rather than as a one-element array, and no parts puts
        // null.
        switch (parts.size())
        {
            case 0:
                newContents = null;
                break;
            case 1:
                newContents = parts.get(0);
                break;
            default:
                newContents = parts;
        }

        pageDict.putEntry("Contents", newContents);
        // The page dictionary is tracked only when Contents differs by equals, including the
        // change from none to some or from some to none.
        if (((oldContents != null) && (!oldContents.equals(newContents))) || ((oldContents == null) && (newContents != null)))
            writer.trackObject(pageDict);
    }

    /**
     * Writes every char of the line's words, opening a text object if none is open. It returns the
     * last char written when the text object stays open for the next line, or null after closing
     * it.
     */
    private Char processLine(AbstractPdfWriter writer, Line line, Char previous, Token next, ContentStream contentStream, TextOperatorWriter textWriter, RenderContext context)
            throws SQLException {
        if (previous == null) {
            textWriter.beginText();
        }

        for (int k = 0; k < line.wordCount(); k++)
        {
            TextElement word = line.wordAt(k);

            for (int m = 0; m < word.getCharCount(); m++)
            {
                Char ch = word.getPart(m);

                com.valsalia.pdf.font.PdfFont font = ch.getFont();
                // A font setting is written only when the font object differs from the previous
                // char's by identity, and the char's ascent space is used as the size. Three chars
                // in one font therefore produce one Tf.
                if ((previous == null) || (previous.getFont() != font))
                {
                    if (font.isVertical())
                    {
                        context.fonts.add(font);
                    }
                    String fontName = this.resources.resolveResourceName("Font", "F", font.getResources());
                    com.valsalia.pdf.objects.PdfDictionary fonts = this.resources.getDictionary("Font");
                    if (fonts.isFlagged())
                        writer.trackObject(fonts);
                    if ((this.resources.getResources() != null) && (this.resources.getResources().getDictionary("ExtGState") != null) && (this.resources.getResources().getDictionary("ExtGState").isFlagged()))
                    {
                        writer.trackObject(this.resources.getResources().getDictionary("ExtGState"));
                    }
                    textWriter.setFont(fontName, ch.getAscentSpace());
                }

                // The first char after BT is placed absolutely; each later char is placed relative
                // to the previous one.
                textWriter.positionText(previous, ch);
                textWriter.showText(ch.getText(), font);

                previous = ch;
            }
        }

        // Close the text object unless the next token continues it
        if ((next == null) || ((next.getType() != 34) && (next.getType() != 36)))
        {
            // Types 34 and 36 are Token.TYPE_TEXT_LINE and TYPE_TEXT_BLOCK. After any other token,
            // or at the end, previous is cleared so that the caller sees no open text object.
            previous = null;
            textWriter.endText();
        }

        return previous;
    }
}
