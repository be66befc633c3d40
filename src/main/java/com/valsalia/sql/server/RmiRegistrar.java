package com.valsalia.sql.server;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.msg.server.PollingConnection;

import java.rmi.Naming;
import java.sql.SQLException;

public class RmiRegistrar extends PollingConnection {

  public RmiRegistrar(com.valsalia.msg.server.AbstractServer server, int port, int ip, int accessType, ConnectionConfig uri, TransactionCodes types, String streamNetworkClass, boolean reversed, boolean transactions, String alias) {
    super(server, port, ip, accessType, uri, types, streamNetworkClass, reversed, transactions, alias);
  }

  @Override
  public void activate() throws SQLException {
    // Only server type 3 is registered in the RMI naming registry; other types just use the base
    // behaviour.
    switch (config.serverType) {
      case 3:
        bind(getDescription());
        break;
    }
    super.activate();
  }

  @Override
  public void closeAll() throws SQLException {
    switch (config.serverType) {
      case 3:
        unbind(getDescription());
        break;
    }
    super.closeAll();
  }

  @Override
  public boolean isActive() throws SQLException {
    if (state == 0)
      switch (config.serverType) {
        case 3:
          // On the first check (state 0), a type 3 server is marked 1 when its name is bound and 3
          // when it is not.
          state = isBound(getDescription()) ? 1 : 3;
          break;
      }
    return super.isActive();
  }

  /**
   * Any existing binding is removed first; failures other than SQLException are rethrown as
   * SQLException with the original message text.
   */
  private static synchronized void bind(String alias) throws SQLException {
    try {
      unbind(alias);
      Naming.rebind(alias, new HxttDriverServer());
    } catch (SQLException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new SQLException(ex + "");
    }
  }

  private static synchronized void unbind(String alias) throws SQLException {
    try {
      if (isBound(alias))
        Naming.unbind(alias);
    } catch (SQLException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new SQLException(ex + "");
    }
  }

  /**
   * Any lookup failure, including an unreachable registry, is treated as not bound.
   */
  private static synchronized boolean isBound(String alias) throws SQLException {
    try {
      String[] existing = Naming.list(alias);
      return existing != null && existing.length > 0;
    } catch (Exception ex) {
      return false;
    }
  }
}
