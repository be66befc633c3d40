package com.valsalia.msg.remote;

import com.valsalia.global.ByteBlockBase;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CacheMap;
import com.valsalia.global.CachedBlock;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.PositionSeekable;
import com.valsalia.global.TimeoutMonitor;
import com.valsalia.msg.Connection;
import com.valsalia.msg.SocketConnection;
import com.valsalia.msg.SslSocketConnection;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

public class RemoteConnection implements PositionSeekable {

    byte[] sessionKey = new byte[0];

    LinkedObjectList agents = new LinkedObjectList();

    protected static final int TYPE_SOCKET = 1;

    private static transient TimeoutMonitor reaper = null;

    private static final transient Object lock = new Object();

    private static int requestCounter = 0;

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    protected void registerAgent(Agent agent) {
        synchronized (agents) {
            agents.addLast(agent);
        }
    }

    protected void releaseAgent(Agent agent) {
        synchronized (agents) {
            agents.remove(agent);
        }
        if (agents.size() < 1) {
            int delay = 1200;
            synchronized (agents) {
                if (reaper == null) {
                    reaper = new TimeoutMonitor();
                }
            }
            reaper.schedule(this, 1, delay, true);
        }
    }

    @Override
    public boolean isWritable(int mode) {
        return false;
    }

    @Override
    public boolean isReadable(int mode) {
        if (mode == 1) {
            boolean readable;
            synchronized (agents) {
                readable = agents.size() > 0;
            }
            return readable;
        }
        return false;
    }

    @Override
    public void seek(int mode) {
        if (mode == 1) {
            synchronized (connectionCache) {
                if (!isReadable(mode)) {
                    connectionCache.remove(cacheKey);
                } else {
                    return;
                }
            }
            try {
                close();
            } catch (SQLException e) {
            }
        }
    }

    protected static int nextRequestId() {
        synchronized (lock) {
            if (requestCounter == Integer.MAX_VALUE) {
                requestCounter = 0;
            }
            requestCounter++;
            return requestCounter;
        }
    }

    private LinkedObjectList outBufferPool = new LinkedObjectList();

    private CacheMap resultTable = new CacheMap(3000);

    private LinkedObjectList inBufferPool = new LinkedObjectList();

    protected ByteSerialBuffer borrowOutBuffer() {
        synchronized (outBufferPool) {
            if (outBufferPool.size() == 0) {
                return new ByteSerialBuffer(1024);
            } else {
                return (ByteSerialBuffer) outBufferPool.removeFirst();
            }
        }
    }

    public void returnOutBuffer(ByteSerialBuffer buffer) {
        synchronized (outBufferPool) {
            outBufferPool.add(buffer);
        }
    }

    protected void queueResult(CachedBlock block) {
        resultTable.add(block);
    }

    protected void recycleInBuffer(ByteSerialBuffer buffer) {
        synchronized (inBufferPool) {
            inBufferPool.add(buffer);
        }
    }

    public ByteSerialBuffer pollInBuffer() {
        synchronized (inBufferPool) {
            return inBufferPool.size() > 0 ? (ByteSerialBuffer) inBufferPool
                    .removeFirst() : null;
        }
    }

    protected CachedBlock findResult(ByteBlockBase key) {
        return (CachedBlock) resultTable.remove(key);
    }

