package com.valsalia.sql.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import com.valsalia.global.ObjectList;

/**
 * The in-memory result set (metadata answers, cached results) read through java.sql.ResultSet.
 */
class ResultSetImplTest {

   private static ResultSetImpl lines() {
      ColumnInfo[] columns = new ColumnInfo[] {
            new ColumnInfo(null, 0, "PageNo", Types.INTEGER, 0, 11, 0, 0, null),
            new ColumnInfo(null, 1, "TextLine", Types.VARCHAR, 1, 254, 0, 0, null),
            new ColumnInfo(null, 2, "CoordinateY", Types.DOUBLE, 1, 20, 0, 0, null) };
      ObjectList rows = new ObjectList();
      rows.add(new Object[] { Integer.valueOf(1), "first line", Double.valueOf(700.5) });
      rows.add(new Object[] { Integer.valueOf(1), null, Double.valueOf(680.0) });
      rows.add(new Object[] { Integer.valueOf(2), "42", Double.valueOf(12.25) });
      return new ResultSetImpl(columns, rows, null);
   }

   @Test
   void gettersByIndexAndNameConvertValues() throws SQLException {
      ResultSet rs = lines();
      assertTrue(rs.next());
      assertEquals(1, rs.getInt(1));
      assertEquals("first line", rs.getString("TextLine"));
      assertEquals("first line", rs.getString("textline"));
      assertEquals(700.5, rs.getDouble("CoordinateY"));
      assertEquals(new BigDecimal("700.5"), rs.getBigDecimal(3));
      assertEquals("1", rs.getString("PageNo"));
      assertTrue(rs.next());
      assertNull(rs.getString(2));
      assertTrue(rs.wasNull());
      assertEquals(0, rs.getInt(2));
      assertTrue(rs.next());
      assertEquals(42, rs.getInt(2));
      assertFalse(rs.wasNull());
      assertEquals(Integer.valueOf(2), rs.getObject(1, Integer.class));
      assertEquals("12.25", rs.getObject(3, String.class));
      assertFalse(rs.next());
   }

   @Test
   void unknownColumnAndBadIndexAreRefused() throws SQLException {
      ResultSet rs = lines();
      assertThrows(SQLException.class, () -> rs.getString(1));
      rs.next();
      assertThrows(SQLException.class, () -> rs.findColumn("Words"));
      assertThrows(SQLException.class, () -> rs.getString(4));
   }

   @Test
   void scrollsWhenScrollInsensitive() throws SQLException {
      ResultSetImpl rs = lines();
      rs.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
      assertTrue(rs.isBeforeFirst());
      assertTrue(rs.last());
      assertEquals(3, rs.getRow());
      assertTrue(rs.isLast());
      assertTrue(rs.absolute(-3));
      assertTrue(rs.isFirst());
      assertTrue(rs.relative(1));
      assertEquals(2, rs.getRow());
      assertTrue(rs.previous());
      assertEquals("first line", rs.getString(2));
      assertFalse(rs.absolute(5));
      assertTrue(rs.isAfterLast());
      assertEquals(0, rs.getRow());
   }

   @Test
   void forwardOnlyAndReadOnlyRefuseMovesAndUpdates() throws SQLException {
      ResultSet rs = lines();
      assertEquals(ResultSet.TYPE_FORWARD_ONLY, rs.getType());
      rs.next();
      assertThrows(SQLException.class, () -> rs.previous());
      assertThrows(SQLException.class, () -> rs.absolute(1));
      assertThrows(SQLException.class, () -> rs.updateString(2, "changed"));
      assertThrows(SQLException.class, () -> rs.insertRow());
   }

   @Test
   void metaDataDescribesColumns() throws SQLException {
      ResultSetMetaData md = lines().getMetaData();
      assertEquals(3, md.getColumnCount());
      assertEquals("TextLine", md.getColumnName(2));
      assertEquals(Types.DOUBLE, md.getColumnType(3));
      assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
   }

   @Test
   void closedResultSetIsRefused() throws SQLException {
      ResultSet rs = lines();
      rs.close();
      assertTrue(rs.isClosed());
      assertThrows(SQLException.class, () -> rs.next());
      assertThrows(SQLException.class, () -> rs.getString(1));
      assertThrows(SQLException.class, () -> rs.getMetaData());
   }
}
