/*
 * Runs one listening service: the context executes run(), which accepts sockets and hands each one
 * to IncomingTask, which builds a RemoteSession and registers it in connections. Sessions feed
 * decoded packets into dispatchRequest. That method answers a few packet types directly and queues
 * the rest on the dispatcher. A packet of type 0x1000001 adds a Request to requests and binds the
 * session to it; while any request is pending, doTransaction forwards events, and forwardData
 * writes responses to the bound sessions. The clients list decides when the service shuts itself
 * down.
 */
package com.valsalia.msg.server;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.msg.ChildTransaction;
import com.valsalia.msg.Connection;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ProtocolTypes;
import com.valsalia.msg.ServerChannel;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.ServerMessage;
import com.valsalia.msg.ServerSocketWrapper;
import com.valsalia.msg.SslServerChannel;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.TransactionCodes;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Date;

public abstract class ChannelDaemon implements Runnable, TransactionCodes
{                  
  //pending requests, searched from the top like a stack
  private ObjectList requests = new ObjectList(); 
  //accepted remote sessions
  private ObjectList connections = new ObjectList();  
  //name of this server
  protected String serverName;  
  
  /**
   * Replaced by run when the socket is reopened after repeated accept failures, so it is not
   * final.
   */
  private ServerChannel serverSocket; 
  protected AbstractServer context; 
  protected MessageProcessor dispatcher;  
  //whether the port matches the context's server address; such a service is not shut down when its last client leaves
  protected boolean keepAlive;

  /**
   * Kept after construction so run can reopen the server socket with the same settings.
   */
  String host,port;
  int backlog;
  String socketType;

  /**
   * Set by shutdown; read by the accept loop and by every RemoteSession through isStopped.
   */
  private volatile boolean stopped=false;
  private ObjectList clients = new ObjectList(); 

  abstract protected MessageProcessor createDispatcher();
 
  //processRequest handles a packet addressed to a transaction of a known connection.
  abstract protected Object processRequest(ServerPacket pack, Transaction unit); 

  //processSpecial handles packets of type 0x3001 addressed to a service (connect).
  abstract protected Object processSpecial(ServerPacket pack) throws SQLException;

  /**
   * Place a new Request in requests queue
   * This method is called only from "dispatchRequest" method
   * @param req Request
   */
  private void addRequest(Request req)
  {
    synchronized(requests){
      requests.add(req);      //a transaction has started  
    }  
  }
  
  /**
   * Remove a Request object from the queue of requests
   *
   * @param req Request
   */
  protected void removeRequest(Request req)
  {
    synchronized(requests){
      requests.removeElement(req);   //a transaction has ended 
    }
  }
  /**
   * findRequest is called by "processMessage" for a packet of 2 bytes,
   * which carry the id of the request.
   * Newly placed requests are at the top of the queue and are matched first.
   */
  private Request findRequest(ServerPacket pack)
  {
    // The first two bytes are read as a signed short, matching the short Request ids.
    short reqId = ByteUtil.readShort(pack.data, 0, 2);
    synchronized(requests){
      //search from top of stack. Newly placed requests are first to be matched
      for (int i = requests.size() - 1; i>=0; i--)
      {
        Request req = (Request)requests.get(i);
        if (req.getId() == reqId)
        {
          // A session not yet bound (requestId 0) is bound to the matched request, so forwardData
          // will later write to it; an existing binding is kept.
          if (pack.session.requestId == 0)
            pack.session.requestId = req.getId(); //associate requestid
          return req;
        }
      }
    }
    return null;
  }

  /**
   * Register an accepted socket connection.
   * This method is called only from IncomingTask
   *
   * @param rs RemoteSession
   */
  protected void addConnection(RemoteSession rs)
  {
    synchronized(connections){
      connections.add(rs);  //connect established
    }
  }
  /**
   * Remove a socket connection
   *
   * @param rs RemoteSession
   */
  protected void removeConnection(RemoteSession rs)
  {
    synchronized(connections){
      connections.removeElement(rs);  //remote connection closed
    }
  }

