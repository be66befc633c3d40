/*
 * Declares a pair of calls that add and remove a TransactionCodes object as a watcher listener.
 */
package com.valsalia.msg.server;

import com.valsalia.msg.TransactionCodes;

public interface TransactionWatcherListener {

	public void addTransactionWatcherListner(
			TransactionCodes watcherListner);

	public void removeTransactionWatcherListner(
			TransactionCodes watcherListner);

}
