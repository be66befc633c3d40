/*
 * Configurable server whose channels are DriverSession instances built from the given name, host,
 * port, backlog and socket type.
 */
package com.valsalia.sql.server;

import com.valsalia.msg.admin.ConfigurableServer;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ChannelDaemon;
import com.valsalia.msg.server.ServerAccessor;

import java.sql.SQLException;

public class SessionFactory extends ConfigurableServer {

  public SessionFactory(String host, String port, byte[] password, String socketClass, String configPath, ServerAccessor accessor) {
    super(host, port, password, socketClass, configPath, accessor);
  }

  @Override
  public ChannelDaemon createConnection(AbstractServer server, String name, String host, String port, int backlog, String socketType) throws SQLException {
    // Each call builds a new session, and a failure in its constructor reaches the caller as an
    // SQLException.
    return new DriverSession(server, name, host, port, backlog, socketType);
  }
}
