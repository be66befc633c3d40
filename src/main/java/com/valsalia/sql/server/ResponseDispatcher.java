/*
 * Message processor for DriverSession packets. executeRequest turns the object a request produced
 * into a reply carrying its id. processCached answers a request through CallInterface.response
 * according to its target's type, and shouldDefer holds back packets whose connection has
 * auto-commit off. Targets are resolved through the session that owns this processor.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.MessageProcessor;
import com.valsalia.msg.server.ServerHandle;
import com.valsalia.msg.server.ServerPacket;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.CallInterface;
import com.valsalia.sql.CursorResultSet;
import com.valsalia.sql.PooledPreparedStatement;
import com.valsalia.sql.QueryStatement;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ResultSetImpl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class ResponseDispatcher extends MessageProcessor {

  public ResponseDispatcher(DriverSession connection) {
    super(connection);
  }

  @Override
  public boolean canRunLocally(int packetType) {
    // Thirteen packet types are reported as runnable locally; every other type returns false.
    switch (packetType) {
      case 0x101:
      case 0x404:
      case 0x2004:
      case 0x2008:
      case 0x2009:
      case 0x3001:
      case 0x4003:
      case 0x4008:
      case 0x4009:
      case 0x5002:
      case 0x5007:
      case 0x5008:
      case 0x5009:
        return true;
    }
    return false;
  }

  @Override
  protected Object executeRequest(ServerPacket packet, Object cookie) throws SQLException {
    // Cases not listed, and cookies of another type, return the cookie unchanged.
    switch (packet.type) {
      case 0x2001:
        if (cookie instanceof QueryStatement) {
          QueryStatement stmt = (QueryStatement) cookie;
          // A plain statement is answered with the value appendInt builds from the packet data and
          // its id.
          cookie = appendInt(packet.data, stmt.getId());
        }
        break;

      case 0x2002:
        if (cookie instanceof PooledPreparedStatement) {
          PooledPreparedStatement stmt = (PooledPreparedStatement) cookie;
          // Prepared statements also return their parameter count, wrapped in an int array beside
          // the id value.
          cookie = new Object[] { appendInt(packet.data, stmt.getId()), new int[] { stmt.getParamCount() } };
        }
        break;

      case 0x2045:
        // 0x2045 takes the same path as 0x2002, but only when the prepared statement is also
        // callable.
        if (cookie instanceof PooledPreparedStatement && cookie instanceof CallableStatement) {
          PooledPreparedStatement stmt = (PooledPreparedStatement) cookie;
          cookie = new Object[] { appendInt(packet.data, stmt.getId()), new int[] { stmt.getParamCount() } };
        }
        break;

      case 0x4001:
      case 0x4002:
        // Each AbstractResultSet in the array is replaced in place; other elements stay as they are.
        if (cookie instanceof Object[]) {
          Object[] o = (Object[]) cookie;
          if (o != null) {
            for (int i = 0; i < o.length; i++)
              if (o[i] instanceof AbstractResultSet)
                o[i] = packStatement(packet, (AbstractResultSet) o[i]);
          }
        }
        break;

      case 0x7001:
        if (cookie instanceof AbstractResultSet)
          cookie = packStatement(packet, (AbstractResultSet) cookie);
        break;
    }

    return cookie;
  }

  private Connection findConnection(ServerPacket packet) {
    // The target is resolved from the session, and a result set reaches its connection through its
    // statement. A missing statement or a failing getConnection gives null.
    Object o = session.processMessage(packet);
    if (o != null) {
      if (o instanceof BaseConnection)
        return (BaseConnection) o;
      else if (o instanceof QueryStatement)
        try {
          return ((QueryStatement) o).getConnection();
        } catch (SQLException ex) {
        }
      else if (o instanceof AbstractResultSet)
        try {
          return ((AbstractResultSet) o).getStatement().getConnection();
        } catch (NullPointerException ex) {
        } catch (SQLException ex) {
        }
    }
    return null;
  }

  private Object packStatement(ServerPacket packet, AbstractResultSet rs) throws SQLException {
    Object o = null;
    // A ResultSetImpl goes back as it is. A cursor result set is first offered as a cached row
    // set, and the original is closed only when that copy exists.
    if (rs instanceof ResultSetImpl) {
      o = rs;
    } else {
      if (rs instanceof CursorResultSet)
        o = ((CursorResultSet) rs).toCachedRowSet();
      if (o != null)
        rs.close();
      else {
        String cursor = null;
        if (rs instanceof CursorResultSet)
          cursor = ((CursorResultSet) rs).tryCursorName();
        // Otherwise the reply is an array of the id value, the column infos, the cursor name (null
        // for non-cursor sets) and the concurrency in an int array.
        o = new Object[] { appendInt(packet.data, rs.getId()), rs.getColumnInfos(), cursor, new int[] { rs.getConcurrency() } };
      }
    }
    return o;
  }

  @Override
  protected Object processCached(AbstractServer server, ServerPacket packet, Object target) {
    return dispatchResponse(server, packet.type, packet.buffer, target);
  }

  private static Object dispatchResponse(AbstractServer server, int type, ByteSerialBuffer buf, Object target) {
    Object o;
    try {
      // The checks run in this order, so a target matching several types takes the first branch.
      // Targets of none of the listed types use the target-free CallInterface.response.
      if (target instanceof BaseConnection) {
        o = CallInterface.response(type, buf, (BaseConnection) target);

      } else if (target instanceof QueryStatement) {
        o = CallInterface.response(type, buf, (QueryStatement) target);

      } else if (target instanceof AbstractResultSet) {
        o = CallInterface.response(type, buf, (AbstractResultSet) target);

      } else if (target instanceof ServerHandle) {
        // Type 0x403 on a server handle only calls dispatch and answers null; other types go to
        // the server's handleCall.
        if (type == 0x403) {
          ((ServerHandle) target).dispatch();
          o = null;
        } else
          o = server.handleCall(type, buf);

      } else
        o = CallInterface.response(type, buf);

    } catch (SQLException ex) {

      // the exception itself is returned as the response
      o = ex;

      try {
        // The failure is also recorded on the owning connection's server and passed to its
        // listener as transaction 999. Any error while finding that connection is swallowed, so
        // the SQLException is still returned.
        BaseConnection p = null;
        if (target instanceof BaseConnection)
          p = (BaseConnection) target;
        else if (target instanceof QueryStatement)
          p = (BaseConnection) ((QueryStatement) target).getConnection();
        else if (target instanceof AbstractResultSet)
          p = (BaseConnection) ((QueryStatement) ((AbstractResultSet) target).getStatement()).getConnection();

        if (p != null) {
          ServerConnection cn = p.getServer();
          cn.setLastException(ex);
          cn.getListener().doTransaction(999, cn);
        }
      } catch (Exception ex2) {}
    }
    return o;
  }

  @Override
  protected boolean shouldDefer(ServerPacket packet) {
    Connection conn = findConnection(packet);
    try {
      // Returns false when no connection is found or auto-commit is on. Auto-commit off, or a
      // failing getAutoCommit, defers the packet.
      if (conn == null || conn.getAutoCommit()) return false;
    } catch (SQLException ex) {
    }
    return true;
  }
}
