package com.valsalia.sql.server;

import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.remote.RemoteConnection;
import com.valsalia.sql.remote.RemoteDriverService;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The server-side driver that RmiRegistrar binds in the RMI registry: a client's connect opens
 * the database locally (by the PDF driver, never through the network again) and gets the
 * connection back as an exported RMIConnectionServer.
 */
public class HxttDriverServer extends UnicastRemoteObject implements RemoteDriverService {
  private final HxttDriver driver = new HxttDriver(17);

  public HxttDriverServer() throws RemoteException {
  }

  /**
   * url is the database path of the client's URL; "///" keeps it as it is (absolute or
   * relative). The client's host and port are dropped so that the connection is a local one.
   */
  @Override
  public RemoteConnection connect(String url, Properties info) throws RemoteException, SQLException {
    Properties localProps = new Properties();
    if (info != null) {
      for (String key : info.stringPropertyNames())
        localProps.setProperty(key, info.getProperty(key));
    }
    localProps.remove("host");
    localProps.remove("port");
    Connection connection = driver.connect("///" + url, localProps);
    return connection == null ? null : new RMIConnectionServer(connection);
  }

  @Override
  public boolean acceptsURL(String url) throws RemoteException, SQLException {
    return driver.acceptsURL("///" + url);
  }
}
