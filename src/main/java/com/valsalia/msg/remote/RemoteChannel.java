package com.valsalia.msg.remote;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CachedBlock;
import com.valsalia.msg.Connection;
import com.valsalia.msg.ConnectionHandler;

import java.sql.SQLException;

public class RemoteChannel extends ConnectionHandler {

    private RemoteConnection owner;

    @Override
    protected boolean isServerSide() {
        return false;
    }

    @Override
    protected ByteSerialBuffer newBuffer() {
        return owner.borrowOutBuffer();
    }

    @Override
    protected void onPacket(ByteSerialBuffer buffer) {
        owner.recycleInBuffer(buffer);
    }

    @Override
    protected void onMessage(byte[] data, int offset, int length,
            ByteSerialBuffer result) {
        owner.queueResult(new CachedBlock(data, offset, length, result));
    }

    @Override
    protected boolean isStopped() {
        return super.isStopped() || owner.isClosed();
    }

    @Override
    public void stop() {
        super.stop();
        owner.releaseChannel(this);
    }

    public RemoteChannel(RemoteConnection owner, Connection socket)
            throws SQLException {
        super(socket);
        this.owner = owner;
        handshake();
        final Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    protected int backoff(int delay) {
        return delay;
    }
}
