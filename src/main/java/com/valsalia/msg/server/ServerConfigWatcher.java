/*
 * Declares three state constants and a pair of calls that register and unregister
 * ServerConfigChangeHandle objects.
 */
package com.valsalia.msg.server;

public interface ServerConfigWatcher {

	public static final int STATE_LOCAL = 1;

	public static final int STATE_HOSTED = 2;

	public static final int STATE_REMOTE = 3;

	public void addServerConfigChangeHandle(
			ServerConfigChangeHandle changeHandle);

	public void removeServerConfigChangeHandle(
			ServerConfigChangeHandle changeHandle);

}