  /**
   * Initializing ChannelDaemon service.
   * Opens the server socket, registers this service with the context
   * and creates the dispatcher.
   *
   * @param context AbstractServer
   * @param name String
   * @param address String
   * @param port String
   * @param backlog int
   * @param socketType String
   */
  public ChannelDaemon(AbstractServer context, String name, String address, 
      String port, int backlog, String socketType)
  throws SQLException
  {
    this.context=context;
    this.serverName=name;
    // True when the context's server address equals this port string; removeClient then never
    // shuts the service down.
    keepAlive=TypeConverter.valuesEqual(context.serverAddress,port,true);
    this.host=address;
    this.port=port;
    this.backlog=backlog;
    this.socketType=socketType;
    // The socket must exist before run starts, because run dereferences serverSocket at once.
    serverSocket=createServerSocket(host,port,backlog,socketType);
    dispatcher=createDispatcher();
    context.execute((Runnable)this); 
  }

  private static ServerChannel createServerSocket(String host, String port, int backlog, String socketType) throws SQLException{
      try{
      InetAddress h=InetAddress.getByName(host);
      if(!h.getHostAddress().equals(host))
        h=null;
      ServerChannel s;
      if(socketType==null)
        s=new ServerSocketWrapper(Integer.parseInt(port),backlog,h);
      else if("ssl".equalsIgnoreCase(socketType))
        s=new SslServerChannel(Integer.parseInt(port),backlog,h);
      else {
        // Turns a socket class name into its server form, e.g. "Socket" becomes "ServerSocket" and
        // "pkg.SSLSocket" becomes "pkg.SSLServerSocket"; names already containing "ServerSocket",
        // or without "Socket", are used as given.
        if(socketType.lastIndexOf("ServerSocket")<0){
          int offset=socketType.lastIndexOf("Socket");
          if(offset>=0){
            if(offset==0)
              socketType="Server"+socketType;
            else
              socketType=socketType.substring(0,offset)+"Server"+socketType.substring(offset);
          }
        }
        try{
          // The class needs a public constructor taking (int port, int backlog, InetAddress). A
          // port that is not a number fails here and is reported through the generic catch.
          s=(ServerChannel)Class.forName(socketType).getConstructor(
            new Class[]{Integer.TYPE,Integer.TYPE, InetAddress.class}).
            newInstance(new Object[]{new Integer(port),new Integer(backlog),h});
        }catch(InvocationTargetException ie){
          // The target exception is appended so the message carries the constructor's own failure,
          // not just the reflection wrapper.
          throw DriverRegistry.newSqlException(ie.toString()+":"+ie.getTargetException(), 393216);
        }catch(Exception e){
          throw DriverRegistry.toSqlException(e, 393216);
        }
      }
      // Applied on every creation, so a socket reopened by run gets the same timeout.
      s.setTimeout(3000);
      return s;
    }catch(IOException ex){
      throw DriverRegistry.toSqlException(ex,0x60000);
    }
   }

   public boolean isStopped(){
     return stopped;
   }

   /**
   * Attempting to close the connection and release the ServerSocket
   *
   * This method is also called from finalize.
   */
  public void shutdown()
  {
    // Set first, so the accept loop and all sessions see the stop before resources are closed.
    stopped=true;
    context.dropConnection(this);
    dispatcher.close();
    try{
      serverSocket.close();
    }catch(IOException ie){}
    //stop all remote sessions
    Object[] clns = connections.toArray();
    for (int i = 0;  i < clns.length;  i++)
    {
      ( (RemoteSession) clns[i]).stop();
    }
  }

