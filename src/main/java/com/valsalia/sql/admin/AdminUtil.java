/*
 * Static helpers for the admin tool. They format dates with shared formatters, render an
 * exception's stack trace as text including any chained SQL exceptions, and build a server.
 * createServer builds either a remote server driven by an agent on a daemon thread or a local
 * session factory with file logging, then registers a monitor on it either way.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.ByteStringCodec;
import com.valsalia.msg.admin.AdminAgent;
import com.valsalia.msg.admin.AdminRequestHandler;
import com.valsalia.msg.admin.AdminServer;
import com.valsalia.msg.admin.ConfigurableServer;
import com.valsalia.msg.admin.FileLogger;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ServerAccessor;
import com.valsalia.msg.server.ServerMonitor;
import com.valsalia.msg.server.ChannelDaemon;
import com.valsalia.sql.server.RemoteServer;
import com.valsalia.sql.server.SessionFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The formatters are shared static SimpleDateFormat objects, which are not thread-safe, so each
 * use holds a lock; formatWithPattern also changes the shared pattern before each use.
 */
public class AdminUtil {
	public static final SimpleDateFormat dateFormat = new
			SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat dateTimeFormat = new
			SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat defaultDateFormat = new
			SimpleDateFormat();

	/**
	 * formatDate and formatDateTime both lock the class object, which is a different lock from the
	 * one formatWithPattern holds.
	 */
	public static synchronized String formatDate(Date date) {
		return dateFormat.format(date);

	}

	public static synchronized String formatDateTime(Date date) {
		return dateTimeFormat.format(date);
	}

	public static String formatWithPattern(String pattern, Date date) {
		synchronized (defaultDateFormat) {
			// The pattern stays applied after the call returns; each caller sets its own pattern
			// before formatting.
			defaultDateFormat.applyPattern(pattern);
			return defaultDateFormat.format(date);
		}
	}

	public static String getStackTraceText(Exception ex) {
		String stackTraceText = null;
		PrintWriter pw = null;
		try {
			StringWriter sw = new StringWriter();
			pw = new PrintWriter(sw);
			// Each exception in an SQL chain prints its message, error code, SQL state and trace
			// in turn; any other exception prints only its trace.
			if (ex instanceof SQLException) {
				SQLException sqlex = (SQLException) ex;
				do {
					pw.println(sqlex.getMessage());
					pw.println("Error Code:" +
									   sqlex.getErrorCode());
					pw.println("SQL State:" + sqlex.getSQLState());
					sqlex.printStackTrace(pw);
				}
				while ((sqlex = sqlex.
							   getNextException()) != null);
			}
			else {
				ex.printStackTrace(pw);
			}
			stackTraceText = sw.toString();
		}
		catch (Exception ex1) {
			// Any failure while writing returns "" instead of null; for example, a null ex reaches
			// printStackTrace, throws, and ends up here. The writer is closed in finally either
			// way.
			return "";
		}
		finally {
			if (pw != null) {
				pw.close();
			}
		}
		return stackTraceText;
	}

	public static final AbstractServer createServer(int instanceType,
			String host
			, String port, String password
			, String socketClassName, String configPath, ServerAccessor accessor) throws SQLException {
		AbstractServer server;
		ServerMonitor monitor;
		String socketClass = null;
		// An empty value or the literal text "null" (any case) counts as no socket class.
		if (socketClassName != null && socketClassName.length() != 0 &&
			!"null".equalsIgnoreCase(socketClassName)) {
			socketClass = socketClassName;
		}
		byte[] passwordBytes = null;
		// A null or empty password leaves passwordBytes null. An empty password still counts as
		// non-null in the port default below.
		if (password != null && password.length() > 0) {
			passwordBytes = ByteStringCodec.toBytes(password, "ISO8859_1");
		}
		// Port 8029 is the default when no port is given and the server is remote or a password was
		// supplied.
		if (port == null &&
			(instanceType == -1 || password != null)) {
			port = "8029";
		}
		Object jdbcValue = null;
		Object[][] list = null;
		// An instanceType of -1 selects the remote path; every other value builds a local
		// SessionFactory.
		if (instanceType == -1) {
			server = new RemoteServer(host,
													   port,
													   passwordBytes,
													   socketClass,
													   accessor);
			// The connect call is given 10000 * 2 = 20000 as its time limit. The agent first
			// queries the initial data with the password, then runs on a daemon thread, so it does
			// not keep the JVM alive, and the queried rows restore the server state.
			AdminAgent agent =
					AdminAgent.connect(server, instanceType, host, port, socketClass,
									10000 * 2);
			list = agent.queryData(passwordBytes);
			Thread worker = new Thread(agent);
			worker.setDaemon(true);
			worker.start();
			((AdminServer) server).setAgent(agent);
			server.restoreState(list);
			monitor = new AdminRequestHandler(server, agent);
		}
		else {
			server = new SessionFactory(host,
										   port,
										   passwordBytes,
										   socketClass,
										   configPath,
										   accessor);
			// On the local path, a channel session is created and registered as a watcher and
			// listener only when a port is set.
			if (port != null) {
				ChannelDaemon session =
						server.getConnection(host,
											 port);
				server.addTransactionWatcherListner(session);
				((ConfigurableServer) server).setListener(
						session);
			}
			monitor = new FileLogger(server);
		}
		// The monitor is attached both as the config listener and as a transaction watcher on
		// either path.
		server.setConfigListener(monitor);
		server.addTransactionWatcherListner(monitor);
		return server;
	}
}
