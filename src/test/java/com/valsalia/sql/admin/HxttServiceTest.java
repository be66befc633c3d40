package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The headless service (HxttService) and the same service under Commons Daemon (HxttDaemon): the
 * config file, the checks on a new config, starting and stopping a hosted service, its log file.
 */
class HxttServiceTest {

	@TempDir
	File dir;

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket("localhost", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private int servicePort() throws IOException {
		int port = freePort();
		System.setProperty("hxtt.urlconfig", new File(dir, "urlconfig.properties").getPath());
		System.setProperty("hxtt.daemonport", String.valueOf(port));
		return port;
	}

	@AfterEach
	void clear() {
		System.clearProperty("hxtt.urlconfig");
		System.clearProperty("hxtt.daemonport");
	}

	@Test
	void serviceKeepsItsConfigsAndLogsAHostedService() throws Exception {
		int port = servicePort();
		HxttService service = new HxttService();
		service.start();
		try {
			assertTrue(listening(port));
			File log = new File(dir, "s1.log");
			int dbPort = freePort();
			String url = "//localhost:" + dbPort + "/" + new File(dir, "db").getPath();
			assertNull(service.createServer("s1", url, false, true, log.getPath()));
			assertEquals(" Please input a server name and url info",
					service.createServer("", url, false, false, null));
			assertEquals("Please input a server name which do not contain '_' or '=' chacractor",
					service.createServer("s_2", "_memory_", false, false, null));
			assertEquals("s1 exists. Please input a new name or delete it first !",
					service.createServer("s1", "_memory_", false, false, null));
			assertEquals(url + " exists in this server configs!",
					service.createServer("s2", url, false, false, null));
			Properties config = new Properties();
			try (FileInputStream in = new FileInputStream(new File(dir, "urlconfig.properties"))) {
				config.load(in);
			}
			assertEquals(url, config.getProperty("s1_url"));
			assertEquals("true", config.getProperty("s1_logging"));

			service.startServer("s1");
			assertTrue(listening(dbPort));
			service.stopServer("s1");
			List<String> lines = Files.readAllLines(log.toPath());
			assertEquals(2, lines.size());
			assertTrue(lines.get(0).endsWith("|server|started|1|" + url + "|s1"), lines.get(0));
			assertTrue(lines.get(1).contains("|server|stopped|"), lines.get(1));
			assertThrows(java.sql.SQLException.class, () -> service.startServer("nope"));
		} finally {
			service.shutdown();
		}
	}

	@Test
	void daemonStartsAndStopsTheService() throws Exception {
		int port = servicePort();
		HxttDaemon daemon = new HxttDaemon();
		daemon.init(null);
		daemon.start();
		assertTrue(listening(port));
		daemon.stop();
		assertNull(HxttService.instance);
		boolean closed = false;
		for (int i = 0; i < 50 && !(closed = !listening(port)); i++)
			Thread.sleep(50);
		assertTrue(closed);
		daemon.destroy();
	}
}
