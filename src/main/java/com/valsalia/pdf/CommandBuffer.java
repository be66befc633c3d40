/*
 * Keeps an ordered list of content items and lets the caller fold the newest items into one
 * ObjectArrayHolder and then edit that holder. process and processAll pass a Line to every holder
 * in the list. writeTo serializes all items in insertion order into a buffer and flushes it to the
 * stream.
 */
package com.valsalia.pdf;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.layout.Char;
import com.valsalia.pdf.layout.Line;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;

/**
 *Buffers content items and writes them out in order.
 */
public class CommandBuffer 
{
    /**
     * Only close() sets this, and add does not check it.
     */
    private boolean closed = false;
    
    private ObjectList items;

    public CommandBuffer() 
    {
        items = new ObjectList();
    }

    public boolean isClosed() 
    {
        return closed;
    }

    public void close() 
    {
        this.closed = true;
    }
    
    public void add(Object item) 
    {
        items.add(item);
    }

    //Wraps the last count items into one holder
    public void wrapLast(int count) 
    {
        if (count > 0) {
            // Passes the range from size minus count up to size to extractRange, then appends the
            // resulting holder; a count of zero or less leaves the list unchanged.
            add(new ObjectArrayHolder(items.extractRange(items.size() - count, items.size())));
        }
    }

    /**
     * The last item must be an ObjectArrayHolder, as wrapLast leaves it; any other type makes the
     * cast throw ClassCastException.
     */
    public void addToLast(int index, Char cha) 
    {
        ( (ObjectArrayHolder) items.get(items.size() - 1)).setElement(index,
            cha);
    }

    /**
     *Returns whether any holder changed for the line.
     */
    public boolean process(Line line) 
    {
        boolean modified = false;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof ObjectArrayHolder) {
                // Uses |= rather than || so every holder is visited even after one reports a
                // change.
                modified |= ( (ObjectArrayHolder) item).clearMatchingText(line);
            }
        }
        return modified;
    }

    public boolean processAll(Line line)
    {
        boolean modified = false;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof ObjectArrayHolder) {
                modified |= ( (ObjectArrayHolder) item).replaceMatchingText(line);
            }
        }
        return modified;
    }

    /**
     *Writes all items to the stream.
     */
    protected void writeTo(BinaryStream sink, RenderContext context) throws SQLException 
    {
        ByteSerialBuffer buffer = new ByteSerialBuffer();
        boolean isEmpty = true;
        for (int i = 0; i < items.size(); i++) {
            // isEmpty is passed back into each writeValue call, so the final value tells whether
            // anything was written; the trailing newline depends on it.
            isEmpty = AbstractPdfWriter.writeValue(sink, buffer, items.get(i),
                                                             isEmpty,
                                                             context);
        }
        if (!isEmpty) {
            buffer.writeRawByte( (byte) '\n');
        }
        TableUtil.flush(sink, buffer);
    }
}
