/*
 * A server channel backed by a TLS socket from the platform's default SSLServerSocketFactory,
 * wrapping each accepted socket as a SocketConnection.
 */
package com.valsalia.msg;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;

public class SslServerChannel extends ServerSocketWrapper {

    public SslServerChannel(int port, int backlog,
            InetAddress bindAddr) throws IOException {
        super(SSLServerSocketFactory.getDefault().createServerSocket(port, backlog, bindAddr));
    }

    @Override
    public Connection accept() throws IOException {
        // An SSLException closes the whole listening socket before being rethrown, so any later
        // accept fails as well.
        try {
            return new SocketConnection(this.serverSocket.accept());
        } catch (SSLException e) {
            System.err.println(e);
            this.serverSocket.close();
            throw e;
        }
    }
}
