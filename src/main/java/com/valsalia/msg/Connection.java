/*
 * A byte-stream endpoint with a read timeout and local and remote addresses, used by
 * ConnectionHandler to carry framed traffic.
 */
package com.valsalia.msg;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

public interface Connection {
    public boolean isClosed();

    public void close() throws IOException;

    public void writeBytes(byte[] b, int off, int len) throws IOException;

    public void flush() throws IOException;

    /**
     * ConnectionHandler treats a return of 0 as no data yet and a negative return as a failed
     * read.
     */
    public int readBytes(byte[] b, int off, int len) throws IOException;

    public int getTimeout() throws SocketException;

    public void setTimeout(int time) throws SocketException;

    public InetAddress getRemoteAddress();

    public int getRemotePort();

    public InetAddress getLocalAddress();

    public int getLocalPort();
}
