/*
 * A ServerConnection subclass with no behaviour of its own. AdminServer.newService creates it with
 * the server as the listener for its transaction events.
 */
package com.valsalia.msg.admin;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.TransactionCodes;

class AdminConnection extends ServerConnection
{
    public AdminConnection(int connectionId, int timeout, int state, ConnectionConfig config,
                           TransactionCodes listener, String name, boolean autoStart, boolean logging,
                           String logFile)
    {
        super(connectionId, timeout, state, config, listener,name,autoStart,logging,logFile);
    }
}
