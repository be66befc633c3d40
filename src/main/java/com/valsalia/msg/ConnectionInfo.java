package com.valsalia.msg;

/**
 * Connection settings a client supplies.
 */
public interface ConnectionInfo {
    public String getName();

    public String getDatabasePath();

    public boolean isAutoStart();

    public boolean isLogging();

    public String getLogFile();
}
