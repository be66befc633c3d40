package com.valsalia.msg.server;

import com.valsalia.msg.ConnectionInfo;

/**
 * Told when a service configuration is added (1) or removed (2).
 */
public interface ServerConfigChangeHandle {
	public void onServiceConfigChanged(int event, ConnectionInfo config);
}
