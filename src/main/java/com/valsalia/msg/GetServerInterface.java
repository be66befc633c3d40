/*
 * Gives access to an object's owning ServerConnection and its numeric id.
 */
package com.valsalia.msg;

public interface GetServerInterface {
	ServerConnection getServer();

	int getId();
}
