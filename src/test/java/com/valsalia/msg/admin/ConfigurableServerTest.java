package com.valsalia.msg.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ChannelDaemon;
import com.valsalia.msg.server.MessageProcessor;
import com.valsalia.msg.server.ServerAccessor;
import com.valsalia.msg.server.ServerHandle;
import com.valsalia.msg.server.ServerPacket;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin side of a server: the services kept in the config file, a service's log file, and the
 * remote control client (Admin TCPCLIENT) that mirrors a server and changes it.
 */
class ConfigurableServerTest {

	/** Urls are "host:port/database" (a hosted service) or a database alone (embedded). */
	static class Accessor implements ServerAccessor {
		public ConnectionConfig lookupSession(String url) {
			Properties p = new Properties();
			int slash = url.indexOf('/');
			if (slash > 0) {
				p.setProperty("host", url.substring(0, url.indexOf(':')));
				p.setProperty("port", url.substring(url.indexOf(':') + 1, slash));
			}
			return new ConnectionConfig(0, url, p, url.substring(slash + 1));
		}

		public ServerConnection createConnection(AbstractServer server, int id, int timeout, int state,
				ConnectionConfig config, TransactionCodes codes, String name, boolean autoStart,
				boolean logging, String logFile) {
			return new ServerConnection(id, timeout, state, config, codes, name, autoStart, logging,
					logFile);
		}

		public String errorMessage(int code) {
			return "";
		}

