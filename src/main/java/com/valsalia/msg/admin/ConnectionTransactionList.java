package com.valsalia.msg.admin;

import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.Transaction;

import java.util.Vector;

public class ConnectionTransactionList implements
        ConnectionTransactionListInterface {
    ServerConnection owner = null;

    public ConnectionTransactionList(ServerConnection owner) {
        this.owner = owner;
    }

    @Override
    public Vector getConnections() {
        return owner.getTransactions();
    }

    @Override
    public Transaction getConnectionTranction(int id) {
        Vector connections = getConnections();
        for (int index = 0; index < connections.size(); index++) {
            if (((Transaction) connections.elementAt(index)).getId() == id)
                return (Transaction) connections.elementAt(index);
        }
        return null;
    }
}
