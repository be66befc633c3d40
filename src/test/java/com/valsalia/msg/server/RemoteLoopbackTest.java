package com.valsalia.msg.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.msg.admin.AdminAgent;
import com.valsalia.msg.remote.Agent;
import com.valsalia.msg.remote.RemoteConnection;

import java.io.File;
import java.net.ServerSocket;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A server hosting one service on a loopback port (AbstractServer, PollingConnection, ChannelDaemon,
 * RemoteSession, MessageProcessor) and the socket client (RemoteConnection, RemoteChannel, Agent):
 * handshake, connect (0x3001 on the service path), calls on the connection path, errors.
 */
class RemoteLoopbackTest {

	/** The database connection a connect opens on the server; it joins its service. */
	static class DbConnection extends Transaction {
		boolean closed;

		DbConnection(ConnectionConfig config, TransactionCodes owner) {
			super(config, owner);
		}

		public boolean isClosed() {
			return closed;
		}

		public void close() {
			closed = true;
		}

		public void collectListeners(Vector listeners) {
		}
	}

	static class Session extends ChannelDaemon {
		Session(AbstractServer server, String name, String host, String port, int backlog, String socketType)
				throws SQLException {
			super(server, name, host, port, backlog, socketType);
		}

		protected MessageProcessor createDispatcher() {
			return new MessageProcessor(this) {
				public boolean canRunLocally(int type) {
					return true;
				}

				protected boolean shouldDefer(ServerPacket request) {
					return false;
				}

				protected Object processCached(AbstractServer server, ServerPacket request, Object cached) {
					try {
						return request.buffer.readObject() + "@" + ((Transaction) cached).getDatabaseName();
					} catch (SQLException e) {
						return e;
					}
				}

				protected Object executeRequest(ServerPacket request, Object cached) {
					return cached;
				}
			};
		}

		protected Object processRequest(ServerPacket pack, Transaction unit) {
			return unit;
		}

		protected Object processSpecial(ServerPacket pack) throws SQLException {
			Object[] args = (Object[]) pack.buffer.readObject();
			DbConnection conn = new DbConnection(new ConnectionConfig(0, (String) args[0], new Properties(),
					(String) args[0]), context);
			conn.updateTime();
			ServerConnection service = context.findServiceContaining(conn.getId());
			if (service == null)
				throw new SQLException("No service for " + args[0]);
			byte[] path = new byte[8];
			ByteUtil.writeInt(service.getId(), path, 0, 4);
			ByteUtil.writeInt(conn.getId(), path, 4, 4);
			return path;
		}
	}

	static class Server extends AbstractServer {
		Server(String socketClass) {
			this(socketClass, null);
		}

		Server(String socketClass, byte[] password) {
			super("localhost", null, password, socketClass, new Accessor());
		}

		public ChannelDaemon createConnection(AbstractServer server, String name, String host, String port,
				int backlog, String socketType) throws SQLException {
			return new Session(server, name, host, port, backlog, socketType);
		}
	}

	static class Accessor implements ServerAccessor {
		public ConnectionConfig lookupSession(String url) {
			// url: host:port/database
			Properties p = new Properties();
			p.setProperty("host", url.substring(0, url.indexOf(':')));
			p.setProperty("port", url.substring(url.indexOf(':') + 1, url.indexOf('/')));
			return new ConnectionConfig(0, url, p, url.substring(url.indexOf('/') + 1));
		}

		public ServerConnection createConnection(AbstractServer server, int id, int timeout, int state,
				ConnectionConfig config, TransactionCodes codes, String name, boolean autoStart, boolean logging,
				String logFile) {
			return new PollingConnection(server, id, timeout, state, config, codes, name, autoStart, logging, logFile);
		}

		public String errorMessage(int code) {
			return "";
		}

		public String formatLogLine(int code, GetServerInterface source) {
			return "";
		}

		public String[] getColumnNames() {
			return new String[0];
		}

		public int getIdColumn() {
			return 0;
		}

		public int getColumnType(int type) {
			return 0;
		}

