/*
 * Implements ServerAccessor for the SQL admin tool. It parses JDBC URLs into ConnectionConfig,
 * creates the connection object for a service, turns event codes into messages and pipe-separated
 * log lines, and supplies column metadata and per-column values for the connection table.
 * createConnection chooses a remote or a local connection by whether the config carries a host.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.Clock;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.ChildTransaction;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ServerAccessor;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.server.LocalServerConnection;
import com.valsalia.sql.server.RmiRegistrar;

import java.sql.SQLException;
import java.util.Date;

public class AdminServerFactory implements ServerAccessor {
	public AdminServerFactory() {
	}

	/**
	 * 解析数据库链接串。如果解析失败，抛出异常。
	 *
	 * @param strUrl String
	 * @return ConnectionConfig
	 */
	@Override
	public ConnectionConfig lookupSession(String strUrl) throws SQLException {
		// A null parse result means the URL was not recognised; it is reported as an SQLException
		// with error code 32771.
		ConnectionConfig oracleSession = DriverRegistry.parseDriverUrl(strUrl);
		if (oracleSession == null) {
			throw DriverRegistry.newSqlException(strUrl +
															 " is not a valid jdbc urll!",
															 32771);
		}
		return oracleSession;
	}

	/**
	 * 返回对应事件码的字符串
	 * @param code int
	 * @return String
	 */
	@Override
	public String errorMessage(int code) {
		// Codes with no case, such as 100 and 101, give " unknown ". Every result has a leading
		// and a trailing space, so callers can concatenate it directly.
		switch (code) {
			case 200:
				return " added ";
			case 201:
				return " removed ";
			case 202:
				return " begin execute sql: ";
			case 203:
				return " complete execute sql: ";
			case 300:
				return " open table ";
			case 301:
				return " close table ";
			case 999:
				return " sql exception ";
		}
		return " unknown ";
	}

	@Override
	public String formatLogLine(int code, GetServerInterface obj) {
		// Each line starts with a timestamp and uses "|" between fields; for example, code 100 for
		// a server with id 3, URL u and name n gives timestamp|server|started|3|u|n.
		StringBuffer sbStrBuf = new StringBuffer(255);
		// Any code outside these cases leaves the buffer empty, so the result is "".
		switch (code) {
			case 100:
			case 101: {
				sbStrBuf.append(AdminUtil.formatDateTime(new Date(Clock.currentTimeMillis())) + "|");
				sbStrBuf.append("server|");
				sbStrBuf.append(
						code == 100 ? "started|" : "stopped|");
				ServerConnection instance = (ServerConnection) obj;
				sbStrBuf.append(instance.getId() + "|");
				sbStrBuf.append(instance.getUrl() + "|");
				sbStrBuf.append(instance.getName());
			}
				break;
			case 200:
			case 201: {
				sbStrBuf.append(AdminUtil.formatDateTime(new Date(Clock.currentTimeMillis())) + "|");
				sbStrBuf.append("connection|");
				sbStrBuf.append(
						code == 200 ? "connected|" : "closed|");
				Transaction instance = (Transaction) obj;
				sbStrBuf.append(instance.getId() + "|");
				sbStrBuf.append(instance.getUrl());
			}
				break;
			case 202:
			case 203: {
				sbStrBuf.append(AdminUtil.formatDateTime(new Date(Clock.currentTimeMillis())) + "|");
				sbStrBuf.append("sql|");
				sbStrBuf.append(
						code == 202 ? "started|" : "completed|");
				Transaction instance = (Transaction) obj;
				sbStrBuf.append(instance.getId() + "|");
				sbStrBuf.append(instance.getDescription());
			}
				break;
			case 300:
			case 301: {
				sbStrBuf.append(AdminUtil.formatDateTime(new Date(Clock.currentTimeMillis())) + "|");
				sbStrBuf.append("table|");
				// Open and close lines share the same spacing, so log parsers splitting on "|"
				// see matching fields.
				sbStrBuf.append(code == 300 ? "opened|" : "closed|");
				ChildTransaction property = (ChildTransaction) obj;
				Transaction instance = property.getConnection();
				sbStrBuf.append(instance.getId() + "|");
				sbStrBuf.append(property.getId() + "|");
				sbStrBuf.append(property.getCatalog() + "|");
				sbStrBuf.append(property.describe());
			}
				break;
			case 999: {
				ServerConnection instance = (ServerConnection) obj;
				// The exception is cleared once read, so a second 999 event without a new error
				// logs nothing and returns "". Each chained exception adds "|state|message"; with
				// two chained exceptions the line ends id|S1|m1|S2|m2.
				SQLException sqle = instance.getLastException();
				if (sqle != null) {
					instance.setLastException(null);
					sbStrBuf.append(AdminUtil.formatDateTime(new Date(Clock.currentTimeMillis())) + "|");
					sbStrBuf.append("sqlexception|");
					sbStrBuf.append(instance.getId());
					do {
						sbStrBuf.append("|" + sqle.getSQLState());
						sbStrBuf.append("|" + sqle.getMessage());
					}
					while ( (sqle = sqle.getNextException()) != null);
				}
			}
				break;
		}
		return sbStrBuf.toString();
	}

	@Override
	public ServerConnection createConnection(AbstractServer manager,
											 int connectionId,
											 int timeout,
											 int state,
											 ConnectionConfig config,
											 TransactionCodes listener,
											 String name,
											 boolean autoStart,
											 boolean logging,
											 String logFile) throws
			SQLException {
		ServerConnection con;
		// A non-null host builds an RmiRegistrar, which also receives the manager; otherwise a
		// LocalServerConnection is built without it.
		if (config.host != null) {
			con = new RmiRegistrar(manager, connectionId, timeout, state, config,
									   listener, name,
									   autoStart, logging,
									   logFile);
		}
		else {
			con = new LocalServerConnection(connectionId,
														 timeout, state,
														 config,
														 listener,
														 name, autoStart,
														 logging,
														 logFile);
		}
		return con;
	}

	@Override
	public String[] getColumnNames() {
		return BaseConnection.statusColumns;
	}

	@Override
	public int getIdColumn() {
		return BaseConnection.getDriverLevel();
	}

	@Override
	public int getColumnType(int i) {
		return BaseConnection.getSqlTypeFor(i);
	}

	@Override
	public Object fetchValue(Transaction s, int fieldID) {

		// Field ids map to columns: 0 URL, 1 state, 2 start time as text, 3 id, 4 status, 5 host
		// and 6 port. Any other id gives "".
		switch (fieldID) {
			case 0:
				return s.getUrl();
			case 1: {
				try {
					return s.getState();
				}
				catch (SQLException ex) {

				}
				// A failed state read shows " error " in the cell instead of throwing.
				return " error ";
			}
			case 2:
				return s.getStartTime().toString();
			case 3:
				return new Integer(s.getId());
			case 4:
				return new Integer(s.getStatus());
			case 5:
				return s.getHost();
			case 6:
				// A null port shows as an empty string.
				return s.getPort() != null ? new Integer(s.getPort()) :
						"";
			default:
				break;
		}
		return "";
	}
}
