/*
 * RMI socket factory using plain sockets, whose server sockets fall back to a fixed port when RMI
 * asks for port 0.
 */
package com.valsalia.sql.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class PortSocketFactory extends RMISocketFactory {
  int port = 0;

  public PortSocketFactory(int port) {
    // Ports outside 1..65535 leave the field at 0, so server sockets then bind to any free port.
    if (port > 0 && port <= 65535) {
      this.port = port;
    }
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return new Socket(host, port);
  }

  @Override
  public ServerSocket createServerSocket(int port) throws IOException {
    if (port == 0) {
      port = this.port;
    }
    return new ServerSocket(port);
  }
}
