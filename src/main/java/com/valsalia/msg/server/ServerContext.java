/*
 * Declares read access to services: a count, lookup by index, name or interface id, and export as
 * Properties.
 */
package com.valsalia.msg.server;

import com.valsalia.msg.ConnectionInfo;

import java.util.Properties;

public interface ServerContext {

	public int getServiceCount();

	public ConnectionInfo findServiceByName(String name);

	public ConnectionInfo findInterface(String id);

	public Properties toProperties();

	public ConnectionInfo getServiceAt(int index);

}
