/*
 * Opens embedded PDF database connections: connect builds a StorageConfig from the URL and
 * properties, trims its path, sets deleteOnClose and returns a PdfDatabase as the Connection.
 */
package com.valsalia.sql.pdf;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.CursorUtil;
import com.valsalia.sql.HxttDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {

    /*
     * Creates an instance of the embedded PDF JDBC driver
     */
    public EmbeddedDriver() throws SQLException {
        super(18);
    }

    /*
     * Get a connection to the given url
     */
    public Connection connect(String url, Properties properties) throws SQLException {

        // Under the JDBC convention, null tells the caller this driver does not handle the URL.
        if (!acceptsURL(url)) {
            return null;
        }

        // make sure properties is not a null object
        if (properties == null) {
            properties = new Properties();
        }

        StorageConfig info = CursorUtil.createConfig(driverType, url, properties);
        // An empty path becomes null; one trailing slash or backslash is dropped, so "data/"
        // becomes "data".
        if (info.path.length() == 0) {
            info.path = null;
        }
        else if (info.path.length() > 0
                && (info.path.charAt(info.path.length() - 1) == '/' || info.path.charAt(info.path.length() - 1) == '\\')) {
            info.path = info.path.substring(0, info.path.length() - 1);
        }
        info.deleteOnClose = true;

        PdfDatabase db = new PdfDatabase(info, properties, HxttDriver.getCodes());
        try {
            // Any Throwable from updateTime is ignored, so the connection is returned either way.
            db.updateTime();
        }
        catch (Throwable ex) {
        }
        return db;
    }
}
