/*
 * Runs a standalone service that hosts one AbstractServer and offers helpers to define, start and
 * stop named services on it. main builds the single static instance and calls start. start reads
 * its settings from system properties, creates the server, registers it with HxttDriver and starts
 * a WakeupThread. The static stop later shuts that same instance down, and the admin methods reach
 * the server through getServer, which builds a default one when start has not run.
 */
package com.valsalia.sql.admin;

import com.valsalia.msg.ConnectionInfo;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.sql.HxttDriver;

import java.io.File;
import java.sql.SQLException;

public class HxttService {
    /**
     * Shared by the static entry points: main assigns it and stop reads it, so stop does nothing
     * unless main ran first in this JVM.
     */
    protected static HxttService instance = null;
    WakeupThread worker = null;
    /**
     * Created by start, or on first use by getServer; every admin method below goes through this
     * field.
     */
    private AbstractServer server;

    public static void main(String[] args) {
        try {
            instance = new HxttService();
            instance.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every property is optional: a missing one leaves null, or port 8029, and the server is
     * always bound to localhost.
     */
    protected void start() throws Exception {
        String urlString = null;
        if (System.getProperty("hxtt.urlconfig") != null) {
            urlString = System.getProperty("hxtt.urlconfig");
        }
        String strPort = "8029";
        if (System.getProperty("hxtt.daemonport") != null) {
            try {
                // Parsing and re-joining normalizes the value, so 08030 becomes 8030; a
                // non-numeric value only prints the error and keeps 8029.
                strPort = Integer.parseInt(System.getProperty("hxtt.daemonport")) + "";
            } catch (NumberFormatException nfe) {
                System.err.println(nfe);
            }
        }
        String password = null;
        if (System.getProperty("hxtt.daemonpassword") != null) {
            password = System.getProperty("hxtt.daemonpassword");
        }
        String socketFactory = null;
        if (System.getProperty("hxtt.socketclass") != null) {
            socketFactory = System.getProperty("hxtt.socketclass");
        }
        this.server = AdminUtil.createServer(0, "localhost", strPort, password, socketFactory, urlString, new AdminServerFactory());
        // The server is registered as transaction watcher and passed to startAutoRunServices before
        // the worker starts, so the started message prints only after every earlier step
        // succeeded.
        HxttDriver.setTransactionWatcher(this.server);
        AbstractServer.startAutoRunServices(this.server);
        this.worker = new WakeupThread();
        this.worker.start();
        System.out.println("HXTT Service started.");
    }

    public static void stop(String[] args) {
        if (instance != null) {
            try {
                instance.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("HXTT Service stopped.");
        }
    }

    /**
     * Failures from stopAllServices or the server shutdown are printed and then rethrown to the
     * caller.
     */
    protected void shutdown() throws Exception {
        try {
            AbstractServer.stopAllServices(this.server);
            this.server.shutdown();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Runs in finally so the worker is signalled even when the server shutdown throws.
            if (this.worker != null) {
                this.worker.signal();
            }
            System.gc();
        }
    }

    protected void stopQuietly() {
        try {
            shutdown();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the server with no host, port, password, socket class or url config, wired the same
     * way start does it; on SQLException the field stays null, the error is rethrown unchecked and
     * the next call tries again.
     */
    AbstractServer getServer() {
        if (this.server == null) {
            try {
                this.server = AdminUtil.createServer(0, null, null, null, null, null, new AdminServerFactory());
                HxttDriver.setTransactionWatcher(this.server);
                AbstractServer.startAutoRunServices(this.server);
            } catch (SQLException e) {
                this.server = null;
                throw new IllegalStateException(e);
            }
        }
        return this.server;
    }

    /**
     * Returns null on success and a message for the first rejected input, checked in this order:
     * missing name or url, '_' or '=' in the name, logging without a file, an unusable log file,
     * then a name or url the server already knows. Only an SQLException from addService is thrown.
     */
    public String createServer(String name, String strUrl, boolean autoRun, boolean logMsg, String logFile) throws Exception {
        if (name == null || strUrl == null || name.length() == 0 || strUrl.length() == 0) {
            return " Please input a server name and url info";
        }
        if (name.indexOf("_") >= 0 || name.indexOf("=") >= 0) {
            return "Please input a server name which do not contain '_' or '=' chacractor";
        }
        if (logMsg && (logFile == null || logFile.length() == 0)) {
            return "Please input the log file name if you select to log Message !";
        }
        if (logMsg) {
            // When logging is on, the file is created if absent and must be writable before the
            // service is added.
            File f = new File(logFile);
            try {
                if (!f.exists()) {
                    f.createNewFile();
                }
                if (!f.canWrite()) {
                    return " Cannot write this file,please check this filename you input ";
                }
            } catch (Exception ex) {
                return " Can create file " + logFile;
            }
        }
        if (getServer().findServiceByName(name) != null) {
            return name + " exists. Please input a new name or delete it first !";
        }
        if (getServer().findInterface(strUrl) != null) {
            return strUrl + " exists in this server configs!";
        }
        try {
            getServer().addService(0, 0, 0, name, strUrl, autoRun, logMsg, logFile);
            return null;
        } catch (SQLException ex2) {
            throw ex2;
        }
    }

    public void removeServer(String name) {
        ServerConnection cons = (ServerConnection) getServer().findServiceByName(name);
        if (cons == null) {
            return;
        }
        try {
            getServer().removeService(cons);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void startServer(String name) throws SQLException {
        ConnectionInfo info = getServer().findServiceByName(name);
        if (info == null) {
            throw new SQLException("Failed to find server " + name);
        }
        // The value of info.getDatabasePath() is passed to requireService, and the error text treats it as
        // the url. The service is activated only when inactive, so a second start does nothing.
        ServerConnection conn = getServer().requireService(info.getDatabasePath());
        if (conn == null) {
            throw new SQLException("Failed to find a server with url " + info.getDatabasePath());
        }
        if (!conn.isActive()) {
            conn.activate();
        }
    }

    public void stopServer(String name) throws SQLException {
        ConnectionInfo info = getServer().findServiceByName(name);
        if (info == null) {
            throw new SQLException("Failed to find server " + name);
        }
        ServerConnection conn = getServer().requireService(info.getDatabasePath());
        if (conn == null) {
            throw new SQLException("Failed to find a server with url " + info.getDatabasePath());
        }
        // Connections are closed only while the service is active, so stopping twice does nothing.
        if (conn.isActive()) {
            conn.closeAll();
        }
    }
}