  //accepts incoming connections until stopped; each one is set up in its own daemon thread.
  //after 20 failed accepts the server socket is reopened.
  @Override
  public final void run()
  {
    int failures=0;
    while(!stopped){
      Connection channel=null;
      try{
        channel=serverSocket.accept();
        failures=0;
        // Each accepted socket is set up on its own daemon thread, so a slow handshake never
        // blocks further accepts and these threads do not keep the JVM alive.
        Thread thread=new Thread(new IncomingTask(channel,this));
        thread.setDaemon(true);
        thread.start();
      }catch(InterruptedIOException ie){
      }catch(SecurityException se){
        System.err.println(new Date()+" ChannelDaemon: "+se);
      }catch(Exception e){
        // A closed server socket ends the service; any other error is only logged and counted.
        if(serverSocket.isClosed()){
          System.err.println(new Date()+" server socket is colsed:"+e);
          shutdown();
        }else{
          System.err.println(new Date()+" ChannelDaemon: "+e);
          if(channel!=null){
            try{
              if(!channel.isClosed())
                System.err.println("The remote client is from "+channel.getRemoteAddress()+":"+channel.getRemotePort());
            }catch(NullPointerException ne){}
          }
          // The counter is reset by a successful accept and by a restart, so only failures
          // without a success in between add up.
          if(++failures>=20){
            failures=0;
            System.err.println(new Date()
              +" Begin to restart ServerSocket because it has failed 10 times to accept new connection at "
              +host+":"+port);
            try{
              serverSocket.close();
            }catch(IOException ie){}
            try{
              serverSocket=createServerSocket(host,port,backlog,socketType);
            }catch(SQLException ex){
              System.err.println(new Date()
                +" Has to stop service since failed to restart ServerSocket because "+ex);
              // If reopening fails the service stops, and the loop ends on its next check of
              // stopped.
              shutdown();
            }
          }
        }
      }
      try{
        // The pause limits the loop rate, including when accept fails repeatedly.
        Thread.sleep(50L);
      }catch(InterruptedException ie){}
    }
    // Reached only after stopped is set; closing again covers a socket created by a restart that
    // overlapped with shutdown.
    try{
      serverSocket.close();
    }catch(IOException ie){}
  }

  @Override
  protected void finalize() throws SQLException
  {
    // shutdown runs first, while the lists and references it uses are still set.
    shutdown();
    clients.clear();
    requests.clear();
    connections.clear();
    serverSocket=null;
    context=null;
    dispatcher=null;
  }

//processMessage looks up the target of a packet: a packet of 2 bytes names a request,
//a longer one names a connection (4 bytes) and a transaction of it (next 4 bytes).
  public Object processMessage(ServerPacket pack)
  {
    if(pack.data.length==2){
      return findRequest(pack);
    }else{
      Object ret=null;
      // A packet of 3 bytes names neither a request nor a connection, so null is returned.
      if(pack.data.length < 4)
        return ret;
      ServerConnection rConn= context.getServiceById(ByteUtil.
              readInt(pack.data, 0, 4));
      if (rConn != null){
        ServerConnection x = rConn;
        // With 4 to 7 bytes the connection is looked up but no transaction is addressed, and null
        // is returned.
        if(pack.data.length >= 8){
          Transaction unit = rConn.findTransaction(ByteUtil.readInt(pack.data, 4, 4));
          ret = processRequest(pack, unit);
        }
      }
      return ret;
    }
  }

  /**
   * Registers a client connection unless it is already registered.
   */
  public void addClient(ServerConnection conn){
    synchronized(clients){
      // The check keeps each connection registered once, so a single removeClient fully
      // unregisters it.
      if(!clients.contains(conn))
        clients.add(conn);
    }
  }
  /**
   * Removal of client
   * When no client is left and keepAlive is false, the service is shut down.
   */
  public void removeClient(ServerConnection conn)
  {
    synchronized(clients){
      clients.removeElement(conn);
      // shutdown runs while the clients lock is held.
      if(clients.size()==0 && !keepAlive)
        shutdown();
    }
  }

  protected void notifyDispatcher(ByteSerialBuffer pack)
  {
    // Without a server address on the context, raw packets are dropped instead of queued.
    if(context.serverAddress!=null)
      dispatcher.enqueueResponse(pack);
  }

