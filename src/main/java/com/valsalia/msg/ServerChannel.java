/*
 * A listening endpoint that yields one Connection for each accepted peer.
 */
package com.valsalia.msg;

import java.io.IOException;
import java.net.SocketException;

public interface ServerChannel {
    public boolean isClosed();

    public void close() throws IOException;

    public Connection accept() throws IOException;

    public void setTimeout(int timeout) throws SocketException;
}