		public String formatLogLine(int code, GetServerInterface source) {
			return code + "|" + source.getServer().getName();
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

	/** A server's control port: admin logins, their calls and commands. */
	static class ControlPort extends ChannelDaemon {
		ControlPort(AbstractServer server, String name, String host, String port) throws SQLException {
			super(server, name, host, port, 50, null);
		}

		protected MessageProcessor createDispatcher() {
			return new MessageProcessor(this) {
				public boolean canRunLocally(int type) {
					return true;
				}

				protected boolean shouldDefer(ServerPacket request) {
					return false;
				}

				protected Object processCached(AbstractServer server, ServerPacket request, Object target) {
					try {
						return server.handleCall(request.type, request.buffer);
					} catch (SQLException e) {
						return e;
					}
				}

				protected Object executeRequest(ServerPacket request, Object value) {
					return value;
				}
			};
		}

		protected Object processRequest(ServerPacket pack, Transaction unit) {
			return null;
		}

		protected Object processSpecial(ServerPacket pack) {
			return null;
		}
	}

	static class Server extends ConfigurableServer {
		Server(String port, byte[] password, String configPath) {
			super("localhost", port, password, null, configPath, new Accessor());
		}

		public ChannelDaemon createConnection(AbstractServer server, String name, String host,
				String port, int backlog, String socketType) throws SQLException {
			return new ControlPort(server, name, host, port);
		}
	}

	/** The admin tool's copy of a remote server. */
	static class Mirror extends AdminServer {
		Mirror() {
			super("localhost", null, null, null, new Accessor());
		}

		public ChannelDaemon createConnection(AbstractServer server, String name, String host,
				String port, int backlog, String socketType) throws SQLException {
			throw new SQLException("no port");
		}
	}

	private static Properties load(File file) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	@Test
	void servicesAreSavedToAndLoadedFromTheConfigFile(@TempDir File dir) throws Exception {
		File config = new File(dir, "urlconfig.properties");
		Server server = new Server(null, null, config.getPath());
		assertTrue(config.exists());
		server.addService(0, 0, 0, "pdfs", "localhost:9001/data", true, true, "/tmp/pdfs.log");
		ServerConnection mem = server.addService(0, 0, 0, "mem", "_memory_", false, false, null);
		Properties saved = load(config);
		assertEquals("localhost:9001/data", saved.getProperty("pdfs_url"));
		assertEquals("true", saved.getProperty("pdfs_autoStart"));
		assertEquals("/tmp/pdfs.log", saved.getProperty("pdfs_logFile"));
		assertEquals("_memory_", saved.getProperty("mem_url"));

		Server reloaded = new Server(null, null, config.getPath());
		ServerConnection pdfs = reloaded.getServiceByName("pdfs");
		assertNotNull(pdfs);
		assertEquals("localhost:9001/data", pdfs.getUrl());
		assertTrue(pdfs.isAutoStart());
		assertTrue(pdfs.isLogging());
		assertEquals("/tmp/pdfs.log", pdfs.getLogFile());
		assertNotNull(reloaded.getServiceByName("mem"));

		server.removeService(mem);
		assertNull(load(config).getProperty("mem_url"));
		assertNull(server.getServiceByName("mem"));
	}

	@Test
	void aLoggedServiceWritesItsLines(@TempDir File dir) throws Exception {
		Server server = new Server(null, null, new File(dir, "c.properties").getPath());
		FileLogger logger = new FileLogger(server);
		server.setConfigListener(logger);
		server.addTransactionWatcherListner(logger);
		File log = new File(dir, "s1.log");
		ServerConnection s1 = server.addService(0, 0, 0, "s1", "localhost:9002/db1", false, true,
				log.getPath());
		ServerConnection s2 = server.addService(0, 0, 0, "s2", "localhost:9003/db2", false, false, null);
		s2.activate();
		s1.activate();
		s1.closeAll();
		assertEquals(List.of("100|s1", "101|s1"), Files.readAllLines(log.toPath()));
	}

	@Test
	void remoteControlClientMirrorsAndChangesTheServer(@TempDir File dir) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File config = new File(dir, "c.properties");
		Server server = new Server(String.valueOf(port), "secret".getBytes("ISO8859_1"),
				config.getPath());
		server.addService(0, 0, 0, "s1", "db1", false, false, null);
		ChannelDaemon control = server.getConnection("localhost", String.valueOf(port));
		server.addTransactionWatcherListner(control);
		server.setListener(control);
		Mirror mirror = new Mirror();
		try {
			AdminAgent agent = AdminAgent.connect(mirror, -1, "localhost", String.valueOf(port), null,
					20000);
			Object[][] state = agent.queryData("secret".getBytes("ISO8859_1"));
			Thread worker = new Thread(agent);
			worker.setDaemon(true);
			worker.start();
			mirror.setAgent(agent);
			mirror.restoreState(state);
			assertEquals("db1", mirror.getServiceByName("s1").getUrl());

			// Admin.createServer when connected: the server adds it, and its event adds it here
			mirror.broadcastWithData(102, null, new Object[] { new int[] { 0, 0, 0 }, "s2", "db2",
					new boolean[] { false, true }, "/tmp/s2.log" });
			for (int i = 0; i < 100 && mirror.getServiceByName("s2") == null; i++)
				Thread.sleep(50);
			assertEquals("db2", load(config).getProperty("s2_url"));
			ServerConnection copy = mirror.getServiceByName("s2");
			assertNotNull(copy);
			assertEquals(server.getServiceByName("s2").getId(), copy.getId());
			assertTrue(copy.isLogging());

			// Admin's Modify Config keeping the URL when connected: the server changes it in place
			mirror.broadcastWithData(104, null, new Object[] { new int[] { copy.getId(), 0, 0 }, "s2", "db2",
					new boolean[] { true, true }, "/tmp/s2.log" });
			for (int i = 0; i < 100 && !copy.isAutoStart(); i++)
				Thread.sleep(50);
			assertTrue(copy.isAutoStart());
			assertEquals("true", load(config).getProperty("s2_autoStart"));

			// Admin's Delete Config when connected
			mirror.broadcastIds(103, new int[] { copy.getId() });
			for (int i = 0; i < 100 && server.getServiceByName("s2") != null; i++)
				Thread.sleep(50);
			assertFalse(load(config).containsKey("s2_url"));
		} finally {
			mirror.shutdown();
			server.shutdown();
		}
	}
}
