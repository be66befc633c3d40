package com.valsalia.msg.server;

import com.valsalia.msg.TransactionCodes;

/**
 * What watches a server: it is told every transaction event (addTransactionWatcherListner) and
 * keeps the change handles of the service configurations (the server's config listener).
 */
public interface ServerMonitor extends TransactionCodes, ServerConfigWatcher {
}
