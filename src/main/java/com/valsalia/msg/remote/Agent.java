package com.valsalia.msg.remote;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CachedBlock;
import com.valsalia.msg.ProtocolTypes;
import com.valsalia.msg.ServerMessage;

import java.sql.SQLException;

public class Agent {

    protected byte[] agentId;

    protected RemoteConnection connection;

    protected Agent(byte[] agentId, Agent agent) {
        this(agentId, agent.connection);
    }

    protected Agent(byte[] agentId, RemoteConnection connection) {
        this.agentId = agentId;
        this.connection = connection;
        connection.registerAgent(this);
    }

    public String getHost() {
        return connection == null ? null : connection.getHost();
    }

    public String getPort() {
        return connection == null ? null : connection.getPort();
    }

    public int getTimeout() {
        return connection == null ? 0 : connection.timeout;
    }

    protected void ping() {
        if (connection.sessionKey.length > 0) {
            int savedTimeout = connection.timeout;
            connection.timeout = 1000;
            try {
                getResult(ProtocolTypes.PING);
            } catch (SQLException e) {
                return;
            } finally {
                connection.timeout = savedTimeout;
            }
        }
    }

    public final Object getResult(int code) throws SQLException {
        ByteSerialBuffer buffer = connection.borrowOutBuffer();
        buffer.reset();
        buffer.setSize(4);
        buffer.writeRawByte((byte) agentId.length);
        buffer.write(agentId);
        int requestId = RemoteConnection.nextRequestId();
        buffer.writeRawInt(requestId);
        buffer.writeRawInt(code);
        buffer.putInt(0, buffer.getSize());
        try {
            connection.sendBytes(buffer.getBuffer(), buffer.getSize());
        } finally {
            connection.returnOutBuffer(buffer);
        }
        CachedBlock block = connection.awaitResult(this, requestId, code);
        try {
            Object result = block.owner.readObject();
            if (code == ProtocolTypes.GET_WARNINGS) return result;
            if (result instanceof SQLException) {
                throw (SQLException) result;
            }
            return result;
        } finally {
            connection.returnOutBuffer(block.owner);
        }
    }

    public final Object getResult(int code, Object data) throws SQLException {
        ByteSerialBuffer buffer = connection.borrowOutBuffer();
        buffer.reset();
        buffer.setSize(4);
        buffer.writeRawByte((byte) agentId.length);
        buffer.write(agentId);
        int requestId = RemoteConnection.nextRequestId();
        buffer.writeRawInt(requestId);
        buffer.writeRawInt(code);
        buffer.writeObject(data);
        buffer.putInt(0, buffer.getSize());
        try {
            connection.sendBytes(buffer.getBuffer(), buffer.getSize());
        } finally {
            connection.returnOutBuffer(buffer);
        }
        CachedBlock block = connection.awaitResult(this, requestId, code);
        try {
            Object result = block.owner.readObject();
            if (code == ProtocolTypes.GET_WARNINGS) return result;
            if (result instanceof SQLException) {
                throw (SQLException) result;
            }
            if (code == ProtocolTypes.CONNECT
                    && connection.sessionKey.length == 0) {
                connection.sessionKey = new byte[4];
                System.arraycopy(result, 0, connection.sessionKey, 0, 4);
            }
            return result;
        } finally {
            connection.returnOutBuffer(block.owner);
        }
    }

    @Override
    protected void finalize() {
        stop();
    }

    public void stop() {
        if (connection != null) {
            try {
                getResult(ProtocolTypes.CLOSE);
            } catch (SQLException e) {
                return;
            } finally {
                if (connection != null) {
                    connection.releaseAgent(this);
                    connection = null;
                }
            }
        }
    }

    public void broadcastTask(ServerMessage message) throws SQLException {
        ByteSerialBuffer buffer = connection.borrowOutBuffer();
        try {
            ServerMessage.writeRequest(buffer, message.requestId,
                    message.codes, message.payload);
            connection.sendBytes(buffer.getBuffer(), buffer.getSize());
        } finally {
            connection.returnOutBuffer(buffer);
        }
    }
}
