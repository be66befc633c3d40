package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * <p>RemoteDriverService is the RMI interface of the remote server-side driver,
 * looked up by clients in the server's registry.
 * </p>
 * @see RemoteConnection
 */
public interface RemoteDriverService extends Remote {
    /**
     * Connects on the server side and gives back a remote connection stub. RemoteDriver passes the
     * URL path and the properties here.
     */
    public RemoteConnection connect(String url,Properties info)throws RemoteException,SQLException;
    public boolean acceptsURL(String url)throws RemoteException,SQLException;
}