  protected void dispatchRequest(ServerPacket pack)
  {
    Object ret = null;
    // Type 257 is answered with TRUE without calling any handler.
    if(pack.type==ProtocolTypes.PING){
      ret=Boolean.TRUE;
    }
    // 0x3001 on a service path (at most 4 bytes) is a connect; on a statement it is a call.
    else if (pack.type == ProtocolTypes.CONNECT && pack.data.length <= 4)
    {
      try{
        ret = processSpecial(pack);
      }catch(SQLException e){
        // A failure is sent back as the response object rather than thrown.
        ret=e;
      }
    }else if (pack.type == ProtocolTypes.ADMIN_LOGIN){
      try{
        Request req = new Request(this);
        // invokeRemote runs before addRequest, so a failing call leaves no Request queued.
        byte[] dat = context.invokeRemote(pack.type, pack.buffer);
        addRequest(req);
        if(pack.session.requestId == 0)
          pack.session.requestId = req.getId();
        byte[] meta = new byte[2];
        // The reply prefixes the data with 2 bytes holding the session's request id, which may be
        // an earlier binding rather than the new request's id.
        ByteUtil.writeInt(pack.session.requestId, meta, 0,2);
        ret = new Object[]{meta,dat};
      }
      catch (SQLException e)
      {
       ret = e;
      }
    }else{
      // Other packets with at least 2 data bytes go to the dispatcher; this method returns without
      // writing or releasing the buffer. Shorter ones fall through with a null result.
      if(pack.data.length >= 2){
        dispatcher.enqueueRequest(pack);
        return;
      }
    }

    //wrapup
    if(ret==null)
      ret=MessageProcessor.remoteClosedError(pack);

    MessageProcessor.writeResponse(pack, ret, pack.buffer);
    try{
      // A failed write is ignored; the buffer is still returned to the context in the finally
      // block.
      pack.session.write(pack.buffer.getBuffer()
            ,0,pack.buffer.getSize());
    }catch(SQLException e){}
    finally{
      context.releaseBuffer(pack.buffer);
    }
  }

  //forwards a server or transaction event to the dispatcher while requests are pending
  @Override
  public void doTransaction(int method, GetServerInterface p) throws SQLException
  {
     // Events are only forwarded while requests are pending; the size is read without taking the
     // requests lock.
     if (requests.size() == 0) return;
     ServerConnection rConn = p.getServer();
     if (rConn == null) return;
     int[] params = null;
     Object obj = null;
     switch (method)
     {
       case 102:
       // Cases 102 and 104 fall through, so they send the saved service state together with the
       // connection id that 100, 101 and 103 send alone.
       case 104:
         obj = AbstractServer.saveServiceState(rConn);
       case 100:
       case 101:
       case 103:
         params = new int[]{rConn.getId()};
         break;
       case 200:
         Transaction unit = (Transaction) p;
         // For 200 the parameters are connection id, transaction id and status, and the object is
         // the transaction user.
         params = new int[]{rConn.getId(), unit.getId(),
             unit.getStatus()};
         obj = unit.getUser();
         break;
       case 201:
         unit = (Transaction) p;
         params = new int[]{rConn.getId(), unit.getId()};
         break;
       case 202:
       case 203:
         unit = (Transaction) p;
         params = new int[]{rConn.getId(), unit.getId()};
         obj = unit.getDescription();
         break;
       case 300:
         ChildTransaction u = (ChildTransaction) p;
         // Child events carry three ids: this server connection, the child's own connection, and
         // the child.
         params = new int[]{rConn.getId(), u.getConnection().getId(), u.getId()};
         obj = new String[]{u.getCatalog(), u.getSchema(), u.describe(), u.getAlias()};
         break;
       case 301:
         u = (ChildTransaction) p;
         params = new int[]{rConn.getId(), u.getConnection().getId(), u.getId()};
         break;
    }
   // An unknown method leaves params null, so nothing is queued.
   if (params != null){
      ServerMessage msg = new ServerMessage(method, params, obj);
      dispatcher.enqueueEvent(msg);
   }
 }
 protected boolean hasRequests(){
   return requests.size()>0;
 }

 /**
  * Writes the response to the remote sessions whose requestId matches
  * a queued Request. For each Request the first session written successfully ends the search.
  * The lock on requests is held for the whole forwarding.
   */
  protected void forwardData(byte[] response, int offset, int size) throws SQLException
  {
    // Locks requests, then connections; any other code taking both must use this order.
    synchronized(requests){
      // Requests are visited newest first, and each request's matching sessions are tried in
      // registration order.
      for (int i = requests.size() - 1; i >= 0; i--)
      {
        Request req = (Request)requests.get(i);
        RemoteSession rs=null;
        synchronized(connections){
          for (int k = 0;  k < connections.size(); k++)
          {
            rs = (RemoteSession)connections.get(k);
            if (rs.requestId == req.getId())
            {
              try
              {
                rs.write(response,offset,size);
                break;
              }
              catch (SQLException ex){
                // A failing session is skipped and the next one with the same id is tried, so
                // write failures never reach the caller.
                continue;
              }
            }
          }
        }
      }
    }
  }
}
