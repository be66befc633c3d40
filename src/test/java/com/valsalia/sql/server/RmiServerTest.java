package com.valsalia.sql.server;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.sql.admin.AdminServerFactory;
import com.valsalia.sql.admin.AdminUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.server.RMISocketFactory;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Remote access over RMI, set up as `Admin RMISERVER port` does it: the exported objects
 * listen on a fixed port (PortSocketFactory), a service whose URL names a loopback registry and
 * serverType RMIServer exports a folder of PDFs, and a client connects through DriverManager
 * with the same URL, talking to the server through the RMI*Server_Stub classes.
 */
class RmiServerTest {
	@TempDir
	static File dir;

	static AbstractServer server;
	static ServerConnection service;
	static String url;

	@BeforeAll
	static void serve() throws Exception {
		Files.write(new File(dir, "sample.pdf").toPath(), pdf("BT /F1 12 Tf 72 720 Td (Hello World) Tj ET\n"
				+ "BT /F1 12 Tf 72 700 Td (Second line) Tj ET\n"));
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMISocketFactory.setSocketFactory(new PortSocketFactory(freePort()));
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
		// the service settings go to a file of the test's own folder
		server = AdminUtil.createServer(3, null, null, null, null, new File(dir, "urlconfig.properties").getPath(),
				new AdminServerFactory());
		url = "//127.0.0.1:" + freePort() + "/" + dir.getAbsolutePath() + "?serverType=RMIServer";
		service = server.addService(0, 0, 0, "pdfs", url, true, false, null);
		AbstractServer.startAutoRunServices(server);
		assertTrue(service.isActive());
	}

	@AfterAll
	static void stop() throws SQLException {
		service.closeAll();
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

	@Test
	void aQueryReadsTheRowsThroughTheStubs() throws Exception {
		try (Connection con = DriverManager.getConnection(url)) {
			assertEquals("com.valsalia.sql.remote.RemoteConnectionImpl", con.getClass().getName());
			ResultSet rs = con.createStatement().executeQuery("SELECT TextLine FROM sample.pdf");
			assertEquals("TextLine", rs.getMetaData().getColumnName(1));
			assertEquals(List.of("Hello World", "Second line"), column(rs, 1));
			// a serialized copy reads on from the row the result set was on
			rs = con.createStatement().executeQuery("SELECT TextLine FROM sample.pdf");
			assertTrue(rs.next());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(rs);
			}
			rs = (ResultSet) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
			assertEquals(List.of("Second line"), column(rs, 1));
		}
	}

	@Test
	void aScrollableResultSetMovesTheServersCursor() throws Exception {
		try (Connection con = DriverManager.getConnection(url)) {
			ResultSet rs = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("SELECT TextLine FROM sample.pdf");
			assertTrue(rs.last());
			assertEquals("Second line", rs.getString(1));
			assertEquals(2, rs.getRow());
			assertTrue(rs.first());
			assertEquals("Hello World", rs.getString(1));
		}
	}

	@Test
	void previousMovesBackOutOfAFetchedBlock() throws Exception {
		Files.write(new File(dir, "four.pdf").toPath(), pdf("BT /F1 12 Tf 72 720 Td (One) Tj ET\n"
				+ "BT /F1 12 Tf 72 700 Td (Two) Tj ET\nBT /F1 12 Tf 72 680 Td (Three) Tj ET\n"
				+ "BT /F1 12 Tf 72 660 Td (Four) Tj ET\n"));
		try (Connection con = DriverManager.getConnection(url)) {
			Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.setFetchSize(2);
			ResultSet rs = st.executeQuery("SELECT TextLine FROM four.pdf");
			for (int i = 0; i < 3; i++)
				assertTrue(rs.next());
			assertEquals("Three", rs.getString(1));
			assertTrue(rs.previous());
			assertEquals("Two", rs.getString(1));
		}
	}

	@Test
	void anUpdateHasNoResultSet() throws Exception {
		try (Connection con = DriverManager.getConnection(url)) {
			Statement st = con.createStatement();
			assertFalse(st.execute("UPDATE sample.pdf SET TextLine = 'x' WHERE TextLine = 'none'"));
			assertNull(st.getResultSet());
		}
	}

	/** The rows of a statement with one parameter, prepared by prepareStatement or prepareCall. */
	static List<String> run(Connection con, boolean call, String sql, String parameter) throws SQLException {
		PreparedStatement ps = call ? con.prepareCall(sql) : con.prepareStatement(sql);
		ps.setString(1, parameter);
		return column(ps.executeQuery(), 1);
	}

	/** Over RMI a statement gives what the server's local connection gives for it. */
	static void assertSameAsLocal(boolean call, String sql, String parameter) throws SQLException {
		try (Connection local = DriverManager.getConnection("///" + dir.getAbsolutePath());
				Connection remote = DriverManager.getConnection(url)) {
			assertEquals(run(local, call, sql, parameter), run(remote, call, sql, parameter));
		}
	}

	@Test
	void aPreparedStatementSendsItsParameters() throws Exception {
		assertSameAsLocal(false, "SELECT COUNT(*) FROM sample.pdf WHERE TextLine LIKE ?", "Sec%");
		assertSameAsLocal(false, "SELECT TextLine FROM sample.pdf WHERE TextLine = ?", "Hello World");
	}

	@Test
	void aCallableStatementRunsOnTheServer() throws Exception {
		try (Connection con = DriverManager.getConnection(url)) {
			assertEquals("com.valsalia.sql.remote.RemoteCallableStatement3",
					con.prepareCall("SELECT TextLine FROM sample.pdf").getClass().getName());
		}
		assertSameAsLocal(true, "SELECT TextLine FROM sample.pdf WHERE TextLine LIKE ?", "Hello%");
	}

	@Test
	void databaseMetaDataComesFromTheServer() throws Exception {
		try (Connection con = DriverManager.getConnection(url)) {
			DatabaseMetaData md = con.getMetaData();
			assertNotNull(md.getDatabaseProductName());
			List<String> tables = column(md.getTables(null, null, "%", null), 3);
			assertTrue(tables.stream().anyMatch(t -> t.startsWith("sample")), tables.toString());
		}
	}

	@Test
	void aWrongServiceNameGivesTheClientsSQLException() {
		String wrong = url.replace(dir.getAbsolutePath(), "/no/such/service");
		SQLException ex = assertThrows(SQLException.class, () -> DriverManager.getConnection(wrong));
		assertTrue(ex.getMessage().startsWith("Failed to find remote database"), ex.getMessage());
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
