/*
 * Buffers written chars and, on each close, passes the whole buffer to the callback as parameter
 * 1; an SQLException from the callback is thrown unchecked.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ParameterSetter;

import java.io.CharArrayWriter;
import java.sql.SQLException;

public class CharArrayCallbackWriter extends CharArrayWriter {
	ParameterSetter callback;
	
	public CharArrayCallbackWriter(ParameterSetter _callback) {
		callback = _callback;
	}
	
	@Override
	public void close() {
		super.close();
		if (callback != null) {
			try {
				callback.setParameter(1, toCharArray());
			}
			catch (SQLException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}
}
