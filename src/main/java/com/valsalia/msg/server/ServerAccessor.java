package com.valsalia.msg.server;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.TransactionCodes;

import java.sql.SQLException;

/**
 * Server-side lookups used to open connections, map server codes to names and messages, and read
 * per-type limits.
 */
public interface ServerAccessor {

	public com.valsalia.global.ConnectionConfig lookupSession(String index)
			throws SQLException;

	/**
	 * Builds a ServerConnection owned by the given server; the parameters after server match the
	 * ServerConnection constructor.
	 */
	public ServerConnection createConnection(AbstractServer server,
			int defaultLimitation, int type, int creationTime,
			ConnectionConfig connectionData, TransactionCodes codes,
			String host, boolean isPooled, boolean closedByAppServer,
			String brief) throws SQLException;

	public String errorMessage(int serverCode);

	public String resolveServerName(int serverType,
			GetServerInterface getServerInterface);

	public String[] getServerNames();

	public int getConnectionCount();

	public int getLimit(int type);

	/**
	 * Reads the value at position index of the given transaction.
	 */
	public Object fetchValue(Transaction transaction, int index);

}
