/*
 * Stores fixed-size records in an in-memory window of recordCapacity records and spills the window
 * to a temporary storage when it fills, creating that storage only on the first spill.
 * writtenCount counts records appended, and bufferStart is the index of the first record in the
 * window. Reads come straight from the window until a spill happens; after that they flush and
 * reload windows from the backing.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class RecordBuffer {
    protected transient int writtenCount;
    private StorageConfig options;
    private RandomAccessStorage backing;
    private byte[] buffer;
    private int recordSize;
    private int recordCapacity;
    private int bufferUsed;
    private boolean dirty;
    private int bufferStart;

    public int getWrittenCount() {
        return writtenCount;
    }

    /**
     * Copies only size, options and capacity; the new buffer starts empty.
     */
    public RecordBuffer(RecordBuffer other) {
        this(other.recordSize, other.options, other.recordCapacity);
    }

    public RecordBuffer(int recordSize, StorageConfig options, int recordCapacity) {
        super();
        this.backing = null;
        this.bufferUsed = 0;
        this.dirty = false;
        this.bufferStart = 0;
        this.recordSize = recordSize;
        this.options = options;
        this.recordCapacity = recordCapacity;
        this.buffer = new byte[recordSize * recordCapacity];
    }

    public void append(byte[] record) throws SQLException {
        appendAt(record, 0);
    }

    private void appendAt(byte[] record, int offset) throws SQLException {
        // Example: recordSize 10 and capacity 4 give a 40-byte buffer; the fifth append writes
        // records 0 to 3 at byte 0, then starts a window at record 4.
        if (this.bufferUsed == this.buffer.length) {
            this.flushBuffer();
            this.bufferUsed = 0;
            this.bufferStart = this.writtenCount;
        }
        // record must hold recordSize bytes from offset.
        System.arraycopy(record, offset, this.buffer, this.bufferUsed, this.recordSize);
        this.bufferUsed += this.recordSize;
        this.dirty = true;
        ++this.writtenCount;
    }

    // Writes the buffered records to a temporary storage, creating it on first use.
    private void flushBuffer() throws SQLException {
        if (this.dirty) {
            if (this.backing == null)
                this.backing = DbFileOps.openTempStream("HXTT", this.options);
            // The byte position is bufferStart * recordSize, computed in int arithmetic.
            this.backing.writeBlock(this.bufferStart * this.recordSize, this.buffer, 0, this.bufferUsed);
            this.dirty = false;
        }
    }


    public void readRecord(int index, byte[] target) throws SQLException {
        readRecordInto(index, 0, target, 0, target.length);
    }

    private void readRecordInto(int index, int offset, byte[] target, int targetOffset, int length) throws SQLException {
        if (this.backing == null) {
            // Before any spill the buffer holds every record from index 0.
            System.arraycopy(this.buffer, index * this.recordSize + offset, target, targetOffset, length);
        } else {
            this.flushBuffer();
            // Flushing first puts unsaved appends in the backing; an index outside the window
            // reloads up to a full buffer starting at that record.
            if (this.bufferStart > index || this.bufferStart + this.bufferUsed / this.recordSize <= index) {
                this.bufferUsed = this.backing.readAt(index * this.recordSize, this.buffer, 0, this.buffer.length);
                this.bufferStart = index;
            }
            System.arraycopy(this.buffer, (index - this.bufferStart) * this.recordSize + offset, target, targetOffset, length);
        }
    }



    protected void finalize() {
        this.close();
    }

    public void close() {
        // A failed close is ignored, and the buffer is dropped, so the object must not be used
        // after close.
        if (this.backing != null) {
            try {
                this.backing.close();
            } catch (SQLException e) {
            }
            this.backing = null;
        }
        this.options = null;
        this.buffer = null;
    }


}
