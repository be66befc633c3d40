/*
 * Declares one callback that opens an object by name, mode, source, flags, config and context.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public interface Opener {
    public Object open(String name, int mode, Object source, int flags, StorageConfig config, Object context) throws SQLException;
}
