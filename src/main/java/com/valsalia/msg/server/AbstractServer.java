package com.valsalia.msg.server;

public abstract class AbstractServer implements com.valsalia.msg.TransactionCodes {
	protected AbstractServer(String host, String port, byte[] password, String socketClass, ServerAccessor accessor) {
	}
}
