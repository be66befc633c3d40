package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.sql.pdf.PdfDatabase;
import com.valsalia.sql.remote.RemoteDriver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The base of the JDBC drivers: PDFDriver (type 17), EmbeddedDriver (18) and RemoteDriver (0).
 * The type is the row of DriverRegistry.driverTable whose URL prefix the driver accepts.
 * A URL with a host goes to RemoteDriver.connect; any other URL opens a local database.
 */
public class HxttDriver implements Driver {

	/**
	 * The owner that new connections report their transactions to (the server, when one runs).
	 */
	private static TransactionCodes codes = null;

	/**
	 * The driver type: the row of DriverRegistry.driverTable.
	 */
	protected int driverType;

	public HxttDriver(int driverType) {
		this.driverType = driverType;
	}

	/**
	 * Registers a driver with the DriverManager; a failure leaves the driver unregistered.
	 */
	public static void register(HxttDriver driver) {
		try {
			DriverManager.registerDriver(driver);
		}
		catch (SQLException ex) {
		}
	}

	public static TransactionCodes getCodes() {
		return codes;
	}

	public static void setTransactionWatcher(TransactionCodes watcher) {
		codes = watcher;
	}

	public boolean acceptsURL(String url) throws SQLException {
		return DriverRegistry.matchesUrlPrefix(driverType, url);
	}

	/*
	 * Get a connection to the given url: remote when the url names a host, else local.
	 */
	public Connection connect(String url, Properties properties) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		if (properties == null) {
			properties = new Properties();
		}
		StorageConfig info = CursorUtil.createConfig(driverType, url, properties);
		if (info.host != null) {
			info.properties.setProperty("hxtt.jdbc.subprotocol", DriverRegistry.driverTable[driverType][1]);
			info.properties.setProperty("hxtt.jdbc.url", url);
			info.properties.setProperty("hxtt.jdbc.databse", info.path);
			String socketClass = info.properties.getProperty("hxtt.socketclass");
			if (socketClass == null) {
				try {
					socketClass = System.getProperty("hxtt.socketclass");
				}
				catch (SecurityException x) {
				}
			}
			if (info.serverType == DriverRegistry.SERVER_TYPE_RMI) {
				return RemoteDriver.connectRmi(info);
			}
			return RemoteDriver.connect(info, getCodes(), socketClass);
		}
		if (info.path.length() == 0) {
			info.path = null;
		}
		else if (info.path.charAt(info.path.length() - 1) == '/' || info.path.charAt(info.path.length() - 1) == '\\') {
			info.path = info.path.substring(0, info.path.length() - 1);
		}
		PdfDatabase db = new PdfDatabase(info, properties, getCodes());
		try {
			db.updateTime();
		}
		catch (Throwable ex) {
		}
		return db;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 1;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
