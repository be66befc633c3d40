/*
 * Serves one listening channel of the SQL server. A packet that carries a connection is resolved
 * to the connection, statement or result object it addresses. Connect packets open a backend
 * through CallInterface.connect, and replies are built by the ResponseDispatcher it creates.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ByteUtil;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ChannelDaemon;
import com.valsalia.msg.server.MessageProcessor;
import com.valsalia.msg.server.ServerPacket;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.QueryStatement;

import java.sql.Connection;
import java.sql.SQLException;

public class DriverSession extends ChannelDaemon {

  public DriverSession(AbstractServer server, String name, String host, String port, int backlog, String socketType) throws SQLException {
    super(server, name, host, port, backlog, socketType);
  }

  @Override
  protected MessageProcessor createDispatcher() { return new ResponseDispatcher(this); }

  @Override
  protected Object processRequest(ServerPacket packet, Transaction conn) {
    // Anything other than a BaseConnection yields null, so the casts below need no further checks.
    if (conn == null || !(conn instanceof BaseConnection)) return null;
    conn.touch();
    Object o = conn;
    // bytes 8..11 hold the statement id, bytes 12..15 the result id
    if (packet.data.length >= 12) {
      // A packet of 12 to 15 bytes targets the statement, and one of 16 or more targets the result
      // looked up on it. An unknown statement id gives null rather than the connection.
      QueryStatement stmt = ((BaseConnection) conn).findStatementById(ByteUtil.readUnsigned(packet.data, 8, 4));
      if (stmt != null) {
        o = stmt;
        if (packet.data.length >= 16)
          o = stmt.findResultById(ByteUtil.readUnsigned(packet.data, 12, 4));
      } else {
        o = null;
      }
    }
    return o;
  }

  @Override
  protected Object processSpecial(ServerPacket packet) throws SQLException {
    Object o = com.valsalia.sql.CallInterface.connect(packet.type, packet.buffer, context, keepAlive);
    if (o instanceof Transaction) {
      Transaction backend = (Transaction) o;
      ServerConnection p = context.findServiceContaining(backend.getId());
      if (p != null) {
        // The reply is 8 bytes: the owning service's id in bytes 0..3 and the backend id in 4..7.
        // With no owning service, the Transaction itself is returned.
        byte[] buf = new byte[8];
        ByteUtil.writeInt(p.getId(), buf, 0, 4);
        ByteUtil.writeInt(backend.getId(), buf, 4, 4);
        o = buf;
      }
    } else if (o instanceof Connection) {
      ((Connection) o).close();
      // A plain Connection is closed above, and null is returned in its place.
      o = null;
    }
    return o;
  }
}
