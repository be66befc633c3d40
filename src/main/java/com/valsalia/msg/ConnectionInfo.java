package com.valsalia.msg;

/**
 * Connection settings a client supplies.
 */
public interface ConnectionInfo {
    public String getUrl();

    public String getUser();

    public boolean isReadOnly();

    public boolean isAutoCommit();

    public String getPassword();
}
