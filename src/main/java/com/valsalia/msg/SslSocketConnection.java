/*
 * A SocketConnection whose socket comes from the default SSLSocketFactory, so its traffic runs
 * over SSL/TLS.
 */
package com.valsalia.msg;

public class SslSocketConnection extends SocketConnection
{
	public SslSocketConnection(String host, int port) throws java.io.IOException,
        java.sql.SQLException
	{
        super(javax.net.ssl.SSLSocketFactory.getDefault().createSocket(host, port));
	}
}
