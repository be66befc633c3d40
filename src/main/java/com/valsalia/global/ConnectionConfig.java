package com.valsalia.global;

import java.util.Calendar;
import java.util.Properties;

/**
 * What a JDBC URL and its properties say about a connection: which driver, the database path,
 * the remote host and port, the user, and the connection options. Made by
 * DriverRegistry.createUrlInfo; concurrent.StorageConfig adds the storage options.
 *
 * Several fields hold one setting under the names their readers use (path and databasePath,
 * the lock timeouts, the charset names, the driver kinds); they are set together here.
 */
public class ConnectionConfig {
   /**
    * This build is an evaluation build; nothing turns this off.
    */
   public final boolean trialVersion = true;

   public int driverType;
   /** The driver type counted from 1 (the driver table index + 1), as BaseConnection.getTypeIndex reads it. */
   public int dbType;
   public int databaseType;

   public String url;
   /**
    * The database as written in the URL, and the same as a path.
    */
   public String rawPath;
   public String database;
   public String path;
   public String databasePath;

   public String host;
   public String port;
   public boolean remote;
   public int serverType;

   public String user;
   public String password;
   public Properties properties;
   public boolean readOnly;

   public String charSet;
   public String charsetName;
   public String encoding;
   public String context;
   public Calendar calendar;

   public int lockTimeout = 1000;
   public int lockWait;
   public int timeout;
   public int timeoutMillis;
   public int openTimeout;
   public int waitTimeout;
   public int cacheTimeout;

   public long idleTimeout = 3600000L;
   public int idleTimeoutMillis = 3600000;
   public int closeDelayMillis = 5000;
   public int accessMode;
   public int cacheSize = 4096;
   /**
    * Cursor options, 0 unless set: fetchSize rows read ahead, cacheMode 4096 keeps single fetched rows, textMode 2
    * re-reads text columns, mode 1 reads through the mapped record numbers.
    */
   public int fetchSize;
   public int cacheMode;
   public int textMode;
   public int mode;

   public ConnectionConfig(int driverType, String url, Properties properties, String database) {
      this.driverType = this.databaseType = driverType;
      this.dbType = driverType + 1;
      this.url = url;
      this.properties = properties == null ? new Properties() : properties;
      this.rawPath = this.database = this.path = this.databasePath = database;
      Properties p = this.properties;
      this.host = p.getProperty("host");
      this.port = p.getProperty("port");
      this.remote = this.host != null;
      this.serverType = DriverRegistry.findServerType(p.getProperty("serverType"));
      this.user = p.getProperty("user");
      this.password = p.getProperty("password");
      this.readOnly = getBooleanProperty(p, "readOnly", false);
      this.charSet = this.charsetName = this.encoding = this.context = getNullableProperty(p, "charSet", null);
      String value = getNullableProperty(p, "lockTimeout", null);
      if(value != null) {
         this.lockTimeout = Integer.parseInt(value.trim());
      }
      this.lockWait = this.timeout = this.timeoutMillis = this.openTimeout = this.waitTimeout = this.cacheTimeout = this.lockTimeout;
      value = getNullableProperty(p, "idleTimeout", null);
      if(value != null) {
         // given in minutes
         this.idleTimeoutMillis = Integer.parseInt(value.trim()) * 60000;
         this.idleTimeout = this.idleTimeoutMillis;
      }
      this.calendar = Calendar.getInstance();
   }

   /**
    * A property's value, or defaultValue when it is missing or blank.
    */
   public static String getNullableProperty(Properties properties, String key, String defaultValue) {
      String value = properties == null ? null : properties.getProperty(key);
      return value == null || value.trim().length() == 0 ? defaultValue : value;
   }

   public static boolean getBooleanProperty(Properties properties, String key, boolean defaultValue) {
      String value = getNullableProperty(properties, key, null);
      return value == null ? defaultValue : value.trim().equalsIgnoreCase("true");
   }
}
