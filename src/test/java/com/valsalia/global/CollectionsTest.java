package com.valsalia.global;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * The collections every part uses: growth past the first capacity, removal, search.
 */
class CollectionsTest {

   @Test
   void objectListGrowsRemovesAndSearches() throws SQLException {
      ObjectList list = new ObjectList(2);
      for (int i = 0; i < 20; i++) {
         list.add(Integer.valueOf(i));
      }
      list.insert(0, "first");
      assertEquals(21, list.size());
      assertEquals("first", list.remove(0));
      assertEquals(Integer.valueOf(19), list.get(19));
      assertTrue(list.removeElement(Integer.valueOf(5)));
      assertEquals(-1, list.indexOf(Integer.valueOf(5)));
      assertEquals(5, list.indexOf(Integer.valueOf(6)));

      ObjectList sorted = new ObjectList();
      for (String s : new String[] {"c", "a", "b", "a"}) {
         sorted.addIfAbsent(s, null);
      }
      assertArrayEquals(new Object[] {"a", "b", "c"}, sorted.toArray());
      assertEquals(1, sorted.indexOfSorted("b", null));
      ObjectList other = new ObjectList();
      for (String s : new String[] {"d", "c", "b"}) {
         other.add(s);
      }
      sorted.intersectSorted(other, null);
      assertArrayEquals(new Object[] {"b", "c"}, sorted.toArray());
   }

   @Test
   void cacheMapKeysByContentAndCase() {
      CacheMap map = new CacheMap(1, true);
      for (int i = 0; i < 50; i++) {
         map.put("Key" + i, Integer.valueOf(i));
      }
      map.put(new byte[] {1, 2}, "bytes");
      assertEquals(Integer.valueOf(7), map.get("KEY7"));
      assertEquals("bytes", map.get(new byte[] {1, 2}));
      assertEquals(Integer.valueOf(3), map.remove("key3"));
      assertNull(map.get("Key3"));
      assertEquals(50, map.size());
      // insertion order: the oldest entry goes first
      assertEquals("Key0", map.keys()[0]);
      map.evict();
      assertFalse(map.containsKey("Key0"));
      assertEquals("Key1", map.keyOf(Integer.valueOf(1)));
      assertFalse(new CacheMap(4, false).containsKey("x"));
   }

   @Test
   void flagSetAsListAndAsSortedSet() {
      FlagSet set = new FlagSet(1);
      for (int v : new int[] {9, 3, 7, 3, 1}) {
         set.add(v);
      }
      set.insertAt(0, 5);
      assertEquals(5, set.removeAt(0));
      assertEquals(2, set.rankOf(7));
      set.normalize();
      assertArrayEquals(new int[] {1, 3, 7, 9}, set.toArray());
      assertEquals(2, set.binarySearch(7));
      assertEquals(-3, set.binarySearch(4));
      set.set(3);
      assertEquals(4, set.size());
   }

   @Test
   void intKeyedTablesSurviveGrowthAndRemoval() {
      IntHashtable table = new IntHashtable(1);
      IntMap map = new IntMap(1);
      for (int i = -100; i < 100; i++) {
         table.put(i, Integer.valueOf(i * 2));
         map.put(i * 16, i);
      }
      assertEquals(200, table.getCount());
      assertEquals(Integer.valueOf(-20), table.remove(-10));
      assertNull(table.get(-10));
      assertEquals(Integer.valueOf(18), table.get(9));
      assertEquals(5, map.remove(80));
      assertEquals(-1, map.get(80));
      for (int i = -100; i < 100; i++) {
         if (i != 5) {
            assertEquals(i, map.get(i * 16));
         }
      }
   }

   @Test
   void transposedTableWritesAnEditToItsSource() {
      javax.swing.table.DefaultTableModel source = new javax.swing.table.DefaultTableModel(new Object[][] {{"h0", "a"}, {"h1", "b"}}, new Object[] {"H", "V"});
      com.valsalia.swing.util.TransposedTableModel model = new com.valsalia.swing.util.TransposedTableModel(source, true);
      model.setValueAt("x", 0, 1);
      assertEquals("x", source.getValueAt(1, 1));
      assertEquals("x", model.getValueAt(0, 1));
   }
}