		public Object fetchValue(Transaction transaction, int index) {
			return null;
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static Agent agent(byte[] path, RemoteConnection conn) {
		return new Agent(path, conn) {
		};
	}

	/** Starts a server whose service "db1" listens on a free loopback port; returns the port. */
	private static int startService(Server server) throws Exception {
		int port = freePort();
		ServerConnection service = server.addService(0, 0, 0, "s1", "127.0.0.1:" + port + "/db1", true, false, null);
		AbstractServer.startAutoRunServices(server);
		assertTrue(service.isActive());
		return port;
	}

	private static Object connectAndCall(int port, String socketClass) throws SQLException {
		RemoteConnection conn = RemoteConnection.openConnection(1, "127.0.0.1", String.valueOf(port), socketClass, 8000);
		byte[] path = (byte[]) agent(conn.getSessionKey(), conn).getResult(0x3001, new Object[] { "db1", new Properties() });
		assertEquals(8, path.length);
		// the service id became the transport's session key
		assertArrayEquals(java.util.Arrays.copyOf(path, 4), conn.getSessionKey());
		Agent db = agent(path, conn);
		assertSame(Boolean.TRUE, db.getResult(0x101));
		return db.getResult(0x4001, "select");
	}

	@Test
	void connectAndCallOverLoopback() throws Exception {
		Server server = new Server(null);
		int port = startService(server);
		try {
			assertEquals("select@db1", connectAndCall(port, null));
			// 0x3001 is a connect only on a service path; on an object's path it is that object's call
			RemoteConnection transport = RemoteConnection.openConnection(1, "127.0.0.1", String.valueOf(port), null, 8000);
			ServerConnection s1 = server.getServiceByName("s1");
			byte[] objectPath = new byte[8];
			ByteUtil.writeInt(s1.getId(), objectPath, 0, 4);
			ByteUtil.writeInt(s1.getTransactionIds()[0], objectPath, 4, 4);
			assertEquals("meta@db1", agent(objectPath, transport).getResult(0x3001, "meta"));
			ServerConnection service = server.getServiceByName("s1");
			assertEquals(1, service.getTransactionIds().length);

			// a call on a connection the server does not hold comes back as the client's SQLException
			RemoteConnection conn = RemoteConnection.openConnection(1, "127.0.0.1", String.valueOf(port), null, 8000);
			byte[] path = new byte[8];
			ByteUtil.writeInt(service.getId(), path, 0, 4);
			ByteUtil.writeInt(12345, path, 4, 4);
			SQLException e = assertThrows(SQLException.class, () -> agent(path, conn).getResult(0x4001, "x"));
			assertTrue(e.getMessage().contains("connection"), e.getMessage());
		} finally {
			server.shutdown();
		}
	}

	@Test
	void wrongPortOrStoppedServerGivesSqlException() throws Exception {
		int port = freePort();
		RemoteConnection conn = RemoteConnection.openConnection(1, "127.0.0.1", String.valueOf(port), null, 8000);
		assertThrows(SQLException.class, () -> agent(conn.getSessionKey(), conn).getResult(0x3001,
				new Object[] { "db1", new Properties() }));

		Server server = new Server(null);
		int port2 = startService(server);
		AbstractServer.stopAllServices(server);
		assertThrows(SQLException.class, () -> connectAndCall(port2, null));
	}

	@Test
	void sslTransport(@TempDir File dir) throws Exception {
		File store = new File(dir, "keys.p12");
		Process p = new ProcessBuilder("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize",
				"2048", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore",
				store.getPath(), "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
		assertEquals(0, p.waitFor());
		System.setProperty("javax.net.ssl.keyStore", store.getPath());
		System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

		Server server = new Server("ssl");
		int port = startService(server);
		try {
			assertEquals("select@db1", connectAndCall(port, "ssl"));
		} finally {
			server.shutdown();
		}
	}

	@Test
	void remoteControlLoginNeedsThePassword() throws Exception {
		Server server = new Server(null, "secret".getBytes());
		int port = startService(server);
		try {
			AdminAgent admin = AdminAgent.connect(new Server(null), 1, "127.0.0.1", String.valueOf(port), null, 8000);
			Object[][] services = admin.queryData("secret".getBytes());
			assertEquals(1, services.length);
			assertEquals("s1", services[0][1]);
			assertEquals("127.0.0.1:" + port + "/db1", services[0][2]);
			assertThrows(SQLException.class, () -> AdminAgent.connect(new Server(null), 1, "127.0.0.1",
					String.valueOf(port), null, 8000).queryData("wrong".getBytes()));
		} finally {
			server.shutdown();
		}
	}

	@Test
	void connectionJoinsItsService() throws Exception {
		Server server = new Server(null);
		int port = startService(server);
		try {
			ServerConnection service = server.getServiceByName("s1");
			DbConnection other = new DbConnection(new ConnectionConfig(0, "db2", new Properties(), "db2"), server);
			other.updateTime();
			assertEquals(null, other.getServer());
			DbConnection conn = new DbConnection(new ConnectionConfig(0, "db1", new Properties(), "db1"), server);
			conn.updateTime();
			assertSame(service, conn.getServer());
			assertNotNull(service.findTransaction(conn.getId()));
			assertSame(service, server.findServiceContaining(conn.getId()));
		} finally {
			server.shutdown();
		}
	}
}
