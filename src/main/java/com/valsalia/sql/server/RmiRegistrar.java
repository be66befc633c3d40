package com.valsalia.sql.server;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.msg.server.PollingConnection;

import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.sql.SQLException;
import java.util.HashMap;

public class RmiRegistrar extends PollingConnection {
  /**
   * The registries this process created, by port (an RMI server needs one; it is created on the
   * service's port when none answers there).
   */
  private static final HashMap registries = new HashMap();

  public RmiRegistrar(com.valsalia.msg.server.AbstractServer server, int connectionId, int timeout, int state, ConnectionConfig config, TransactionCodes listener, String name, boolean autoStart, boolean logging, String logFile) {
    super(server, connectionId, timeout, state, config, listener, name, autoStart, logging, logFile);
  }

  @Override
  public void activate() throws SQLException {
    // Only server type 3 is registered in the RMI naming registry; other types just use the base
    // behaviour.
    switch (config.serverType) {
      case 3:
        bind(getBindName(), Integer.parseInt(config.port));
        break;
    }
    super.activate();
  }

  @Override
  public void closeAll() throws SQLException {
    switch (config.serverType) {
      case 3:
        unbind(getBindName());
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
          state = isBound(getBindName()) ? 1 : 3;
          break;
      }
    return super.isActive();
  }

  /**
   * The name the client looks up (RemoteDriver.lookupRemote): the subprotocol, the server type
   * name, "/" and the database in lower case, in the registry at the service's host and port.
   */
  private String getBindName() {
    return "//" + config.host + ":" + config.port + "/" + DriverRegistry.driverTable[config.driverType][1]
        + DriverRegistry.serverTypeNames[config.serverType] + "/" + config.database.toLowerCase();
  }

  /**
   * Any existing binding is removed first; failures other than SQLException are rethrown as
   * SQLException with the original message text.
   */
  private static synchronized void bind(String alias, int port) throws SQLException {
    try {
      unbind(alias);
      Remote driver = new HxttDriverServer();
      try {
        Naming.rebind(alias, driver);
      } catch (ConnectException ex) {
        // no registry answers on the port: this process serves one there
        registries.put(Integer.valueOf(port), LocateRegistry.createRegistry(port));
        Naming.rebind(alias, driver);
      }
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
      // (Naming.list would give every name of the registry, not just this one)
      Naming.lookup(alias);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }
}