    protected CachedBlock awaitResult(Agent agent, int requestId, int code)
            throws SQLException {
        int remaining = timeout;
        ByteBlockBase key = new ByteBlockBase(agent.agentId, requestId, code);
        do {
            CachedBlock block = findResult(key);
            if (block != null) {
                return block;
            }
            if (remaining > 0) {
                try {
                    Thread.sleep(1);
                    remaining -= 1;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } while (remaining > 0);
        throw DriverRegistry
                .newSqlException(
                        "Timeout Interrupted Exception: beyond "
                                + timeout
                                + " msecs to get result for a remote request, but that request should have been executed by remote server.",
                        721152);
    }

    private static final CacheMap connectionCache = new CacheMap(10, true);

    public static RemoteConnection openConnection(int type, String host,
            String port, String protocol, int timeout) throws SQLException {
        switch (type) {
        case RemoteConnection.TYPE_SOCKET:
        case -1:
            String key = type + "@" + host + ":" + port + "&" + timeout;
            int initialTimeout = timeout;
            do {
                Object object = connectionCache.putIfAbsent(key, key);
                if (object == null) {
                    RemoteConnection connection = new RemoteConnection(key,
                            type, host, port, protocol, initialTimeout);
                    WeakReference reference = new WeakReference(connection);
                    connectionCache.put(key, reference);
                    return connection;
                } else if (object instanceof String) {
                    if (timeout > 0) {
                        try {
                            Thread.sleep(5);
                            timeout -= 5;
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                } else {
                    RemoteConnection connection = (RemoteConnection) ((WeakReference) object)
                            .get();
                    if (connection != null && !connection.isClosed()) {
                        return connection;
                    } else {
                        connectionCache.remove(key);
                    }
                }
            } while (timeout > 0);
            throw DriverRegistry
                    .newSqlException(
                            "Timeout Interrupted Exception: beyond "
                                    + initialTimeout
                                    + " msecs to open remote connection at "
                                    + host + ":" + port + ".",
                            721152);
        default:
            throw DriverRegistry.newSqlException(
                    "Unsupported remote connection server type:" + type + ".",
                    393216);
        }
    }

    private String cacheKey;

    private int type;

    protected int timeout;

    protected String getHost() {
        return host;
    }

    protected String getPort() {
        return port;
    }

    private String host;

    private String port;

    private String protocol;

    private RemoteConnection(String cacheKey, int type, String host,
            String port, String protocol, int timeout) {
        this.cacheKey = cacheKey;
        this.type = type;
        this.host = host;
        this.port = port;
        this.protocol = protocol;
        this.timeout = timeout;
    }

    private int activeChannels = 0;

    private ObjectList channels = new ObjectList();

    public boolean isClosed() {
        return channels == null;
    }

    @Override
    protected void finalize() throws SQLException {
        close();
    }

    public void close() throws SQLException {
        if (!isClosed()) {
            synchronized (channels) {
                if (channels != null) {
                    try {
                        for (int i = channels.size() - 1; i >= 0; i--) {
                            ((RemoteChannel) channels.get(i)).stop();
                        }
                    } finally {
                        channels.clear();
                    }
                }
            }
            outBufferPool.clear();
            channels = null;
        }
    }

    protected void sendBytes(byte[] data, int length) throws SQLException {
        RemoteChannel channel = null;
        do {
            synchronized (channels) {
                while (channels.size() > 0) {
                    channel = (RemoteChannel) channels.removeAt(0);
                    if (channel.isStopped()) {
                        activeChannels--;
                        channel = null;
                        continue;
                    }
                    if (channel.isAlive()) {
                        break;
                    }
                    channel.stop();
                    activeChannels--;
                    channel = null;
                }
            }
            if (channel == null && activeChannels < 20) {
                channel = createChannel();
            } else {
                try {
                    Thread.currentThread().sleep(5);
                } catch (InterruptedException e) {
                }
            }
        } while (channel == null);
        try {
            channel.write(data, 0, length);
        } catch (SQLException e) {
            channel.stop();
            synchronized (channels) {
                activeChannels--;
            }
            channel = createChannel();
            if (channel == null) {
                throw e;
            }
            channel.write(data, 0, length);
        }
        synchronized (channels) {
            if (!channel.isStopped()) {
                channels.add(channel);
            } else {
                activeChannels--;
            }
        }
    }

    private RemoteChannel createChannel() throws SQLException {
        Connection socket;
        try {
            synchronized (channels) {
                activeChannels++;
            }
            if (protocol == null || protocol.length() == 0
                    || "null".equalsIgnoreCase(protocol)) {
                socket = new SocketConnection(host, Integer.parseInt(port));
            } else if ("ssl".equalsIgnoreCase(protocol)) {
                socket = new SslSocketConnection(host, Integer.parseInt(port));
            } else {
                // "...ServerSocket..." names the client class "...Socket..."
                if (protocol.lastIndexOf("ServerSocket") >= 0) {
                    int lastIndexOf = protocol.lastIndexOf("ServerSocket");

                    if (lastIndexOf >= 0) {
                        if (lastIndexOf == 0)
                            protocol = protocol.substring(6);
                        else
                            protocol = protocol.substring(0, lastIndexOf)
                                    + protocol.substring(lastIndexOf + 6);
                    }
                }
                try {
                    socket = (Connection) Class
                            .forName(protocol)
                            .getConstructor(
                                    new Class[] { String.class, int.class })
                            .newInstance(
                                    new Object[] { host, new Integer(port) });
                } catch (InvocationTargetException e) {
                    throw DriverRegistry.newSqlException(
                            e.toString() + ":" + e.getTargetException(),
                            393216);
                } catch (Exception e) {
                    throw DriverRegistry.toSqlException(e, 393216);
                }
            }
            try {
                return new RemoteChannel(this, socket);
            } catch (SQLException e) {
                synchronized (channels) {
                    activeChannels--;
                }
                try {
                    socket.close();
                } catch (IOException x) {
                }
                throw e;
            }
        } catch (IOException e) {
            synchronized (channels) {
                activeChannels--;
            }
            if (activeChannels < 1) {
                throw DriverRegistry
                        .newSqlException(
                                "Failed to get response from  remote server: "
                                        + e, 655616);
            }
        }
        return null;
    }

    protected void releaseChannel(RemoteChannel channel) {
        synchronized (channels) {
            if (channels.removeElement(channel)) {
                activeChannels--;
            }
        }
    }
}
