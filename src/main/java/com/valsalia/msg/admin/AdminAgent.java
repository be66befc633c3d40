package com.valsalia.msg.admin;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Constants;
import com.valsalia.msg.ProtocolTypes;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.ServerMessage;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.remote.Agent;
import com.valsalia.msg.remote.RemoteConnection;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.security.DES;
import com.valsalia.security.KeyParams;

import java.sql.SQLException;

public class AdminAgent extends Agent implements Runnable {

    private AbstractServer server;

    private boolean stopped = false;

    protected AdminAgent(AbstractServer server, byte[] agentId,
            RemoteConnection connection) {
        super(agentId, connection);
        this.server = server;
    }

    public static AdminAgent connect(AbstractServer server, int type,
            String host, String port, String protocol, int timeout)
            throws SQLException {
        RemoteConnection connection = RemoteConnection.openConnection(type,
                host, port, protocol, timeout);
        return new AdminAgent(server, connection.getSessionKey(), connection);
    }

    @Override
    public void stop() {
        stopped = true;
        super.stop();
    }

    @Override
    public final void run() {
        int idle = 0;
        while (!stopped) {
            ByteSerialBuffer buffer = connection.pollInBuffer();
            if (buffer != null) {
                try {
                    ServerMessage message = ServerMessage.readReply(buffer);
                    if (message != null) {
                        idle = 0;
                        dispatchCommand(message.requestId, message.codes,
                                message.payload);
                    }
                } catch (Exception e) {
                } finally {
                    connection.returnOutBuffer(buffer);
                }
            } else {
                if (idle > 30000) {
                    idle = 0;
                    syncConnections();
                } else {
                    try {
                        Thread.sleep(5);
                        idle += 5;
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    public Object[][] queryData(byte[] key) throws SQLException {
        if (key == null) {
            key = Constants.DEFAULT_KEY;
        }
        byte[] header = new byte[8];
        int now = (int) System.currentTimeMillis();
        ByteUtil.writeInt(now, header, 0, 4);
        ByteUtil.writeInt(now - 80298029, header, 4, 4);
        DES des = new DES(new KeyParams(key, 0, key.length, false));
        Object[] result = (Object[]) getResult(ProtocolTypes.ADMIN_LOGIN,
                des.encryptPadded(header, 0, header.length));
        byte[] encrypted = (byte[]) result[1];
        byte[] decrypted = des.decryptPadded(encrypted, 0, encrypted.length);
        agentId = (byte[]) result[0];
        if (connection.getSessionKey().length == 0) {
            connection.setSessionKey(ArrayUtil.copyBytesRange(agentId, 0, 2));
        }
        return (Object[][]) ByteSerialBuffer.readValue(decrypted, new int[3]);
    }

    public void syncConnections() {
        try {
            applyUpdates(server.getServiceIds());
            int[] ids = server.getServiceIds();
            for (int idx = 0; idx < ids.length; idx++) {
                ServerConnection serverConnection = server.getServiceById(ids[idx]);
                if (serverConnection != null) {
                    applyStatementUpdates(ids[idx],
                            serverConnection.getTransactionIds());
                }
            }
        } catch (Exception e) {
        }
    }

    public void applyUpdates(int[] ids) throws SQLException {
        Object[] result = (Object[]) getResult(ProtocolTypes.SYNC_SERVICES, ids);
        if (result != null) {
            int[] removedIds = (int[]) result[0];
            Object[] entries = (Object[]) result[1];
            if (removedIds != null) {
                for (int i = 0; i < removedIds.length; i++) {
                    dispatchCommand(-103, new int[] { removedIds[i] }, null);
                }
            }
            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    dispatchCommand(-102, null, entries[i]);
                }
            }
        }
    }

    public void applyStatementUpdates(int serviceId, int[] transactionIds)
            throws SQLException {
        Object[] result = (Object[]) getResult(ProtocolTypes.SYNC_TRANSACTIONS, new int[][] {
                { serviceId }, transactionIds });
        if (result != null) {
            int[] removedIds = (int[]) result[0];
            Object[] entries = (Object[]) result[1];
            if (removedIds != null) {
                for (int j = 0; j < removedIds.length; j++) {
                    dispatchCommand(-201,
                            new int[] { serviceId, removedIds[j] }, null);
                }
            }
            if (entries != null) {
                int j = 0;
                for (; j < entries.length; j++) {
                    dispatchCommand(-200,
                            (int[]) ((Object[]) entries[j])[0], entries[j]);
                }
            }
        }
    }

    public void openLog(String name) throws SQLException {
        getResult(ProtocolTypes.LOG_OPEN, name);
    }

    public void writeLog(String name, String line) throws SQLException {
        getResult(ProtocolTypes.LOG_WRITE, new Object[] { name, line });
    }

    public void closeLog(String name) throws SQLException {
        getResult(ProtocolTypes.LOG_CLOSE, name);
    }

    private void dispatchCommand(int code, int[] ids, Object data)
            throws SQLException {
        Object ignored = null;
        ServerConnection serverConnection;
        if (code == -102) {
            serverConnection = server.createServiceFromState((Object[]) data);
        } else if (code == -104) {
            serverConnection = server.getServiceById(ids[0]);
            server.restoreServiceState(serverConnection, (Object[]) data);
        } else {
            if (code == -999) {
                System.err.println(data);
                return;
            }
            serverConnection = server.getServiceById(ids[0]);
        }
        if (serverConnection == null) {
            return;
        }
        switch (code) {
        case -301: {
            Transaction transaction = serverConnection
                    .findTransaction(ids[1]);
            if (transaction != null) {
                RecordLockInfo lock = (RecordLockInfo) transaction
                        .findChild(ids[2]);
                if (lock != null) {
                    lock.cleanup();
                }
            }
            break;
        }
        case -300: {
            Transaction transaction = serverConnection
                    .findTransaction(ids[1]);
            if (transaction != null) {
                String[] parts = (String[]) data;
                transaction.doTransaction(300,
                        new RecordLockInfo(ids[2], parts[0], parts[1],
                                parts[2], parts[3], transaction));
            }
            break;
        }
        case -203:
        case -202: {
            Transaction transaction = serverConnection
                    .findTransaction(ids[1]);
            if (transaction != null) {
                ((AdminTransaction) transaction).setDescription((String) data);
                transaction.doTransaction(-code, transaction);
            }
            break;
        }
        case -201: {
            Transaction transaction = serverConnection
                    .findTransaction(ids[1]);
            if (transaction != null) {
                transaction.close();
            }
            break;
        }
        case -200: {
            new AdminTransaction(ids[1], ids[2],
                    serverConnection.getConfig(), serverConnection)
                    .updateTime();
            break;
        }
        case -104:
        case -103:
        case -101:
        case -100: {
            server.doTransaction(code, serverConnection);
            break;
        }
        default: {
            break;
        }
        }
    }
}
