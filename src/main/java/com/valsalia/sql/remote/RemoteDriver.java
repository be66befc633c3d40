package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.TransactionCodes;

import com.valsalia.sql.HxttDriver;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * <p>RemoteDriver connects to a remote database server, either through a socket
 * or through an RMI registry lookup.</p>
 * @see RemoteConnection
 */
public class RemoteDriver extends HxttDriver {

    static {
        HxttDriver.register(new RemoteDriver());
    }

	public RemoteDriver() {
		super(0);
	}

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Per the JDBC contract, a URL that does not belong to this driver gives null so
        // DriverManager can try the next driver. A null info gives null too.
        if (!acceptsURL(url) || info == null){
            return null;
        }

        //Parse URL info into a property list
        ConnectionConfig urlInfo = DriverRegistry.createUrlInfo(this.driverType, url, info);

        // Without both a path and a host there is nothing to connect to, so null is returned
        // instead of an error.
        if (urlInfo.path == null || urlInfo.host == null){
            return null;
        }

        switch(urlInfo.serverType){
			case 3: // RMI
                return connectRmi(urlInfo);
			default:
				return connectSocket(urlInfo);
        }
    }

	private Connection connectSocket(ConnectionConfig urlInfo) throws SQLException{
        //Socket connector
        try {
            // A socket class set in the connection properties overrides the system property. A
            // security manager that blocks reading the system property just leaves it null.
            String socketClass = urlInfo.properties.getProperty("hxtt.socketclass");
            if(socketClass == null){
                try{
                    socketClass = System.getProperty("hxtt.socketclass");
                }catch(SecurityException x){
                }
            }
			// The server finds the hosted database by these, as HxttDriver.connect sets them.
			urlInfo.properties.setProperty("hxtt.jdbc.subprotocol", DriverRegistry.driverTable[driverType][1]);
			urlInfo.properties.setProperty("hxtt.jdbc.url", urlInfo.url);
			urlInfo.properties.setProperty("hxtt.jdbc.databse", urlInfo.path);
			RemoteConnection2 conn = RemoteDriver.connect(urlInfo, null, socketClass);
			// updateTime failures are swallowed, so a connection is returned even if prepare threw.
			try {
				conn.updateTime();
			} catch (Throwable ignored) {
			}
			return conn;
		} catch (SQLException x) {
			throw DriverRegistry.newSqlException(
					"Failed to connect to remote database: " + x.toString(),
					32768);
		}
	}

	public static Connection connectRmi(ConnectionConfig urlInfo) throws SQLException {
		// The registry name starts with the subprotocol, as connectSocket and HxttDriver.connect set it.
		urlInfo.properties.setProperty("hxtt.jdbc.subprotocol", DriverRegistry.driverTable[urlInfo.driverType][1]);
		RemoteDriverService service = lookupRemote(urlInfo);
		if (service == null) {
			return null;
		}

		try {
			RemoteConnectionImpl conn = new RemoteConnectionImpl(service.connect(
					urlInfo.path, urlInfo.properties), urlInfo, null);
			try {
				conn.updateTime();
			} catch (Throwable ignored) {
			}
			return conn;
		} catch (RemoteException x) {
			throw DriverRegistry.newSqlException(
					"Failed to connect to remote database: " + x.toString(),
					32768);
		}
	}

	private static RemoteDriverService lookupRemote(ConnectionConfig urlInfo)
			throws SQLException {
		try {
			Registry registry = LocateRegistry.getRegistry(urlInfo.host,
					Integer.parseInt(urlInfo.port));
			// The registry name is the subprotocol, the server type name, "/" and the database in
			// lower case. The lookups fall back by trimming trailing path segments, tried first on
			// that name and then on the same prefix again.
			String remoteObjectName = urlInfo.properties
					.getProperty("hxtt.jdbc.subprotocol")
					+ DriverRegistry.serverTypeNames[urlInfo.serverType]
					+ "/" + urlInfo.database.toLowerCase(); //$NON-NLS-1$
			String remoteObjectName_alternative = remoteObjectName;

			// try all suffixes
			String suffix = urlInfo.database;
			while (true) {
				try {
					return (RemoteDriverService) registry
							.lookup(remoteObjectName);
				} catch (NotBoundException x) {
					// do nothing to go on use suffix
					int suffsep = suffix.lastIndexOf('/');
					// With database "a/b/c", the tries are ".../a/b/c", then ".../a/b", then
					// ".../a". After that the second loop goes through the same names before
					// giving up.
					if (suffsep > 0) {
						//do remove a suffix
						suffix = suffix.substring(0, suffsep);
						if (suffsep > 0) {
							remoteObjectName = remoteObjectName.substring(0,
									remoteObjectName.lastIndexOf('/'));
						}
					} else {
						suffix = urlInfo.database;
						while (true) {
							try {
								return (RemoteDriverService) registry
										.lookup(remoteObjectName_alternative);
							} catch (NotBoundException y) {
								suffsep = suffix.lastIndexOf('/');
								if (suffsep > 0) {
									// do remove a suffix
									suffix = suffix.substring(0, suffsep);
									if (suffsep > 0) {
										remoteObjectName_alternative = remoteObjectName_alternative
												.substring(
														0,
														remoteObjectName_alternative
																.lastIndexOf('/'));
									}
								} else {
									throw DriverRegistry.newSqlException(
											"Failed to find remote database for "
													+ urlInfo.path,
											32768);
								}
							}
						}
					}
				}
			}
		} catch (RemoteException x) {
			throw DriverRegistry.newSqlException(
					"Failed to connect to remote database for " + urlInfo.path
							+ " because " + x, 32768);
		}
	}

	/**
	 * Connect to a remote database server.
	 * 
	 * @param urlInfo
	 *            URL infos serializated into a property list
	 * @param myEnv
	 *            environment of the caller, may be null
	 * @param socketClass
	 *            socket class name, may be null
	 * @return A remote database connection
	 */
	public static RemoteConnection2 connect(
			ConnectionConfig urlInfo,
			TransactionCodes myEnv,
            String socketClass
    ) throws SQLException {
		int serverType = DriverRegistry.findServerType(urlInfo.properties
				.getProperty("serverType"));
		// A url with a host and no serverType names a TCP server.
		if (serverType == 0)
			serverType = 1;

		// lockTimeout in msecs, 30000 by default and at least 8000
		int timeout = 30000;
		String lockTimeout = urlInfo.properties
				.getProperty("lockTimeout");
		if (lockTimeout != null) {
			timeout = Integer.parseInt(lockTimeout);
			if (timeout < 8000) {
				timeout = 8000;
			}
		}

		com.valsalia.msg.remote.RemoteConnection remoteTransport;
		remoteTransport = com.valsalia.msg.remote.RemoteConnection.openConnection(
				serverType, urlInfo.host, urlInfo.port, socketClass, timeout);
		return RemoteAgent.createConnection(new RemoteAgent(remoteTransport.getSessionKey(), remoteTransport),
				urlInfo, myEnv);
	}
}
