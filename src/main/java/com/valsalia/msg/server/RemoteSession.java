/*
 * Serves one accepted socket on the server side. The constructor performs the handshake and then
 * runs the session on the context's executor. Buffers come from the context pool, raw packets are
 * passed to notifyDispatcher, and decoded messages are wrapped in ServerPacket and passed to
 * dispatchRequest.
 */
package com.valsalia.msg.server;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.msg.Connection;
import com.valsalia.msg.ConnectionHandler;

import java.sql.SQLException;

public class RemoteSession extends ConnectionHandler
{
  //id of the request whose responses are forwarded to this session
  short requestId = 0;
  /**
   * Supplies the buffer pool, the executor and the stop state that this session follows.
   */
  protected ChannelDaemon owner;

  @Override
  protected boolean isServerSide(){
    return true;
  }
  @Override
  protected ByteSerialBuffer newBuffer(){
    return owner.context.acquireBuffer();
  }
  @Override
  protected void onPacket(ByteSerialBuffer pack){
    owner.notifyDispatcher(pack);
  }
  @Override
  protected void onMessage(byte[] data,int offset,int size,ByteSerialBuffer pack){
    ServerPacket req = new ServerPacket(this, data, offset, size,pack);
    owner.dispatchRequest(req);
  }
  @Override
  protected boolean isStopped(){
    // The session also stops once its owning service has stopped.
    return super.isStopped() || owner.isStopped();
  }

  //stop disconnects the session and unregisters it from its owner.
  @Override
  public void stop(){
     super.stop();
     owner.removeConnection(this);
  }

  //the interval is kept unchanged
  @Override
  protected int backoff(int oldVal){
    return oldVal;
  }
  public RemoteSession(ChannelDaemon connection, Connection socket) throws SQLException
  {
    super(socket);
    owner=connection;
    // A failing handshake throws before execute, so the session is never run or registered, and
    // IncomingTask closes the socket.
    handshake();
    connection.context.execute(this);
  }

}
