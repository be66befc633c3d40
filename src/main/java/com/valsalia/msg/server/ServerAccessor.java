package com.valsalia.msg.server;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.TransactionCodes;

import java.sql.SQLException;

/**
 * Server-side lookups used to open connections, map event codes to messages and log lines, and
 * describe the columns of the connections table.
 */
public interface ServerAccessor {

	public com.valsalia.global.ConnectionConfig lookupSession(String index)
			throws SQLException;

	/**
	 * Builds a ServerConnection owned by the given server; the parameters after server match the
	 * ServerConnection constructor.
	 */
	public ServerConnection createConnection(AbstractServer server,
			int connectionId, int timeout, int state,
			ConnectionConfig connectionData, TransactionCodes codes,
			String name, boolean autoStart, boolean logging,
			String logFile) throws SQLException;

	public String errorMessage(int serverCode);

	public String formatLogLine(int code,
			GetServerInterface getServerInterface);

	public String[] getColumnNames();

	public int getIdColumn();

	public int getColumnType(int column);

	/**
	 * Reads the value at position index of the given transaction.
	 */
	public Object fetchValue(Transaction transaction, int index);

}
