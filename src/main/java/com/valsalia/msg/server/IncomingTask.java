/*
 * Builds a RemoteSession for one accepted socket on its own thread and registers it with the
 * owner.
 */
package com.valsalia.msg.server;

import com.valsalia.msg.Connection;

import java.io.IOException;
import java.sql.SQLException;

class IncomingTask implements Runnable
{
  Connection channel;
  ChannelDaemon owner;

  protected IncomingTask(Connection ch, ChannelDaemon ss){
    channel=ch;
    owner=ss;
  }

  //sets up a RemoteSession for the accepted socket; the socket is closed on failure.
  @Override
  public final void run()
  {
    try{
      RemoteSession rs=new RemoteSession(owner,channel);
      owner.addConnection(rs);
    }catch(SQLException ex){
      try{
          channel.close();
      }catch(IOException ie){
          System.err.println("IncommingSocketTask:"+ie);
      }
    }
    // The references are cleared so a finished task keeps neither the socket nor the service
    // alive.
    channel=null;
    owner=null;    
  }
}
