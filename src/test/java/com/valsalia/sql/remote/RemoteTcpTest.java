package com.valsalia.sql.remote;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.sql.admin.HxttService;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Remote access over TCP as a new user tries it: HxttService started with
 * hxtt.daemonport and hxtt.urlconfig hosts the folders its config file names, and a JDBC client
 * connects with //127.0.0.1:port//folder (RemoteConnection2 over a socket to a DriverSession).
 * Rows are compared with a local connection to the same folder.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteTcpTest {
	@TempDir
	static File dir;

	static String url;
	static String secureUrl;

	@BeforeAll
	static void startService() throws Exception {
		File secure = new File(dir, "secure");
		secure.mkdir();
		byte[] pdf = pdf("BT /F1 12 Tf 72 720 Td (Hello World) Tj ET\nBT /F1 12 Tf 72 700 Td (Second line) Tj ET\n");
		Files.write(new File(dir, "sample.pdf").toPath(), pdf);
		Files.write(new File(dir, "edit.pdf").toPath(), pdf);
		Files.write(new File(secure, "sample.pdf").toPath(), pdf);
		url = "//127.0.0.1:" + freePort() + "/" + dir.getAbsolutePath();
		secureUrl = "//127.0.0.1:" + freePort() + "/" + secure.getAbsolutePath();
		Properties config = new Properties();
		config.setProperty("pdfs_url", url);
		config.setProperty("pdfs_autoStart", "true");
		config.setProperty("secure_url", secureUrl + "?user=reader;password=right");
		config.setProperty("secure_autoStart", "true");
		File configFile = new File(dir, "urlconfig.properties");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(configFile)) {
			config.store(out, null);
		}
		System.setProperty("hxtt.daemonport", String.valueOf(freePort()));
		System.setProperty("hxtt.urlconfig", configFile.getPath());
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
		HxttService.main(new String[0]);
	}

	@AfterAll
	static void clear() {
		System.clearProperty("hxtt.daemonport");
		System.clearProperty("hxtt.urlconfig");
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static List<String> column(ResultSet rs, int column) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(column));
		rs.close();
		return values;
	}

	static Connection local() throws SQLException {
		return DriverManager.getConnection("///" + dir.getAbsolutePath());
	}

	@Test
	@Order(1)
	void aQueryAndMetaDataComeFromTheServersFolder() throws Exception {
		try (Connection remote = DriverManager.getConnection(url); Connection local = local()) {
			assertEquals("com.valsalia.sql.remote.RemoteConnection2", remote.getClass().getName());
			String sql = "SELECT PageNo, TextLine FROM sample.pdf";
			ResultSet rs = remote.createStatement().executeQuery(sql);
			assertEquals("TextLine", rs.getMetaData().getColumnName(2));
			assertEquals(List.of("Hello World", "Second line"), column(rs, 2));
			DatabaseMetaData md = remote.getMetaData();
			assertEquals(column(local.getMetaData().getTables(null, null, "%", null), 3),
					column(md.getTables(null, null, "%", null), 3));
			assertEquals(column(local.getMetaData().getColumns(null, null, "sample.pdf", "%"), 4),
					column(md.getColumns(null, null, "sample.pdf", "%"), 4));
		}
	}

	@Test
	@Order(2)
	void aPreparedStatementAndAnUpdateRunOnTheServer() throws Exception {
		try (Connection remote = DriverManager.getConnection(url); Connection local = local()) {
			String count = "SELECT COUNT(*) FROM edit.pdf WHERE TextLine LIKE ?";
			PreparedStatement ps = remote.prepareStatement(count);
			ps.setString(1, "Sec%");
			PreparedStatement lps = local.prepareStatement(count);
			lps.setString(1, "Sec%");
			// the server keeps a remote client's statement until the client closes it
			System.gc();
			assertEquals(column(lps.executeQuery(), 1), column(ps.executeQuery(), 1));

			PreparedStatement update = remote.prepareStatement("UPDATE edit.pdf SET TextLine = ? WHERE TextLine LIKE ?");
			update.setString(1, "Changed line");
			update.setString(2, "Sec%");
			assertEquals(1, update.executeUpdate());
			List<String> rows = column(local.createStatement().executeQuery("SELECT TextLine FROM edit.pdf"), 1);
			assertTrue(rows.contains("Changed line"), rows.toString());
			assertEquals(rows, column(remote.createStatement().executeQuery("SELECT TextLine FROM edit.pdf"), 1));
		}
	}

	@Test
	@Order(2)
	void aClearedParameterMustBeSetAgain() throws Exception {
		try (Connection remote = DriverManager.getConnection(url)) {
			PreparedStatement update = remote.prepareStatement("UPDATE edit.pdf SET TextLine = ? WHERE TextLine = 'none'");
			update.setString(1, "x");
			assertEquals(0, update.executeUpdate());
			update.clearParameters();
			SQLException e = assertThrows(SQLException.class, update::executeUpdate);
			assertEquals("Please set value for parameter 1.", e.getMessage());
		}
	}

	@Test
	@Order(3)
	void aWrongPasswordWrongPortOrStoppedServiceGivesTheClientsSQLException() throws Exception {
		Properties login = new Properties();
		login.setProperty("user", "reader");
		login.setProperty("password", "wrong");
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(secureUrl, login));
		assertTrue(e.getMessage().startsWith("Invalid user/password"), e.getMessage());
		login.setProperty("password", "right");
		DriverManager.getConnection(secureUrl, login).close();

		assertThrows(SQLException.class, () -> DriverManager.getConnection("//127.0.0.1:" + freePort() + "/"
				+ dir.getAbsolutePath()));
		HxttService.stop(null);
		assertThrows(SQLException.class, () -> DriverManager.getConnection(url));

		// a server of another version fails each handshake: the client closes each socket
		List<Integer> ends = new java.util.Vector<Integer>();
		ServerSocket other = new ServerSocket(0);
		Thread server = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = other.accept()) {
						s.setSoTimeout(10000);
						s.getInputStream().readNBytes(10);
						s.getOutputStream().write(new byte[] { 'V', 'A', 'L', 'S', 'A', 'L', 'I', 'A', 2, 0, 0, 0, 0, 1 });
						ends.add(s.getInputStream().read());
					} catch (java.net.SocketTimeoutException x) {
						ends.add(-2);
					}
				}
			} catch (java.io.IOException x) {
			}
		});
		server.start();
		assertThrows(SQLException.class, () -> DriverManager.getConnection("//127.0.0.1:" + other.getLocalPort() + "/x"));
		other.close();
		server.join();
		assertFalse(ends.contains(-2), ends.toString());
	}

	/** A one-page PDF showing the content with Helvetica. */
	static byte[] pdf(String content) {
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
