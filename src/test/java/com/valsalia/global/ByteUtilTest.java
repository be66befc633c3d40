package com.valsalia.global;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The packed tables: a count, then per array its length and its values, all big-endian, deflated
 * and carried in a string one char per byte.
 */
class ByteUtilTest {
   private static byte[] pack(short[][] arrays) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(arrays.length);
      for (short[] array : arrays) {
         out.writeInt(array.length);
         for (short value : array) {
            out.writeShort(value);
         }
      }
      return bytes.toByteArray();
   }

   @Test
   void packedTablesRoundTrip() throws IOException {
      short[][] tables = {{1, -2, 300}, {}, {Short.MAX_VALUE, Short.MIN_VALUE}};
      byte[] packed = pack(tables);
      String text = new String(ByteUtil.compress(packed), StandardCharsets.ISO_8859_1);
      assertArrayEquals(tables, ByteUtil.readShortArraysFromString(text));
      // Data that is not deflated is read as it is.
      assertArrayEquals(tables, ByteUtil.readShortArrays(packed));
   }

   @Test
   void emptyInputEnds() {
      assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
         assertThrows(SQLException.class, () -> ByteUtil.inflate(new byte[0]));
         assertThrows(RuntimeException.class, () -> ByteUtil.readShortArraysFromString(""));
      });
   }
}
