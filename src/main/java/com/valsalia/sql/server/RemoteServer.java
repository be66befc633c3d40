package com.valsalia.sql.server;

import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.admin.AdminServer;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ChannelDaemon;
import com.valsalia.msg.server.ServerAccessor;

import java.sql.SQLException;

/**
 * The admin tool's mirror of a remote server (Admin TCPCLIENT): its services are copies of the
 * remote ones, kept in step by the agent, and its changes are sent there; it listens on no port.
 */
public class RemoteServer extends AdminServer {

	public RemoteServer(String host, String port, byte[] password, String socketClass,
			ServerAccessor accessor) {
		super(host, port, password, socketClass, accessor);
	}

	@Override
	public ChannelDaemon createConnection(AbstractServer server, String name, String host,
			String port, int backlog, String socketType) throws SQLException {
		throw DriverRegistry.newSqlException("A remote control client listens on no port", 393216);
	}
}
