package com.valsalia.msg.server;

/**
 * A server-side object addressed by a control packet (a path of two bytes); a close request
 * (0x403) on it dispatches it.
 */
public interface ServerHandle {
	public void dispatch();
}
