package com.valsalia.sql.server;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.TransactionCodes;

/**
 * A service for a database without a host in its url: it runs inside this process and is reached
 * by local connections and by the remote control client; it has nothing to listen on.
 */
public class LocalServerConnection extends ServerConnection {

  public LocalServerConnection(int id, int timeout, int state, ConnectionConfig config, TransactionCodes listener,
      String name, boolean autoStart, boolean logging, String logFile) {
    super(id, timeout, state, config, listener, name, autoStart, logging, logFile);
  }
}
