/*
 * Runs one side of a framed binary protocol over a Connection. handshake exchanges the product and
 * version signatures and settles a handler id that both ends share. run then loops on its calling
 * thread, reading length-prefixed frames into one reused buffer and passing each body to the
 * subclass, either to onPacket or, with a tag, a server id and a connection id, to onMessage.
 * Writes are serialized on writeLock. Read, write and framing errors set the stopped flag, after
 * which run sends a closing frame and closes the channel.
 */
package com.valsalia.msg;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Clock;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

public abstract class ConnectionHandler implements Runnable {
    private int handlerId;
    /**
     * Shared by handshake and by every incoming frame, and overwritten by each read, so dispatch
     * copies a body out before it calls a subclass.
     */
    private ByteSerialBuffer readBuffer = new ByteSerialBuffer(32768);
    private Connection channel;
    /**
     * Volatile so that a stop() from another thread is seen by the read loop. Once it is true,
     * nothing sets it back to false.
     */
    private volatile boolean stopped = false;
    private Thread workerThread;
    /**
     * Set back to 0 on each write and on received data, and grown through backoff while reads
     * return nothing.
     */
    private int idleCount = 0;
    /**
     * Keeps the write and flush of one call together, so no other caller's bytes come between
     * them.
     */
    private Object writeLock = new Object();
    private Thread runThread = null; // The dispatch thread

    // Counter for handler ids; it wraps around to 0 before it would overflow.
    private static final transient Object idLock = new Object();
    /**
     * Seeded from the clock with the sign bit masked off, so the seed is never negative.
     */
    private static transient int idCounter = ((int) Clock.currentTimeMillis()) & 0x7fffffff;

    /**
     * Increments under idLock and goes back to 0 first at Integer.MAX_VALUE, so the ids run from 1
     * to MAX_VALUE and the id after MAX_VALUE is 1.
     */
    private static int nextId() {
        synchronized (idLock) {
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            return ++idCounter;
        }
    }

    /**
     * 0 until handshake sets it. The server draws the id from nextId and the client reads it from
     * the server.
     */
    public int getHandlerId() {
        return handlerId;
    }

    /**
     * Picks the role in handshake and the wording of error messages.
     */
    protected abstract boolean isServerSide();

    /**
     * Called once for each dispatched frame, to receive a copy of that frame's body.
     */
    protected abstract ByteSerialBuffer newBuffer();

    // Notification of an incoming packet
    protected abstract void onPacket(ByteSerialBuffer buffer);

    // Notification of an incoming message
    protected abstract void onMessage(byte[] tag, int serverId, int connectionId,
            ByteSerialBuffer buffer);

    /**
     * Also counts a channel closed from outside as stopped. Once stopped, the channel is no longer
     * queried, which matters after closeChannel has set it to null.
     */
    protected boolean isStopped() {
        if (!stopped)
            stopped = channel.isClosed();
        return stopped;
    }

    // Computes the new idle count while waiting for input.
    protected abstract int backoff(int idleCount);

    /**
     * Only sets the flag. The channel is closed when run leaves its loop, or in finalize.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Only stores the connection. handlerId stays 0 until handshake runs.
     */
    public ConnectionHandler(Connection conn) throws SQLException {
        channel = conn;
    }

    @Override
    protected void finalize() throws SQLException {
        stop();
        closeChannel();
    }

