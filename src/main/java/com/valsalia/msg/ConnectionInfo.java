package com.valsalia.msg;

/**
 * The settings of a hosted service: its name, database path, auto start, logging and log file.
 */
public interface ConnectionInfo {
    public String getName();

    public String getDatabasePath();

    public boolean isAutoStart();

    public boolean isLogging();

    public String getLogFile();
}
