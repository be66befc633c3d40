/*
 * Adapts a TCP Socket to the Connection interface, reading and writing through the socket's
 * streams and exposing its timeout and endpoints. The streams are fetched once at construction and
 * dropped on close, so reads and writes belong between the two.
 */
package com.valsalia.msg;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SocketConnection implements Connection
{
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    /**
     * Starts true and turns false only after both streams are obtained, so only a fully built
     * instance reports open.
     */
    private boolean closed = true;

    public SocketConnection(String host, int port) throws java.io.IOException
    {
        this(new java.net.Socket(host, port));
    }

    protected SocketConnection(Socket socket) throws java.io.IOException
    {
        this.socket = socket;
        try
        {
            input = socket.getInputStream();
            output = socket.getOutputStream();
        }
        catch (java.io.IOException ioe)
        {
            // If a stream cannot be obtained, the socket is closed, any error from that is
            // ignored, and the original IOException is rethrown.
            try
            {
                socket.close();
            }
            catch (java.io.IOException e)
            {
            }
            throw ioe;
        }
        closed = false;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public void close() throws java.io.IOException
    {
        // Repeated calls return at once, so the socket is closed only once.
        if (closed)
            return;
        closed = true;
        output = null;
        input = null;
        socket.close();
    }

    public void writeBytes(byte[] buffer, int offset, int count) throws java.io.IOException
    {
        output.write(buffer, offset, count);
    }

    public void flush() throws java.io.IOException
    {
        output.flush();
    }

    public int readBytes(byte[] buffer, int offset, int count) throws java.io.IOException
    {
        // Returns the count actually read, which may be less than count, or -1 at end of stream,
        // as InputStream.read does.
        return input.read(buffer, offset, count);
    }

    public int getTimeout() throws java.net.SocketException
    {
        return socket.getSoTimeout();
    }

    public void setTimeout(int timeout) throws java.net.SocketException
    {
        socket.setSoTimeout(timeout);
    }

    /**
     * The remote getters return the socket's peer, and the local getters return its local
     * endpoint.
     */
    public InetAddress getRemoteAddress()
    {
        return socket.getInetAddress();
    }

    public int getRemotePort()
    {
        return socket.getPort();
    }

    public InetAddress getLocalAddress()
    {
        return socket.getLocalAddress();
    }

    public int getLocalPort()
    {
        return socket.getLocalPort();
    }
}
