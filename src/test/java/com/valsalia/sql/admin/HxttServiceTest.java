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
 * config file, the checks on a new config, starting and stopping a hosted service, its log file,
 * and what the monitor shows of a JDBC client's connection to a hosted service.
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
	void theMonitorShowsAndTerminatesAJdbcClientsConnection() throws Exception {
		System.setProperty("java.awt.headless", "true");
		String content = "BT /F1 12 Tf 72 720 Td (Hello World) Tj ET\n";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		Files.write(new File(dir, "sample.pdf").toPath(), pdf.toString().getBytes("ISO-8859-1"));
		String url = "//127.0.0.1:" + freePort() + "/" + dir.getAbsolutePath();
		Properties config = new Properties();
		config.setProperty("pdfs_url", url);
		config.setProperty("pdfs_autoStart", "true");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "urlconfig.properties"))) {
			config.store(out, null);
		}
		servicePort();
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
		HxttService service = new HxttService();
		service.start();
		try (java.sql.Connection client = java.sql.DriverManager.getConnection(url)) {
			// in a transaction the connection keeps its table open until it ends
			client.setAutoCommit(false);
			String sql = "SELECT TextLine FROM sample.pdf";
			java.sql.ResultSet rs = client.createStatement().executeQuery(sql);
			assertTrue(rs.next());
			// what the monitor's connection table and its tabs read (ConnectionPanel)
			com.valsalia.msg.server.AbstractServer server = service.getServer();
			com.valsalia.msg.ServerConnection pdfs = server.getServiceByName("pdfs");
			com.valsalia.msg.admin.ConnectionTableSource source = new com.valsalia.msg.admin.AdminDataSource(server.getFactory());
			com.valsalia.msg.admin.ConnectionTableModel table = new com.valsalia.msg.admin.ConnectionTableModel(
					new com.valsalia.msg.admin.ConnectionTransactionList(pdfs), source);
			assertEquals(1, table.getRowCount());
			int id = Integer.parseInt(table.getValueAt(0, source.getIdColumn()).toString());
			com.valsalia.msg.Transaction conn = pdfs.findTransaction(id);
			assertTrue(table.getValueAt(0, 0).toString().contains(dir.getName()), table.getValueAt(0, 0).toString());
			assertTrue(conn.getDescription().contains(sql), conn.getDescription());
			assertEquals(1, conn.getChildren().size());
			assertEquals("sample.pdf", ((com.valsalia.msg.ChildTransaction) conn.getChildren().get(0)).describe());
			// Terminate Conn on a local server closes the selected connection
			conn.close();
			assertEquals(0, table.getRowCount());
			assertThrows(java.sql.SQLException.class, () -> client.createStatement().executeQuery(sql));
		} finally {
			service.shutdown();
		}
	}

	@Test
	void aClientConnectsToALocalPathService() throws Exception {
		int port = servicePort();
		try (java.io.FileWriter out = new java.io.FileWriter(new File(dir, "urlconfig.properties"))) {
			out.write("local_url=///" + dir.getAbsolutePath() + "\nlocal_autoStart=true\n");
		}
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
		HxttService service = new HxttService();
		service.start();
		try (java.sql.Connection client = java.sql.DriverManager
				.getConnection("//127.0.0.1:" + port + "/" + dir.getAbsolutePath())) {
			assertTrue(client.getMetaData().getTables(null, null, "%", null) != null);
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