    /**
     * Clears the field before writing, so a second call does nothing. The closing frame is the
     * 4-byte value 4, a length that covers only its own prefix; the peer's run reads it as size 0
     * and stops. IOExceptions are caught, so that close is still attempted after a failed write.
     */
    private void closeChannel() {
        if (channel != null) {
            Connection conn = channel;
            channel = null;

            try {
                byte[] exitPacket = ByteUtil.intToBytes(4);
                conn.writeBytes(exitPacket, 0, 4);
                conn.flush();
            } catch (IOException e) {
            }

            try {
                conn.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Resets idleCount before taking the lock. Once stop has been called, the write and flush are
     * skipped. An IOException stops the handler and becomes an SQLException whose message depends
     * on the side.
     */
    public void write(byte[] m, int offset, int length) throws SQLException {
        try {
            idleCount = 0;
            synchronized (writeLock) {
                if (!stopped)
                    channel.writeBytes(m, offset, length);
                if (!stopped)
                    channel.flush();
            }
        } catch (IOException e) {
            stop();
            if (isServerSide())
                throw DriverRegistry.newSqlException(
                        "Failed to write request to remote client", 655616);
            else
                throw DriverRegistry.newSqlException(
                        "Failed to write response to remote server", 655616);
        }
    }

    /**
     * Loops until need bytes have arrived, moving offset forward after each partial read, so need
     * 4 filled by reads of 3 and then 1 takes two passes. If the handler stops, it returns early
     * with the buffer possibly incomplete, so callers check for a stop afterwards. A read of 0, or
     * an InterruptedIOException such as a socket timeout, counts as idle: backoff gets idleCount
     * plus the channel timeout and the thread sleeps 50 ms. A negative read throws.
     */
    private void readFully(byte[] buff, int offset, int need) throws SQLException {
        if (need <= 0)
            return;

        idleCount = 0;
        try {
            while (!isStopped()) {
                int cnt = 0;
                try {
                    cnt = channel.readBytes(buff, offset, need);
                } catch (InterruptedIOException e) {
                    cnt = 0;
                }

                // Checked again after the read, because the channel may have closed while the read
                // was blocked.
                if (isStopped())
                    return;

                if (cnt <= 0) {
                    if (cnt == 0) {
                        idleCount = backoff(idleCount + channel.getTimeout());
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }

                    if (isServerSide())
                        throw DriverRegistry.newSqlException(
                                "Failed to get request from remote client", 655616);
                    else
                        throw DriverRegistry.newSqlException(
                                "Failed to get response from remote server", 655616);
                }

                idleCount = 0;
                need -= cnt;
                offset += cnt;
                if (need <= 0)
                    return;
            }
        } catch (IOException e) {
            if (isServerSide())
                throw DriverRegistry.newSqlException("Failed to get request from remote client: "
                        + e, 655616);
            else
                throw DriverRegistry.newSqlException("Failed to get response from remote server: "
                        + e, 655616);
        }
    }

    /**
     * False before run starts and after its thread ends.
     */
    public boolean isAlive() {
        return runThread != null && runThread.isAlive();
    }

    /**
     * Waits for packets and messages and dispatches them.
     */
    @Override
    public final void run() {
        // A frame is a 4-byte length that counts itself, followed by a body. A body whose first
        // byte is 1 is a packet whose payload starts at offset 2. Otherwise the first byte is a
        // tag length n, followed by n tag bytes, a 4-byte server id, a 4-byte connection id and
        // the payload.
        runThread = Thread.currentThread();

        while (!isStopped()) {
            try {
                // Get the size of the request or packet...
                byte[] buff = readBuffer.getBuffer();
                readFully(buff, 0, 4);
                if (isStopped())
                    break;
                // Because the length counts its own 4 bytes, a length of 4 (the closing frame)
                // gives size 0. That value, any negative result, and any body over 2048 * 1024
                // bytes stop the handler.
                int size = readBuffer.readInt(0) - 4;
                if (size <= 0 || size > 2048 * 1024) {
                    // Can't go on through such a broken datagram.
                    stop();
                    continue;
                }

                // Ok, got the packet or part of the message. Read the rest of
                // it.
                buff = readBuffer.getBufferWithCapacity(size);

                // The body overwrites the length prefix, starting at offset 0 of the same buffer.
                readFully(buff, 0, size);
                // readFully returns early on a stop and leaves the body incomplete, so it must not
                // be dispatched.
                if (stopped)
                    break;

                // A first byte of 1 marks a packet; any other value is read as a tag length.
                if (readBuffer.getBuffer()[0] == 1) {
                    // Drops the marker byte and the byte after it, so a 10-byte body gives an
                    // 8-byte packet. A body of 2 bytes or fewer stops the handler.
                    size -= 2;
                    if (size <= 0) {
                        stop();
                        continue;
                    }

                    // Copied out of readBuffer because the next frame will overwrite it.
                    ByteSerialBuffer readPacket = newBuffer();
                    System.arraycopy(readBuffer.getBuffer(), 2,
                            readPacket.getBufferWithCapacity(size), 0, size);
                    readPacket.setSize(size);
                    onPacket(readPacket);
                } else {
                    // Decode the non-packet data: We need to check that all
                    // lengths are non-negative calculated as otherwise we might
                    // try to allocate negative-size arrays or read overflow
                    // buffers.
                    int tagLen = readBuffer.getBuffer()[0];
                    // Takes away the tag-length byte, the tag and the two 4-byte ids, so a 20-byte
                    // body with a 3-byte tag leaves 8 payload bytes.
                    size = size - 9 - tagLen;
                    // A first byte above 127 becomes a negative Java byte and is rejected here, as
                    // is any tag longer than 64.
                    if (size < 0 || tagLen < 0 || tagLen > 64) {
                        stop();
                        continue;
                    }

                    byte[] tag = new byte[tagLen];
                    System.arraycopy(readBuffer.getBuffer(), 1, tag, 0, tag.length);
                    int serverId = readBuffer.readInt(1 + tagLen);
                    int connectionId = readBuffer.readInt(5 + tagLen);
                    ByteSerialBuffer readMessage = newBuffer();
                    System.arraycopy(readBuffer.getBuffer(), 9 + tagLen,
                            readMessage.getBufferWithCapacity(size), 0, size);
                    readMessage.setSize(size);
                    onMessage(tag, serverId, connectionId, readMessage);
                }
            } catch (SQLException x) {
                // A failed read stops the handler, so the next loop check ends the loop.
                stop();
                continue;
            }
        } // while

        // Once the loop ends, sends the closing frame and closes and clears the channel.
        closeChannel();
    }

    /**
     * Both sides send their signatures before any frame, so this has to finish before run reads,
     * or run would take banner bytes as a frame length. The server reads the client's two
     * signatures with a timeout of 8 * 1000, sends back its own and a new id, and only then
     * compares them. The client sends first with a timeout of 30 * 1000 and reads back both
     * signatures and the 4-byte id. Each side then sets the timeout to 3000, and any mismatch
     * throws SQLException.
     */
    protected void handshake() throws SQLException {
        try {
            if (isServerSide()) {
                // Read handshake from remote client
                channel.setTimeout(8 * 1000);
                byte[] serverBanner = Constants.PRODUCT_SIGNATURE;
                readFully(this.readBuffer.getBuffer(), 0, serverBanner.length);
                byte[] clientBanner = Constants.VERSION_SIGNATURE;
                readFully(this.readBuffer.getBuffer(), serverBanner.length, clientBanner.length);
                // Send the handshake to the client
                write(serverBanner, 0, serverBanner.length);
                write(clientBanner, 0, clientBanner.length);

                this.handlerId = nextId();
                byte[] idBytes = ByteUtil.intToBytes(handlerId);
                write(idBytes, 0, 4);
                channel.setTimeout(3000);
                // Compare the handshake
                if (ArrayUtil.compare(this.readBuffer.getBuffer(), 0, serverBanner) != 0)
                    throw DriverRegistry.newSqlException(
                            "Failed to find out expectable remote client to port " + channel.getLocalPort() + "of "
                                    + channel.getLocalAddress() + ".", 655616);
                if (ArrayUtil.compare(this.readBuffer.getBuffer(), serverBanner.length, clientBanner) != 0)
                    throw DriverRegistry.newSqlException(
                            "A remote client without expectable version to port " + channel.getLocalPort()
                                    + " of " + channel.getLocalAddress() + ".", 655616);
            } else {
                channel.setTimeout(30 * 1000);
                // Send handshake to server
                byte[] serverBanner = Constants.PRODUCT_SIGNATURE;
                write(serverBanner, 0, serverBanner.length);
                byte[] clientBanner = Constants.VERSION_SIGNATURE;
                write(clientBanner, 0, clientBanner.length);
                // Read the handshake from the server
                readFully(this.readBuffer.getBuffer(), 0, serverBanner.length);
                readFully(this.readBuffer.getBuffer(), serverBanner.length, clientBanner.length);
                readFully(this.readBuffer.getBuffer(), serverBanner.length + clientBanner.length, 4);
                channel.setTimeout(3000);
                // Compare the handshake
                if (ArrayUtil.compare(this.readBuffer.getBuffer(), 0, serverBanner) != 0)
                    throw DriverRegistry.newSqlException(
                            "Failed to find out expectable remote server on port " + channel.getRemotePort() + " of "
                                    + channel.getRemoteAddress() + ".", 655616);
                if (ArrayUtil.compare(this.readBuffer.getBuffer(), serverBanner.length, clientBanner) != 0)
                    throw DriverRegistry.newSqlException(
                            "A remote server without expectable version on port " + channel.getRemotePort()
                                    + "of " + channel.getRemoteAddress() + ".", 655616);
                this.handlerId = ByteUtil.readUnsigned(this.readBuffer.getBuffer(), serverBanner.length
                        + clientBanner.length, 4);
            }
        } catch (IOException e) {
            if (isServerSide())
                throw DriverRegistry.newSqlException("Failed to get request from  remote client: "
                        + e, 655616);
            else
                throw DriverRegistry.newSqlException("Failed to get response from  remote server: "
                        + e, 655616);
        }
    }
}
