package com.valsalia.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.json.JsonNode;
import com.valsalia.json.parse.JsonParser;

import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * A JDBC URL parsed into a connection config. The PDF driver (17) has a blank URL prefix in this
 * build, so the whole URL is what parseDatabaseName reads.
 */
class DriverRegistryTest {
   private static final int PDF_DRIVER = 17;

   @Test
   void remoteUrlGivesHostPortAndDatabase() throws SQLException {
      ConnectionConfig config = DriverRegistry.createUrlInfo(PDF_DRIVER, "//localhost:8029/pdfs", new Properties());
      assertEquals("localhost", config.host);
      assertEquals("8029", config.port);
      assertTrue(config.remote);
      assertEquals("pdfs", config.database);
      assertEquals(config.database, config.path);
      assertTrue(config.trialVersion);
   }

   @Test
   void localPathAndMemoryDatabase() throws SQLException {
      ConnectionConfig config = DriverRegistry.createUrlInfo(PDF_DRIVER, "/data/pdfs", null);
      // One leading slash is dropped, as the URL syntax says.
      assertEquals("data/pdfs", config.path);
      assertNull(config.host);
      assertFalse(config.remote);
      assertEquals("_memory_", DriverRegistry.createUrlInfo(PDF_DRIVER, "_memory_", null).path);
   }

   @Test
   void urlPropertiesAfterQuestionMark() throws SQLException {
      Properties properties = new Properties();
      String database = DriverRegistry.parseDatabaseName(PDF_DRIVER, "_memory_?k=v;k2=v2", properties, "_memory_?k=v;k2=v2");
      assertEquals("_memory_", database);
      assertEquals("v", properties.getProperty("k"));
      assertEquals("v2", properties.getProperty("k2"));
   }

   @Test
   void badUrls() throws SQLException {
      assertThrows(SQLException.class, () -> DriverRegistry.createUrlInfo(PDF_DRIVER, "", new Properties()));
      assertThrows(SQLException.class, () -> DriverRegistry.createUrlInfo(PDF_DRIVER, "//host:x/db", new Properties()));
      Properties properties = new Properties();
      properties.setProperty("database", "_memory_");
      assertEquals("_memory_", DriverRegistry.createUrlInfo(PDF_DRIVER, "", properties).path);
   }

   @Test
   void aNullValueThatDoesNotConvertIsAnSqlException() throws SQLException {
      JsonNode node = (JsonNode) JsonParser.parseString("{\"a\": null}", false, false);
      SQLException e = assertThrows(SQLException.class, () -> node.getArray("a"));
      assertTrue(e.getMessage().contains("a json array"));
   }

   @Test
   void driverErrorIsAnSqlException() {
      SQLException e = DriverRegistry.driverError(PDF_DRIVER, "not found");
      assertEquals(393216, e.getErrorCode());
      assertTrue(e.getMessage().contains("not found"));
   }
}
