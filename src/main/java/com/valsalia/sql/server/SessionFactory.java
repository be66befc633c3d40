package com.valsalia.sql.server;

import com.valsalia.msg.admin.ConfigurableServer;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ChannelDaemon;
import com.valsalia.msg.server.ServerAccessor;

import java.sql.SQLException;

/**
 * Builds a DriverSession for every connection this factory creates.
 */
public class SessionFactory extends ConfigurableServer {

  public SessionFactory(String user, String password, byte[] data, String code, String uri, ServerAccessor server) {
    super(user, password, data, code, uri, server);
  }

  @Override
  public ChannelDaemon createConnection(AbstractServer server, String user, String password, String code, int type, String uri) throws SQLException {
    return new DriverSession(server, user, password, code, type, uri);
  }
}
