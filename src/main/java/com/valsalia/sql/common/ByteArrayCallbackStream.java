/*
 * Collects written bytes in memory and, on close, passes the whole buffer to the callback as
 * parameter 1; an SQLException from the callback is thrown as an IOException, and every close call passes the
 * buffer again.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ParameterSetter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class ByteArrayCallbackStream extends ByteArrayOutputStream {
    ParameterSetter callback;
    
    public ByteArrayCallbackStream(ParameterSetter _callback) {
        callback = _callback;
    }
    
    @Override
    public void close() throws IOException {
        super.close();
        if (callback != null) {
            try {
                callback.setParameter(1, toByteArray());
            }
            catch (SQLException ex) {
                throw new IOException(ex);
            }
        }
    }
}
