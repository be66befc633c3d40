/*
 * Wraps a listening ServerSocket as a ServerChannel and turns each accepted socket into a
 * SocketConnection.
 */
package com.valsalia.msg;

import java.net.ServerSocket;

public class ServerSocketWrapper implements ServerChannel
{
    protected ServerSocket serverSocket;
    private boolean closed = false;

    public ServerSocketWrapper(int port, int backlog, java.net.InetAddress bindAddr) throws
        java.io.IOException
    {
        this(new java.net.ServerSocket(port, backlog, bindAddr));
    }

    protected ServerSocketWrapper(java.net.ServerSocket serverSocket) throws java.io.IOException
    {
        this.serverSocket = serverSocket;
    }

    public boolean isClosed()
    {
        // Also reports closed when the socket has no bound local port, since getLocalPort returns
        // -1 for an unbound ServerSocket.
        return closed || (serverSocket.getLocalPort() <= 0);
    }

    public void close() throws java.io.IOException
    {
        closed = true;
        serverSocket.close();
    }

    public Connection accept() throws java.io.IOException
    {
        return new SocketConnection(serverSocket.accept());
    }

    public void setTimeout(int timeout) throws java.net.SocketException
    {
        // The timeout, in milliseconds, limits how long accept blocks before a
        // SocketTimeoutException; 0 waits without limit.
        serverSocket.setSoTimeout(timeout);
    }
}
