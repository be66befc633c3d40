package com.valsalia.sql.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Reader;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * The Blob and Clob values Connection.createBlob/createClob hand out: written, then read back.
 */
class LobTest {

   @Test
   void clobReadsAndWritesByPosition() throws Exception {
      StringClob clob = new StringClob("Hello PDF", null);
      assertEquals(9, clob.length());
      assertEquals("PDF", clob.getSubString(7, 10));
      assertEquals(7, clob.position("PDF", 1));
      assertEquals(-1, clob.position("pdf", 1));
      clob.setString(12, "x");
      assertEquals("Hello PDF  x", clob.getSubString(1, 100));
      char[] buffer = new char[5];
      Reader reader = clob.getCharacterStream();
      assertEquals(5, reader.read(buffer));
      assertEquals("Hello", new String(buffer));
      clob.truncate(5);
      assertEquals("Hello", clob.toString());
      assertThrows(SQLException.class, () -> clob.getSubString(0, 1));
      clob.free();
      assertThrows(SQLException.class, () -> clob.length());
   }

   @Test
   void aWriterWhoseTextIsNotStoredFailsOnClose() throws Exception {
      CharArrayCallbackWriter writer = new CharArrayCallbackWriter(new com.valsalia.global.ParameterSetter() {
         public void setParameter(int index, byte[] value) throws SQLException {
            throw new SQLException("not stored");
         }

         public void setParameter(int index, char[] value) throws SQLException {
            throw new SQLException("not stored");
         }
      });
      writer.write("Hello PDF");
      assertThrows(IllegalStateException.class, () -> writer.close());
   }

   @Test
   void blobReadsAndGrowsByPosition() throws Exception {
      ByteArrayBlob blob = new ByteArrayBlob(new byte[] { 1, 2, 3 }, null);
      assertArrayEquals(new byte[] { 2, 3 }, blob.getBytes(2, 5));
      assertEquals(2, blob.position(new byte[] { 2, 3 }, 1));
      blob.setBytes(5, new byte[] { 9 });
      assertArrayEquals(new byte[] { 1, 2, 3, 0, 9 }, blob.getBytes(1, 5));
      assertEquals(5, blob.getBinaryStream().available());
      assertThrows(SQLException.class, () -> blob.truncate(6));
   }
}
