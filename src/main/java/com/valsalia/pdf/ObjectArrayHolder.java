/*
 * Wraps an object array whose second-to-last slot holds either a single Char or a nested array
 * that may contain Chars. writeElements serializes the whole array through AbstractPdfWriter. A
 * leading nested array goes through writeArray and every other element through writeValue, and the
 * boolean result is passed from call to call. The remaining methods edit the Chars in that slot:
 * setElement stores one, clearMatchingText empties those the line compares equal to, and
 * replaceMatchingText copies text from the line's matching char.
 */
package com.valsalia.pdf;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.pdf.layout.Char;
import com.valsalia.pdf.layout.Line;

import java.sql.SQLException;

public class ObjectArrayHolder {

    Object[] elements;

    public ObjectArrayHolder(Object[] elements) {
        this.elements = elements;
    }

    /**
     * Slot 0 is read unconditionally, so elements must hold at least one entry. If slot 0 is a
     * nested array, writeArray's result replaces the incoming result. Each writeValue call then
     * receives the previous result and returns the next.
     */
    protected static boolean writeElements(BinaryStream stream, ByteSerialBuffer writer, ObjectArrayHolder element, boolean result, RenderContext context)
            throws SQLException
    {
        int i = 0;

        if ((element.elements[i] instanceof Object[]))
        {
            result = AbstractPdfWriter.writeArray(stream, writer, (Object[]) element.elements[(i++)], context);
        }

        for (int j = i; j < element.elements.length; j++) {
            result = AbstractPdfWriter.writeValue(stream, writer, element.elements[j], result, context);
        }
        return result;
    }

    /**
     * A positive index replaces the whole slot with the char. Zero or a negative index writes into
     * the nested array held in that slot, at position -index: for example, -3 writes element 3 and
     * 0 writes element 0.
     */
    public void setElement(int index, Char ch) {
        if (index > 0)
            this.elements[(this.elements.length - 2)] = ch;
        else {
            ((Object[]) this.elements[(this.elements.length - 2)])[(-index)] = ch;
        }
    }

    public boolean clearMatchingText(Line line) {
        boolean cleared = false;

        Object target = this.elements[(this.elements.length - 2)];
        if (target != null)
        {
            if ((target instanceof Char))
            {
                Char ch = (Char) target;
                // Chars that are already empty are skipped, so the method returns true only if
                // this call emptied at least one char.
                if ((ch.getText().length() > 0) && (line.compareTo(target) == 0))
                {
                    cleared = true;

                    ch.setText("");
                }

            }
            else
            {
                Object[] items = (Object[]) target;
                for (int i = 0; i < items.length; i++) {
                    if ((items[i] instanceof Char)) {
                        Char ch = (Char) items[i];
                        if ((ch.getText().length() > 0) && (line.compareTo(ch) == 0)) {
                            cleared = true;
                            ch.setText("");
                        }
                    }
                }
            }
        }

        return cleared;
    }

    public boolean replaceMatchingText(Line line) {
        boolean replaced = false;

        Object target = this.elements[(this.elements.length - 2)];
        if (target != null)
        {
            if ((target instanceof Char))
            {
                Char ch = (Char) target;
                // findChar supplies the char from the line whose text is copied in; a null result
                // leaves this char untouched and does not count as a replacement.
                Char match = line.findChar(ch);
                if (match != null)
                {
                    replaced = true;

                    ch.setText(match.getText());
                }

            }
            else
            {
                Object[] items = (Object[]) target;
                for (int i = 0; i < items.length; i++) {
                    if ((items[i] instanceof Char)) {
                        Char ch = (Char) items[i];
                        Char match = line.findChar(ch);
                        if (match != null) {
                            replaced = true;

                            ch.setText(match.getText());
                        }
                    }
                }
            }
        }

        return replaced;
    }
}
